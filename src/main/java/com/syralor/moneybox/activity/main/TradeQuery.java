/*
 * Static helpers that send the daily and monthly trade and settlement queries to the tfb_user
 * service. Each one builds a parameter map keyed by the logged-in merchant's id from
 * AppConfig.currentAccount, so an account must be set before any call. The request then runs with
 * a loading indicator, and the result goes to the caller's ApiCallback. Day queries are paged with
 * a fixed limit of 20 rows per page; month queries send no paging.
 */
package com.syralor.moneybox.activity.main;

import android.content.Context;

import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;

import java.util.HashMap;

public class TradeQuery {

    public static void queryTradeDay(Context context, String date, int page, ApiCallback callback){
        // Fixes trade_state to "2" for callers that do not pass a state.
        queryTradeDayByState(context, date, page, "2", callback);
    }

    public static void queryTradeDayByState(Context context, String date, int page, String state, ApiCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());
        map.put("date", date);
        map.put("page", page);
        // Page size sent with every request; the settle day query uses the same value.
        map.put("limit", 20);
        map.put("trade_state", state);
        ApiRequest.with(context).service("tfb_user").method("trade_day_qry").tag(null).params(map)
                .showLoading(true).build().execute(callback);
    }

    public static void queryTradeMonth(Context context, String month, ApiCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());
        map.put("month", month);
        ApiRequest.with(context).service("tfb_user").method("trade_month_qry").tag(null).params(map).showLoading(true).build().execute(callback);
    }

    public static void querySettleDay(Context context, String date, int page, ApiCallback callback){
        // Passes the four-letter string "null" as the state, not a Java null, so the state key is
        // always present in the map.
        querySettleDayByState(context, date, page, "null", callback);
    }

    public static void querySettleDayByState(Context context, String date, int page, String state, ApiCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());
        map.put("date", date);
        map.put("page", page);
        map.put("limit", 20);
        // Settlement queries send the filter under the key state, while trade queries use
        // trade_state.
        map.put("state", state);
        ApiRequest.with(context).service("tfb_user").method("settle_day_qry").tag(null).params(map)
                .showLoading(true).build().execute(callback);
    }

    public static void querySettleMonth(Context context, String month, ApiCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchid", AppConfig.currentAccount.getMch_id());
        map.put("month", month);
        ApiRequest.with(context).service("tfb_user").method("settle_month_qry").tag(null).params(map).showLoading(true).build().execute(callback);
    }

}
