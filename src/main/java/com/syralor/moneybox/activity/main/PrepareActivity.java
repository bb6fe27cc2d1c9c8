/*
 * Routes app start to the right screen. If AppConfig already holds an account with a session id,
 * it opens MainTabActivity. Otherwise it loads device ids and the saved account from default
 * shared preferences into AppConfig, then sends the user to gesture verification, the main tabs or
 * login. The activity finishes itself in every branch, so it does not stay in the back stack.
 */
package com.syralor.moneybox.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.syralor.moneybox.activity.account.CurrentAccount;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.gesture.GestureLockChecker;
import com.syralor.moneybox.activity.gesture.GestureVerifyActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.StringUtils;

import java.util.UUID;

public class PrepareActivity extends BaseActivity {
    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.currentAccount != null && StringUtils.isNotEmpty(AppConfig.currentAccount.getSession_id())) {//sessionid 存在
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        } else {//sessionid 不存在
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // bd_device_id is only read here. The uuid is created once and saved, so later
            // launches reuse the same id.
            AppConfig.bdDeviceId = sharedPreferences.getString("bd_device_id", "");
            AppConfig.deviceId = sharedPreferences.getString("uuid", "");
            if (StringUtils.isEmpty(AppConfig.deviceId)) {
                // A random UUID with the dashes removed and lowercased, giving 32 hex characters.
                AppConfig.deviceId = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
                editor.putString("uuid", AppConfig.deviceId);
                editor.apply();
            }
            try {
                // If the read fails, currentAccount stays null and is replaced by an empty account
                // below, so later code can call its getters.
                AppConfig.currentAccount = (CurrentAccount) AccountManager.readObject(sharedPreferences, "current_account");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null == AppConfig.currentAccount) {
                AppConfig.currentAccount = new CurrentAccount();
            }


            // A set gesture lock takes priority over the last-login check.
            if (new GestureLockChecker(this).isGestureSet()) {
                GestureVerifyActivity.start(this, "login");
            } else {
                Intent intent = new Intent();
                // Last login within one day goes straight to the main screen
                if (System.currentTimeMillis() - AppConfig.currentAccount.getLast_login_time() <= 24 * 60 * 60 * 1000) {
                    intent.setClass(this, MainTabActivity.class);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
                startActivity(intent);
            }
            finish();
        }


    }
}
