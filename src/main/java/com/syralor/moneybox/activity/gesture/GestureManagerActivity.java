/*
 * Menu screen with two entries. The change entry opens GestureEditActivity, and the close entry
 * clears the stored gesture and finishes. onResume relabels the change entry and shows or hides
 * the close entry, depending on whether GestureLockChecker reports a gesture as set.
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
 * Gesture lock menu: set or change it (GestureEditActivity), or turn it off.
 */
public class GestureManagerActivity extends BaseActivity {
    private TextView tvChange;
    private View closeView;

    public static void start(Activity activity) {
        Intent starter = new Intent();
        starter.setClass(activity, GestureManagerActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gesture_change:
                GestureEditActivity.start(this);
                break;
            case R.id.tv_gesture_close:
                // clear removes only the key of the current mch_id, so other merchants' gestures
                // stay.
                new GestureLockChecker(this).clear();
                ToastUtil.show(this, "手势密码已关闭");
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_manager);
        setTitleText("手势密码");
        tvChange = (TextView) findViewById(R.id.tv_gesture_change);
        tvChange.setOnClickListener(this);
        closeView = findViewById(R.id.tv_gesture_close);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so the entries follow a gesture set on the edit screen.
        if (new GestureLockChecker(this).isGestureSet()) {
            tvChange.setText("修改手势密码");
            closeView.setVisibility(View.VISIBLE);
        } else {
            tvChange.setText("设置手势密码");
            // This branch is also taken when a gesture is stored but session_id is empty, because
            // isGestureSet requires both.
            closeView.setVisibility(View.GONE);
        }
    }
}
