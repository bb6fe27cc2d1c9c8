/*
 * Shows the fee rates for one membership tier across four payment rows (tfb, wx, zfb, qq), each
 * with a T1 and a D0 fee. The tier arrives as the "type" extra, which picks both the title and the
 * mch_level sent with the query_mch_fee request. The response's fee_info array is mapped to
 * SettlementRate objects. Each entry's fee_type then picks which of the eight fee views gets its
 * formatted rate. Fee views are written only from the response callback, so they keep their layout
 * text until an answer arrives.
 */
package com.syralor.moneybox.activity.merchant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;

import org.json.JSONObject;

public class SettlementDescription2Activity extends BaseActivity {
	private ImageView zfbLogo;
	private ImageView wxLogo;
	private ImageView qqLogo;
	private ImageView tfbLogo;
	private TextView zfbText;
	private TextView wxText;
	private TextView qqText;
	private TextView tfbText;

	/**
	 * Eight fee views, one T1 and one D0 per payment row, filled only from the query_mch_fee
	 * response.
	 */
	private TextView wxT1Fee;
	private TextView wxD0Fee;
	private TextView zfbT1Fee;
	private TextView zfbD0Fee;
	private TextView qqT1Fee;
	private TextView qqD0Fee;
	private TextView tfbT1Fee;
	private TextView tfbD0Fee;

	private int selectedType = -1;

	@Override
	protected void onViewClick(View clickedView) {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement_description2_layout);

		// All four rows reuse the same child ids, so each lookup is first scoped to its row
		// container; an unscoped findViewById(R.id.rate_logo) would return the same child for
		// every row.
		tfbLogo = (ImageView) findViewById(R.id.rate_tfb).findViewById(R.id.rate_logo);
		tfbText = (TextView) findViewById(R.id.rate_tfb).findViewById(R.id.rate_text);
		tfbT1Fee = (TextView) findViewById(R.id.rate_tfb).findViewById(R.id.rate_t1);
		tfbD0Fee = (TextView) findViewById(R.id.rate_tfb).findViewById(R.id.rate_d0);

		wxLogo = (ImageView) findViewById(R.id.rate_wx).findViewById(R.id.rate_logo);
		wxText = (TextView) findViewById(R.id.rate_wx).findViewById(R.id.rate_text);
		wxT1Fee = (TextView) findViewById(R.id.rate_wx).findViewById(R.id.rate_t1);
		wxD0Fee = (TextView) findViewById(R.id.rate_wx).findViewById(R.id.rate_d0);

		zfbLogo = (ImageView) findViewById(R.id.rate_zfb).findViewById(R.id.rate_logo);
		zfbText = (TextView) findViewById(R.id.rate_zfb).findViewById(R.id.rate_text);
		zfbT1Fee = (TextView) findViewById(R.id.rate_zfb).findViewById(R.id.rate_t1);
		zfbD0Fee = (TextView) findViewById(R.id.rate_zfb).findViewById(R.id.rate_d0);

		qqLogo = (ImageView) findViewById(R.id.rate_qq).findViewById(R.id.rate_logo);
		qqText = (TextView) findViewById(R.id.rate_qq).findViewById(R.id.rate_text);
		qqT1Fee = (TextView) findViewById(R.id.rate_qq).findViewById(R.id.rate_t1);
		qqD0Fee = (TextView) findViewById(R.id.rate_qq).findViewById(R.id.rate_d0);

		tfbLogo.setImageResource(R.mipmap.logo_tfb);
		tfbText.setText("天付宝");

		wxLogo.setImageResource(R.mipmap.logo_wx);
		wxText.setText("微信支付");

		zfbLogo.setImageResource(R.mipmap.logo_zfb);
		zfbText.setText("支付宝");

		qqLogo.setImageResource(R.mipmap.receive_qq_icon);
		qqText.setText("QQ钱包");

		int mchLevel = -1;

		// Maps the tier to its title and server level: type 1 gives level 0, type 2 gives 1, type
		// 3 gives 10. A missing or other type keeps -1, sets no title, and still sends mch_level
		// "-1".
		selectedType = getIntent().getIntExtra("type", -1);
		switch (selectedType) {
			case 1:
				setTitleText("普通会员费率");
				mchLevel = 0;
				break;
			case 2:
				setTitleText("VIP会员费率");
				mchLevel = 1;
				break;
			case 3:
				setTitleText("超级合伙人费率");
				mchLevel = 10;
				break;
		}
		ApiRequest.with(this).service("tfb_user").method("query_mch_fee").param("mch_id", AppConfig
				.currentAccount.getMch_id()).param("mch_level", "" + mchLevel).cache(true).build().execute(new ApiCallback() {
			@Override
			public void onSuccess(String body, JSONObject jsonObject) {
				String feeJson = jsonObject.optString("fee_info");
				try {
					SettlementRate[] rates = AppConfig.jsonMapper.readValue(feeJson, SettlementRate[].class);
					for (SettlementRate rate : rates) {
						String feeRate = null;
						try {
							// fee_rate is an integer in hundredths of a percent: "38" becomes 38 /
							// 100.0 = 0.38 and is shown as "0.38%". An empty or non-numeric value
							// throws here, which leaves feeRate null for the setText below.
							int basisPoints = Integer.parseInt(rate.getFee_rate());
							feeRate = basisPoints / 100.0 + "%";
						} catch (Exception e) {
							e.printStackTrace();
						}

						// fee_type codes: 0 and 2 are wx T1 and D0, 1 and 3 are zfb T1 and D0, 4
						// and 5 are tfb T1 and D0, 6 and 7 are qq T1 and D0. Any other code is
						// skipped.
						switch (rate.getFee_type()) {
							case "0":
								wxT1Fee.setText(feeRate);
								break;
							case "1":
								zfbT1Fee.setText(feeRate);
								break;
							case "2":
								wxD0Fee.setText(feeRate);
								break;
							case "3":
								zfbD0Fee.setText(feeRate);
								break;
							case "4":
								tfbT1Fee.setText(feeRate);
								break;
							case "5":
								tfbD0Fee.setText(feeRate);
								break;
							case "6":
								qqT1Fee.setText(feeRate);
								break;
							case "7":
								qqD0Fee.setText(feeRate);
								break;
						}
					}
				} catch (Exception e) {
					// A fee_info that cannot be mapped to the array lands here, before the loop,
					// so no fee view is updated.
					e.printStackTrace();
				}
			}
		});
	}
}
