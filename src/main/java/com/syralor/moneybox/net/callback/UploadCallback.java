package com.syralor.moneybox.net.callback;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseApplication;
import com.syralor.moneybox.util.ToastUtil;

import okhttp3.Request;

/**
 * The answer of one upload, on the main thread: onStart, onProgress while the body is sent, then
 * onSuccess with the raw answer or onError, and onFinish last.
 */
public abstract class UploadCallback {

    public void onStart(Request request) {
    }

    public void onProgress(long currentSize, long totalSize) {
    }

    public abstract void onSuccess(String body);

    public void onError(Exception e) {
        e.printStackTrace();
        ToastUtil.show(BaseApplication.appContext, BaseApplication.appContext.getString(R.string.network_error));
    }

    public void onFinish() {
    }
}
