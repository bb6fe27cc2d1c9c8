package com.syralor.moneybox.activity.account.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.gesture.GestureManagerActivity;
import com.syralor.moneybox.base.BaseActivity;

/**
 * Menu for one password type. It passes passType on to PasswordActivity with operateType 6 for
 * modify or 4 for reset.
 */
public class PasswordOperateActivity extends BaseActivity {
    private int passType;

    public static void start(Activity activity, int passType) {
        Intent starter = new Intent();
        starter.putExtra("param_type_pwd", passType);
        starter.setClass(activity, PasswordOperateActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.password_modify:
                PasswordActivity.start(this, passType, 6);
                break;
            case R.id.password_reset:
                PasswordActivity.start(this, passType, 4);
                break;
            case R.id.gesture://设置手势
                GestureManagerActivity.start(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_operate);
        Intent intent = getIntent();
        passType = intent.getIntExtra("param_type_pwd", 0);
        // The gesture entry is shown and gets a listener only for the login password (passType 1).
        // For other types it stays hidden, so its onViewClick case never fires.
        if (passType == 1) {
            setTitleText("登录密码");
            View gestureEntry = findViewById(R.id.gesture);
            gestureEntry.setVisibility(View.VISIBLE);
            gestureEntry.setOnClickListener(this);
        }
        if (passType == 2) {
            setTitleText("提现密码");
        }
        findViewById(R.id.password_modify).setOnClickListener(this);
        findViewById(R.id.password_reset).setOnClickListener(this);
    }
}
