/*
 * Reusable fragment that pages through any list api. The caller supplies the api name, extra
 * params, an adapter and a listener through setList. The fragment adds mch_id, page and a limit of
 * 10. Each successful page goes unparsed to the listener, and the listener must fill the adapter,
 * because the fragment never changes the adapter's data. The scroll listener, request callback and
 * footer click share the loading, noMore and loadFailed flags and page.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListViewFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private View footerView;

	private boolean loading = false;
	private boolean noMore = false;
	private boolean loadFailed = false;
	/**
	 * 0 before any load. The first scroll callback with only the footer showing raises it to 1.
	 */
	private int page = 0;
	/**
	 * Service name used for every request made by this fragment.
	 */
	private String module = "tfb_user";
	private String apiName;
	/**
	 * Replaced by setList, so the map passed there is sent with every page request.
	 */
	private Map<String, Object> params = new HashMap<>();
	private BaseAdapter adapter;
	private ListResultListener resultListener;

	/**
	 * Receives the message and body of every successful page, before the end-of-list check runs.
	 */
	public interface ListResultListener {
		void onResult(String message, JSONObject result);
	}

	/**
	 * Must be called before the fragment's view is made: the api asked for page by page, the
	 * caller's params, the list's adapter and the listener that parses each page into it.
	 */
	public void setList(String apiName, Map<String, Object> params, BaseAdapter adapter, ListResultListener resultListener) {
		this.apiName = apiName;
		this.params = params;
		this.adapter = adapter;
		this.resultListener = resultListener;
	}

	private void showNoMore() {
		noMore = true;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.noMore));
		footerView.setOnClickListener(null);
	}

	/**
	 * The page parameter shadows the field. Only empty records end the list here, so a short page
	 * does not stop scrolling: one more request is made, and its empty reply ends it.
	 */
	private void loadPage(int page) {
		ApiRequest.with(getActivity()).service(this.module).method(apiName)
				.params(params)
				.param("mch_id", AppConfig.currentAccount.getMch_id())
				.param("page", "" + page)
				.param("limit", "10")
				.build().execute(new ApiCallback() {
			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
			}

			@Override
			public void onFailure(int code, String message, JSONObject result) {
				super.onFailure(code, message, result);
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
			public void onSuccess(String message, JSONObject result) {
				loadFailed = false;
				if(resultListener!=null){
					resultListener.onResult(message,result);
				}
				// Empty or literal "null" records mark the end of the list, and scroll loading stops.
				String records = result.optString("records");
				if (StringUtils.isEmpty(records) || "null".equalsIgnoreCase(records)) {
					showNoMore();
				}
			}
		});
	}

	/**
	 * Clears noMore without touching page, so scrolling resumes from the current page value.
	 */
	public void showLoading() {
		noMore = false;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.VISIBLE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadMore));
		footerView.setOnClickListener(null);
	}

	public void showLoadFailed() {
		loadFailed = true;
		footerView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
		((TextView) footerView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadFail));
		// The retry asks for the same page number, because page was raised before the failed
		// request.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				loadPage(page);
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built once and reused when the fragment's view is made again, which keeps
		// the footer, the adapter and the loaded rows. setList must have run before this point, or
		// the list gets a null adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.listview_fragment, null);
			footerView = inflater.inflate(R.layout.listview_footer_view, null);

			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.addFooterView(footerView);
			listView.setAdapter(adapter);

			// 滚动到列表底部时加载下一页
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// totalItemCount counts the footer, so this is true once the footer is the last
					// visible item.
					if (view.getLastVisiblePosition() == totalItemCount - 1
							&& !loading && !noMore && !loadFailed) {
						page++;
						loadPage(page);
					}
				}
			});
		}
		return rootView;
	}
}
