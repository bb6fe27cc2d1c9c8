/*
 * Shows the frozen-funds screen, whose single reactive view is the upload button. That button
 * starts UploadImageActivity with the extra "type" set.
 */
package com.syralor.moneybox.activity.account.aptitude;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

/**
 * The frozen-funds notice, with the way to the qualification upload (type "1").
 */
public class AptitudeActivity extends BaseActivity {

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                Intent intent = new Intent(this, UploadImageActivity.class);
                // The type is put as a String, not an int, so the receiving screen must read it
                // with getStringExtra.
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aptitude);
        setTitleText("资金冻结");
        findViewById(R.id.btn_upload).setOnClickListener(this);
    }
}
