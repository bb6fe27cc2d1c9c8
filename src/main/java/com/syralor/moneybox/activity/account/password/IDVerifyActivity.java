/*
 * Identity check in the password reset flow. It collects name, ID number and bank card and
 * requires all three to be non-empty. It sends them to find_pass_confirm together with the serial
 * number and token held in AppConfig. On success it replaces both AppConfig values with those from
 * the reply and opens PwdSetActivity with the same passType and operateType. The flow's state
 * therefore travels through AppConfig and the two intent extras.
 */
package com.syralor.moneybox.activity.account.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syralor.moneybox.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IDVerifyActivity extends BaseActivity {
    private EditText eUname, eUserid, eBankcard;
    /**
     * Sent as pass_type and forwarded to PwdSetActivity. It is 0 when the extra is missing.
     */
    private int passType;
    /**
     * Used only for the title and for forwarding to PwdSetActivity. It is never sent to the
     * server.
     */
    private int operateType;

    /**
     * PasswordActivity launches this screen for operateType 4 and 5.
     */
    public static void start(Activity activity, int passType, int operateType) {
        Intent starter = new Intent();
        starter.putExtra("param_type_pwd", passType);
        starter.putExtra("param_type_operate", operateType);
        starter.setClass(activity, IDVerifyActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Fields are checked in screen order, and only the first empty one is reported and
            // focused. trim makes input of only whitespace count as empty.
            String userName = eUname.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                ToastUtil.show(this, "请输入注册姓名");
                eUname.requestFocus();
                return;
            }
            String userId = eUserid.getText().toString().trim();
            if (TextUtils.isEmpty(userId)) {
                ToastUtil.show(this, "请输入注册身份证号");
                eUserid.requestFocus();
                return;
            }
            String bankCard = eBankcard.getText().toString().trim();
            if (TextUtils.isEmpty(bankCard)) {
                ToastUtil.show(this, "请输入注册银行卡号");
                eBankcard.requestFocus();
                return;
            }
            submitVerify(userName, userId, bankCard);
        }
    }

    /**
     * Does no validation of its own. It relies on onViewClick having rejected empty values.
     */
    public void submitVerify(String name, String id, String card) {
        Map<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());
        map.put("pass_type", passType);
        // serialno and verifytoken are whatever PasswordActivity last stored: fetch_sms_verifycode
        // sets serialNo and find_pass_req sets verifyToken.
        map.put("serialno", AppConfig.serialNo);
        map.put("verifytoken", AppConfig.verifyToken);
        map.put("name", name);
        map.put("creid", id);
        map.put("cardid", card);
        ApiRequest.with(this).service("tfb_user").method("find_pass_confirm")
                .tag(null).params(map).showLoading(true).build()
                .execute(new ApiCallback() {
                    @Override
                    public void onFailure(int code, String msg, JSONObject json) {
                        // On failure the base callback handles it and AppConfig is unchanged, so a
                        // corrected retry sends the same serial number and token.
                        super.onFailure(code, msg, json);
                    }

                    @Override
                    public void onSuccess(String strData, JSONObject jsonData) {
                        // optString returns an empty string for a missing key, so a reply without
                        // these fields overwrites the stored values with empty strings.
                        AppConfig.serialNo = jsonData.optString("serialno");
                        AppConfig.verifyToken = jsonData.optString("verifytoken");
                        PwdSetActivity.startPwdSet(IDVerifyActivity.this, passType, operateType, MainTabActivity.class);
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_idverify);
        Intent intent = getIntent();
        // Both default to 0, which matches no title branch and leaves the title empty.
        passType = intent.getIntExtra("param_type_pwd", 0);
        operateType = intent.getIntExtra("param_type_operate", 0);
        String title = "";
        // operateType 5 takes priority over passType for the title. A combination that matches
        // nothing leaves the title empty.
        if (operateType == 5) {
            title = "忘记密码";
        } else if (passType == 1) {
            title = "登录密码重置";
        } else if (passType == 2) {
            title = "提现密码重置";
        }
        setTitleText(title);
        eUname = (EditText) findViewById(R.id.edt_username);
        eUserid = (EditText) findViewById(R.id.edt_userid);
        eBankcard = (EditText) findViewById(R.id.edt_userbankcard);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }
}
