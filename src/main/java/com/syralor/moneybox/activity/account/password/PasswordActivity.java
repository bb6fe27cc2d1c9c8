/*
 * Runs the SMS verification step. The user requests a code, a 60 second countdown disables the
 * resend button, and the entered code is sent with the serial number from the SMS reply to
 * find_pass_req. The mobile number is the logged-in account's, unless the forgot-login layout
 * supplies one. A successful check stores mch_id and the verify token. It then moves to
 * IDVerifyActivity for reset and forgot, or straight to PwdSetActivity for modify. The countdown
 * value is shared between a background thread, which decrements it, and a main-thread Handler,
 * which redraws the button.
 */
package com.syralor.moneybox.activity.account.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.Logger;
import com.syralor.moneybox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SMS step for password changes. By the titles, passType 1 is login and 2 is withdrawal;
 * operateType 4 is reset, 5 is forgot password and 6 is modify. The same two extras are passed on
 * to the next screen.
 */
public class PasswordActivity extends BaseActivity {
    private EditText eSms, ePhone;
    /**
     * Captured by checkSmsCodeAndSubmit just before requestPasswordReset reads it.
     */
    private String smsCode;
    private int passType;
    private int operateType;
    private final int countdownSeconds = 60;
    /**
     * Set to 60 on each successful SMS request. CountdownThread decrements it, and the handler
     * reads it for the button label.
     */
    private int countdown;
    private Button btnSms;
    /**
     * Created in onCreate on the main thread, so the messages CountdownThread sends change the
     * button on that thread.
     */
    private Handler handler;
    /**
     * Stays null unless the phone field is shown. Both requests treat null as "use the account's
     * own mobile".
     */
    private String phone;

    public static void start(Activity activity, int passType, int operateType) {
        Intent starter = new Intent();
        starter.putExtra("param_type_pwd", passType);
        starter.putExtra("param_type_operate", operateType);
        starter.setClass(activity, PasswordActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_sms://重新获取验证码
                validatePhoneAndRequestSms();
                // Focus moves to the code field even when validation stopped the request.
                eSms.requestFocus();
                break;
            case R.id.btn_next://提交
                checkSmsCodeAndSubmit();
                break;
        }
    }

