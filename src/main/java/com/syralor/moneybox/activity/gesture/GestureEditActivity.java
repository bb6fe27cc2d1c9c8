/*
 * Collects dot taps into a string of indexes 0 to 8 and, on the done button, passes it to
 * onGestureDrawn. That method needs two equal drawings of four or more dots before
 * GestureLockChecker stores the gesture. The pending first drawing lives in firstGesture. After
 * every done press, dots is emptied and the dots are enabled again, whatever the outcome.
 */
package com.syralor.moneybox.activity.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.ToastUtil;

/**
 * Sets the gesture lock: the dots are tapped in order and confirmed; a gesture of at least four
 * dots drawn twice alike is stored.
 */
public class GestureEditActivity extends BaseActivity {
    /**
     * The array position is the digit appended for a tap, so this order decides the stored string.
     * GestureVerifyActivity must list the dots in the same order.
     */
    private static final int[] DOT_IDS = {R.id.dot0, R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4,
            R.id.dot5, R.id.dot6, R.id.dot7, R.id.dot8};
    private StringBuilder dots = new StringBuilder();
    private String firstGesture;
    private TextView tvTips;

    public static void start(Activity activity) {
        Intent starter = new Intent();
        starter.setClass(activity, GestureEditActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.btn_gesture_done) {
            // For example, tapping dot0, dot4, dot8 and dot5 gives "0485". Its four characters
            // pass the length check.
            onGestureDrawn(dots.toString());
            // Clearing runs after the check in every branch, so each drawing starts empty.
            clearDots();
            return;
        }
        for (int i = 0; i < DOT_IDS.length; i++) {
            if (DOT_IDS[i] == v.getId()) {
                dots.append(i);
                // A chosen dot is disabled, so it is taken once and shows as chosen.
                v.setEnabled(false);
            }
        }
    }

    private void onGestureDrawn(String gesture) {
        // The length equals the number of dots, since each tap adds one digit and a dot can be
        // taken once per drawing.
        if (gesture.length() < 4) {
            ToastUtil.show(this, "至少连接4个点，请重新绘制");
        } else if (firstGesture == null) {
            firstGesture = gesture;
            tvTips.setText("请再次绘制手势密码");
        } else if (firstGesture.equals(gesture)) {
            // save overwrites any gesture already stored for this merchant, so this same path also
            // changes an existing gesture.
            new GestureLockChecker(this).save(gesture);
            ToastUtil.show(this, "手势密码设置成功");
            finish();
        } else {
            ToastUtil.show(this, "两次绘制不一致，请重新绘制");
            // A mismatch drops the first drawing, so the user must draw twice again.
            firstGesture = null;
            tvTips.setText("请绘制手势密码，至少连接4个点");
        }
    }

    private void clearDots() {
        dots.setLength(0);
        for (int id : DOT_IDS) {
            findViewById(id).setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        setTitleText("设置手势密码");
        tvTips = (TextView) findViewById(R.id.tv_gesture_tips);
        tvTips.setText("请绘制手势密码，至少连接4个点");
        for (int id : DOT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_gesture_done).setOnClickListener(this);
    }
}
