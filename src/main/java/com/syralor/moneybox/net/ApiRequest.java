/*
 * Builds one okhttp request from a Builder and runs it on okhttp's threads, handing results back
 * to callbacks on the main looper. The constructor turns the Builder into a POST form for API
 * calls, a multipart POST wrapped in ProgressBody for uploads, or a GET for downloads. The execute
 * overload must match the factory used: ApiCallback for with, UploadCallback for upload,
 * FileDownloadCallback for file. API answers pass through answer, which splits on err_code and,
 * for cache(true) calls, stores successful bodies in the static cachedAnswers map that all
 * requests share. A loading dialog, when asked for, is shown before sending and dismissed before
 * onFinish.
 */
package com.syralor.moneybox.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.callback.FileDownloadCallback;
import com.syralor.moneybox.net.callback.UploadCallback;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.Logger;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One HTTP call to the merchant server, made with okhttp. The callbacks run on the main looper.
 * <p>
 * API calls: {@code ApiRequest.with(ctx).service("tfb_user").method("m").param(k, v).build().execute(cb)}
 * post the form fields method, session_id and the params (nulls left out) to serverUrl + service.
 * Uploads: {@code ApiRequest.upload(ctx).url(u).param(k, v).file(field, name, file)} post a multipart
 * form. Downloads: {@code ApiRequest.file(ctx).url(u)} save the answer as the callback's dir/name.
 */
public class ApiRequest {

    /**
     * The three kinds of request; the constructor picks how to build the body from this value.
     */
    private static final int TYPE_API = 0;
    private static final int TYPE_UPLOAD = 1;
    private static final int TYPE_FILE = 2;

    /**
     * One client for every request, so all calls share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Bodies of successful calls made with cache(true), by url and form fields.
     */
    private static final Map<String, String> cachedAnswers = new HashMap<>();

    private final Context context;
    private final int type;
    private final boolean showLoading;
    private final Request request;
    /**
     * Set only for API calls built with cache(true); null turns caching off in execute and answer.
     */
    private final String cacheKey;
    /**
     * Set only for uploads; execute(UploadCallback) attaches its callback to it.
     */
    private ProgressBody progressBody;
    private LoadingDialog loadingDialog;

    public static Builder with(Context context) {
        return new Builder(context, TYPE_API);
    }

    public static Builder upload(Context context) {
        return new Builder(context, TYPE_UPLOAD);
    }

    public static Builder file(Context context) {
        return new Builder(context, TYPE_FILE);
    }

    public static class Builder {
        private final Context context;
        private final int type;
        /**
         * Empty by default, so an API call without service posts to serverUrl itself.
         */
        private String service = "";
        private String url;
        private String method;
        /**
         * Insertion-ordered, so form fields go out in the order param was called; setting a key
         * again replaces its value but keeps its first position.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private Object tag;
        private boolean showLoading;
        private boolean signed;
        private boolean cache;
        private String fileField;
        private String fileName;
        private File file;

        private Builder(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder params(Map<String, ?> map) {
            params.putAll(map);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        /**
         * Adds the field sign: the md5 of every other form field, sorted by name, as k=v joined by &.
         */
        public Builder signed(boolean signed) {
            this.signed = signed;
            return this;
        }

        /**
         * A repeat of the same call (same address and fields) after a success is answered from
         * memory.
         */
        public Builder cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public Builder file(String field, String name, File file) {
            this.fileField = field;
            this.fileName = name;
            this.file = file;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }

    private ApiRequest(Builder builder) {
        context = builder.context;
        type = builder.type;
        showLoading = builder.showLoading;
        Request.Builder requestBuilder = new Request.Builder().tag(builder.tag);
        String key = null;
        if (type == TYPE_API) {
            Map<String, String> fields = new LinkedHashMap<>();
            // method and session_id always come first; session_id is "" when no account is signed
            // in or the account has no session.
            fields.put("method", builder.method);
            fields.put("session_id", AppConfig.currentAccount == null ? ""
                    : StringUtils.nullToEmpty(AppConfig.currentAccount.getSession_id()));
            putParams(fields, builder.params);
            // sign is computed over every field gathered so far, including method and session_id,
            // and is added last, so it does not sign itself.
            if (builder.signed) {
                fields.put("sign", sign(fields));
            }
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            String url = AppConfig.serverUrl + builder.service;
            requestBuilder.url(url).post(form.build());
            if (builder.cache) {
                key = url + fields;
            }
        } else if (type == TYPE_UPLOAD) {
            Map<String, String> fields = new LinkedHashMap<>();
            putParams(fields, builder.params);
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                multipart.addFormDataPart(field.getKey(), field.getValue());
            }
            if (builder.file != null) {
                // The file part is sent as application/octet-stream under the given field and file
                // name; without a file, only the text parts go.
                multipart.addFormDataPart(builder.fileField, builder.fileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"), builder.file));
            }
            progressBody = new ProgressBody(multipart.build());
            requestBuilder.url(builder.url).post(progressBody);
        } else {
            requestBuilder.url(builder.url).get();
        }
        request = requestBuilder.build();
        cacheKey = key;
    }

