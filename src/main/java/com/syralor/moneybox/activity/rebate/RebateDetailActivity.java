/*
 * Shows a paged list of reward orders that grows as the user scrolls. The first page arrives in
 * the intent from RebateQueryActivity, together with its request parameters and total count. Later
 * pages are fetched with the same parameter map, and only its page entry changes. The flags
 * loading, allLoaded and loadFailed stop the scroll listener from fetching while a request is
 * marked in flight, after the end, or after a failure. The footer switches between loading,
 * no-more and retry states, and appendOrders is where rows are added and the end is detected.
 */
package com.syralor.moneybox.activity.rebate;

import okhttp3.Request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.model.ParamMap;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.Logger;
import com.syralor.moneybox.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 奖励明细查询结果
 * **/

public class RebateDetailActivity extends BaseActivity {

    private ListView listView;
    private View loadMoreView;
    private OrderAdapter adapter;
    private Map<String, Object> params;
    /**
     * Row count the server reports for the whole query. Each page response replaces it, and it is
     * compared with orders.size() to detect the end.
     */
    private int total;
    private boolean loading = false;
    private boolean allLoaded = false;
    private boolean loadFailed =false;
    /**
     * Last page requested. It starts at 1 because the query screen already fetched page 1, and it
     * is incremented before each scroll-triggered fetch, so a retry reloads the same number.
     */
    private int page = 1;

    private List<RebateOrder> orders = new ArrayList<>();


    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebate_detail_layout);
        setTitleText("奖励明细");

        loadMoreView=View.inflate(this,R.layout.listview_footer_view,null);
        listView=(ListView)findViewById(R.id.listview);
        adapter=new OrderAdapter();
        listView.setAdapter(adapter);
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this fires when the footer is the last
                // visible row. onScroll runs often, and the three flags keep it from starting
                // further fetches.
                if (view.getLastVisiblePosition()==totalItemCount-1 && !loading && !allLoaded && !loadFailed){
                    page++;
                    loadPage(page);
                }
            }
        });

        // A missing dataMap leaves an empty map, so later pages would send only the page number.
        ParamMap params= (ParamMap) getIntent().getSerializableExtra("dataMap");
        if (null != params)
            this.params=params.getParams();
        else
            this.params=new HashMap<>();

        total =getIntent().getIntExtra("total",0);
        // Page 1 rows go through the same append path. If the first page already holds the whole
        // total, the footer switches straight to no-more; with total 0 and no records, that
        // happens at once.
        appendOrders(getIntent().getStringExtra("records"));
    }

    /**
     * 显示没有更多数据
     * */
    private void showNoMore(){
        allLoaded = true;
        loadMoreView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
        ((TextView) loadMoreView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.noMore));
        loadMoreView.setOnClickListener(null);
    }

    /**
     * 载入数据
     * */
    private void loadPage(int page){
        // Overwrites the page entry in the shared map; the other filters stay as the query screen
        // set them.
        this.params.put("page",page);
        ApiRequest.with(this)
                .service("tfb_user")
                .method("shareprofit_list_qry2")
                .params(this.params)
                .build()
                .execute(new ApiCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loading = false;
                    }

                    @Override
                    public void onFailure(int errorCode, String message, JSONObject data) {
                        super.onFailure(errorCode, message, data);
                        showLoadFailed();
                    }

                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        // loading is raised when the request starts and cleared in onFinish, and
                        // the scroll listener checks it before fetching.
                        loading = true;
                    }

                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                        showLoadFailed();
                    }

                    @Override
                    public void onSuccess(String message, JSONObject data) {
                        // loadFailed is cleared here rather than on the retry tap, so scrolling
                        // does not fetch again until the retried page succeeds.
                        loadFailed =false;
                        total = data.optInt("total");
                        appendOrders(data.optString("records"));
                    }
                });
    }

    /**
     * 显示载入失败
     * */
    private void showLoadFailed(){
        loadFailed =true;
        loadMoreView.findViewById(R.id.loadMore_pb).setVisibility(View.GONE);
        ((TextView) loadMoreView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadFail));
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showLoading restores the spinner and removes this listener, so the footer cannot
                // be tapped again until a new failure sets it back.
                showLoading();

                //重新载入页面
                loadPage(page);
            }
        });
    }

    /**
     * 显示载入
     * */
    private void showLoading(){
        allLoaded = false;
        loadMoreView.findViewById(R.id.loadMore_pb).setVisibility(View.VISIBLE);
        ((TextView) loadMoreView.findViewById(R.id.loadMore_tv)).setText(getString(R.string.loadMore));
        loadMoreView.setOnClickListener(null);
    }

    /**
     * 追加数据
     * */
    private void appendOrders(String json){
        if (StringUtils.isNotEmpty(json)){
            try {
                // Parses the JSON array and appends every order. A parse failure is only logged
                // and adds nothing, but the list is still refreshed and the end check still runs.
                Collections.addAll(orders, AppConfig.jsonMapper.readValue(json,RebateOrder[].class));
            } catch (Exception e) {
               Logger.error(e.getMessage());
            }
        }

        adapter.notifyDataSetChanged();

        // The end is reached only when the count equals total exactly. For example, total 45 with
        // pages of 20 gives 20, 40, then 45, and the footer changes to no-more after the third
        // page.
        if (orders.size() == total)
            showNoMore();
    }

    private class OrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return orders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null){
                view=View.inflate(RebateDetailActivity.this,R.layout.rebate_detail_item,null);
                viewHolder=new ViewHolder();
                viewHolder.timeView=(TextView)view.findViewById(R.id.time);
                viewHolder.merchantNameView=(TextView)view.findViewById(R.id.merchantName);
                viewHolder.tradeMoneyView=(TextView)view.findViewById(R.id.tradeMoney);
                viewHolder.rebateMoneyView=(TextView)view.findViewById(R.id.rebate_money);
                viewHolder.statusView=(TextView)view.findViewById(R.id.status);
                view.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)view.getTag();
            }

            viewHolder.timeView.setText(orders.get(i).getPay_time());
            viewHolder.merchantNameView.setText(orders.get(i).getMchname_n());//商户名称
            viewHolder.tradeMoneyView.setText((orders.get(i).getAmount()/100d)+getString(R.string.moneyUnit));
            viewHolder.rebateMoneyView.setText((orders.get(i).getShareprofit()/100d)+getString(R.string.moneyUnit));
            // Any flag other than the text "0", null included, is shown as credited. Amounts are
            // cents divided by 100, so 250 becomes 2.5 followed by the unit string.
            viewHolder.statusView.setText("0".equals(orders.get(i).getAccount_flag())?"未入账":"已入账");
            return view;
        }
    }

    private class ViewHolder{
        TextView timeView;
        TextView merchantNameView;
        TextView tradeMoneyView;
        TextView rebateMoneyView;
        TextView statusView;
    }
}
