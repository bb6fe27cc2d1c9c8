/*
 * Collects a name, ID number, card number and mobile, and sends them with the current mch_id to
 * "tfb_user"/"bind_card". On success it marks the card and merchant caches stale, fetches the
 * merchant again and copies its status code into the saved account. It then replaces itself with
 * UploadImageActivity. FormHelper keeps the next button usable only while all four fields are
 * filled.
 */
package com.syralor.moneybox.activity.account.aptitude;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.common.CardInfoHelper;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.FormHelper;

import org.json.JSONObject;

/**
 * Binds the settlement card ("bind_card") during activation, then goes on to the picture upload.
 */
public class BindCardActivity extends BaseActivity {
    private EditText eName, eIdNo, eCardNo, eMobile;

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The values are only trimmed here, and the server's answer decides whether they
                // are valid. AppConfig.currentAccount must be set, since getMch_id is called on
                // it.
                ApiRequest.with(this).service("tfb_user").method("bind_card")
                        .param("mch_id", AppConfig.currentAccount.getMch_id())
                        .param("name", eName.getText().toString().trim())
                        .param("id_no", eIdNo.getText().toString().trim())
                        .param("card_no", eCardNo.getText().toString().trim())
                        .param("mobile", eMobile.getText().toString().trim())
                        .showLoading(true).build().execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, JSONObject json) {
                        // The cached card is the old one now, and binding may activate the merchant:
                        // the account takes the status the server now holds.
                        CardInfoHelper.refreshRequired = true;
                        // This is set before getMerchant is called, so the merchant read below
                        // carries the status the comment above relies on.
                        MerchantApi.needRefresh = true;
                        MerchantApi.getMerchant(BindCardActivity.this, new MerchantApi.MerchantCallback() {
                            @Override
                            public void onMerchant(Merchant merchant) {
                                AppConfig.currentAccount.setStatus(merchant.statusCode());
                                // The account is saved after the status change, so the new status
                                // is kept past a restart.
                                AccountManager.saveAccount(BindCardActivity.this);
                                startActivity(new Intent(BindCardActivity.this, UploadImageActivity.class));
                                // Finishing drops this screen, so Back from the upload screen does
                                // not return to the card form.
                                finish();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        setTitleText("绑定结算银行卡");
        eName = (EditText) findViewById(R.id.edt_name);
        eIdNo = (EditText) findViewById(R.id.edt_id_no);
        eCardNo = (EditText) findViewById(R.id.edt_card_no);
        eMobile = (EditText) findViewById(R.id.edt_mobile);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // The button stays disabled until every field has text.
        new FormHelper().bind(btnNext, eName, eIdNo, eCardNo, eMobile);
    }
}
