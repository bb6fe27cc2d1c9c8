/*
 * Runs the home screen, which shows settlement totals, an auto-scrolling banner pager with dot
 * indicators, a grid of feature entries, and title-bar entries for trade messages and notices.
 * onCreate builds the views and starts the push-notice and city-file checks. Each onResume
 * restarts the banner timer and refreshes the totals, the hint banner and the member entry.
 * Banners, merchant info and the upgrade check are requested on each resume until their first
 * success sets a flag. Several callbacks read and write the shared AppConfig.currentAccount.
 * initBannerPager must run before the first onResume, because the timer's handler and loadBanners
 * both use adPager.
 */
package com.syralor.moneybox.activity.main;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.data.HomeItem;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.activity.account.aptitude.AptitudeActivity;
import com.syralor.moneybox.activity.account.aptitude.BindCardActivity;
import com.syralor.moneybox.activity.account.member.MemberUpgradeActivity;
import com.syralor.moneybox.activity.account.password.PwdSetActivity;
import com.syralor.moneybox.activity.detail.DetailListMonthActivity;
import com.syralor.moneybox.activity.gesture.GestureEditActivity;
import com.syralor.moneybox.activity.gesture.GestureLockChecker;
import com.syralor.moneybox.activity.merchant.H5Activity;
import com.syralor.moneybox.activity.merchant.MerchantSettlementActivity;
import com.syralor.moneybox.activity.rebate.RebateActivity;
import com.syralor.moneybox.activity.safepay.OpenActivity;
import com.syralor.moneybox.activity.safepay.SafepayUseActivity;
import com.syralor.moneybox.activity.share.ShareActivity;
import com.syralor.moneybox.activity.withdraw.WithdrawActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.db.MoneyboxDbHelper;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.callback.FileDownloadCallback;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.AppManager;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.DensityUtil;
import com.syralor.moneybox.util.Logger;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.view.AlwaysMarqueeTextView;
import com.syralor.moneybox.view.CommonDialog;
import com.syralor.moneybox.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	private MyGridView gridView;
	private HomeGridAdapter gridAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private ViewPager adPager;
	private Handler handler;
	/**
	 * Image URLs and jump targets from query_banner_info, kept index-aligned: bannerJumpTargets[i]
	 * is the target of the page that shows bannerUrls[i]. Both stay null until the first
	 * successful load.
	 */
	private String[] bannerUrls;
	private String[] bannerJumpTargets;
	/**
	 * Recreated in every onResume and cancelled in onPause, because a cancelled java.util.Timer
	 * cannot schedule new tasks.
	 */
	private Timer scrollTimer;
	private LinearLayout dotLayout;
	private ImageView[] dots;
	/**
	 * Index of the dot currently shown as selected (disabled). setCurrentDot re-enables this dot
	 * before it moves to the new index.
	 */
	private int currentDotIndex;
	/**
	 * Set false while the user drags and true once the pager settles. onPageScrollStateChanged
	 * reads it at idle to tell a drag that moved nowhere from a completed page change.
	 */
	private boolean pagerIdle = true;
	private int gridColumns = 3;
	private TextView tvSumTraded, tvSumUnsettle, tvSumSettled, tvBalance, tvSumProfit;
	private View riskTipsView;
	private TextView tradeNoticeView;
	private View noticeEntryView;
	private String downloadUrl;
	private CommonDialog upgradeDialog, inactiveDialog, urgentNoticeDialog;
	/**
	 * These three flags are set only in the success callbacks. A failed request is therefore
	 * retried on the next onResume, and a successful one is never repeated for this activity
	 * instance.
	 */
	private boolean upgradeChecked = false;
	private boolean bannersLoaded = false;
	private boolean merchantLoaded = false;
	private MoneyboxDbHelper noticeDbHelper;
	private List<HomeItem> menuItems = new ArrayList<>();
	/**
	 * Queue of notices whose publish_place is "1". showUrgentNotice shows the head, and its
	 * next-page button removes entries as the user pages through.
	 */
	private final ArrayList<Notice> urgentNotices = new ArrayList<>();

	/**
	 * Maps banner jump targets to screens. It is filled in onCreate and looked up when a banner is
	 * clicked for any target that is neither an http URL nor the safety-service key.
	 */
	private Map<String, Class> jumpActivityMap;

	/**
	 * Raw integer amounts from the last loadSummary. They are passed unformatted to
	 * WithdrawActivity, and both stay 0 until the first summary arrives.
	 */
	private int profit;
	private int balance;

	/**
	 * Copies the merchant's status, password flags, name, rns_flag and D0 flag into the shared
	 * current account, then persists the account. The status and rns_flag copied here decide later
	 * whether clicks show the inactive dialog and which safe-pay screen opens.
	 */
	private void fetchMerchantInfo() {
		MerchantApi.getMerchant(this, new MerchantApi.MerchantCallback() {
			@Override
			public void onMerchant(Merchant merchant) {
				merchantLoaded = true;
				AppConfig.currentAccount.setStatus(merchant.statusCode());
				AppConfig.currentAccount.setHasLoginPass(merchant.getHas_login_pass());
				AppConfig.currentAccount.setHasPayPass(merchant.getHas_pay_pass());
				AppConfig.currentAccount.setMch_name(merchant.getMch_name());
				AppConfig.currentAccount.setRns_flag(merchant.getRns_flag());
				AppConfig.currentAccount.setD0_verify(merchant.getD0_verify());
				AccountManager.saveAccount(HomeActivity.this);
			}
		});
	}

	/**
	 * Selected means disabled. The new dot is disabled and the previous one re-enabled. Does
	 * nothing while dots is null, which is the case until more than one banner has loaded.
	 */
	private void setCurrentDot(int index) {
		if (dots == null) {
			return;
		}
		dots[index].setEnabled(false);
		dots[currentDotIndex].setEnabled(true);
		currentDotIndex = index;
	}

	/**
	 * Type ids stored in each HomeItem and switched on in onItemClick. VIP and PARTNER enter the
	 * grid only when updateMemberMenuItem swaps them into the member slot.
	 */
	private final int MENU_SHARE = 1;
	private final int MENU_MEMBER = 2;
	private final int MENU_MEMBER_VIP = 3;
	private final int MENU_MEMBER_PARTNER = 4;
	private final int MENU_SAFEPAY = 5;
	private final int MENU_GATHERING = 6;
	private final int MENU_SETTLEMENT = 7;
	private final int MENU_REWARD = 8;
	private final int MENU_LOAN = 9;

	private void addNoticeEntry(ViewGroup titleLayout) {
		// Inflated at runtime and pinned to the left of the title bar. Its click is handled in
		// onViewClick, which opens NoticeActivity and hides the red dot again.
		noticeEntryView = View.inflate(this, R.layout.notice, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		titleLayout.addView(noticeEntryView, params);
		noticeEntryView.setOnClickListener(this);
		noticeEntryView.findViewById(R.id.redDot).setVisibility(View.INVISIBLE);
	}

	/**
	 * Downloads into temp.json in the files directory. The file is renamed to cities.json only in
	 * onDownloaded, which is the path checkCityFileMd5 hashes on its next run.
	 */
	private void downloadCityFile(String url) {
		ApiRequest.file(this).url(url).build().execute(new FileDownloadCallback(getFilesDir().getPath(), "temp.json", false) {
			@Override
			public void onDownloaded(File file) {
				file.renameTo(new File(HomeActivity.this.getFilesDir().getPath() + "/cities.json"));
			}
		});
	}

	/**
	 * Writes each notice as one row tagged with the current merchant id. serverId is stored so
	 * that fetchPushMessages can ask the server only for newer notices next time.
	 */
	private void saveNotices(Notice[] notices) {
		if (notices == null || notices.length == 0) {
			return;
		}
		if (noticeDbHelper == null) {
			noticeDbHelper = new MoneyboxDbHelper(this);
		}
		SQLiteDatabase db = noticeDbHelper.getWritableDatabase();
		for (Notice notice : notices) {
			ContentValues cv = new ContentValues();
			cv.put("mch_id", AppConfig.currentAccount.getMch_id());
			cv.put("title", notice.getTitle());
			cv.put("content", notice.getContent());
			cv.put("publisher", notice.getPublisher());
			cv.put("publish_time", notice.getPublish_time());
			cv.put("create_time", notice.getCreate_time());
			cv.put("serverId", notice.getId());

			// insert returns -1 when the row cannot be written. A failed row is only logged, and
			// the loop goes on with the rest.
			long ret = db.insert(MoneyboxDbHelper.noticeTable, null, cv);
			if (ret == -1) {
				Logger.error("数据插入失败");
			} else {
				Logger.info("数据插入成功");
			}
		}
		// Closed here because this method opens the database itself. fetchPushMessages likewise
		// closes its own handle before it issues the request.
		db.close();
	}

	/**
	 * Loads banner data once per activity instance. Failure and error are ignored, so
	 * bannersLoaded stays false and the next onResume tries again.
	 */
	private void loadBanners() {
		ApiRequest.with(this).service("tfb_user").method("query_banner_info")
				.param("mch_id", AppConfig.currentAccount.getMch_id()).build()
				.execute(new ApiCallback() {
					@Override
					public void onFailure(int code, String msg, JSONObject json) {
					}

					@Override
					public void onError(Exception e) {
					}

					@Override
					public void onSuccess(String result, JSONObject resultObj) {
						bannersLoaded = true;
						// Fills both arrays in one pass so index i always pairs an image with its
						// jump target.
						JSONArray bannerArray = resultObj.optJSONArray("banner_url");
						bannerUrls = new String[bannerArray.length()];
						bannerJumpTargets = new String[bannerArray.length()];
						for (int i = 0; i < bannerArray.length(); i++) {
							bannerUrls[i] = bannerArray.optJSONObject(i).optString("url");
							bannerJumpTargets[i] = bannerArray.optJSONObject(i).optString("jump");
						}
						// notifyDataSetChanged is overridden in BannerAdapter to also rebuild the
						// dots. getItemPosition returns POSITION_NONE, so the placeholder page is
						// replaced by the real banners.
						adPager.getAdapter().notifyDataSetChanged();
					}
				});
	}

	/**
	 * Right-aligned text button in the title bar. Its padding is converted from 15 dp to pixels
	 * for the current screen density.
	 */
	private void addTradeNoticeView(ViewGroup titleLayout) {
		tradeNoticeView = new TextView(this);
		tradeNoticeView.setText(R.string.tradeNotice);
		tradeNoticeView.setTextColor(getResources().getColorStateList(R.color.textview_status));
		tradeNoticeView.setPadding(DensityUtil.dp2px(this, 15), 0, DensityUtil.dp2px(this, 15), 0);
		tradeNoticeView.setGravity(Gravity.CENTER);
		tradeNoticeView.setOnClickListener(this);
		RelativeLayout.LayoutParams tradeNoticeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tradeNoticeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleLayout.addView(tradeNoticeView, tradeNoticeLayoutParams);
	}

	/**
	 * After an initial 3000 ms delay, posts a message every 3000 ms from the timer thread. The
	 * page change itself happens in the main-looper handler, since views must be touched on the UI
	 * thread.
	 */
	private void startAutoScroll() {
		scrollTimer = new Timer();
		scrollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 3000, 3000);
	}

	/**
	 * Shows or hides the scrolling risk banner from the server's hint message. An empty msg hides
	 * it, and a failure leaves it as it was.
	 */
	private void fetchHintMessage() {
		ApiRequest.with(this).service("tfb_user").method("hint_msg_query").param("mch_id", AppConfig.currentAccount.getMch_id())
				.build().execute(new ApiCallback() {
					@Override
					public void onSuccess(String result, JSONObject resultObj) {
						String type = resultObj.optString("type");
						String msg = resultObj.optString("msg");
						if (StringUtils.isEmpty(msg)) {
							riskTipsView.setVisibility(View.GONE);
						} else {
							((AlwaysMarqueeTextView) riskTipsView.findViewById(R.id.msg)).setText(msg);
							riskTipsView.setVisibility(View.VISIBLE);
							// Only type "4" makes the banner clickable, through onViewClick's
							// risk_tips case, and shows the frozen-account dialog. For any other
							// type the listener is cleared, so the banner does nothing when
							// tapped.
							if ("4".equals(type)) { // 资金冻结
								riskTipsView.setOnClickListener(HomeActivity.this);
								showFrozenAccountDialog();
							} else {
								riskTipsView.setOnClickListener(null);
							}
						}
					}

					@Override
					public void onFailure(int code, String msg, JSONObject json) {
					}
				});
	}

	/**
	 * Title-bar entries are handled first and are never blocked. Every other view, including
	 * banner dots, which also use this listener, goes through the status check first.
	 */
	@Override
	protected void onViewClick(View view) {
		if (view.equals(tradeNoticeView)) {
			startActivity(new Intent(this, MessageActivity.class));
		} else if (view.equals(noticeEntryView)) {
			startActivity(new Intent(this, NoticeActivity.class));
			noticeEntryView.findViewById(R.id.redDot).setVisibility(View.INVISIBLE);
		} else {
			// While the account status is 5, the inactive dialog replaces the action of every
			// other view.
			if (AppConfig.currentAccount.getStatus() == 5) {
				showInactiveDialog();
				return;
			}
			switch (view.getId()) {
				case R.id.risk_tips:
					startActivity(new Intent(this, AptitudeActivity.class));
					break;
				case R.id.btn_withdraw:// 提现
					// Without a pay password (flag not 1), the user goes to password setup with
					// WithdrawActivity as the follow-on screen. Otherwise withdrawal starts in
					// mode 1 with the current balance.
					if (AppConfig.currentAccount.getHasPayPass()
							!= 1) {
						PwdSetActivity.startPwdSet(this, 2, 3,
								WithdrawActivity.class);
					} else {
						WithdrawActivity.start(this, 1, balance);
					}
					break;
				case R.id.btn_rewards:// 奖励提现
					if (AppConfig.currentAccount.getHasPayPass()
							!= 1) {
						PwdSetActivity.startPwdSet(this, 2, 3,
								WithdrawActivity.class);
					} else {
						// Same password gate as btn_withdraw, but mode 2 carries the reward amount
						// (profit) rather than the balance.
						WithdrawActivity.start(this, 2, profit);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * dotLayout must be assigned before setAdapter, because the BannerAdapter constructor calls
	 * refreshBannerDots, which clears dotLayout.
	 */
	private void initBannerPager() {
		adPager = (ViewPager) findViewById(R.id.ad_viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.ad_dot_layout);
		adPager.setAdapter(new BannerAdapter());
		adPager.addOnPageChangeListener(this);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int next;
				// Wraps from the last page to the first. With 3 banners, current item 2 gives next
				// 0, and current 0 gives next 1. With no banners getCount is 1, so the pager stays
				// on item 0.
				if (adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1) {
					next = 0;
				} else {
					next = adPager.getCurrentItem() + 1;
				}
				adPager.setCurrentItem(next);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitleText(getString(R.string.title_activity_home));
		imageLoader = ImageLoader.getInstance();
		// Null placeholders leave banner images empty while loading or on failure. Caching in
		// memory avoids reloading when pages are recreated.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(true).build();

		// Keys are the jump strings the server sends with banners.
		jumpActivityMap = new HashMap<>();
		jumpActivityMap.put("txjg.Share", ShareActivity.class);
		jumpActivityMap.put("txjg.MemberUpgrade", MemberUpgradeActivity.class);
		jumpActivityMap.put("txjg.Notice", NoticeActivity.class);
		jumpActivityMap.put("txjg.SafetyService", OpenActivity.class);
		jumpActivityMap.put("txjg.MerchantSettlement", MerchantSettlementActivity.class);
		jumpActivityMap.put("txjg.Gesture", GestureEditActivity.class);

		// Hidden until fetchHintMessage receives a non-empty message.
		riskTipsView = findViewById(R.id.risk_tips);
		riskTipsView.setVisibility(View.GONE);

		gridView = (MyGridView) findViewById(R.id.gridView);

		// The add order matters: updateMemberMenuItem assumes the member entry sits at index 1.
		menuItems.add(new HomeItem(MENU_SHARE, R.mipmap.home_item_share, "分享奖励"));
		menuItems.add(new HomeItem(MENU_MEMBER, R.mipmap.home_item_vip, "会员升级"));
		menuItems.add(new HomeItem(MENU_SAFEPAY, R.mipmap.home_item_safepay, "安全服务"));
		menuItems.add(new HomeItem(MENU_GATHERING, R.mipmap.home_item_gathering, "收款明细"));
		menuItems.add(new HomeItem(MENU_SETTLEMENT, R.mipmap.home_item_settlement, "结算明细"));
		menuItems.add(new HomeItem(MENU_REWARD, R.mipmap.home_item_reward, "奖励明细"));
		menuItems.add(new HomeItem(MENU_LOAN, R.mipmap.home_item_loan, getString(R.string.title_activity_loan)));

		gridAdapter = new HomeGridAdapter(this, gridColumns, menuItems);
		gridView.setNumColumns(gridColumns);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// The home screen hides the back button. The freed title-bar space on the left is then
		// used by the notice entry.
		findViewById(R.id.title_back).setVisibility(View.GONE);

		addTradeNoticeView(titleLayout);
		addNoticeEntry(titleLayout);

		findViewById(R.id.btn_withdraw).setOnClickListener(this);
		findViewById(R.id.btn_rewards).setOnClickListener(this);

		tvSumTraded = (TextView) findViewById(R.id.tv_sum_traded);
		tvSumUnsettle = (TextView) findViewById(R.id.tv_sum_unsettle);
		tvSumSettled = (TextView) findViewById(R.id.sum_settled);
		tvBalance = (TextView) findViewById(R.id.tv_balance_amount);
		tvSumProfit = (TextView) findViewById(R.id.tv_sum_profit);

		initBannerPager();

		// Accounts with status 5 skip the notice fetch and the gesture-setup prompt. They get the
		// inactive dialog from onResume instead.
		if (AppConfig.currentAccount.getStatus() != 5) {
			fetchPushMessages();
		}

		if (AppConfig.currentAccount.getStatus() != 5 && new GestureLockChecker(this).needsGestureSetup()) {
			showGestureSetupDialog();
		}

		// Runs on every onCreate regardless of account status.
		checkCityFileMd5();
	}

	private void updateMemberMenuItem() {
		// Slot 1 is the member entry, following the add order in onCreate. The type check keeps
		// onResume from refreshing the grid when the level has not changed. Levels 0, 1 and 10
		// pick the entry; any other level removes the member entry from slot 1.
		int currentType = menuItems.get(1).getType();
		switch (AppConfig.currentAccount.getMch_level()) {
			case 0:
				if (currentType != MENU_MEMBER) {
					menuItems.set(1, new HomeItem(MENU_MEMBER, R.mipmap.home_item_vip, "会员升级"));
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (currentType != MENU_MEMBER_VIP) {
					((ImageView) findViewById(R.id.img_member_flag)).setImageResource(R.mipmap.home_flag_vip);
					menuItems.set(1, new HomeItem(MENU_MEMBER_VIP, R.mipmap.home_item_vip, "VIP会员"));
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case 10:
				if (currentType != MENU_MEMBER_PARTNER) {
					((ImageView) findViewById(R.id.img_member_flag)).setImageResource(R.mipmap.home_flag_partner);
					menuItems.set(1, new HomeItem(MENU_MEMBER_PARTNER, R.mipmap.home_item_partner, "超级合伙人特权"));
					gridAdapter.notifyDataSetChanged();
				}
				break;
			default:
				if (currentType >= MENU_MEMBER && currentType <= MENU_MEMBER_PARTNER) {
					menuItems.remove(1);
					gridAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/**
	 * Reuses a single dialog instance. The message and positive action are rebuilt on each call
	 * from the current login-password flag: without a login password the user goes through
	 * password setup and then card binding, otherwise straight to card binding. The negative
	 * button always logs out.
	 */
	private void showInactiveDialog() {
		if (inactiveDialog == null) {
			inactiveDialog = new CommonDialog(this);
		}
		if (AppConfig.currentAccount.getHasLoginPass() != 1) {
			inactiveDialog.setMessage("您的账户为未激活状态，请先设置登录密码并绑定结算银行卡！");
			inactiveDialog.setPositiveButton("去激活", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					inactiveDialog.dismiss();
					PwdSetActivity.startPwdSetWithFlag(HomeActivity.this, 1,
							3, BindCardActivity.class, "1");
				}
			});
		} else {
			inactiveDialog.setMessage("您的账户为未激活状态，请绑定结算银行卡。");
			inactiveDialog.setPositiveButton("去激活", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					inactiveDialog.dismiss();
					startActivity(new Intent(HomeActivity.this, BindCardActivity.class));
				}
			});
		}

		inactiveDialog.setNegativeButton("退出登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inactiveDialog.dismiss();
				AccountManager.logout(HomeActivity.this);
			}
		});
		inactiveDialog.show();
	}
	
	/**
	 * Adapter for the banner pager. It shows one empty placeholder page until banners load, then
	 * one page per URL. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
	 * rebuilds all pages, and the overridden notifyDataSetChanged keeps the dot row in sync.
	 */
	private class BannerAdapter extends PagerAdapter {

		BannerAdapter() {
			refreshBannerDots();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Returns 1 rather than 0 with no data, so the pager always has a page and the
			// auto-scroll handler's getCount() - 1 never becomes -1.
			if (bannerUrls == null || bannerUrls.length == 0) {
				return 1;
			} else {
				return bannerUrls.length;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			ImageView adImage = new ImageView(HomeActivity.this);
			adImage.setScaleType(ImageView.ScaleType.FIT_XY);
			if (bannerUrls == null || bannerUrls.length == 0) {
				adImage.setImageResource(0);
			} else {
				imageLoader.displayImage(bannerUrls[position], adImage, imageOptions);
				adImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String target = bannerJumpTargets[position];
							// Routing order: http targets open the in-app web page, the
							// safety-service key chooses its screen by rns_flag (0 opens the
							// open-service screen, 1 the usage screen, any other value does
							// nothing), and every other target is looked up in jumpActivityMap.
							if (target.startsWith("http")) {
								Intent intent = new Intent(HomeActivity.this, H5Activity.class);
								intent.putExtra("title", getString(R.string.app_name));
								intent.putExtra("page", target);
								startActivity(intent);
							} else if ("txjg.SafetyService".equals(target)) {
								if (AppConfig.currentAccount.getRns_flag() == 0) {
									startActivity(new Intent(HomeActivity.this, OpenActivity.class));
								} else if (1 == AppConfig.currentAccount.getRns_flag()) {
									startActivity(new Intent(HomeActivity.this, SafepayUseActivity.class));
								}
							} else {
								startActivity(new Intent(HomeActivity.this, jumpActivityMap.get(target)));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			container.addView(adImage);
			return adImage;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			refreshBannerDots();
		}
	}

	/**
	 * Refreshed on every resume, with no loading indicator. balance and profit are kept as well as
	 * shown, because the withdraw buttons pass them on. Missing fields read as 0 through optInt.
	 */
	private void loadSummary() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("mchid", AppConfig.currentAccount.getMch_id());
		ApiRequest.with(this).service("tfb_user").method("settle_sum_qry").params(params).showLoading(false).build()
				.execute(new ApiCallback() {
					@Override
					public void onSuccess(String result, JSONObject resultObj) {
						tvSumTraded.setText(StringUtils.formatAmount(resultObj.optInt("sum_trade")));
						tvSumUnsettle.setText("待结算:"+StringUtils.formatAmount(resultObj.optInt("sum_unsettle")));
						tvSumSettled.setText(StringUtils.formatAmount(resultObj.optInt("sum_settled")));
						balance = resultObj.optInt("balance_amount");
						tvBalance.setText(StringUtils.formatAmount(balance));
						profit = resultObj.optInt("sum_profit");
						tvSumProfit.setText(StringUtils.formatAmount(profit));
					}
				});
	}

	/**
	 * Asks the server only for notices newer than the newest one stored for this merchant. The
	 * local query sorts by serverId descending with limit 1. An empty table gives id 0, which
	 * requests everything.
	 */
	private void fetchPushMessages() {
		if (noticeDbHelper == null) {
			noticeDbHelper = new MoneyboxDbHelper(this);
		}
		SQLiteDatabase db = noticeDbHelper.getReadableDatabase();
		Cursor cursor = db.query(MoneyboxDbHelper.noticeTable, new String[]{
						"_id",
						"serverId"
				}, "mch_id=?", new String[]{AppConfig.currentAccount.getMch_id()},
				null, null, "serverId desc", "1");
		// The result of moveToFirst is not needed: getInt is called only when the count is exactly
		// 1, which guarantees the cursor is on a row.
		cursor.moveToFirst();
		int lastServerId = 0;
		if (cursor.getCount() == 1) {
			lastServerId = cursor.getInt(cursor.getColumnIndex("serverId"));
		}
		cursor.close();
		db.close();

		ApiRequest.with(this).service("tfb_user").method("query_push_msg")
				.param("mchid", AppConfig.currentAccount.getMch_id())
				.param("id", "" + lastServerId).build()
				.execute(new ApiCallback() {
					@Override
					public void onSuccess(String result, JSONObject resultObj) {
						String msgJson = resultObj.optString("msg");
						try {
							// The msg field holds a JSON array as a string and is parsed with
							// Jackson into Notice objects. A parse failure is caught below, and in
							// that case nothing is shown or stored.
							Notice[] notices = AppConfig.jsonMapper.readValue(msgJson, Notice[].class);
							for (Notice notice : notices) {
								if ("1".equals(notice.getPublish_place())) { // 首页显示
									urgentNotices.add(notice);
								}
							}
							// The urgent dialog is shown before the notices are saved. Both steps
							// use the same parsed array.
							if (!urgentNotices.isEmpty()) {
								showUrgentNotice();
							}
							if (notices != null && notices.length > 0) { // 插入本地数据库
								saveNotices(notices);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Provides manual wrap-around at the ends. A drag that ends in IDLE without passing through
	 * SETTLING has not changed page, and pagerIdle is still false. In that case a drag at the last
	 * page jumps to page 0, and one at page 0 jumps to the last page.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				pagerIdle = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				pagerIdle = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE: // 闲置
				// Example with 3 banners: the user drags past page 2, there is no settle, and the
				// pager goes to 0. When the drag does settle, pagerIdle is true and nothing is
				// forced.
				if (adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1 && !pagerIdle) {
					adPager.setCurrentItem(0);
				} else if (adPager.getCurrentItem() == 0 && !pagerIdle) {
					adPager.setCurrentItem(adPager.getAdapter().getCount() - 1);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes menuItems directly. The grid adapter is built on the same list, so any
		// change to the list is followed by notifyDataSetChanged.
		if (menuItems.get(position) != null) {
			switch (menuItems.get(position).getType()) {
				case MENU_SHARE:
					startActivity(new Intent(this, ShareActivity.class));
					break;
				case MENU_MEMBER:
				case MENU_MEMBER_VIP:
				case MENU_MEMBER_PARTNER:
					startActivity(new Intent(this, MemberUpgradeActivity.class));
					break;
				case MENU_SAFEPAY:
					// Same rns_flag rule as the banner route: 1 opens the usage screen, 0 the
					// open-service screen, and any other value does nothing.
					if (AppConfig.currentAccount.getRns_flag() == 1) {
						startActivity(new Intent(this, SafepayUseActivity.class));
					} else if (AppConfig.currentAccount.getRns_flag() == 0) {
						startActivity(new Intent(this, OpenActivity.class));
					}
					break;
				case MENU_GATHERING:// 收款明细
					DetailListMonthActivity.start(this, 1);
					break;
				case MENU_SETTLEMENT:// 结算明细
					DetailListMonthActivity.start(this, 2);
					break;
				case MENU_REWARD:// 奖励明细
					startActivity(new Intent(this, RebateActivity.class));
					break;
				case MENU_LOAN:
					startActivity(new Intent(this, LoanActivity.class));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A new dialog is created on each call. Both buttons dismiss it, and only the positive one
	 * starts gesture editing.
	 */
	private void showGestureSetupDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getString(R.string.no_gesture_tips));
		dialog.setPositiveButton(getString(R.string.setup_gesture_code), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GestureEditActivity.start(HomeActivity.this);
			}
		});
		dialog.setNegativeButton(getString(R.string.nextTime), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Informational only: the confirm button has an empty handler, and the dialog closes through
	 * AlertDialog's default button behaviour.
	 */
	private void showFrozenAccountDialog() {
		new AlertDialog.Builder(this, R.style.AlertDialogCustom)
				.setMessage("您的账号已被冻结，如有疑问请咨询客服！\n客服电话：4001234567")
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).show();
	}

	/**
	 * Dots are built only for two or more banners. A single banner or none clears the row. The
	 * first dot has no margin, and each later dot shares one params object with a 10 dp left
	 * margin.
	 */
	private void refreshBannerDots() {
		if (bannerUrls != null && bannerUrls.length > 1) {
			dots = new ImageView[bannerUrls.length];
			int leftMargin = DensityUtil.dp2px(this, 10);
			int dotPadding = DensityUtil.dp2px(this, 5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(leftMargin, 0, 0, 0);
			dotLayout.removeAllViews();
			for (int i = 0; i < bannerUrls.length; ++i) {
				ImageView dot = new ImageView(this);
				dot.setBackgroundResource(R.drawable.guide_dot);
				dot.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
				dot.setOnClickListener(this);
				dot.setEnabled(true);
				// The tag stores the dot's index. Clicks on dots go to onViewClick.
				dot.setTag(i);
				if (i > 0) {
					dot.setLayoutParams(params);
				}
				dots[i] = dot;
				dotLayout.addView(dot);
			}
			// Resets the pager to the first page, then marks the dot at currentDotIndex as
			// selected in the newly built array.
			adPager.setCurrentItem(0);
			dots[currentDotIndex].setEnabled(false);
		} else {
			dotLayout.removeAllViews();
		}
	}

	/**
	 * Shows the head of urgentNotices. With one notice the button reads "completion" and
	 * dismisses.
	 */
	private void showUrgentNotice() {
		urgentNoticeDialog = new CommonDialog(this);
		urgentNoticeDialog.setTitle(getString(R.string.urgent_notice_title));
		urgentNoticeDialog.setMessage(urgentNotices.get(0).getTitle() + "：" + urgentNotices.get(0).getContent());
		if (urgentNotices.size() == 1) {
			urgentNoticeDialog.setPositiveButton(getString(R.string.completion), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					urgentNoticeDialog.dismiss();
				}
			});
		} else {
			urgentNoticeDialog.setPositiveButton(getString(R.string.urgent_notice_next_page), new View.OnClickListener() {
				// Paging trace with 3 notices. The first click removes one (2 left) and shows the
				// next. The second click removes one (1 left), switches the label to completion
				// and shows the last. The third click, with size 1, dismisses.
				@Override
				public void onClick(View view) {
					if (urgentNotices.size() > 2) {
						urgentNotices.remove(0);
					} else if (urgentNotices.size() == 2) {
						urgentNotices.remove(0);
						urgentNoticeDialog.setPositiveText(getString(R.string.completion));
					} else if (urgentNotices.size() == 1) {
						urgentNoticeDialog.dismiss();
					}
					urgentNoticeDialog.setMessage(urgentNotices.get(0).getTitle() + "："
							+ urgentNotices.get(0).getContent());
				}
			});
		}
		urgentNoticeDialog.show();
	}

	/**
	 * Asks the server whether an upgrade exists. upgradeDialog == null ensures the dialog is built
	 * at most once.
	 */
	private void checkAppUpdate() {
		ApiRequest.with(this).service("tfb_user").method("app_version_upgrade")
				.param("plateform", "0").param("cur_version", "010304")
				.build().execute(new ApiCallback() {
					@Override
					public void onSuccess(String result, JSONObject resultObj) {
						upgradeChecked = true;
						int upgradeType = resultObj.optInt("result");
						String showVersion = resultObj.optString("new_version");
						downloadUrl = resultObj.optString("download_url");
						if (upgradeType > 0 && upgradeDialog == null) {
							upgradeDialog = new CommonDialog(HomeActivity.this);
							upgradeDialog.setMessage("当前版本号：" + AppConfig.versionName + "\n有新版本更新：" + showVersion);
							upgradeDialog.setPositiveButton("立即升级", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
									startActivity(intent);
								}
							});
							// result 1 offers a dismissable "later" button. result 2 makes the
							// dialog non-cancelable, and its negative button exits the whole app.
							// Any other positive result shows only the upgrade button.
							switch (upgradeType) {
								case 1:
									upgradeDialog.setNegativeButton("下次吧", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											upgradeDialog.dismiss();
										}
									});
									break;
								case 2:
									upgradeDialog.setCancelable(false);
									upgradeDialog.setNegativeButton("退出", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											upgradeDialog.dismiss();
											AppManager.getInstance().exitApp();
										}
									});
									break;
								default:
									break;
							}
							upgradeDialog.show();
						}
					}
				});
	}

	/**
	 * 检查是否需要下载城市列表数据
	 */
	private void checkCityFileMd5() {
		ApiRequest.with(this).service("tfb_user").method("addr_file_md5_query")
				.param("mch_id", AppConfig.currentAccount.getMch_id()).build()
				.execute(new ApiCallback() {
					@Override
					public void onFailure(int code, String msg, JSONObject json) {

					}

					@Override
					public void onError(Exception e) {

					}

					@Override
					public void onSuccess(String result, JSONObject resultObj) {
						// The local hash comes from the downloaded cities.json when it exists,
						// otherwise from the copy bundled in assets. A download is started only
						// when that hash differs from the server's, compared case-insensitively.
						String newMd5 = resultObj.optString("file_md5");
						String downloadUrl = resultObj.optString("download_url");

						String localMd5 = "";
						File cityFile = new File(getFilesDir().getPath() + "/cities.json");
						if (cityFile.exists()) {
							localMd5 = CryptoUtil.md5File(cityFile);
						} else {
							try {
								localMd5 = CryptoUtil.md5(StringUtils.readStream(getAssets().open("cities.json")));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						Logger.d("localMd5=" + localMd5);
						// nullToEmpty guards the comparison when no local hash could be computed.
						if (!StringUtils.nullToEmpty(localMd5).equalsIgnoreCase(newMd5)) {
							downloadCityFile(downloadUrl);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the inactive dialog is showing, any key event that reaches the activity finishes
		// it. Otherwise the base class handles the key.
		boolean handled;
		if (inactiveDialog != null && inactiveDialog.isShowing()) {
			// 未激活提示框显示时，按返回键退出当前页面
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner timer so no messages are posted to the handler while the screen is not
		// in front. onResume creates a fresh timer.
		scrollTimer.cancel();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so state changed elsewhere (member level, account
		// status, totals) is picked up here.
		super.onResume();
		startAutoScroll();
		loadSummary();
		fetchHintMessage();
		AppConfig.networkBusy = false;
		AppConfig.justLoggedIn = false;
		// Called on each resume because the member level in currentAccount can change while other
		// screens are open.
		updateMemberMenuItem();
		// The inactive dialog reappears on every resume while the status is 5, and onViewClick
		// blocks other actions in that state.
		if (AppConfig.currentAccount.getStatus() == 5) {
			showInactiveDialog();
		}

		if (!upgradeChecked) {
			checkAppUpdate();
		}

		if (!bannersLoaded) {
			loadBanners();
		}

		if (!merchantLoaded) {
			fetchMerchantInfo();
		}
	}
}
