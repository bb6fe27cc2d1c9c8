/*
 * Shows a paged list of freeze records for the current merchant, filtered by a freeze state chosen
 * from a picker. Pages come from the freeze_list_query call. The scroll listener asks for the next
 * page when the footer row is the last visible one and no load is running, ended or failed. The
 * loading, noMore and loadFailed flags and page are shared by the scroll listener, the request
 * callback and the footer click, and the footer shows which state is current. Pressing next
 * reloads from page 1 with the chosen state.
 */
package com.syralor.moneybox.activity.merchant;

import okhttp3.Request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.common.BaseListAdapter;
import com.syralor.moneybox.common.ViewHolder;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.KeyValueBean;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.StringUtils;
import com.syralor.moneybox.view.ListDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FreezeOrderActivity extends BaseActivity {

	private TextView statusText;
	private LinearLayout statusLayout;
	private Button nextButton;
	private ListView listView;
	private BaseListAdapter<FreezeOrder> orderAdapter;
	private View footerView;
	private View contentView;
	private ListDialog<KeyValueBean> statusPicker;
	/**
	 * Its key is sent as freeze_state. It starts as the "1,4" entry, which asks for both states at
	 * once.
	 */
	private KeyValueBean selectedStatus;

	/**
	 * Set by onStart and cleared by onFinish, so the scroll listener cannot start a second request
	 * while one is running.
	 */
	private boolean loading = false;
	/**
	 * noMore blocks scroll loading until showLoading clears it. loadFailed blocks it until a
	 * successful reply resets it, and that reply only comes from the footer retry or a press of
	 * next.
	 */
	private boolean noMore = false;
	private boolean loadFailed = false;
	/**
	 * Starts at 0. On an empty list the first scroll callback already sees the footer as the last
	 * item and raises this to 1, so the first request is for page 1.
	 */
	private int page = 0;
	/**
	 * Also the end test: a page with fewer records than this is taken as the last one.
	 */
	private int pageSize = 10;
	private List<FreezeOrder> orders = new ArrayList<>();
	private List<KeyValueBean> statusOptions = new ArrayList<>();

	private void showNoMore() {
		noMore = true;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.noMore));
		footerView.setOnClickListener(null);
	}

	/**
	 * The page parameter shadows the field, so the callback compares the page that was requested,
	 * not a value the field holds later.
	 */
	private void loadOrders(final int page) {
		ApiRequest.with(this).service("tfb_user").method("freeze_list_query")
				.param("mch_id", AppConfig.currentAccount.getMch_id())
				.param("freeze_state", selectedStatus.getKey_str())
				.param("page", page)
				.param("limit", pageSize)
				.build().execute(new ApiCallback() {
			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
			}

			@Override
			public void onFailure(int code, String message, JSONObject json) {
				super.onFailure(code, message, json);
				showLoadFailed();
			}

			@Override
			public void onStart(Request request) {
				super.onStart(request);
				loading = true;
			}

			@Override
			public void onError(Exception e) {
				super.onError(e);
				showLoadFailed();
			}

			@Override
			public void onSuccess(String message, JSONObject json) {
				loadFailed = false;
				String records = json.optString("records");
				// An empty value or the literal text "null" means there is no more data. An empty
				// page 1 means the state has no orders, so the list is cleared.
				if (!StringUtils.isNotEmpty(records) || "null".equalsIgnoreCase(records)) {
					if (page == 1) {
						orders.clear();
						orderAdapter.setData(orders);
					}
					showNoMore();
					return;
				}
				try {
					FreezeOrder[] orderArray = AppConfig.jsonMapper.readValue(records, FreezeOrder[].class);
					// Example: with pageSize 10, a reply with 7 records ends scroll loading, and a
					// reply with 10 leaves it on.
					if (orderArray == null || orderArray.length < pageSize) {
						showNoMore();
					}
					// Page 1 replaces the rows, which clears the old state's records after next is
					// pressed. Later pages append.
					if (page == 1) {
						orders.clear();
					}

					Collections.addAll(orders, orderArray);

					orderAdapter.setData(orders);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showLoading() {
		noMore = false;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.VISIBLE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadMore));
		footerView.setOnClickListener(null);
	}

	/**
	 * The footer becomes a retry button for the same page number. The field was already raised
	 * before the failed request, so the retry asks for that page again.
	 */
	private void showLoadFailed() {
		loadFailed = true;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadFail));
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				loadOrders(page);
			}
		});
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.statusLayout:
				statusPicker.show(contentView);
				break;
			case R.id.next:
				// Resetting to 1 makes the reply clear the old rows. showLoading clears noMore so
				// scrolling can go on after a filter change.
				page = 1;
				showLoading();
				loadOrders(page);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.freeze_order_layout, null);
		setContentView(contentView);
		setTitleText("冻结单明细");

		statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
		statusText = (TextView) findViewById(R.id.status);
		nextButton = (Button) findViewById(R.id.next);
		listView = (ListView) findViewById(R.id.listView);

		statusLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		orderAdapter = new BaseListAdapter<FreezeOrder>(this) {
			@Override
			public int getLayoutId() {
				return R.layout.freeze_order_listview_item;
			}

			@Override
			public ViewHolder createViewHolder() {
				return new ViewHolder<FreezeOrder>() {
					TextView orderIdView, amountView, updateTimeView,freezeStateView;

					@Override
					public void initViews(View view) {
						orderIdView = (TextView) view.findViewById(R.id.order_id);
						amountView = (TextView) view.findViewById(R.id.amount);
						updateTimeView = (TextView) view.findViewById(R.id.update_time);
						freezeStateView = (TextView) view.findViewById(R.id.freeze_state);
					}

					@Override
					public void bindData(FreezeOrder order) {
						orderIdView.setText(order.getOrder_id());
						// The stored integer is divided by 100 for display, so 1250 shows as 12.5.
						amountView.setText(order.getAmount() / 100d + "");
						updateTimeView.setText(order.getUpdate_time());
						freezeStateView.setText(order.getFreeze_state_str());
					}
				};
			}
		};
		orderAdapter.setData(orders);
		listView.setAdapter(orderAdapter);

		// The label shows the default filter before the picker is ever opened. The picker lists
		// the same "1,4" entry first.
		selectedStatus = new KeyValueBean("1,4", "全部");
		statusText.setText(selectedStatus.getValue());

		statusOptions.add(new KeyValueBean("1,4", "全部"));
		statusOptions.add(new KeyValueBean("1", "冻结中"));
		statusOptions.add(new KeyValueBean("4", "已解冻"));

		statusPicker = new ListDialog<>(this, new ListDialog.OnItemSelectListener() {
			@Override
			public void onItemSelect(Object item) {
				// Choosing a state only changes the label. No request is sent until next is
				// pressed.
				selectedStatus  = (KeyValueBean) item;
				statusText.setText(selectedStatus.getValue());
			}
		});
		statusPicker.setItems(statusOptions);

		footerView = View.inflate(this, R.layout.listview_footer_view, null);
		// The footer is added before the scroll listener is set, so totalItemCount always includes
		// it.
		listView.addFooterView(footerView);

		// 滚动到列表底部时加载下一页
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer, so this is true once the footer is the last visible
				// item, including when the list is empty.
				if (view.getLastVisiblePosition() == totalItemCount - 1
						&& !loading && !noMore && !loadFailed) {
					page++;
					loadOrders(page);
				}
			}
		});
	}
}
