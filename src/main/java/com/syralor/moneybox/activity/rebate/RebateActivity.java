/*
 * Shows the current merchant's reward totals and, for one account level, an agent section, then
 * lets the user go on to the detail query screen. onCreate binds the views, shows or hides the
 * agent block from the merchant level of AppConfig.currentAccount, and requests a summary for the
 * account's merchant id. The success callback fills the text views and keeps the raw records text.
 * Tapping next forwards that text to RebateQueryActivity, which parses it into the sub-merchant
 * choices for its filters.
 */
package com.syralor.moneybox.activity.rebate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;

import org.json.JSONObject;

/**
 * 奖励明细
 */

public class RebateActivity extends BaseActivity {

    private TextView accountedMoneyView;
    private TextView unaccountedMoneyView;
    private TextView level1CountView;
    private TextView level1MoneyView;
    private TextView level2CountView;
    private TextView level2MoneyView;
    private TextView agentCountView;
    private TextView agentMoneyView;
    private LinearLayout agentMerchantLayout;
    private Button nextButton;
    /**
     * Raw JSON text of the sub-merchant list from the summary response. It stays null until that
     * response arrives, so a tap on next before then forwards a null extra.
     */
    private String records;

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                Intent intent=new Intent(this,RebateQueryActivity.class);
                intent.putExtra("records",records);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebate_layout);
        setTitleText("奖励明细");

        accountedMoneyView = (TextView) findViewById(R.id.totalMoney1);
        unaccountedMoneyView = (TextView) findViewById(R.id.totalMoney2);
        level1CountView = (TextView) findViewById(R.id.count1);
        level1MoneyView = (TextView) findViewById(R.id.money1);
        level2CountView = (TextView) findViewById(R.id.count2);
        level2MoneyView = (TextView) findViewById(R.id.money2);
        agentCountView = (TextView) findViewById(R.id.count3);
        agentMoneyView = (TextView) findViewById(R.id.money3);
        nextButton=(Button)findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        agentMerchantLayout = (LinearLayout) findViewById(R.id.agentMerchant);
        // Only a merchant level of 10 shows the agent row. The same test in the success callback
        // decides whether its values are filled.
        if (10 == AppConfig.currentAccount.getMch_level()){
            agentMerchantLayout.setVisibility(View.VISIBLE);
        }else {
            agentMerchantLayout.setVisibility(View.GONE);
        }

        //请求数据
        ApiRequest.with(this)
                .service("tfb_user")
                .method("shareprofit_qry_sum2")
                .param("mchid",AppConfig.currentAccount.getMch_id())
                .build()
                .execute(new ApiCallback(){
                    @Override
                    public void onSuccess(String message, JSONObject data) {
                       // optString keeps the list as unparsed text; parsing is left to the query
                       // screen.
                       records=data.optString("records");

                        //累计入账分润
                        accountedMoneyView.setText(data.optLong("accounted_amount")/100d+"");

                        //累计未入帐分润
                        unaccountedMoneyView.setText(data.optLong("not_accounted_amount")/100d+"");

                        //普通商户
                        level1CountView.setText(data.optString("n_count"));
                        level2CountView.setText(data.optString("nn_count"));
                        // Amounts arrive as integer cents and are divided by 100 as a double, so
                        // 12345 becomes "123.45" and 500 becomes "5.0". optLong yields 0 for a
                        // missing key, which is shown as "0.0".
                        level1MoneyView.setText(data.optLong("n_share")/100d+"");
                        level2MoneyView.setText(data.optLong("nn_share")/100d+"");

                        //代理商
                        if (10 == AppConfig.currentAccount.getMch_level()){
                            agentCountView.setText(data.optString("agent_num"));
                            agentMoneyView.setText(data.optLong("agent_amount")/100d+"");
                        }
                    }
                });
    }
}
