/*
 * Shows the merchant's mailing address and lets the user edit and save it. On load it fetches the
 * merchant record. A stored address is split into province, city, district and detail and shown
 * read-only, with a 修改 button in the title bar. An empty address opens the form for editing at
 * once. The area is picked in ChoiceAreaActivity and comes back through onActivityResult. The save
 * button posts all four parts to addr_modify, marks the merchant data for refresh and closes the
 * screen once the success dialog is gone.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.activity.account.aptitude.ChoiceAreaActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.DensityUtil;
import com.syralor.moneybox.util.FormHelper;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.view.CommonDialog;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

    private Button nextButton;
    private TextView areaView;
    private EditText detailEdit;
    private TextView modifyView;

    /**
     * Kept apart from the area text because the save request sends them as separate fields. They
     * are set either from the loaded address or from the area picker.
     */
    private String province, city, district;

    @Override
    protected void onViewClick(View v) {
        // The title-bar button is built in code without an id, so it is matched by reference
        // before the id switch.
        if(v.equals(modifyView)){
            areaView.setEnabled(true);
            detailEdit.setEnabled(true);
            // Editing is unlocked only here or when no address is stored; until then the save
            // button stays hidden.
            nextButton.setVisibility(View.VISIBLE);
        }else{
            switch (v.getId()){
                case R.id.next:
                    // The district is sent under the county key, and the detail is trimmed of
                    // surrounding whitespace.
                    ApiRequest.with(this).service("tfb_user").method("addr_modify").showLoading(true)
                            .param("mch_id", AppConfig.currentAccount.getMch_id())
                            .param("province", province)
                            .param("city", city)
                            .param("county", district)
                            .param("detail_addr", detailEdit.getText().toString().trim())
                            .build().execute(new ApiCallback() {
                        @Override
                        public void onSuccess(String message, JSONObject result) {
                            MerchantApi.needRefresh = true;
                            CommonDialog dialog = new CommonDialog(AddressActivity.this);
                            dialog.setMessage("保存成功");
                            // The dismiss listener set below finishes the activity, so the screen
                            // stays up until the dialog closes, by the 3000 ms timer or otherwise.
                            dialog.dismissAfter(3000L);

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AddressActivity.this.finish();
                                }
                            });
                        }
                    });
                    break;
                case R.id.area:
                    startActivityForResult(new Intent(this, ChoiceAreaActivity.class), 0);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-null returned intent overwrites the three parts, whatever the request or result
        // code. A pick that returns no data leaves them unchanged.
        if(data != null){
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            // The parts are joined with full-width spaces, the same format used when a stored
            // address is loaded.
            areaView.setText(province + "　" + city + "　" + district);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_layout);

        setTitleText("通讯地址");

        RelativeLayout titleLayout = findViewById(R.id.title_layout);
        // Starts invisible and is shown only once a stored address has loaded.
        modifyView = new TextView(this);
        modifyView.setVisibility(View.INVISIBLE);
        modifyView.setText("修改");
        modifyView.setTextColor(getResources().getColorStateList(R.color.textview_status));
        modifyView.setPadding(DensityUtil.dp2px(this, 15), 0, DensityUtil.dp2px(this, 15), 0);
        modifyView.setGravity(Gravity.CENTER);
        modifyView.setOnClickListener(this);
        RelativeLayout.LayoutParams modifyViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        modifyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLayout.addView(modifyView, modifyViewParams);

        nextButton = findViewById(R.id.next);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);

        areaView = findViewById(R.id.area);
        detailEdit = findViewById(R.id.detailAddress);

        areaView.setOnClickListener(this);

        FormHelper formHelper = new FormHelper();
        formHelper.bind(nextButton, areaView, detailEdit);

        MerchantApi.getMerchant(this, new MerchantApi.MerchantCallback() {
            @Override
            public void onMerchant(Merchant merchant) {
                String address = merchant.getMch_addr();
                if(StringUtils.isNotEmpty(address)){
                    modifyView.setVisibility(View.VISIBLE);
                    // 地址格式: 省_市_区_详细地址 (the detail may hold "_" itself)
                    String[] addressAry = address.split("_", 4);
                    // With fewer than four parts, indexing throws and the catch only prints the
                    // trace. Fields set before the failing index stay, so "A_B_C" shows the area
                    // but leaves the detail empty.
                    try{
                        // Example: "A_B_C_No.5_Gate" splits into A, B, C and "No.5_Gate", because
                        // the limit of 4 leaves any later underscores in the detail.
                        province = addressAry[0];
                        city = addressAry[1];
                        district = addressAry[2];
                        areaView.setText(province + "　" + city + "　" + district);
                        detailEdit.setText(addressAry[3]);
                        // Places the cursor after the loaded text.
                        detailEdit.setSelection(detailEdit.getText().toString().length());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    areaView.setEnabled(true);
                    detailEdit.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
