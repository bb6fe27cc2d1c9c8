/*
 * Shows one level of recommended merchants as a paged list of names with a VIP marker. Scrolling
 * to the footer requests the next page of 10 through recommend_mch_qry2 and appends the parsed
 * records to the adapter. Three flags coordinate this: loading blocks overlapping requests, and
 * noMore stops paging once a page comes back empty. loadFailed pauses automatic paging until the
 * footer is tapped, which retries the same page. The level must be set through setLevel before the
 * fragment is shown.
 */
package com.syralor.moneybox.activity.merchant;

import okhttp3.Request;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.common.BaseListAdapter;
import com.syralor.moneybox.common.ViewHolder;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SubordinateMerchantFragment extends Fragment {
	private boolean loading = false;
	private boolean noMore = false;
	private boolean loadFailed = false;
	/**
	 * Page last requested. It starts at 0 and the scroll check bumps it before each request, so
	 * the first page sent is 1.
	 */
	private int pageIndex = 0;
	private List<SubordinateMerchant> merchants = new ArrayList<>();

	private View rootView;
	private ListView listView;
	private BaseListAdapter<SubordinateMerchant> adapter;
	private View footerView;

	private int level = 1;

	/**
	 * Final state: the footer shows the no-more text with no spinner and no tap action, and noMore
	 * stops further scroll requests.
	 */
	private void showNoMore() {
		noMore = true;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.noMore));
		footerView.setOnClickListener(null);
	}

	private void parseRecords(String recordJson) {
		// An empty body or the text "null", which optString yields for a JSON null, ends paging. A
		// value that fails to map is only logged, and the flags stay as they are.
		if (StringUtils.isNotEmpty(recordJson) && !"null".equalsIgnoreCase(recordJson)) {
			try {
				SubordinateMerchant[] merchants = AppConfig.jsonMapper.readValue(recordJson, SubordinateMerchant[]
						.class);
				adapter.addData(Arrays.asList(merchants));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			showNoMore();
		}
	}

	/**
	 * Puts the footer back into its spinner state before a retry; loadFailed is cleared only when
	 * the retried request succeeds.
	 */
	private void showLoading() {
		noMore = false;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.VISIBLE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadMore));
		footerView.setOnClickListener(null);
	}

	private void loadPage(int page) {
		ApiRequest.with(getActivity()).service("tfb_user").method("recommend_mch_qry2").param("mch_id", AppConfig
				.currentAccount.getMch_id()).param("level", "" + level).param("page", "" + page).param("limit",
				"10").build().execute(new ApiCallback() {
			// loading is set in onStart and cleared in onFinish, so the scroll listener sends no
			// second request while one is in flight.
			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
			}

			@Override
			public void onFailure(int statusCode, String msg, JSONObject responseJson) {
				super.onFailure(statusCode, msg, responseJson);
				showLoadFailed();
			}

			@Override
			public void onStart(Request request) {
				super.onStart(request);
				loading = true;
			}

			@Override
			public void onError(Exception exception) {
				super.onError(exception);
				showLoadFailed();
			}

			@Override
			public void onSuccess(String body, JSONObject jsonObject) {
				loadFailed = false;
				parseRecords(jsonObject.optString("records"));
			}
		});
	}

	private void showLoadFailed() {
		loadFailed = true;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadFail));
		// The retry reuses pageIndex without incrementing, so the failed page is requested again
		// rather than skipped.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoading();
				loadPage(pageIndex);
			}
		});
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view tree, adapter and loaded pages are built once and kept. The activity removes
		// and re-adds this fragment when its row is toggled, and the cached rootView brings the
		// list back as it was.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.listview_fragment, null);
			footerView = inflater.inflate(R.layout.listview_footer_view, null);

			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.addFooterView(footerView);

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
						totalItemCount) {
					// Fires when the last item, the footer, is visible. The list starts with only
					// the footer, so the check passes once the list is laid out, and page 1 is
					// requested.
					if (view.getLastVisiblePosition() == totalItemCount - 1 && !loading && !noMore
							&& !loadFailed) {
						pageIndex++;
						loadPage(pageIndex);
					}
				}
			});
			adapter = new BaseListAdapter<SubordinateMerchant>(getActivity()) {
				@Override
				public int getLayoutId() {
					return R.layout.subordinate_merchant_listview_item;
				}

				@Override
				public ViewHolder createViewHolder() {
					return new ViewHolder<SubordinateMerchant>() {
						ImageView vipIcon;
						TextView nameView;

						@Override
						public void initViews(View rootView) {
							nameView = (TextView) rootView.findViewById(R.id.merchantName);
							vipIcon = (ImageView) rootView.findViewById(R.id.vip_iv);
						}

						@Override
						public void bindData(SubordinateMerchant data) {
							nameView.setText(data.getMch_name());
							// Level 1 marks a VIP merchant; any other level hides the icon.
							if (data.getMch_level() == 1) {
								vipIcon.setVisibility(View.VISIBLE);
							} else {
								vipIcon.setVisibility(View.GONE);
							}
						}
					};
				}
			};
			listView.setAdapter(adapter);
		}
		return rootView;
	}
}