    private void checkSmsCodeAndSubmit() {
        smsCode = eSms.getText().toString().trim();
        // Because of trim, a code of only spaces is rejected here instead of being sent.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(PasswordActivity.this, "请输入短信验证码！");
            return;
        }
        requestPasswordReset();
    }

    private void validatePhoneAndRequestSms() {
        // ePhone is set only for forgotten login passwords (operateType 5, passType 1). In every
        // other case phone stays null.
        if (ePhone != null) {
            phone = ePhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(this, "手机号码不能为空！");
                return;
            }
        }
        requestSmsCode();
    }

    public void requestSmsCode() {
        Map<String, Object> map = new HashMap<>();
        if (phone == null) {
            map.put("mobile", AppConfig.currentAccount.getMobile());
        } else {
            map.put("mobile", phone);
        }
        // sms_type mapping: reset or forgot with passType 1 gives 2, and with passType 2 gives 3;
        // modify gives 4 and 5. Any other combination sends no sms_type at all.
        if (operateType == 5 || operateType == 4) {
            //登录短信
            if (passType == 1) {
                map.put("sms_type", 2);
            }
            //提现短信
            if (passType == 2) {
                map.put("sms_type", 3);
            }
        }
        if (operateType == 6 && passType == 1) {
            map.put("sms_type", 4);
        }
        //改密短信
        if (operateType == 6 && passType == 2) {
            map.put("sms_type", 5);
        }

        // Only success has its own handling: the countdown starts and AppConfig.serialNo is
        // replaced for the later find_pass_req. Failure goes to the base callback, and the button
        // stays enabled.
        ApiRequest.with(PasswordActivity.this).service("tfb_user").method("fetch_sms_verifycode")
                .tag(null).params(map).showLoading(true).build()
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String strData, JSONObject jsonData) {
                        countdown = countdownSeconds;
                        new CountdownThread().start();
                        Logger.log("strData:" + strData);
                        Logger.log("jsonData:" + jsonData.toString());
                        // optString gives an empty string when the reply has no serialno, and
                        // requestPasswordReset sends that value.
                        AppConfig.serialNo = jsonData.optString("serialno");
                    }
                });
    }

    /**
     * Each pass decrements countdown, posts message 2 and sleeps one second. Message 1 is posted
     * once the count reaches 0. Starting at 60, the button shows 59 first and 0 last, then the
     * resend text about a second later.
     */
    private class CountdownThread extends Thread {
        @Override
        public void run() {
            while (countdown > 0) {
                countdown--;
                handler.sendEmptyMessage(2);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        Intent intent = getIntent();
        passType = intent.getIntExtra("param_type_pwd", 0);
        operateType = intent.getIntExtra("param_type_operate", 0);
        StringBuilder sb = new StringBuilder();
        // The title is built from two parts. For example, passType 2 with operateType 4 gives
        // "提现密码重置".
        if (operateType == 5 && passType == 1) {  //找回登录 密码
            sb.append("忘记密码");
            // Only this branch reveals the phone field. That makes ePhone non-null, so both
            // requests use the typed number.
            findViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
            ePhone = (EditText) findViewById(R.id.edt_phone);
        } else if (passType == 1) {
            sb.append("登录密码");
        } else if (passType == 2) {
            sb.append("提现密码");
        }
        if (operateType == 4) {//重置
            sb.append("重置");
        } else if (operateType == 6) {//修改
            sb.append("修改");
        }
        // Example: operateType 5 with passType 2 gives just "提现密码", because 5 adds no suffix.
        setTitleText(sb.toString());

        eSms = (EditText) findViewById(R.id.edt_sms);
        btnSms = (Button) findViewById(R.id.btn_send_sms);
        btnSms.setOnClickListener(this);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // 1: countdown finished, 2: countdown tick
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        btnSms.setEnabled(true);
                        btnSms.setText(getString(R.string.sms_resend));
                        break;
                    case 2:
                        // The button is disabled on the first tick. Later ticks only update the
                        // text, for example 42 followed by the sms_resend2 string.
                        if (btnSms.isEnabled()) {
                            btnSms.setEnabled(false);
                        }
                        btnSms.setText(countdown + getString(R.string.sms_resend2));
                        break;
                }
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * Sends whatever AppConfig.serialNo holds, so it depends on a successful requestSmsCode
     * beforehand.
     */
    public void requestPasswordReset() {
        Map<String, Object> map = new HashMap<>();
        if (phone == null) {
            map.put("mobile", AppConfig.currentAccount.getMobile());
        } else {
            map.put("mobile", phone);
        }
        // pass_type mirrors passType, and set_type is 2 for modify and 3 for reset or forgot.
        // Values outside these send no key.
        if (passType == 1) {
            map.put("pass_type", 1);
        } else if (passType == 2) {
            map.put("pass_type", 2);
        }
        if (operateType == 6) {   //修改
            map.put("set_type", 2);
        } else if (operateType == 4 || operateType == 5) {//重置
            map.put("set_type", 3);
        }
        map.put("serialno", AppConfig.serialNo);
        map.put("verifycode", smsCode);

        ApiRequest.with(PasswordActivity.this).service("tfb_user").method("find_pass_req")
                .tag(null).params(map).showLoading(true).build()
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String strData, JSONObject jsonData) {
                        // The reply's mchid replaces the cached mch_id and is saved before
                        // navigating, because IDVerifyActivity sends that value as mchid.
                        AppConfig.currentAccount.setMch_id(jsonData.optString("mchid"));
                        AccountManager.saveAccount(PasswordActivity.this);
                        AppConfig.verifyToken = jsonData.optString("verifytoken");
                        // Any other operateType stays on this screen after success, with the
                        // account already updated.
                        if (operateType == 5 || operateType == 4) { //忘记密码&重置--->下一步
                            IDVerifyActivity.start(PasswordActivity.this, passType, operateType);
                        } else if (operateType == 6) {//修改
                            PwdSetActivity.startPwdSet(PasswordActivity.this, passType, operateType, MainTabActivity.class);
                        }
                    }
                });
    }

}
