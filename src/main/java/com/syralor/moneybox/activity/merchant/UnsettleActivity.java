/*
 * Shows the account's unsettled and frozen totals from one settle_sum_qry request. Tapping the
 * frozen row opens FreezeOrderActivity.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class UnsettleActivity extends BaseActivity {
	private LinearLayout freezeMoneyLayout;

	private TextView unsettleMoneyView;
	private TextView freezeMoneyView;

	/**
	 * Always two decimals, unlike plain double concatenation: 12345 / 100.0 shows as "123.45" and
	 * 5 / 100.0 as "0.05".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	@Override
	protected void onViewClick(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.freezeMoneyLayout:
				startActivity(new Intent(UnsettleActivity.this, FreezeOrderActivity.class));
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsettle_layout);
		setTitleText("待结算资金查看");

		unsettleMoneyView = (TextView) findViewById(R.id.unsettleMoney);
		freezeMoneyView = (TextView) findViewById(R.id.freezeMoney);
		freezeMoneyLayout = (LinearLayout) findViewById(R.id.freezeMoneyLayout);
		freezeMoneyLayout.setOnClickListener(this);

		HashMap<String, Object> params = new HashMap<>();
		// This request sends the account id under the key "mchid", not the "mch_id" used by the
		// other requests.
		params.put("mchid", AppConfig.currentAccount.getMch_id());

		ApiRequest.with(this).service("tfb_user").method("settle_sum_qry").params(params).build()
				.execute(new ApiCallback() {
					@Override
					public void onSuccess(String body, JSONObject jsonObject) {
						// Both amounts are integers in hundredths; a missing field reads as 0 and
						// shows "0.00".
						int unsettleMoney = jsonObject.optInt("sum_unsettle");
						int freezeMoney = jsonObject.optInt("freeze_amount");
						unsettleMoneyView.setText(moneyFormat.format(unsettleMoney / 100.0));
						freezeMoneyView.setText(moneyFormat.format(freezeMoney / 100.0));
					}
				});
	}
}
