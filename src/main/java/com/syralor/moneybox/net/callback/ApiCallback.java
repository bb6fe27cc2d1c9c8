package com.syralor.moneybox.net.callback;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseApplication;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.util.ToastUtil;

import org.json.JSONObject;

import okhttp3.Request;

/**
 * The answer of one API call, on the main thread: onStart, then onSuccess (err_code "0"),
 * onFailure (any other err_code) or onError (network or parse error), and onFinish last.
 */
public abstract class ApiCallback {

    public void onStart(Request request) {
    }

    public abstract void onSuccess(String body, JSONObject json);

    public void onFailure(int code, String msg, JSONObject json) {
        if (StringUtils.isNotEmpty(msg)) {
            ToastUtil.show(BaseApplication.appContext, msg);
        }
    }

    public void onError(Exception e) {
        e.printStackTrace();
        ToastUtil.show(BaseApplication.appContext, BaseApplication.appContext.getString(R.string.network_error));
    }

    public void onFinish() {
    }
}
