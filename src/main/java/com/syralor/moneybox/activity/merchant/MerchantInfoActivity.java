/*
 * Shows the merchant's profile. The abbreviation and business category can be edited in place, and
 * the owner's name, id number and mobile are shown masked. Data comes from
 * MerchantApi.getMerchant. Each edit button switches between modify and save by comparing its
 * label to the string resources. A save sends one field through the signed mchinfo_modify call. On
 * success the flag MerchantApi.needRefresh is set, the field is locked again and, for the
 * abbreviation, the current account is updated. The address and certificate rows open their own
 * screens.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.activity.account.aptitude.UploadImageActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.KeyboardUtils;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.util.ToastUtil;

import org.json.JSONObject;

public class MerchantInfoActivity extends BaseActivity {
    private EditText merchantNameEdit;
    private EditText typeEdit;
    private TextView merchantNumView;
    private TextView ownerNameView;
    private TextView ownerCertView;
    private TextView ownerMobileView;
    private LinearLayout addressLayout ,certificateLayout;
    /**
     * Each button's label is its state: the modify string means the field is locked, and the save
     * string means it is being edited.
     */
    private TextView modifyNameButton;
    private TextView modifyTypeButton;

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.modifyMerchantName:
                // The label text decides the action. A label that matches neither string does
                // nothing.
                if (getString(R.string.modify).equals(modifyNameButton.getText().toString())) {
                    modifyNameButton.setText(getString(R.string.save));
                    merchantNameEdit.setEnabled(true);
                    merchantNameEdit.requestFocus();
                    merchantNameEdit.setSelection(merchantNameEdit.getText().toString().length());
                    KeyboardUtils.showKeyboard(this, merchantNameEdit);
                } else if (getString(R.string.save).equals(modifyNameButton.getText().toString())) {
                    String merchantNameStr = merchantNameEdit.getText().toString();
                    // An empty value keeps edit mode with a toast and sends no request.
                    if (StringUtils.isEmpty(merchantNameStr)) {
                        ToastUtil.show(this, "商户简称不能为空");
                        return;
                    }
                    KeyboardUtils.hideKeyboard(this, merchantNameEdit);
                    // The button keeps its save label until the request succeeds, so after a
                    // failure pressing it again resends the value.
                    saveField(merchantNameEdit, "mch_abbr", merchantNameStr);
                }
                break;
            case R.id.modifyType:
                if (getString(R.string.modify).equals(modifyTypeButton.getText().toString())) {
                    modifyTypeButton.setText(getString(R.string.save));
                    typeEdit.setEnabled(true);
                    typeEdit.requestFocus();
                    typeEdit.setSelection(typeEdit.getText().toString().length());
                    KeyboardUtils.showKeyboard(this, typeEdit);
                } else if (getString(R.string.save).equals(modifyTypeButton.getText().toString())) {
                    String typeStr = typeEdit.getText().toString();
                    if (StringUtils.isEmpty(typeStr)) {
                        ToastUtil.show(this, "主营类目不能为空");
                        return;
                    }
                    KeyboardUtils.hideKeyboard(this, typeEdit);
                    saveField(typeEdit, "mch_mcc", typeStr);
                }
                break;
            case R.id.address_layout:
                Intent addressIntent = new Intent(this, AddressActivity.class);
                startActivity(addressIntent);
                break;
            case R.id.certificate_layout:
                Intent certIntent = new Intent(this, UploadImageActivity.class);
                certIntent.putExtra("type","1");
                startActivity(certIntent);
                break;
            default:
                break;
        }
    }

    /**
     * field picks which edit and button to reset on success, matched by view id. key is the
     * request field name, and only "mch_abbr" also updates the stored account.
     */
    private void saveField(final EditText field, final String key, final String value) {
        ApiRequest.with(this).service("tfb_user").method("mchinfo_modify")
                .signed(true)
                .param("mchid", AppConfig.currentAccount.getMch_id())
                .param(key, value).build().execute(new ApiCallback() {
            @Override
            public void onSuccess(String message, JSONObject result) {
                MerchantApi.needRefresh = true;
                if (field.getId() == merchantNameEdit.getId()) {
                    merchantNameEdit.setEnabled(false);
                    modifyNameButton.setText(getString(R.string.modify));
                } else if (field.getId() == typeEdit.getId()) {
                    typeEdit.setEnabled(false);
                    modifyTypeButton.setText(getString(R.string.modify));
                }
                // Only an abbreviation change is copied into the current account, followed by
                // AccountManager.saveAccount.
                if ("mch_abbr".equals(key)) {
                    AppConfig.currentAccount.setMch_name(value);
                    AccountManager.saveAccount(MerchantInfoActivity.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_info_layout);
        setTitleText("基本信息");

        merchantNameEdit = (EditText) findViewById(R.id.merchantName);
        modifyNameButton = (TextView) findViewById(R.id.modifyMerchantName);
        typeEdit = (EditText) findViewById(R.id.type);
        modifyTypeButton = (TextView) findViewById(R.id.modifyType);
        merchantNumView = (TextView) findViewById(R.id.merchantNum);
        ownerNameView = (TextView) findViewById(R.id.name);
        ownerCertView = (TextView) findViewById(R.id.idNum);
        ownerMobileView = (TextView) findViewById(R.id.mobile);

        modifyNameButton.setOnClickListener(this);
        modifyTypeButton.setOnClickListener(this);

        // Both buttons start hidden. Only the name button is made visible once merchant data
        // arrives, so the category button stays hidden on this screen.
        modifyNameButton.setVisibility(View.INVISIBLE);
        modifyTypeButton.setVisibility(View.INVISIBLE);

        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        certificateLayout = (LinearLayout) findViewById(R.id.certificate_layout);

        addressLayout.setOnClickListener(this);
        certificateLayout.setOnClickListener(this);

        MerchantApi.getMerchant(this, new MerchantApi.MerchantCallback() {
            @Override
            public void onMerchant(Merchant merchant) {
                merchantNameEdit.setText(merchant.getMch_abbr());
                typeEdit.setText(merchant.getMch_mcc());
                merchantNumView.setText(merchant.getMchid());

                String ownerNameStr = merchant.getOwner_name();
                String ownerCertStr = merchant.getOwner_cert_id();
                String ownerMobileStr = merchant.getOwner_mobile();

                // 掩码显示个人信息，格式不符时原样显示
                try {
                    // Keeps a star plus the last character, so a three-character name shows as *
                    // followed by its last character. A null or empty value throws and is shown as
                    // is.
                    ownerNameView.setText("*" + ownerNameStr.substring(ownerNameStr.length() - 1));
                } catch (Exception e) {
                    ownerNameView.setText(ownerNameStr);
                }
                try {
                    // Keeps the first 4 and last 4 characters, so ABCD1234567890WXYZ shows as
                    // ABCD****WXYZ. Values under 4 characters throw and are shown unmasked. Values
                    // of 4 to 7 characters repeat some characters, as ABCDEF gives ABCD****CDEF.
                    ownerCertView.setText(ownerCertStr.substring(0, 4) + "****"
                            + ownerCertStr.substring(ownerCertStr.length() - 4));
                } catch (Exception e) {
                    ownerCertView.setText(ownerCertStr);
                }
                try {
                    // Keeps the first 3 and last 4 digits, so 12345678901 shows as 123****8901.
                    // Values shorter than 4 throw and are shown as is.
                    ownerMobileView.setText(ownerMobileStr.substring(0, 3) + "****"
                            + ownerMobileStr.substring(ownerMobileStr.length() - 4));
                } catch (Exception e) {
                    ownerMobileView.setText(ownerMobileStr);
                }

                // Editing the name is only possible after the data has loaded, so a save never
                // starts from an empty field.
                modifyNameButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
