/*
 * Checks the password menus: PasswordTypeActivity opens PasswordOperateActivity for either the
 * login or the withdraw password. Each operate menu then starts the SMS step with its password
 * type and an operate type for modify or reset, and only the login menu offers the gesture
 * manager.
 */
package com.syralor.moneybox.activity.account.password;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.gesture.GestureManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordMenuTest extends ServerTest {
    /** Checks that the menu started the SMS step with these types. */
    private static void assertSmsStep(Activity menu, int payType, int operateType) {
        // Both extras default to 0 when absent, so a missing extra fails the check instead of
        // passing it.
        Intent intent = TestSupport.assertStarted(menu, PasswordActivity.class);
        assertEquals(payType, intent.getIntExtra("param_type_pwd", 0));
        assertEquals(operateType, intent.getIntExtra("param_type_operate", 0));
    }

    @Test
    public void eachTypeOffersModifyAndResetAndOnlyLoginTheGesture() {
        PasswordTypeActivity types = TestSupport.launch(PasswordTypeActivity.class);
        TestSupport.click(types, R.id.password_login);
        PasswordOperateActivity login = TestSupport.launch(PasswordOperateActivity.class, TestSupport.nextStarted(types));
        assertEquals("登录密码", TestSupport.text(login, R.id.title_text));
        TestSupport.click(login, R.id.password_modify);
        // The login password is type 1, modify is operate type 6 and reset is 4.
        assertSmsStep(login, 1, 6);
        TestSupport.click(login, R.id.password_reset);
        assertSmsStep(login, 1, 4);
        TestSupport.click(login, R.id.gesture);
        // One menu instance serves all three clicks, and each click is checked through the next
        // intent it started.
        TestSupport.assertStarted(login, GestureManagerActivity.class);

        TestSupport.click(types, R.id.password_withdraw);
        PasswordOperateActivity withdraw = TestSupport.launch(PasswordOperateActivity.class, TestSupport.nextStarted(types));
        assertEquals("提现密码", TestSupport.text(withdraw, R.id.title_text));
        // The gesture entry is hidden on the withdraw-password menu.
        assertEquals(View.GONE, withdraw.findViewById(R.id.gesture).getVisibility());
        TestSupport.click(withdraw, R.id.password_modify);
        assertSmsStep(withdraw, 2, 6);
        TestSupport.click(withdraw, R.id.password_reset);
        assertSmsStep(withdraw, 2, 4);
    }
}
