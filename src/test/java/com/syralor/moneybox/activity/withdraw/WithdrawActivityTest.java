/*
 * Robolectric test, run signed in, of the rewards withdrawal screen. Each bad input or refused
 * request must leave a toast and keep the screen open. A full withdrawal must finish the screen
 * and show, on a freshly built home screen, that only the rewards figure dropped to zero.
 */
package com.syralor.moneybox.activity.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.main.HomeActivity;
import com.syralor.moneybox.activity.gesture.GestureLockChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest extends ServerTest.SignedIn {
    private WithdrawActivity withdraw;

    @Before
    public void setUp() {
        // Runs before the test launches any screen, so a gesture lock is already stored when the
        // withdraw and home screens start.
        new GestureLockChecker(RuntimeEnvironment.getApplication()).save("0124");
    }

    /**
     * Types both fields on every call, so each case starts from the given amount and password, not
     * from what the last case left.
     */
    private void refused(String amount, String payPass, String toast) {
        TestSupport.type(withdraw, R.id.edt_amount, amount);
        TestSupport.type(withdraw, R.id.edt_pay_pass, payPass);
        TestSupport.click(withdraw, R.id.btn_withdraw);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void badInputAndServerRefusalsKeepTheScreenAndTheRewards() {
        // Type 2 with amount 8800 shows as 88.00, so the amount extra is in cents.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
                .putExtra("type", 2).putExtra("amount", 8800);
        withdraw = TestSupport.launch(WithdrawActivity.class, intent);
        assertEquals("可提现金额：88.00元", TestSupport.text(withdraw, R.id.tv_available));
        refused("", TestSupport.PAY_PASS, "请输入提现金额");
        refused("abc", TestSupport.PAY_PASS, "请输入正确的提现金额");
        refused("-5", TestSupport.PAY_PASS, "请输入正确的提现金额");
        refused("10", "", "请输入提现密码");
        refused("10", "111111", "提现密码错误");
        // One cent over the 88.00 available.
        refused("88.01", TestSupport.PAY_PASS, "可提现金额不足");

        // Only the amount is retyped; the password field still holds PAY_PASS from the last
        // refused call.
        TestSupport.type(withdraw, R.id.edt_amount, "88");
        TestSupport.click(withdraw, R.id.btn_withdraw);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw.isFinishing());
        // A new home screen reloads the figures. After settle, the rewards show 0.00 while the
        // balance keeps 523.00, so the withdrawal drew on rewards only.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.settle();
        assertEquals("0.00", TestSupport.text(home.get(), R.id.tv_sum_profit));
        assertEquals("523.00", TestSupport.text(home.get(), R.id.tv_balance_amount));
        home.pause();
    }
}
