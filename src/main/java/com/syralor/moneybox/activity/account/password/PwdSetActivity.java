/*
 * Collects a new password, and for operate type 6 also the current one, checks it on the device,
 * then makes two server calls in a fixed order. prepare_set_pass returns a verify token and serial
 * number, which are stored in AppConfig, and only its success triggers set_pass, which sends the
 * encrypted passwords together with those two values. onCreate must read the launch extras first,
 * because passType and operateType pick the labels, which fields are shown, the validation rules
 * and the request parameters. After a successful save, the flow either returns to login (type 5),
 * opens finishToClass directly (flag "1"), or shows SetSuccessActivity.
 */
package com.syralor.moneybox.activity.account.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PwdSetActivity extends BaseActivity {
    /**
     * Read once from the "param_type_pwd" extra, defaulting to 0. Values other than 1 and 2 send
     * no pass_type and are checked with the 8–20 length rule.
     */
    private int passType;//1:登录密码；2:提现密码
    /**
     * Codes as used below: 3 sets a password, 6 changes one, and 4 and 5 reset one. Type 5 also
     * sends the user back to login on success.
     */
    private int operateType;//重置密码,设置密码，修改密码
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    /**
     * The screen to open after success. It is taken from the "finishToActivity" extra and can be
     * null if the caller passed none.
     */
    private Class finishToClass;

    /**
     * Checks run in order and stop at the first failure with a toast, so only fully valid input
     * reaches prepareSetPass. Values are trimmed, so input made only of spaces counts as empty.
     * The old password is read only for type 6, the only case where oldPwdInput is bound in
     * onCreate.
     */
    private void submitInput() {//在准备设置密码接口之前，检查输入密码
        if (operateType == 6) {//修改密码，获取用户输入旧密码
            oldPassword = oldPwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtil.show(this, "请输入原密码！");
                return;
            }
        }
        newPassword = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(this, "请输入新密码！");
            return;
        }

        confirmPassword = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show(this, "再次输入密码！");
            return;
        }
        // The match check comes before the length check, so two different entries show the
        // mismatch message even if either one also has a bad length.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.show(this, "请确认两次输入的密码一致！");
            return;
        }
        if (passType == 2) {
            if (!isPayPassLengthValid(newPassword) || !isPayPassLengthValid(confirmPassword)) {
                ToastUtil.show(this, "密码长度有误！");
                return;
            }
        } else {
            if (!isPasswordLengthValid(newPassword) || !isPasswordLengthValid(confirmPassword)) {
                ToastUtil.show(this, "密码长度有误！");
                return;
            }
        }
        prepareSetPass();
    }

    /**
     * 设置密码
     *
     * @param activity       Activty
     * @param passType       登录密码 or 支付密码
     * @param operateType    操作类型
     * @param finishToClass  设置完密码之后回到的界面
     */
    public static void startPwdSet(Activity activity, int passType, int operateType, Class finishToClass) {
        // These extra keys must match the ones onCreate reads. Without "flag", submitSetPass
        // always goes through SetSuccessActivity.
        Intent intent = new Intent();
        intent.putExtra("param_type_pwd", passType);
        intent.putExtra("param_type_operate", operateType);
        intent.putExtra("finishToActivity", finishToClass);
        intent.setClass(activity, PwdSetActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Same as startPwdSet plus the "flag" extra. On success, the value "1" skips the success
     * screen and opens finishToClass directly.
     */
    public static void startPwdSetWithFlag(Activity activity, int passType, int operateType, Class finishToClass,String flag) {
        Intent intent = new Intent();
        intent.putExtra("param_type_pwd", passType);
        intent.putExtra("param_type_operate", operateType);
        intent.putExtra("finishToActivity", finishToClass);
        intent.putExtra("flag",flag);
        intent.setClass(activity, PwdSetActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The withdrawal password is exactly 6 characters ("6位数字").
     */
    private boolean isPayPassLengthValid(String password) {
        // Counts characters of the trimmed text: "123456" passes, while 5 or 7 characters fail.
        return 6 == password.length();
    }

    /**
     * 点击下一步时先调用此接口
     */
    private void prepareSetPass() {
        // First of the two calls. It carries only the merchant id and password type, and its
        // response supplies the values that set_pass needs.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());

        if (passType == 1) {
            map.put("pass_type", 1);//密码类型   1：登录密码  2：支付密码
        } else if (passType == 2) {
            map.put("pass_type", 2);
        }
        // submitSetPass is reached only from onSuccess, so set_pass is never sent without a fresh
        // token and serial number.
        ApiRequest.with(this).service("tfb_user").method("prepare_set_pass").tag(null).params(map).showLoading(true).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String strData, JSONObject jsonData) {
                // Kept in AppConfig because submitSetPass reads both values from there. An absent
                // key gives an empty string.
                AppConfig.verifyToken = jsonData.optString("verifytoken");//获取服务端动态码
                AppConfig.serialNo = jsonData.optString("serialno");//获取支付流水号
                submitSetPass();
            }
        });
    }

    /**
     * 准备接口成功后调用此接口
     */
    private void submitSetPass() {
        // Builds the set_pass request. set_type is 1 for type 3, 2 for type 6 (which also sends
        // the encrypted old password), and 3 for types 4 and 5; any other type sends no set_type.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());
        if (operateType == 3) {//设置密码
            map.put("set_type", 1);
        } else if (operateType == 6) {//修改密码，获取用户输入旧密码
            map.put("old_pass", CryptoUtil.encrypt(oldPassword));
            map.put("set_type", 2);
        } else if (operateType == 4||operateType==5) {//重置密码
            map.put("set_type", 3);
        }
        if (passType == 1) {
            map.put("pass_type", 1);//密码类型   1：登录密码  2：支付密码
        } else if (passType == 2) {
            map.put("pass_type", 2);
        }
        // Both values were written to AppConfig by the prepare_set_pass response just before this
        // call.
        map.put("serialno", AppConfig.serialNo);//流水号
        map.put("verifytoken", AppConfig.verifyToken);
        map.put("pass", CryptoUtil.encrypt(newPassword));//密码
        // The confirmation is encrypted and sent separately even though submitInput has already
        // made sure it equals the new password.
        map.put("pass_confirm", CryptoUtil.encrypt(confirmPassword));//密码

        ApiRequest.with(this).service("tfb_user").method("set_pass").tag(null).params(map).showLoading(true).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String strData, JSONObject jsonData) {
                // Set on every success, before the branch, so it applies to all operate types.
                MerchantApi.needRefresh = true;
                //忘记密码重置成功后返回登录界面
                if (operateType == 5) {
                    // The reset-after-forgot path skips the account save and the success screen.
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above LoginActivity if it is
                    // already in the task.
                    Intent intent = new Intent(PwdSetActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("showPwdResetToast", true);
                    startActivity(intent);
                } else {
                    // Only a first-time set (type 3) changes the has-password flags. Changing or
                    // resetting leaves them as they are.
                    if (passType == 2 && operateType == 3) {
                        AppConfig.currentAccount.setHasPayPass(1);
                    }
                    if (passType == 1 && operateType == 3) {
                        AppConfig.currentAccount.setHasLoginPass(1);
                    }
                    // Saves the account after the flags may have changed, so the new has-password
                    // state is kept.
                    AccountManager.saveAccount(PwdSetActivity.this);
                    if ("1".equals(getIntent().getStringExtra("flag"))) {
                        startActivity(new Intent(PwdSetActivity.this, finishToClass));
                        finish();
                    }else{
                        SetSuccessActivity.startWithPassType(PwdSetActivity.this, passType, finishToClass);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Login-password rule, inclusive at both ends: 7 characters fail, while 8 and 20 pass.
     */
    private boolean isPasswordLengthValid(String password) {
        return 8 <= password.length() && 20 >= password.length();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                submitInput();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        Intent intent = getIntent();
        // A missing extra gives 0, which matches none of the label branches below and falls under
        // the 8–20 length rule.
        passType = intent.getIntExtra("param_type_pwd", 0);//passType = 1：登录密码
        operateType = intent.getIntExtra("param_type_operate", 0);
        finishToClass = (Class) intent.getSerializableExtra("finishToActivity");

        TextView tv_new_password = (TextView) findViewById(R.id.tv_new_password);
        EditText edt_new_password = (EditText) findViewById(R.id.edt_new_password);
        TextView tv_affirm_password = (TextView) findViewById(R.id.tv_affirm_password);
        EditText edt_affirm_password = (EditText) findViewById(R.id.edt_affirm_password);
        TextView tv_password_promt = (TextView) findViewById(R.id.tv_password_promt);
        // Same view IDs as edt_new_password and edt_affirm_password above. The fields keep those
        // views for submitInput.
        newPwdInput = (EditText) findViewById(R.id.edt_new_password);
        confirmPwdInput = (EditText) findViewById(R.id.edt_affirm_password);
        Button btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        // Each matching branch below appends to the title. Type 5 appends only the forgot-password
        // text, and type 4 with passType 1 changes only the title.
        StringBuilder sbTitle = new StringBuilder();
        if (operateType == 5) {
            sbTitle.append("忘记密码");
        }

        // A first-time set keeps the old-password row at its layout state and relabels the button
        // as a confirm action.
        if (operateType == 3 && passType == 1) {//设置登录密码
            sbTitle.append("设置登录密码");
            tv_new_password.setText("登录密码");
            tv_affirm_password.setText("确认登录密码");
            btn_next.setText("确认");
        }
        if (operateType == 3 && passType == 2) {//设置提现密码
            sbTitle.append("设置提现密码");
            // Only the set-withdrawal case swaps the space layout for the prompt layout and hides
            // the prompt text inside it.
            findViewById(R.id.layout_promt).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_space).setVisibility(View.GONE);
            tv_new_password.setText("提现密码");
            edt_new_password.setHint("6位数字");
            tv_affirm_password.setText("确认提现密码");
            edt_affirm_password.setHint("6位数字");
            tv_password_promt.setVisibility(View.GONE);
            btn_next.setText("确认");

        }
        if (operateType == 4 && passType == 1) {//重置登录密码
            sbTitle.append("重置登录密码");
        }
        if (operateType == 4 && passType == 2) {//重置提现密码
            sbTitle.append("重置提现密码");
            tv_new_password.setText("新提现密码");
            edt_new_password.setHint("请输入新提现密码");
            tv_password_promt.setText("密码由6位数字组成");

        }
        if (operateType == 6 && passType == 1) {//修改登录密码
            sbTitle.append("修改登录密码");
            tv_new_password.setText("新登录密码");
            edt_new_password.setHint("请输入新登录密码");
            // Only type 6 shows the old-password row and binds oldPwdInput. Otherwise the field
            // stays null, and submitInput never reads it.
            findViewById(R.id.layout_password_old).setVisibility(View.VISIBLE);
            oldPwdInput = (EditText) findViewById(R.id.edt_password_old);
            TextView tv_promt_old_pwd = (TextView) findViewById(R.id.tv_promt_old_pwd);
            tv_promt_old_pwd.setText("原登录密码");


        }
        if (operateType == 6 && passType == 2) {//修改提现密码
            sbTitle.append("修改提现密码");
            tv_new_password.setText("新提现密码");
            // The new-password hint here uses the "enter again" wording, unlike the login-password
            // change branch.
            edt_new_password.setHint("请再次输入新提现密码");
            tv_password_promt.setText("密码由6位数字组成");

            findViewById(R.id.layout_password_old).setVisibility(View.VISIBLE);
            oldPwdInput = (EditText) findViewById(R.id.edt_password_old);
            TextView tv_promt_old_pwd = (TextView) findViewById(R.id.tv_promt_old_pwd);
            tv_promt_old_pwd.setText("原提现密码");

        }
        setTitleText(sbTitle.toString());
    }

}
