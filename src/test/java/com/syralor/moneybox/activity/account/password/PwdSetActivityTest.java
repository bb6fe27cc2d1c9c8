/*
 * Tests the password-setting screen as a signed-in user, opened through the static startPwdSet
 * entry point from a PasswordTypeActivity. submit fills the fields, presses next and returns the
 * toast that press produced. One test sets a first withdraw password and checks that the flag is
 * stored both in memory and in shared preferences, then changes the password using the old one.
 * The other test walks the login-password checks in their order and logs in with the new password.
 */
package com.syralor.moneybox.activity.account.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.CurrentAccount;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.util.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdSetActivityTest extends ServerTest.SignedIn {
    /**
     * Serves only as the activity that startPwdSet starts from; the test reads its next started
     * intent.
     */
    private Activity caller;

    @Before
    public void setUp() {
        caller = TestSupport.launch(PasswordTypeActivity.class);
    }

    private PwdSetActivity open(int passType, int operateType) {
        // MainTabActivity is the screen the success page returns to, which the first test checks
        // through its next button.
        PwdSetActivity.startPwdSet(caller, passType, operateType, MainTabActivity.class);
        return TestSupport.launch(PwdSetActivity.class, TestSupport.nextStarted(caller));
    }

    private static String submit(PwdSetActivity set, String old, String pass, String confirm) {
        // Resetting first means a press that shows no toast returns null rather than an earlier
        // message.
        ShadowToast.reset();
        // Passing null skips the old-password field, which first-time setting does not use.
        if (old != null) {
            TestSupport.type(set, R.id.edt_password_old, old);
        }
        TestSupport.type(set, R.id.edt_new_password, pass);
        TestSupport.type(set, R.id.edt_affirm_password, confirm);
        TestSupport.click(set, R.id.btn_next);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent success(PwdSetActivity set) {
        Intent intent = TestSupport.assertStarted(set, SetSuccessActivity.class);
        // A success both starts SetSuccessActivity and finishes the set screen.
        assertTrue(set.isFinishing());
        return intent;
    }

    @Test
    public void firstPayPasswordIsSetSavedAndThenChangedWithTheOldOne() throws Exception {
        // With hasPayPass at 0, operate type 3 is a first set: it has its own title, a prompt
        // block and no old password.
        AppConfig.currentAccount.setHasPayPass(0);
        PwdSetActivity set = open(2, 3);
        assertEquals("设置提现密码", TestSupport.text(set, R.id.title_text));
        assertEquals(View.VISIBLE, set.findViewById(R.id.layout_promt).getVisibility());
        // Withdraw passwords must be exactly six characters: five and seven are both refused,
        // while 654321 passes.
        assertEquals("密码长度有误！", submit(set, null, "12345", "12345"));
        assertEquals("密码长度有误！", submit(set, null, "1234567", "1234567"));
        assertNull(TestSupport.nextStarted(set));
        submit(set, null, "654321", "654321");
        Intent done = success(set);
        // A success sets the flag to 1 in memory and in the saved current_account object.
        assertEquals(1, AppConfig.currentAccount.getHasPayPass());
        CurrentAccount saved = (CurrentAccount) AccountManager.readObject(
                PreferenceManager.getDefaultSharedPreferences(set), "current_account");
        assertEquals(1, saved.getHasPayPass());

        SetSuccessActivity shown = TestSupport.launch(SetSuccessActivity.class, done);
        assertEquals("提现密码设置", TestSupport.text(shown, R.id.title_text));
        assertEquals("提现密码设置成功", TestSupport.text(shown, R.id.tv_set_success));
        TestSupport.click(shown, R.id.next);
        Intent home = TestSupport.assertStarted(shown, MainTabActivity.class);
        // The flags are compared whole, so they must be exactly CLEAR_TOP with nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        // the server now holds the new one: the seed's password is refused as the old one
        set = open(2, 6);
        assertEquals("修改提现密码", TestSupport.text(set, R.id.title_text));
        // The seed pay password no longer works as the old password.
        assertEquals("原密码错误", submit(set, TestSupport.PAY_PASS, "112233", "112233"));
        assertNull(TestSupport.nextStarted(set));
        submit(set, "654321", "112233", "112233");
        success(set);
    }

    @Test
    public void loginPasswordChangeChecksInOrderAndTheNewOneLogsIn() {
        PwdSetActivity set = open(1, 6);
        assertEquals("修改登录密码", TestSupport.text(set, R.id.title_text));
        // A single space counts as an empty old password. Each call breaks only the earliest of
        // the rules old, new, confirm, match and length, so the toasts prove the checks run in
        // that order.
        assertEquals("请输入原密码！", submit(set, " ", "abcdefgh", "abcdefgh"));
        assertEquals("请输入新密码！", submit(set, TestSupport.LOGIN_PASS, "", "abcdefgh"));
        assertEquals("再次输入密码！", submit(set, TestSupport.LOGIN_PASS, "abc", ""));
        assertEquals("请确认两次输入的密码一致！", submit(set, TestSupport.LOGIN_PASS, "abc", "abd"));
        // Login passwords allow 8 to 20 characters: seven and twenty-one are refused, while eight
        // passes.
        assertEquals("密码长度有误！", submit(set, TestSupport.LOGIN_PASS, "abcdefg", "abcdefg"));
        assertEquals("密码长度有误！", submit(set, TestSupport.LOGIN_PASS, "abcdefghij0123456789x", "abcdefghij0123456789x"));
        assertNull(TestSupport.nextStarted(set));
        submit(set, TestSupport.LOGIN_PASS, "abcdefgh", "abcdefgh");
        SetSuccessActivity shown = TestSupport.launch(SetSuccessActivity.class, success(set));
        assertEquals("登录密码设置成功", TestSupport.text(shown, R.id.tv_set_success));

        // Clearing the in-memory account makes the login below a fresh one.
        AppConfig.currentAccount = null;
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        TestSupport.type(login, R.id.edt_mobile, TestSupport.MOBILE);
        TestSupport.type(login, R.id.edt_password, "abcdefgh");
        TestSupport.click(login, R.id.btn_login);
        assertNotNull(AppConfig.currentAccount);
    }
}
