/*
 * Shows the merchant's red-packet balance, lets it be withdrawn in blocks of 200, and opens a
 * history of packets and withdrawals. onCreate adds a record link to the title bar and queries red
 * packets once. The success callback sums the unclaimed packet amounts, fills the shared records
 * list and the withdrawable field, and may enable the withdraw button. A tap on that button sends
 * withdrawable rounded down to a multiple of 200. A tap on the record link passes records to
 * RedPacketRecordActivity.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.account.password.SetSuccessActivity;
import com.syralor.moneybox.activity.main.MainTabActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.DensityUtil;
import com.syralor.moneybox.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class RedPacketActivity extends BaseActivity {
    private TextView moneyView;
    private TextView recordButton;
    /**
     * Filled once by the query callback, packets first and then withdrawals. Until then it is
     * empty, so a record screen opened earlier shows no rows.
     */
    private ArrayList<RedPacketRecord> records =  new ArrayList<RedPacketRecord>();
    /**
     * The unclaimed fen total divided by 100 with truncation; stays 0 until the query succeeds.
     */
    private long withdrawable  =0;


    private void withdrawRedPacket(){
        // Asks to withdraw the largest multiple of 200 not above withdrawable, so 456 becomes
        // (456/200)*200 = 400. On success it opens the shared success screen with result type "3"
        // and MainTabActivity; failures are left to ApiCallback.
        ApiRequest.with(this)
                .service("tfb_user")
                .method("withdraw_red_packet")
                .param("mch_id",AppConfig.currentAccount.getMch_id())
                .param("withdraw_amount",(withdrawable/200)*200)
                .build()
                .execute(new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject result) {
                // 跳转成功界面
                SetSuccessActivity.startWithResultType(RedPacketActivity.this, "3", MainTabActivity.class);
            }
        });
    }
    @Override
    protected void onViewClick(View v) {
        // The record link is created in code and has no id, so it is matched by reference before
        // the id switch.
        if(v.equals(recordButton)){
            Intent intent = new Intent(this, RedPacketRecordActivity.class);
            Bundle bundle = new Bundle();
            // The list travels as a Serializable extra, which is why RedPacketRecord implements
            // Serializable.
            bundle.putSerializable("RedPacketRecord", records);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            switch (v.getId()) {
                case R.id.next:
                    withdrawRedPacket();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.red_packet_layout);
        setTitleText("我的红包");

        moneyView = (TextView) findViewById(R.id.money);
        // Final so that the query callback can enable it.
        final Button nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // 右边红包记录按钮
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        recordButton = new TextView(this);
        recordButton.setText("红包记录");
        recordButton.setTextColor(getResources().getColorStateList(R.drawable.textview_status2));
        recordButton.setPadding(DensityUtil.dp2px(this, 15), 0, DensityUtil.dp2px(this, 15), 0);
        recordButton.setGravity(Gravity.CENTER);
        recordButton.setOnClickListener(this);
        // Pins the link to the right edge of the title bar at full height, with 15dp horizontal
        // padding.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLayout.addView(recordButton, layoutParams);

        ApiRequest.with(this)
                .service("tfb_user")
                .method("query_red_packet")
                .param("mch_id", AppConfig.currentAccount.getMch_id())
                .build()
                .execute(new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject result) {
                String redPackets = result.optString("red_packets");
                String withdrawRecords = result.optString("withdraw_records");
                long total = 0;
                // A literal "null" string is treated like a missing field. In that case nothing is
                // parsed, the balance text stays unset and the button keeps its layout state.
                if (StringUtils.isNotEmpty(redPackets) && !"null".equalsIgnoreCase(redPackets)) {
                    try {
                        RedPacketRecord[] packets = AppConfig.jsonMapper.readValue(redPackets, RedPacketRecord[].class);
                        // 累计待领取红包金额（分）
                        for (int i=0;i<packets.length;i++ ){
                            // Only state "0" packets count toward the balance. Their amounts are
                            // fen strings parsed as long.
                            if (packets[i].getState().equals("0")){
                                total = total +Long.parseLong(packets[i].getAmount());
                            }
                        }
                        // A missing or "null" withdraw_records means no withdrawals yet; an
                        // unparseable one ends in the catch, and then no balance is shown.
                        RedPacketRecord[] withdrawals = StringUtils.isNotEmpty(withdrawRecords) && !"null".equalsIgnoreCase(withdrawRecords)
                                ? AppConfig.jsonMapper.readValue(withdrawRecords, RedPacketRecord[].class) : new RedPacketRecord[0];
                        Collections.addAll(records,packets);
                        Collections.addAll(records,withdrawals);

                        // Integer division drops the fen, so 45678 fen gives 456.
                        withdrawable = total/100;
                        moneyView.setText(""+withdrawable);
                        // Strictly greater than 200, so a balance of exactly 200 does not enable
                        // withdrawal here.
                        if (200<withdrawable){
                            nextButton.setEnabled(true);
                        }
                    }catch (Exception e){
                       e.printStackTrace();
                    }

                }
            }
        });
    }
}
