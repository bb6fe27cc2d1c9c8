/*
 * Tests the gesture lock as a signed-in user. It covers drawing and confirming a pattern in
 * GestureEditActivity, checking that pattern when the app restarts through PrepareActivity, and
 * the manager, forgot-gesture, logout and home-prompt paths. A pattern is drawn by clicking dot
 * views by index and then the done button. The saved pattern is read and written through
 * GestureLockChecker, and restart clears the in-memory account so PrepareActivity must decide
 * where to go from saved state alone.
 */
package com.syralor.moneybox.activity.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.main.HomeActivity;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.activity.main.PrepareActivity;
import com.syralor.moneybox.activity.merchant.SettingActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureTest extends ServerTest.SignedIn {
    /**
     * Maps an index to a dot view id, so draw's arguments run from 0 to 8 in this order.
     */
    private static final int[] DOTS = {R.id.dot0, R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4,
            R.id.dot5, R.id.dot6, R.id.dot7, R.id.dot8};

    private static void draw(Activity activity, int... dots) {
        for (int dot : dots) {
            activity.findViewById(DOTS[dot]).performClick();
        }
        // The sequence is judged only when done is pressed after the dots.
        TestSupport.click(activity, R.id.btn_gesture_done);
    }

    /** The app started anew: nothing in memory, the saved account read by PrepareActivity. */
    private static PrepareActivity restart() {
        AppConfig.currentAccount = null;
        return TestSupport.launch(PrepareActivity.class);
    }

    @Test
    public void gestureSetThenCheckedAtStart() {
        GestureEditActivity edit = TestSupport.launch(GestureEditActivity.class);
        // Four dots is the minimum, and the first accepted draw only asks for a repeat.
        draw(edit, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", TestSupport.text(edit, R.id.tv_gesture_tips));
        draw(edit, 0, 1, 2, 5);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        Intent check = TestSupport.assertStarted(restart(), GestureVerifyActivity.class);
        GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class, check);
        // The same first three dots with a different fourth are refused, and the screen stays
        // open.
        draw(verify, 0, 1, 2, 4);
        assertEquals("手势密码错误，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        draw(verify, 0, 1, 2, 5);
        TestSupport.assertStarted(verify, MainTabActivity.class);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void shortOrDifferentGestureRefused() {
        GestureEditActivity edit = TestSupport.launch(GestureEditActivity.class);
        // Three dots are refused, and the tip goes back to the first-draw prompt.
        draw(edit, 0, 4, 8);
        assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("请绘制手势密码，至少连接4个点", TestSupport.text(edit, R.id.tv_gesture_tips));

        // Two different four-dot patterns cause a mismatch that resets to the first draw and saves
        // nothing.
        draw(edit, 0, 4, 8, 7);
        draw(edit, 0, 4, 8, 6);
        assertEquals("两次绘制不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("请绘制手势密码，至少连接4个点", TestSupport.text(edit, R.id.tv_gesture_tips));
        assertFalse(edit.isFinishing());
        assertFalse(new GestureLockChecker(edit).isGestureSet());
    }

    @Test
    public void managerChangesOrTurnsOff() {
        GestureManagerActivity manager = TestSupport.launch(GestureManagerActivity.class);
        assertEquals("设置手势密码", TestSupport.text(manager, R.id.tv_gesture_change));
        assertEquals(View.GONE, manager.findViewById(R.id.tv_gesture_close).getVisibility());

        // Saves a pattern directly, then relaunches so the manager reads it when it is created.
        new GestureLockChecker(manager).save("0125");
        manager = TestSupport.launch(GestureManagerActivity.class);
        assertEquals("修改手势密码", TestSupport.text(manager, R.id.tv_gesture_change));
        TestSupport.click(manager, R.id.tv_gesture_change);
        TestSupport.assertStarted(manager, GestureEditActivity.class);
        TestSupport.click(manager, R.id.tv_gesture_close);
        assertEquals("手势密码已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(new GestureLockChecker(manager).isGestureSet());
        // With the gesture closed, a restart goes straight to the main tabs.
        TestSupport.assertStarted(restart(), MainTabActivity.class);
    }

    @Test
    public void forgottenGestureOrLogoutAsksForPassword() {
        new GestureLockChecker(TestSupport.launch(GestureManagerActivity.class)).save("0125");
        GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class,
                TestSupport.nextStarted(restart()));
        // Forgot-gesture leads to login, and after signing in again a restart goes to the main
        // tabs instead of the check.
        TestSupport.click(verify, R.id.tv_forget_gesture);
        TestSupport.assertStarted(verify, LoginActivity.class);
        TestSupport.signIn();
        TestSupport.assertStarted(restart(), MainTabActivity.class);

        SettingActivity setting = TestSupport.launch(SettingActivity.class);
        new GestureLockChecker(setting).save("0125");
        // Logging out with a gesture set still sends the next restart to login.
        TestSupport.click(setting, R.id.merchant_logout);
        TestSupport.assertStarted(restart(), LoginActivity.class);
    }

    @Test
    public void homePromptOpensGestureSetup() {
        HomeActivity home = TestSupport.launch(HomeActivity.class);
        Dialog prompt = null;
        // Keeps the last shown dialog whose message is the no-gesture tip; if none matches, prompt
        // stays null and the next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
            if (message != null && home.getString(R.string.no_gesture_tips).equals(message.getText().toString())) {
                prompt = dialog;
            }
        }
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.dialog_positive).performClick();
        assertFalse(prompt.isShowing());
        TestSupport.assertStarted(home, GestureEditActivity.class);
    }
}
