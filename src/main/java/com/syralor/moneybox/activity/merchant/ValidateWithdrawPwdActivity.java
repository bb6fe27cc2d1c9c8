/*
 * Checks the withdrawal password with the server and then routes by the "type" extra. Type 1 opens
 * the settlement card change screen, passing on the serialno and verifytoken from the reply. Type
 * 2 runs changeSettleType, which branches on the "opt" extra: it either sends a settle_type_modify
 * request with a to_type fixed per opt, or hands off to the ID photo upload screen. Each path that
 * moves on finishes this activity.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.FormHelper;

import org.json.JSONObject;

public class ValidateWithdrawPwdActivity extends BaseActivity {
    private EditText pwdEditText;
    private Button nextButton;

    //密码认证的用途 1：更换提现银行卡 2：更换结算方式
    private int withdrawType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validate_withdraw_pwd_layout);
        setTitleText("密码认证");
        // Defaults to 0, which matches neither case in onSuccess, so a successful check then
        // leaves the screen as it is.
        withdrawType = getIntent().getIntExtra("type", 0);

        pwdEditText = (EditText) findViewById(R.id.pwd);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        FormHelper formHelper = new FormHelper();
        formHelper.bind(nextButton, pwdEditText);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.next:

                ApiRequest.with(this)
                        .showLoading(true).service("tfb_user").method("settle_modify_req").param("mchid", AppConfig.currentAccount.getMch_id())
                        .param("pay_pass", CryptoUtil.encrypt(pwdEditText.getText().toString())).build().execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject data) {

                        Intent intent;

                        switch (withdrawType) {
                            case 1:
                                intent = new Intent();
                                intent.setClass(ValidateWithdrawPwdActivity.this, SettlementCardChangeActivity.class);
                                // optString returns an empty string for a missing key, so the next
                                // screen gets "" rather than null.
                                intent.putExtra("serialno", data.optString("serialno"));
                                intent.putExtra("verifytoken", data.optString("verifytoken"));
                                startActivity(intent);
                                // Finishing here means Back does not return to the password
                                // screen.
                                finish();
                                break;
                            case 2:
                                changeSettleType();
                                break;
                        }
                    }
                });

                break;
        }
    }

    /**
     * 变更结算方式
     */
    private void changeSettleType() {
        // Read from this activity's intent with -1 as the default; any value other than 1, 2 or 3
        // sends no request and leaves the screen open.
        final int opt = getIntent().getIntExtra("opt", -1);

        if (2 == opt) {
            // For opt 2, an rns_flag of 1 changes the type at once with to_type 3. Any other flag
            // goes to UploadIdCardImageActivity, which passes opt on to the completion screen
            // itself.
            if (1 == AppConfig.currentAccount.getRns_flag()) {
                ApiRequest.with(this)
                        .service("tfb_user").method("settle_type_modify").param("mch_id", AppConfig.currentAccount.getMch_id()).param("to_type", 3).build().execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject data) {
                        // The three success handlers are the same apart from the to_type that was
                        // sent: each sets the shared refresh flag, opens the completion screen
                        // with opt, and finishes.
                        MerchantApi.needRefresh = true;
                        Intent intent = new Intent(ValidateWithdrawPwdActivity.this, ChangeSettlementTypeCompleteActivity.class);
                        intent.putExtra("opt", opt);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                Intent intent = new Intent(this, UploadIdCardImageActivity.class);
                intent.putExtra("opt", opt);
                startActivity(intent);
                finish();
            }
        } else if (3 == opt) {
            // opt 3 sends to_type 1.
            ApiRequest.with(this)
                    .service("tfb_user").method("settle_type_modify").param("mch_id", AppConfig.currentAccount.getMch_id()).param("to_type", 1).build().execute(new ApiCallback() {
                @Override
                public void onSuccess(String result, JSONObject data) {
                    MerchantApi.needRefresh = true;
                    Intent intent = new Intent(ValidateWithdrawPwdActivity.this, ChangeSettlementTypeCompleteActivity.class);
                    intent.putExtra("opt", opt);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (1 == opt) {
            // opt 1 sends to_type 0.
            ApiRequest.with(this)
                    .service("tfb_user").method("settle_type_modify").param("mch_id", AppConfig.currentAccount.getMch_id()).param("to_type", 0).build().execute(new ApiCallback() {
                @Override
                public void onSuccess(String result, JSONObject data) {
                    MerchantApi.needRefresh = true;
                    Intent intent = new Intent(ValidateWithdrawPwdActivity.this, ChangeSettlementTypeCompleteActivity.class);
                    intent.putExtra("opt", opt);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

}
