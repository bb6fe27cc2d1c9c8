/*
 * Shows the merchant center tab. It has an avatar and level label chosen from the current
 * account's level, the merchant name, and five entries that each open a separate merchant screen.
 * onCreate sets this activity as click listener on the five entries, and onViewClick maps each
 * view id to its target activity. The name is set in onResume rather than onCreate, so it is read
 * again from AppConfig.currentAccount each time the screen comes back into view.
 */
package com.syralor.moneybox.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.merchant.MerchantInfoActivity;
import com.syralor.moneybox.activity.merchant.MerchantSettlementActivity;
import com.syralor.moneybox.activity.merchant.RedPacketActivity;
import com.syralor.moneybox.activity.merchant.SettingActivity;
import com.syralor.moneybox.activity.merchant.SubordinateMerchantActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;

public class MerchantActivity extends BaseActivity {

    @Override
    protected void onViewClick(View view) {
        // Each case starts its target activity with no extras. An id other than the five
        // registered in onCreate matches no case and does nothing.
        switch (view.getId()) {
            case R.id.merchant_base_info:
                Intent merchantInfoIntent = new Intent(this, MerchantInfoActivity.class);
                startActivity(merchantInfoIntent);
                break;
            case R.id.merchant_settle_info:
                Intent settlementIntent = new Intent(this, MerchantSettlementActivity.class);
                startActivity(settlementIntent);
                break;
            case R.id.merchant_subordinate_merchant:
                Intent subordinateMerchantIntent = new Intent(this, SubordinateMerchantActivity.class);
                startActivity(subordinateMerchantIntent);
                break;
            case R.id.merchant_redpacket:
                Intent redPacketIntent = new Intent(this, RedPacketActivity.class);
                startActivity(redPacketIntent);
                break;
            case R.id.merchant_setting:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivity(settingIntent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        setTitleText(getString(R.string.title_activity_merchant_center));
        hideDivider();

        ImageView merchantAccountImageView = (ImageView) findViewById(R.id.account_iv);
        TextView merchantLevel = (TextView) findViewById(R.id.merchant_level);

        // Only levels 0, 1 and 10 are mapped. Any other value leaves the image and the level text
        // as the layout defines them.
        switch (AppConfig.currentAccount.getMch_level()) {
            case 0://普通会员
                merchantAccountImageView.setImageResource(R.mipmap.member_normal_logo);
                merchantLevel.setText("普通会员");
                merchantLevel.setTextColor(getResources().getColor(R.color.green));
                break;
            case 1://VIP会员
                merchantAccountImageView.setImageResource(R.mipmap.member_vip_logo);
                merchantLevel.setText("VIP会员");
                merchantLevel.setTextColor(getResources().getColor(R.color.yellow1));
                break;
            case 10://合伙人
                merchantAccountImageView.setImageResource(R.mipmap.member_partner_logo);
                merchantLevel.setText("超级合伙人");
                merchantLevel.setTextColor(getResources().getColor(R.color.yellow2));
                break;
        }


        // These five ids must match the cases in onViewClick. A view registered here without a
        // matching case does nothing when clicked.
        findViewById(R.id.merchant_base_info).setOnClickListener(this);
        findViewById(R.id.merchant_settle_info).setOnClickListener(this);
        findViewById(R.id.merchant_subordinate_merchant).setOnClickListener(this);
        findViewById(R.id.merchant_redpacket).setOnClickListener(this);
        findViewById(R.id.merchant_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is looked up again on each resume. onResume runs after onCreate, so
        // setContentView has already set the layout.
        TextView nameView = (TextView) findViewById(R.id.merchant_name);
        nameView.setText(AppConfig.currentAccount.getMch_name());

    }

}
