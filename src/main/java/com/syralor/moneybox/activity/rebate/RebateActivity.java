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

    private TextView totalMoneyView1;
    private TextView totalMoneyView2;
    private TextView count1View;
    private TextView money1View;
    private TextView count2View;
    private TextView money2View;
    private TextView count3View;
    private TextView money3View;
    private LinearLayout agentMerchantLayout;
    private Button nextButton;
    /**
     * Raw JSON text of the summary's "records" field, handed unparsed to the query screen as its
     * subordinate merchant list. It stays null until the summary request succeeds.
     */
    private String records;

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                Intent intent=new Intent(this,RebateQueryActivity.class);
                // If tapped before the summary arrives this extra is null, and the query screen
                // then offers only its "all" merchant entry.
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

        totalMoneyView1 = (TextView) findViewById(R.id.totalMoney1);
        totalMoneyView2 = (TextView) findViewById(R.id.totalMoney2);
        count1View = (TextView) findViewById(R.id.count1);
        money1View = (TextView) findViewById(R.id.money1);
        count2View = (TextView) findViewById(R.id.count2);
        money2View = (TextView) findViewById(R.id.money2);
        count3View = (TextView) findViewById(R.id.count3);
        money3View = (TextView) findViewById(R.id.money3);
        nextButton=(Button)findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        agentMerchantLayout = (LinearLayout) findViewById(R.id.agentMerchant);
        // Only level 10 accounts see the agent section; the same check guards filling its fields
        // when the response arrives.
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
                       records=data.optString("records");

                        //累计入账分润
                        totalMoneyView1.setText(data.optLong("accounted_amount")/100d+"");

                        //累计未入帐分润
                        totalMoneyView2.setText(data.optLong("not_accounted_amount")/100d+"");

                        //普通商户
                        count1View.setText(data.optString("n_count"));
                        count2View.setText(data.optString("nn_count"));
                        money1View.setText(data.optLong("n_share")/100d+"");
                        money2View.setText(data.optLong("nn_share")/100d+"");

                        //代理商
                        if (10 == AppConfig.currentAccount.getMch_level()){
                            // Filled only for level 10, matching the visibility set in onCreate.
                            count3View.setText(data.optString("agent_num"));
                            money3View.setText(data.optLong("agent_amount")/100d+"");
                        }
                    }
                });
    }
}