    private static void putParams(Map<String, String> fields, Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are dropped; others become text through String.valueOf, e.g. a long 1250
            // becomes "1250" and true becomes "true".
            if (param.getValue() != null) {
                fields.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
    }

    private static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders names by String.compareTo, so uppercase letters sort before lowercase
        // ones. E.g. fields method=withdraw, session_id=s1, amount=1250 give
        // "amount=1250&method=withdraw&session_id=s1" before hashing.
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getKey()).append('=').append(field.getValue());
        }
        return CryptoUtil.md5(sb.toString());
    }

    public void execute(final ApiCallback callback) {
        // A cached answer is delivered synchronously on the calling thread, with onStart, the
        // answer and onFinish in that order and no loading dialog; onFinish runs even if the
        // callback throws.
        if (cacheKey != null) {
            String cached;
            synchronized (cachedAnswers) {
                cached = cachedAnswers.get(cacheKey);
            }
            if (cached != null) {
                callback.onStart(request);
                try {
                    answer(cached, callback);
                } finally {
                    callback.onFinish();
                }
                return;
            }
        }
        // The dialog shows before onStart, and send dismisses it before calling onFinish.
        showLoadingDialog();
        callback.onStart(request);
        send(new Answer() {
            @Override
            public void onBody(String body) {
                answer(body, callback);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * What a call hands back on the main looper: its body or its failure, then onFinish.
     */
    private interface Answer {
        void onBody(String body);

        void onError(Exception e);

        void onFinish();
    }

    private void send(final Answer answer) {
        // enqueue runs the call on okhttp's threads; both paths below post to the main looper so
        // callbacks can touch views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The finally makes the dialog close and onFinish run even when the
                        // callback's onError throws.
                        try {
                            answer.onError(e);
                        } finally {
                            dismissLoadingDialog();
                            answer.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // A non-2xx status such as 500 becomes IOException("HTTP 500") and takes the
                    // same failure path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read fully here, off the main thread, before being posted.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    // The response is closed on every path, including the failure path that
                    // returns early.
                    response.close();
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            answer.onBody(body);
                        } finally {
                            dismissLoadingDialog();
                            answer.onFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * err_code "0" is a success; any other code is a failure with err_msg.
     */
    private void answer(String body, ApiCallback callback) {
        JSONObject json;
        try {
            // A body that is not JSON goes to onError; onFinish still follows from the caller.
            json = new JSONObject(body);
        } catch (JSONException e) {
            callback.onError(e);
            return;
        }
        String errCode = json.optString("err_code");
        if ("0".equals(errCode)) {
            // Only successes are stored, so a failed cacheable call is sent again next time;
            // entries are never removed, and a stored body is parsed again on each reuse.
            if (cacheKey != null) {
                synchronized (cachedAnswers) {
                    cachedAnswers.put(cacheKey, body);
                }
            }
            callback.onSuccess(body, json);
        } else {
            // The code is parsed for onFailure: err_code "1002" gives 1002, while a missing
            // err_code (optString gives "") or one like "E1" gives -1.
            int code;
            try {
                code = Integer.parseInt(errCode);
            } catch (NumberFormatException e) {
                code = -1;
            }
            callback.onFailure(code, json.optString("err_msg"), json);
        }
    }

    public void execute(final UploadCallback callback) {
        // progressBody exists only for requests built with upload(); the callback is attached
        // before sending so progress from the first written bytes reaches it.
        progressBody.callback = callback;
        showLoadingDialog();
        callback.onStart(request);
        send(new Answer() {
            @Override
            public void onBody(String body) {
                // The raw body is passed on as is; upload answers are not checked for err_code.
                callback.onSuccess(body);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    public void execute(final FileDownloadCallback callback) {
        // The dialog shows only when the callback asks for it and the Builder also set
        // showLoading(true).
        if (callback.isShowLoading()) {
            showLoadingDialog();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a log line is written and the dialog dismissed; the callback
                // hears nothing.
                Logger.error("download failed: " + request.url() + " " + e);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file = new File(callback.getDir(), callback.getName());
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    BufferedSink out = Okio.buffer(Okio.sink(file));
                    try {
                        out.writeAll(response.body().source());
                    } finally {
                        // Closing the sink flushes the buffered bytes to the file before
                        // onDownloaded is posted.
                        out.close();
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        callback.onDownloaded(file);
                    }
                });
            }
        });
    }

    private void showLoadingDialog() {
        // Only an Activity that is not finishing can host the dialog; any other context, such as
        // the application one, shows none.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The upload's body; it tells the callback how many bytes have been sent.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        /**
         * Set by execute(UploadCallback); while it is null, bytes are counted but nothing is
         * reported.
         */
        private UploadCallback callback;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total comes from the wrapped body; it is -1 when that body cannot tell its length.
            final long total = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // The count and callback are copied into finals so the posted report carries
                    // the count at this write; e.g. writes of 8192 and 4096 bytes report 8192,
                    // then 12288.
                    final long current = written;
                    final UploadCallback target = callback;
                    if (target != null) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                target.onProgress(current, total);
                            }
                        });
                    }
                }
            });
            body.writeTo(countingSink);
            // The buffer in front of the counting sink holds bytes until flushed; without flush,
            // the tail of the body could stay unwritten when writeTo returns.
            countingSink.flush();
        }
    }
}
