/*
 * Drives LoginActivity and the screens around it as a user would, by typing into fields and
 * clicking. Each test starts with a fresh server and no signed-in account. The tests cover a
 * successful demo login and the stored account, the toasts for blank fields and a wrong password,
 * the forgot-password link's extras, logout from settings, and the logout offered to an inactive
 * account. TestSupport's click and launch settle the looper and pending HTTP calls, so server
 * answers are handled before each assertion.
 */
package com.syralor.moneybox.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.password.PasswordActivity;
import com.syralor.moneybox.activity.main.HomeActivity;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.activity.main.PrepareActivity;
import com.syralor.moneybox.activity.merchant.SettingActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Extending ServerTest gives each test its own server and clears any account or payment state left
 * from earlier tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    @Test
    public void demoMerchantSignsInToMainTabs() throws Exception {
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        TestSupport.type(login, R.id.edt_mobile, TestSupport.MOBILE);
        TestSupport.type(login, R.id.edt_password, TestSupport.LOGIN_PASS);
        TestSupport.click(login, R.id.btn_login);

        TestSupport.assertStarted(login, MainTabActivity.class);
        assertTrue(login.isFinishing());
        // Login must persist the account in the default SharedPreferences under "current_account",
        // and it must be readable back as a CurrentAccount.
        CurrentAccount saved = (CurrentAccount) AccountManager.readObject(
                PreferenceManager.getDefaultSharedPreferences(login), "current_account");
        assertEquals("100000001", saved.getMch_id());
        assertNotNull(saved.getSession_id());
        // last_login_time is in milliseconds and must have been stamped during this test, within
        // the last 60000 ms.
        assertTrue(System.currentTimeMillis() - saved.getLast_login_time() < 60000);
    }

    @Test
    public void emptyFieldsAndWrongPasswordRefused() {
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        // The mobile field is left empty while the password is filled, so the mobile check must
        // fire first.
        TestSupport.type(login, R.id.edt_password, TestSupport.LOGIN_PASS);
        TestSupport.click(login, R.id.btn_login);
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());

        TestSupport.type(login, R.id.edt_mobile, TestSupport.MOBILE);
        // A password of only spaces must be refused like an empty one.
        TestSupport.type(login, R.id.edt_password, "  ");
        TestSupport.click(login, R.id.btn_login);
        assertEquals("登录密码不能为空！", ShadowToast.getTextOfLatestToast());

        // With a well-formed but wrong password the server refuses: the toast shows its message,
        // no account is set and no screen is started.
        TestSupport.type(login, R.id.edt_password, "87654321");
        TestSupport.click(login, R.id.btn_login);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.currentAccount);
        assertNull(TestSupport.nextStarted(login));
    }

    @Test
    public void forgotPasswordLinkAndResetToast() {
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        TestSupport.click(login, R.id.tv_forget_pwd);
        Intent next = TestSupport.assertStarted(login, PasswordActivity.class);
        // These pin the exact extra values the link hands to PasswordActivity.
        assertEquals(1, next.getIntExtra("param_type_pwd", 0));
        assertEquals(5, next.getIntExtra("param_type_operate", 0));

        // The toast must appear from the launch intent's extra alone, with no click.
        TestSupport.launch(LoginActivity.class, new Intent().putExtra("showPwdResetToast", true));
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsLogoutEndsSessionForNextStart() {
        TestSupport.signIn();
        SettingActivity setting = TestSupport.launch(SettingActivity.class);
        TestSupport.click(setting, R.id.merchant_logout);
        TestSupport.assertStarted(setting, LoginActivity.class);
        assertTrue(setting.isFinishing());

        // Clearing the in-memory account makes PrepareActivity decide from what logout left
        // behind. Being sent to login shows that nothing stored still counts as signed in.
        AppConfig.currentAccount = null;
        TestSupport.assertStarted(TestSupport.launch(PrepareActivity.class), LoginActivity.class);
    }

    @Test
    public void inactiveDialogLogsOut() {
        // Status 5 is set on the in-memory account after sign-in, so HomeActivity sees it on
        // launch.
        TestSupport.signIn().setStatus(5);
        HomeActivity home = TestSupport.launch(HomeActivity.class);
        Dialog inactive = null;
        // Scans every dialog shown so far and keeps the last one still showing whose message
        // contains the marker text. Dialogs without R.id.dialog_message are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains("未激活")) {
                inactive = dialog;
            }
        }
        assertNotNull(inactive);
        // The negative button must log out: login is started, and the session id is cleared while
        // the account object remains.
        TestSupport.click(inactive, R.id.dialog_negative);
        TestSupport.assertStarted(home, LoginActivity.class);
        assertNull(AppConfig.currentAccount.getSession_id());
    }
}
