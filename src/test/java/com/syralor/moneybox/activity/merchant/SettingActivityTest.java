package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.syralor.moneybox.R;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.account.password.PasswordTypeActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: settings, password menu, help page, logout, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void entriesVersionAndLogout() {
        SettingActivity a = TestSupport.launch(SettingActivity.class);
        assertFalse(TestSupport.text(a, R.id.version).isEmpty());
        assertEquals(AppConfig.versionName, TestSupport.text(a, R.id.version));

        TestSupport.click(a, R.id.merchant_pwd);
        assertEquals(PasswordTypeActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        TestSupport.click(a, R.id.merchant_help);
        Intent help = TestSupport.nextStarted(a);
        assertEquals(H5Activity.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助中心", help.getStringExtra("title"));

        TestSupport.click(a, R.id.merchant_logout);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        assertNull(AppConfig.currentAccount.getSession_id());
    }
}
