/*
 * Lets the merchant switch between three settlement options: D0 to bank card, D0 to balance and
 * T1. A choice that is allowed straight away opens a confirmation dialog, whose confirm button
 * sends settle_type_modify with a to_type code. On success it flags the merchant data for refresh,
 * opens the completion screen with a matching opt value and closes this screen. The d0_flag extra
 * read in onCreate decides which options are visible. Together with the account's rns_flag, it
 * also decides whether a D0 choice goes to the dialog or to another screen first.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.activity.safepay.OpenActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.view.CommonDialog;

import org.json.JSONObject;

/**
 * 结算变更界面
 */
public class ChangeSettlementTypeActivity extends BaseActivity {

    /**
     * Raw d0_flag extra from the starting intent. It is compared as a string both in onCreate and
     * when D0 to balance is chosen.
     */
    private String d0Flag;

    private RelativeLayout bankcardLayout, balanceLayout, t1Layout;
    private Button balanceButton;
    /**
     * Shared by all three options, and each click replaces it. The inner listeners read this
     * field, so they act on whichever dialog is showing at the time.
     */
    private CommonDialog dialog;


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.openD0_bankcard:
                // D0 to bank card opens directly only when rns_flag is 1; otherwise the user goes
                // to OpenActivity, and this screen stays open.
                if (1 == AppConfig.currentAccount.getRns_flag()) {
                    dialog = new CommonDialog(this);
                    dialog.setMessage("您正在申请D0秒到银行卡结算，点击确定后即可开通");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // to_type 1 pairs with opt 3 on the completion screen, 3 pairs with
                            // opt 2, and 0 pairs with opt 1. Each pair must stay together for the
                            // right message to show.
                            ApiRequest.with(ChangeSettlementTypeActivity.this).service("tfb_user").method("settle_type_modify")
                                    .param("mch_id", AppConfig.currentAccount.getMch_id())
                                    .param("to_type", 1)
                                    .build().execute(new ApiCallback() {
                                @Override
                                public void onSuccess(String message, JSONObject result) {
                                    MerchantApi.needRefresh = true;
                                    Intent intent = new Intent(ChangeSettlementTypeActivity.this, ChangeSettlementTypeCompleteActivity.class);
                                    intent.putExtra("opt", 3);
                                    startActivity(intent);
                                    // Finishing here removes this screen, so pressing back on the
                                    // completion screen does not return to it.
                                    finish();
                                }
                            });
                        }
                    });
                    dialog.show();
                } else {
                    startActivity(new Intent(this, OpenActivity.class));
                }
                break;
            case R.id.openD0_balance:
                // D0 to balance is also allowed directly when d0_flag is "1", even if rns_flag is
                // not 1.
                if(1 == AppConfig.currentAccount.getRns_flag() || "1".equals(d0Flag)){
                    dialog = new CommonDialog(this);
                    dialog.setMessage("您正在申请D0结算到余额，点击确定后即可开通");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ApiRequest.with(ChangeSettlementTypeActivity.this).service("tfb_user").method("settle_type_modify")
                                    .param("mch_id", AppConfig.currentAccount.getMch_id())
                                    .param("to_type", 3)
                                    .build().execute(new ApiCallback() {
                                @Override
                                public void onSuccess(String message, JSONObject result) {
                                    MerchantApi.needRefresh = true;
                                    Intent intent = new Intent(ChangeSettlementTypeActivity.this, ChangeSettlementTypeCompleteActivity.class);
                                    intent.putExtra("opt", 2);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    });
                    dialog.show();
                } else {
                    // Otherwise the flow continues to ID card upload with opt 2, and unlike the
                    // bank card branch this screen is finished.
                    Intent d0Intent = new Intent(this, UploadIdCardImageActivity.class);
                    d0Intent.putExtra("opt", 2);
                    startActivity(d0Intent);
                    finish();
                }
                break;
            case R.id.openT1:
                // T1 has no precondition and always goes to the confirmation dialog.
                dialog = new CommonDialog(this);
                dialog.setMessage("您正在申请T1结算，点击确定后即可开通");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ApiRequest.with(ChangeSettlementTypeActivity.this).service("tfb_user").method("settle_type_modify")
                                .param("mch_id", AppConfig.currentAccount.getMch_id())
                                .param("to_type", 0)
                                .build().execute(new ApiCallback() {
                            @Override
                            public void onSuccess(String message, JSONObject result) {
                                MerchantApi.needRefresh = true;
                                Intent intent = new Intent(ChangeSettlementTypeActivity.this, ChangeSettlementTypeCompleteActivity.class);
                                intent.putExtra("opt", 1);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        d0Flag = getIntent().getStringExtra("d0_flag");

        setContentView(R.layout.change_settlement_type_layout);
        setTitleText("结算变更");

        balanceButton = findViewById(R.id.openD0_balance);
        bankcardLayout = findViewById(R.id.openD0_bankcard_layout);
        balanceLayout = findViewById(R.id.openD0_balance_layout);
        t1Layout = findViewById(R.id.openT1_layout);

        findViewById(R.id.openD0_bankcard).setOnClickListener(this);
        findViewById(R.id.openD0_balance).setOnClickListener(this);
        findViewById(R.id.openT1).setOnClickListener(this);

        //根据d0_flag隐藏对应的结算选项
        switch (d0Flag){
            // A d0_flag of "0" hides only T1. Any value outside "0" to "3" leaves all three
            // options visible.
            case "0":
                t1Layout.setVisibility(View.GONE);
                break;
            case "1":
                bankcardLayout.setVisibility(View.GONE);
                break;
            // "2" hides T1 and turns the balance button into a disabled status label, so it cannot
            // be clicked again.
            case "2":
                t1Layout.setVisibility(View.GONE);
                balanceButton.setText("D0结算审核中");
                balanceButton.setEnabled(false);
                break;
            case "3":
                balanceLayout.setVisibility(View.GONE);
                break;
        }

    }
}
