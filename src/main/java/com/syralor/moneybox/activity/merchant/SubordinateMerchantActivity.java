/*
 * Shows the user's recommended merchants split into two levels, each with a count row that expands
 * into a paged list. On create it builds one SubordinateMerchantFragment per level and binds the
 * views. It then sends one recommend_mch_qry2 request per level with limit 1, only to read the
 * summary fields, and caches each level's total, VIP count and VIP profit. Tapping a level row
 * toggles its fragment and the shared VIP summary, closing the other level first, so at most one
 * list is attached at a time. Accounts at mch_level 10 also see an agent summary filled from the
 * same responses.
 */
package com.syralor.moneybox.activity.merchant;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;

import org.json.JSONObject;

public class SubordinateMerchantActivity extends BaseActivity {
	/**
	 * Track which level's list is attached; onViewClick keeps at most one of them true.
	 */
	private boolean level1Selected = false;
	private boolean level2Selected = false;
	private SubordinateMerchantFragment level1Fragment;
	private SubordinateMerchantFragment level2Fragment;

	private RelativeLayout agentMerchantLayout;
	private TextView agentMerchantCount;
	private TextView agentVipCount;
	private TextView agentVipMoney;

	private RelativeLayout level1MerchantLayout;
	private RelativeLayout level2MerchantLayout;
	private TextView level1Count;
	private TextView level2Count;
	private TextView vipCount;
	private TextView vipMoney;
	private ImageView level1Icon;
	private ImageView level2Icon;
	private View level1View;
	private View level2View;
	private LinearLayout vipInfoLayout;

	/**
	 * Summary values cached by loadCounts and read by the show methods when a row is tapped. Until
	 * the matching response arrives they stay 0, so an early tap shows "0家" and "0.0元".
	 */
	private int level1Total;
	private int level2Total;
	private int level1VipNum;
	private int level2VipNum;
	private long level1VipProfit;
	private long level2VipProfit;

