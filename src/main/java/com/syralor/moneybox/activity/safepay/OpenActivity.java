/*
 * One-button screen that calls "tfb_user"/"rns_open" with the current mch_id. On success it
 * records the opened service in the saved account, marks the merchant cache stale and replaces
 * itself with SafepayUseActivity. The callback shown acts only on success.
 */
package com.syralor.moneybox.activity.safepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.AccountManager;

import org.json.JSONObject;

/**
 * Opens the safety service ("rns_open"). On success rns_flag 1 is saved and the in-use screen opens.
 */
public class OpenActivity extends BaseActivity {

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                ApiRequest.with(this).service("tfb_user").method("rns_open")
                        .param("mch_id", AppConfig.currentAccount.getMch_id())
                        .showLoading(true).build().execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, JSONObject json) {
                        AppConfig.currentAccount.setRns_flag(1);
                        // The account is saved after the flag changes, so the opened state
                        // survives a restart.
                        AccountManager.saveAccount(OpenActivity.this);
                        // The cached merchant still holds the old flag.
                        MerchantApi.needRefresh = true;
                        startActivity(new Intent(OpenActivity.this, SafepayUseActivity.class));
                        // Finishing drops this screen, so Back from the in-use screen does not
                        // offer to open the service again.
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        setTitleText("安全服务");
        findViewById(R.id.btn_open).setOnClickListener(this);
    }
}
