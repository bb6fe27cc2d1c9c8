/*
 * Displays the rejection text passed in the "reason" extra under a fixed title; the screen handles
 * no clicks.
 */
package com.syralor.moneybox.activity.account.aptitude;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

/**
 * Shows why the uploaded pictures were rejected (extra "reason").
 */
public class CheckFailReasonActivity extends BaseActivity {

    /**
     * This stays empty because no view here registers a click listener.
     */
    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_fail_reason);
        setTitleText("审核未通过原因");
        ((TextView) findViewById(R.id.tv_reason)).setText(getIntent().getStringExtra("reason"));
    }
}
