/*
 * Shows a confirm/cancel dialog and passes the pay type it received on to PayRequestActivity.
 * start stores the type in the Intent, onCreate reads it, and both buttons reach onViewClick
 * through BaseActivity.onClick.
 */
package com.syralor.moneybox.activity.twocodepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

/**
 * A dialog that confirms paying the VIP fee; confirm opens the pay request with the same payType.
 */
public class TwoCodePayDialogActivity extends BaseActivity {
    private int payType;

    public static void start(Activity activity, int payType) {
        Intent starter = new Intent();
        starter.putExtra("pay_type", payType);
        starter.setClass(activity, TwoCodePayDialogActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                PayRequestActivity.start(this, payType);
                // Finishing after starting the pay screen drops the dialog from the back stack, so
                // going back from the QR screen does not show it again.
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_code_pay_dialog);
        // Defaults to 1 when the screen is started without pay_type.
        payType = getIntent().getIntExtra("pay_type", 1);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
}
