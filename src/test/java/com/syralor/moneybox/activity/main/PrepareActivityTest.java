/*
 * Checks the routing of the start-up screen. With no account it opens login. With an account in
 * memory, or a saved login less than a day old, it opens the main tabs. It also creates a device
 * id once and reuses the stored id on later starts.
 */
package com.syralor.moneybox.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest extends ServerTest {
    @Test
    public void freshInstallOpensLogin() {
        // No sign-in happens in this test, so the launch must route to login.
        PrepareActivity prepare = TestSupport.launch(PrepareActivity.class);
        TestSupport.assertStarted(prepare, LoginActivity.class);
    }

    @Test
    public void sessionInMemoryOpensMainTabs() {
        TestSupport.signIn();
        PrepareActivity prepare = TestSupport.launch(PrepareActivity.class);
        TestSupport.assertStarted(prepare, MainTabActivity.class);
        // After routing it finishes itself, so the start-up screen does not stay in the back
        // stack.
        assertTrue(prepare.isFinishing());
    }

    @Test
    public void savedLoginOpensMainTabsWithinADayElseLogin() {
        TestSupport.signIn();
        // Only the in-memory account is cleared, so the launch has to restore the saved login; the
        // mobile check below shows that it did.
        AppConfig.currentAccount = null;
        PrepareActivity prepare = TestSupport.launch(PrepareActivity.class);
        TestSupport.assertStarted(prepare, MainTabActivity.class);
        assertEquals(TestSupport.MOBILE, AppConfig.currentAccount.getMobile());

        AppConfig.currentAccount.setSession_id(null);
        // A null session id and a login 25 hours old are saved together, and the next start must
        // then go to login.
        AppConfig.currentAccount.setLast_login_time(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        // Writes the changed account to storage, so the next launch reads these values and not the
        // in-memory ones.
        AccountManager.saveAccount(prepare);
        AppConfig.currentAccount = null;
        TestSupport.assertStarted(TestSupport.launch(PrepareActivity.class), LoginActivity.class);
    }

    @Test
    public void deviceUuidKeptAcrossStarts() {
        PrepareActivity prepare = TestSupport.launch(PrepareActivity.class);
        String uuid = AppConfig.deviceId;
        // The id must be 32 lowercase hex digits; the value is passed as the assertion message so
        // a failure shows it.
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, PreferenceManager.getDefaultSharedPreferences(prepare).getString("uuid", null));
        // Clearing the in-memory id makes the next launch read the stored id; equality shows that
        // it did not create a new one.
        AppConfig.deviceId = null;
        TestSupport.launch(PrepareActivity.class);
        assertEquals(uuid, AppConfig.deviceId);
    }
}