	private void initViews() {
		agentMerchantLayout = (RelativeLayout) findViewById(R.id.agentMerchantLayout);
		agentMerchantCount = (TextView) findViewById(R.id.agentMerchantCount);
		agentVipCount = (TextView) findViewById(R.id.agentVipCount);
		agentVipMoney = (TextView) findViewById(R.id.agentVipMoney);

		// The agent block is only for level 10 accounts; loadCounts applies the same check before
		// writing into it.
		if (10 == AppConfig.currentAccount.getMch_level()) {
			agentMerchantLayout.setVisibility(View.VISIBLE);
		} else {
			agentMerchantLayout.setVisibility(View.GONE);
		}

		level1MerchantLayout = (RelativeLayout) findViewById(R.id.level1MerchantLayout);
		level2MerchantLayout = (RelativeLayout) findViewById(R.id.level2MerchantLayout);
		level1MerchantLayout.setOnClickListener(this);
		level2MerchantLayout.setOnClickListener(this);
		level1Count = (TextView) findViewById(R.id.level1Count);
		level2Count = (TextView) findViewById(R.id.level2Count);
		vipCount = (TextView) findViewById(R.id.vipCount);
		vipMoney = (TextView) findViewById(R.id.vipMoney);
		level1Icon = (ImageView) findViewById(R.id.level1Icon);
		level2Icon = (ImageView) findViewById(R.id.level2Icon);
		level1View = findViewById(R.id.level1View);
		level2View = findViewById(R.id.level2View);
		// Both lists start collapsed. The single vipInfoLayout is shared by the two levels and
		// shows whichever level was opened last.
		level1View.setVisibility(View.GONE);
		level2View.setVisibility(View.GONE);
		vipInfoLayout = (LinearLayout) findViewById(R.id.vipInfoLayout);
		vipInfoLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the summary fields of the response are used, so page is fixed at 1 with limit 1. Both
	 * calls write the same agent views, so whichever answer arrives last is what is shown.
	 */
	private void loadCounts(final int level) {
		ApiRequest.with(this).service("tfb_user").method("recommend_mch_qry2").param("mch_id", AppConfig.currentAccount
				.getMch_id()).param("level", "" + level).param("page", "1").param("limit", "1").build().execute(new ApiCallback() {
			@Override
			public void onSuccess(String body, JSONObject jsonObject) {
				if (10 == AppConfig.currentAccount.getMch_level()) {
					agentMerchantCount.setText((jsonObject.optInt("agent_num") + "家"));
					agentVipCount.setText((jsonObject.optInt("agent_vip_num") + "家"));
					// Profit is divided by 100.0 before the 元 suffix: 12345 becomes "123.45元",
					// while 12300 becomes "123.0元", because a double is concatenated without fixed
					// decimals.
					agentVipMoney.setText((jsonObject.optLong("agent_vip_profit") / 100.0) + "元");
				}

				// level is the value passed to this call, so the cached fields and the count view
				// always match the request that produced them; any other level is ignored.
				switch (level) {
					case 1:
						level1Total = jsonObject.optInt("total");
						level1VipNum = jsonObject.optInt("vip_num");
						level1VipProfit = jsonObject.optLong("vip_profit");
						level1Count.setText(level1Total + "");
						break;
					case 2:
						level2Total = jsonObject.optInt("total");
						level2VipNum = jsonObject.optInt("vip_num");
						level2VipProfit = jsonObject.optLong("vip_profit");
						level2Count.setText(level2Total + "");
						break;
				}
			}
		});
	}

	private void showLevel1Fragment() {
		level1Icon.setImageResource(R.mipmap.arrow_down);
		level1View.setVisibility(View.VISIBLE);

		vipInfoLayout.setVisibility(View.VISIBLE);
		vipCount.setText(level1VipNum + "家");
		vipMoney.setText((level1VipProfit / 100.0) + "元");

		// Re-adding the fragment after a remove reuses its cached rootView, so the list keeps the
		// pages it already loaded.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.fragmentViewGroup, level1Fragment);
		transaction.commit();
	}

	/**
	 * Undoes showLevel1Fragment, including hiding the shared VIP summary. The click handler also
	 * calls it when level 1 is not attached.
	 */
	private void hideLevel1Fragment() {
		level1Icon.setImageResource(R.mipmap.arrow_right);
		level1View.setVisibility(View.GONE);
		vipInfoLayout.setVisibility(View.GONE);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.remove(level1Fragment);
		transaction.commit();
	}

	private void showLevel2Fragment() {
		level2Icon.setImageResource(R.mipmap.arrow_down);
		level2View.setVisibility(View.VISIBLE);

		vipInfoLayout.setVisibility(View.VISIBLE);
		vipCount.setText(level2VipNum + "家");
		vipMoney.setText((level2VipProfit / 100.0) + "元");

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.fragmentViewGroup, level2Fragment);
		transaction.commit();
	}

	private void hideLevel2Fragment() {
		level2Icon.setImageResource(R.mipmap.arrow_right);
		level2View.setVisibility(View.GONE);
		vipInfoLayout.setVisibility(View.GONE);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.remove(level2Fragment);
		transaction.commit();
	}

	@Override
	protected void onViewClick(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.level1MerchantLayout:
				// A second tap on an open level collapses it; the other level's flag is already
				// false in that case.
				if (level1Selected) {
					hideLevel1Fragment();
					level1Selected = false;
				} else {
					// The other level is hidden before this one is shown because both touch
					// vipInfoLayout. Reversing the two calls would leave the summary hidden while
					// a list is open.
					hideLevel2Fragment();
					showLevel1Fragment();
					level1Selected = true;
					level2Selected = false;
				}
				break;
			case R.id.level2MerchantLayout:
				if (level2Selected) {
					hideLevel2Fragment();
					level2Selected = false;
				} else {
					hideLevel1Fragment();
					showLevel2Fragment();
					level2Selected = true;
					level1Selected = false;
				}
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subordinate_merchant_layout);
		setTitleText("我的推荐商户");

		// Each fragment gets its level before it can be attached, since loadPage sends that level
		// with every page request.
		level1Fragment = new SubordinateMerchantFragment();
		level2Fragment = new SubordinateMerchantFragment();
		level1Fragment.setLevel(1);
		level2Fragment.setLevel(2);

		// initViews must run before loadCounts, because the response callbacks write into the
		// views it binds.
		initViews();
		loadCounts(1);
		loadCounts(2);
	}
}
