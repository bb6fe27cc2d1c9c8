/*
 * Static screen that only sets its layout and title and handles no clicks.
 */
package com.syralor.moneybox.activity.safepay;

import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

/**
 * Shows that the safety service is on.
 */
public class SafepayUseActivity extends BaseActivity {

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safepay_use);
        setTitleText("安全服务");
    }
}
