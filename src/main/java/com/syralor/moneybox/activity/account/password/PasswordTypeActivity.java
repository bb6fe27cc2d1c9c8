/*
 * Entry menu for password management. Each of the two entries opens PasswordOperateActivity, which
 * carries the chosen type on to the modify and reset screens.
 */
package com.syralor.moneybox.activity.account.password;

import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

/**
 * Choosing an entry here sets passType for the rest of the password flow: 1 for login, 2 for
 * withdrawal.
 */
public class PasswordTypeActivity extends BaseActivity {
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.password_login:
                PasswordOperateActivity.start(this, 1);
                break;
            case R.id.password_withdraw:
                PasswordOperateActivity.start(this, 2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_type);
        setTitleText(getString(R.string.title_activity_pass_type));
        // Both entries are routed through onViewClick, so a new entry needs a listener here and a
        // case there.
        findViewById(R.id.password_login).setOnClickListener(this);
        findViewById(R.id.password_withdraw).setOnClickListener(this);
    }

}
