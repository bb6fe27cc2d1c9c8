/*
 * Settings screen with the app version and three rows: payment password, help and logout. onCreate
 * registers this activity on each row, and onViewClick dispatches by view id.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.account.password.PasswordTypeActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.AccountManager;

public class SettingActivity extends BaseActivity {
	
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.merchant_pwd:
				startActivity(new Intent(this, PasswordTypeActivity.class));
				break;
			case R.id.merchant_help:
				// Help opens the in-app H5 screen with a fixed title and page address passed as
				// extras.
				Intent intent = new Intent(this, H5Activity.class);
				intent.putExtra("title", "帮助中心");
				intent.putExtra("page", "http://help.example/help.html");
				startActivity(intent);
				break;
			case R.id.merchant_logout:
				// Logout is left entirely to AccountManager, and nothing here finishes this
				// screen.
				AccountManager.logout(this);
				break;
            default:
                break;
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settting_layout);
		setTitleText("设置");
		
		((TextView) findViewById(R.id.version)).setText(AppConfig.versionName);
		findViewById(R.id.merchant_pwd).setOnClickListener(this);
		findViewById(R.id.merchant_help).setOnClickListener(this);
		findViewById(R.id.merchant_logout).setOnClickListener(this);
	}
}
