/*
 * Lists the membership tiers as three tappable rows. A tap opens SettlementDescription2Activity
 * with that tier as its "type" extra (1, 2 or 3). The third row is shown only to accounts whose
 * mch_level is 10.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.base.AppConfig;

public class SettlementDescriptionActivity extends BaseActivity {

	private LinearLayout normalLayout;
	private LinearLayout vipLayout;
	private LinearLayout partnerLayout;

	@Override
	protected void onViewClick(View clickedView) {
		Intent intent = new Intent(this, SettlementDescription2Activity.class);

		// The row id picks the type. An id outside these three starts the detail screen without
		// the extra, which it then reads as -1.
		switch (clickedView.getId()) {
			case R.id.account_normal_layout:
				intent.putExtra("type", 1);
				break;
			case R.id.account_vip_layout:
				intent.putExtra("type", 2);
				break;
			case R.id.account_partner_layout:
				intent.putExtra("type", 3);
				break;
		}
		startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement_description_layout);
		setTitleText("结算费率说明");
		normalLayout = (LinearLayout) findViewById(R.id.account_normal_layout);
		vipLayout = (LinearLayout) findViewById(R.id.account_vip_layout);
		partnerLayout = (LinearLayout) findViewById(R.id.account_partner_layout);
		normalLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		partnerLayout.setOnClickListener(this);

		// Type 3 queries rates for mch_level 10, so that row stays only for accounts at that
		// level.
		if (10 != AppConfig.currentAccount.getMch_level()) {
			partnerLayout.setVisibility(View.GONE);
		}
	}
}
