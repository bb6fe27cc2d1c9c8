/*
 * Screen for applying for VIP membership: it links to the agreement page and sends a confirm tap
 * to one of two payment screens. AppConfig.networkBusy picks the route. When it is set, confirm
 * goes straight to PayRequestActivity without checking the agreement box, and onResume relabels
 * the button. Otherwise the box must be ticked before TwoCodePayDialogActivity opens.
 */
package com.syralor.moneybox.activity.account.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.merchant.H5Activity;
import com.syralor.moneybox.activity.twocodepay.PayRequestActivity;
import com.syralor.moneybox.activity.twocodepay.TwoCodePayDialogActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.ToastUtil;

public class MemberApplyActivity extends BaseActivity {
    private Button btnConfirm;
    private CheckBox ckAgree;
    private TextView tvAgreement;

    /**
     * Static launcher that adds no extras, so callers only pass the current activity.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent();
        starter.setClass(activity, MemberApplyActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_tv2:
                Intent intent = new Intent(this, H5Activity.class);
                intent.putExtra("title", "VIP升级协议");
                intent.putExtra("page", "http://host.example/registe/vip_protocol.html");
                startActivity(intent);
                break;
            case R.id.btn_comfirm:
                // Both target screens receive 1 as their second argument.
                if (AppConfig.networkBusy) {
                    PayRequestActivity.start(this, 1);
                } else {
                    if (!ckAgree.isChecked()) {
                        ToastUtil.show(this, "请先阅读并同意VIP会员升级协议");
                        return;
                    }
                    TwoCodePayDialogActivity.start(this, 1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_apply);

        // Listeners go only on the confirm button and the agreement text. The checkbox is read
        // only at confirm time.
        setTitleText(getString(R.string.title_activity_member_apply));
        btnConfirm = (Button) findViewById(R.id.btn_comfirm);
        btnConfirm.setOnClickListener(this);
        ckAgree = (CheckBox) findViewById(R.id.agreement_ck);
        tvAgreement = (TextView) findViewById(R.id.agreement_tv2);
        tvAgreement.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the label changes once networkBusy becomes
        // true. Nothing here sets it back if the flag clears.
        if (AppConfig.networkBusy) {
            btnConfirm.setText("已完成支付");
        }
    }
}
