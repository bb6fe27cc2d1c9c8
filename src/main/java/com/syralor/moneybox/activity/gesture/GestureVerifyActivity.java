/*
 * Collects dot taps the same way as the edit screen and, on done, compares the drawing with the
 * stored hash through GestureLockChecker. A match finishes the screen, and it first opens
 * MainTabActivity when the screen was started with from "login". Any other from simply returns to
 * the caller. A mismatch shows a toast and lets the user draw again, and the forgotten-gesture
 * link clears the gesture and logs out.
 */
package com.syralor.moneybox.activity.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.ToastUtil;

/**
 * Checks the gesture lock. From "login" a matching gesture opens the main tabs; the link logs out
 * to the password login.
 */
public class GestureVerifyActivity extends BaseActivity {
    /**
     * This must list the dots in the same order as GestureEditActivity, since the stored digits
     * are array positions.
     */
    private static final int[] DOT_IDS = {R.id.dot0, R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4,
            R.id.dot5, R.id.dot6, R.id.dot7, R.id.dot8};
    private StringBuilder dots = new StringBuilder();
    private String from;

    public static void start(Activity activity, String from) {
        Intent starter = new Intent();
        starter.putExtra("from", from);
        starter.setClass(activity, GestureVerifyActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gesture_done:
                verify(dots.toString());
                break;
            case R.id.tv_forget_gesture://忘记手势密码
                // A forgotten gesture is dropped, so the next start does not ask for it again.
                new GestureLockChecker(this).clear();
                AccountManager.logout(this);
                break;
            default:
                for (int i = 0; i < DOT_IDS.length; i++) {
                    if (DOT_IDS[i] == v.getId()) {
                        dots.append(i);
                        v.setEnabled(false);
                    }
                }
                break;
        }
    }

    private void verify(String gesture) {
        // The drawing is reset before the check, so after a wrong attempt the next one starts
        // empty with every dot enabled.
        dots.setLength(0);
        for (int id : DOT_IDS) {
            findViewById(id).setEnabled(true);
        }
        if (new GestureLockChecker(this).matches(gesture)) {
            // Calling equals on the constant also handles a null from, which counts as not
            // "login".
            if ("login".equals(from)) {
                startActivity(new Intent(this, MainTabActivity.class));
            }
            finish();
        } else {
            ToastUtil.show(this, "手势密码错误，请重新绘制");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        setTitleText("验证手势密码");
        findViewById(R.id.title_back).setVisibility(View.GONE);
        from = getIntent().getStringExtra("from");
        for (int id : DOT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_gesture_done).setOnClickListener(this);
        findViewById(R.id.tv_forget_gesture).setOnClickListener(this);
    }
}
