/*
 * Signs a merchant in with a mobile number and a password. login() checks both fields locally and
 * sends the mobile and the CryptoUtil-encrypted password to "tfb_user"/"login". On success it
 * parses the body into a CurrentAccount, stores it in AppConfig with justLoggedIn set, persists it
 * through AccountManager and replaces itself with MainTabActivity. The forgot-password link opens
 * PasswordActivity, and an intent flag shows a toast after a reset.
 */
package com.syralor.moneybox.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.account.password.PasswordActivity;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.ToastUtil;

import org.json.JSONObject;

/**
 * Password login. The answer of "login" becomes the current account, saved with the login time,
 * and the main tabs open.
 */
public class LoginActivity extends BaseActivity {
    private EditText eMobile, ePassword;

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_pwd://忘记密码
                PasswordActivity.start(this, 1, 5);
                break;
        }
    }

    private void login() {
        // Both inputs are trimmed, so input made only of spaces counts as empty and stops at the
        // checks below.
        String mobile = eMobile.getText().toString().trim();
        String password = ePassword.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(this, "手机号码不能为空！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "登录密码不能为空！");
            return;
        }
        // Only the encrypted password goes into the request, and the loading indicator covers the
        // call.
        ApiRequest.with(this).service("tfb_user").method("login")
                .param("mobile", mobile)
                .param("login_pass", CryptoUtil.encrypt(password))
                .showLoading(true).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                CurrentAccount account;
                try {
                    // A body that does not map onto CurrentAccount stops here with a toast.
                    // Whatever AppConfig.currentAccount held before stays in place.
                    account = AppConfig.jsonMapper.readValue(body, CurrentAccount.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(LoginActivity.this, "登录失败，请重试");
                    return;
                }
                // The stamp is set after parsing, so it replaces any value the body may carry.
                account.setLast_login_time(System.currentTimeMillis());
                AppConfig.currentAccount = account;
                AppConfig.justLoggedIn = true;
                // This runs after currentAccount is assigned, because saveAccount is given only a
                // context.
                AccountManager.saveAccount(LoginActivity.this);
                startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                // Finishing removes login from the back stack, so Back from the main tabs does not
                // return here.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText("登录");
        // The title's back arrow is hidden because no screen behind this one is meant to be
        // returned to.
        findViewById(R.id.title_back).setVisibility(View.GONE);

        eMobile = (EditText) findViewById(R.id.edt_mobile);
        ePassword = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        // Set by PwdSetActivity after a forgotten password was reset.
        if (getIntent().getBooleanExtra("showPwdResetToast", false)) {
            ToastUtil.show(this, "密码重置成功，请重新登录");
        }
    }
}
