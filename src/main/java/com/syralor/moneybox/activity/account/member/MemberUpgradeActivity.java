/*
 * Member upgrade screen whose content depends on the cached account's mch_level. Level 0 inflates
 * the upgrade stub with a working apply button. Level 1 inflates the same stub but hides the
 * button and shows the opened notice. Level 10 inflates the partner stub. Applying first queries
 * the server: success marks the account VIP locally, and failure hands over to
 * MemberApplyActivity.
 */
package com.syralor.moneybox.activity.account.member;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.view.CommonDialog;

import org.json.JSONObject;

public class MemberUpgradeActivity extends BaseActivity {
    @Override
    protected void onViewClick(View v) {
        // Only level 0 registers this listener, so the query runs only for accounts at level 0.
        if (v.getId() == R.id.btn_apply) {
            MemberUpgradeApi.queryUpgrade(this, callback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_upgrade);
        // Any level other than 0, 1 or 10 inflates no stub and sets no title here.
        if (AppConfig.currentAccount.getMch_level() == 0) {
            setTitleText("会员升级");
            ViewStub stub = (ViewStub) findViewById(R.id.stub_member_upgrade);
            stub.inflate();
            Button btnApply = (Button) findViewById(R.id.btn_apply);
            btnApply.setOnClickListener(this);
        } else if (1 == AppConfig.currentAccount.getMch_level()) {
            setTitleText("VIP会员");
            ViewStub stub = (ViewStub) findViewById(R.id.stub_member_upgrade);
            stub.inflate();
            Button btnApply = (Button) findViewById(R.id.btn_apply);
            btnApply.setVisibility(View.GONE);
            findViewById(R.id.tv_has_open).setVisibility(View.VISIBLE);
        } else if (10 == AppConfig.currentAccount.getMch_level()) {
            setTitleText("超级合伙人特权");
            ViewStub stub = (ViewStub) findViewById(R.id.stub_member_partner);
            stub.inflate();
        }
    }

    /**
     * The handlers look up btn_apply and tv_has_open, which exist only after a stub is inflated.
     * Level 0 is the only case that can start the query.
     */
    private ApiCallback callback = new ApiCallback() {
        @Override
        public void onSuccess(String strData, JSONObject jsonData) {
            AppConfig.currentAccount.setMch_level(1);
            // Saving keeps the stored account at level 1, matching the in-memory change.
            AccountManager.saveAccount(MemberUpgradeActivity.this);
            findViewById(R.id.btn_apply).setVisibility(View.GONE);
            findViewById(R.id.tv_has_open).setVisibility(View.VISIBLE);
            final CommonDialog dialog = new CommonDialog(MemberUpgradeActivity.this);
            dialog.setMessage("您已是我们的VIP用户，无需再次开通。");
            dialog.setPositiveButton("知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public void onFailure(int code, String msg, JSONObject json) {
            MemberApplyActivity.start(MemberUpgradeActivity.this);
            // Finishing means that pressing Back on the apply screen skips this one.
            finish();
        }
    };
}
