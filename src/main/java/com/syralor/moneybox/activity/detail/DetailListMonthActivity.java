/*
 * Reads the type extra, where 2 means settlements and any other value means receipts. It asks
 * TradeQuery for the current month's records of that kind and shows each record as a text row in a
 * plain ListView. One ApiCallback serves both queries; only the amount key and the query method
 * depend on the type. When the list is empty, the tv_empty view is shown.
 */
package com.syralor.moneybox.activity.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.main.TradeQuery;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This month's rows: receipts for type 1, settlements for type 2. Each row of "records" gives its
 * date, count and amount (settle_amount for settlements) in cents.
 */
public class DetailListMonthActivity extends BaseActivity {
    private ListView listView;
    private TextView tvMonth;
    private TextView tvEmpty;

    /**
     * The type goes in as an int extra. Any value other than 2 is handled as receipts.
     */
    public static void start(Activity activity, int type) {
        Intent starter = new Intent();
        starter.putExtra("type", type);
        starter.setClass(activity, DetailListMonthActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list_month);
        int type = getIntent().getIntExtra("type", 1);
        // Settlement rows also carry the traded amount; the settled one is shown.
        final String amountKey = type == 2 ? "settle_amount" : "amount";
        setTitleText(type == 2 ? "结算明细" : "收款明细");
        listView = (ListView) findViewById(R.id.list_month);
        tvMonth = (TextView) findViewById(R.id.tv_month);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        listView.setEmptyView(tvEmpty);

        // The month comes from the device clock as "yyyy-MM". Locale.CHINA fixes the digits and
        // format regardless of the device's locale.
        String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
        tvMonth.setText(month);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                List<String> rows = new ArrayList<>();
                try {
                    // A missing "records" key falls back to "[]", which gives an empty list.
                    JSONArray records = new JSONArray(json.optString("records", "[]"));
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        // A missing count or amount key reads as 0 through optInt. The amount is
                        // passed to formatAmount as an integer cent value.
                        rows.add(record.optString("date") + "　" + record.optInt("count") + "笔　"
                                + StringUtils.formatAmount(record.optInt(amountKey)) + "元");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each successful answer replaces the adapter outright instead of appending to it.
                listView.setAdapter(new ArrayAdapter<>(DetailListMonthActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }
        };
        if (type == 2) {
            TradeQuery.querySettleMonth(this, month, callback);
        } else {
            TradeQuery.queryTradeMonth(this, month, callback);
        }
    }
}
