/*
 * Opens the settings screen as a signed-in merchant and checks the shown app version. Each entry
 * must start its screen: the password menu, and H5Activity titled as the help centre through its
 * title extra. Logout must return to LoginActivity and leave AppConfig.currentAccount without a
 * session id.
 */
package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.account.password.PasswordTypeActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, password menu, help page, logout, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest.SignedIn {
    @Test
    public void entriesVersionAndLogout() {
        SettingActivity a = TestSupport.launch(SettingActivity.class);
        assertEquals("1.3.4", TestSupport.text(a, R.id.version));

        TestSupport.click(a, R.id.merchant_pwd);
        TestSupport.assertStarted(a, PasswordTypeActivity.class);
        TestSupport.click(a, R.id.merchant_help);
        Intent help = TestSupport.assertStarted(a, H5Activity.class);
        assertEquals("帮助中心", help.getStringExtra("title"));

        TestSupport.click(a, R.id.merchant_logout);
        TestSupport.assertStarted(a, LoginActivity.class);
        // Logout clears the session id on the shared account object itself, so later requests made
        // through AppConfig.currentAccount carry no session.
        assertNull(AppConfig.currentAccount.getSession_id());
    }
}
