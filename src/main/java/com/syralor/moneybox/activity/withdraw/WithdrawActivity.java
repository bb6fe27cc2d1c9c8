/*
 * Collects a withdrawal amount in yuan and the pay password, converts the amount to cents and
 * posts the tfb_user withdraw call for the signed-in merchant. start puts type and amount in the
 * Intent; onCreate picks the title from type and shows the available sum only when an amount extra
 * is present. The withdraw button reaches withdraw() through BaseActivity's click routing, and a
 * successful answer closes the screen.
 */
package com.syralor.moneybox.activity.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.util.ToastUtil;

import org.json.JSONObject;

/**
 * Withdraws an amount with the pay password. type 1 is the balance and 2 the rewards; amount is the
 * available sum in cents. Reached after the pay password was set, it has no extras and type 1.
 */
public class WithdrawActivity extends BaseActivity {
    private EditText eAmount, ePayPass;
    private int type;

    public static void start(Activity activity, int type, int amount) {
        Intent starter = new Intent();
        starter.putExtra("type", type);
        starter.putExtra("amount", amount);
        starter.setClass(activity, WithdrawActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdraw:
                withdraw();
                break;
        }
    }

    private void withdraw() {
        String amountText = eAmount.getText().toString().trim();
        String payPass = ePayPass.getText().toString().trim();
        if (TextUtils.isEmpty(amountText)) {
            ToastUtil.show(this, "请输入提现金额");
            return;
        }
        long cents;
        try {
            // The text is read as yuan and rounded to whole cents: "12.5" gives 1250, and "0.004"
            // rounds to 0.
            cents = Math.round(Double.parseDouble(amountText) * 100);
        } catch (NumberFormatException e) {
            // Text that is not a number becomes 0, so it is rejected by the same check as zero or
            // negative amounts such as "-3" (-300).
            cents = 0;
        }
        if (cents <= 0) {
            ToastUtil.show(this, "请输入正确的提现金额");
            return;
        }
        if (TextUtils.isEmpty(payPass)) {
            ToastUtil.show(this, "请输入提现密码");
            return;
        }
        // Requires AppConfig.currentAccount to be set; the amount goes out in cents and the pay
        // password only through CryptoUtil.encrypt, with a loading dialog while the call runs.
        ApiRequest.with(this).service("tfb_user").method("withdraw")
                .param("mch_id", AppConfig.currentAccount.getMch_id())
                .param("type", type)
                .param("amount", cents)
                .param("pay_pass", CryptoUtil.encrypt(payPass))
                .showLoading(true).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                // Only an answer with err_code "0" reaches here, as ApiRequest.answer decides.
                ToastUtil.show(WithdrawActivity.this, "提现成功");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Any type other than 2 gets the balance title.
        type = getIntent().getIntExtra("type", 1);
        setTitleText(type == 2 ? "奖励提现" : "余额提现");

        TextView tvAvailable = (TextView) findViewById(R.id.tv_available);
        if (getIntent().hasExtra("amount")) {
            tvAvailable.setText("可提现金额：" + StringUtils.formatAmount(getIntent().getIntExtra("amount", 0)) + "元");
        } else {
            tvAvailable.setVisibility(View.GONE);
        }
        eAmount = (EditText) findViewById(R.id.edt_amount);
        ePayPass = (EditText) findViewById(R.id.edt_pay_pass);
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
    }
}
