/*
 * Shows a confirmation message once a flow has finished, then sends the user on when they tap
 * next. Callers start it in one of two ways: with a password type (1 login, 2 withdrawal) or with
 * a result-type string ("1" to "3"). In onCreate, a password type of 1 or 2 takes priority over
 * the result type. Tapping next clears back to finishToClass, or to LoginActivity if none was
 * given.
 */
package com.syralor.moneybox.activity.account.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.base.BaseActivity;

public class SetSuccessActivity extends BaseActivity {
    private int passType;
    private Class finishToClass;
    private String resultType;

    /**
     * 设置登录密码或提现密码成功后打开此界面
     *
     * @param activity
     * @param passType 1：登录密码；2:提现密码
     * @param finishToClass
     *
     */
    public static void startWithPassType(Activity activity, int passType, Class finishToClass) {
        // Puts no "type" extra, so resultType is null and only passType decides the message.
        Intent intent = new Intent();
        intent.putExtra("param_type_pwd", passType);
        intent.setClass(activity, SetSuccessActivity.class);
        intent.putExtra("finishToActivity", finishToClass);
        activity.startActivity(intent);
    }

    /**
     * 按结果类型打开成功界面
     * @param activity
     * @param resultType
     * @param finishToClass
     */
    public static void startWithResultType(Activity activity, String resultType, Class finishToClass) {
        // Puts no password type, so passType reads as 0 and the resultType branches decide the
        // message.
        Intent intent = new Intent();
        intent.setClass(activity, SetSuccessActivity.class);
        intent.putExtra("type", resultType);
        intent.putExtra("finishToActivity", finishToClass);
        activity.startActivity(intent);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.next://点击下一步
                Intent intent = new Intent();
                // A null finishToClass happens when the caller passed null or when no such extra
                // was present.
                if (finishToClass != null) {//如果有需要回到的页面,那么就跳到相应的回到页面
                    intent.setClass(SetSuccessActivity.this, finishToClass);
                } else {
                    intent.setClass(SetSuccessActivity.this, LoginActivity.class);
                }
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above the target if it is already
                // in the task, and finish() closes this screen in any case.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_success);

        passType = getIntent().getIntExtra("param_type_pwd", 0);
        resultType = getIntent().getStringExtra("type");
        finishToClass = (Class) getIntent().getSerializableExtra("finishToActivity");//完成后要回到的界面
        TextView tv_set_success = (TextView) findViewById(R.id.tv_set_success);
        // If neither type matches, the title stays empty and the message keeps its layout text.
        // For example, passType 0 with resultType "4" matches no branch.
        String title = "";
        if (passType == 1) {//passType = 1：登录密码
            tv_set_success.setText("登录密码设置成功");
            title = "登录密码设置";
        } else if (passType == 2) {
            tv_set_success.setText("提现密码设置成功");
            title = "提现密码设置";
        } else if ("1".equals(resultType)) {
            tv_set_success.setText("您的资质已提交，我们将尽快审核");
            title = "资质上传";
        } else if ("2".equals(resultType)) {
            tv_set_success.setText("您的账户已成功激活");
            title = "账户激活";
        } else if ("3".equals(resultType)) {
            title = "红包提现";
            tv_set_success.setText("提现成功");
        }
        setTitleText(title);
        findViewById(R.id.next).setOnClickListener(this);
    }

}
