/*
 * Calls TradeQuery's day and month queries directly with a callback that keeps the JSON answer,
 * then checks the totals, paging, states and periods of the records. checkMonth also opens
 * DetailListMonthActivity for the current month and expects its list rows to equal rows built here
 * from the query answer. The screen and this test must therefore agree on the row format. A bare
 * Robolectric Activity serves as the context for the queries.
 */
package com.syralor.moneybox.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.main.TradeQuery;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** TradeQuery's day queries, with and without a state, and its month queries through the month details screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailListMonthActivityTest extends ServerTest.SignedIn {

    private Activity context;

    @Before
    public void setUp() {
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static JSONObject answer(Consumer<ApiCallback> query) {
        // A one-element array lets the anonymous callback hand the answer out; it stays null if
        // onSuccess never runs.
        JSONObject[] out = new JSONObject[1];
        query.accept(new ApiCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                out[0] = json;
            }
        });
        // Lets pending work finish, so the callback has run before out is read.
        TestSupport.settle();
        return out[0];
    }

    /** The answer's records ("" when none), each checked to be of the period and, when given, of the state. */
    private static JSONArray records(JSONObject json, String timeKey, String period, String state) throws Exception {
        // Records arrive as a JSON string rather than an array, so they are parsed a second time
        // here.
        String text = json.optString("records");
        JSONArray records = new JSONArray(text.isEmpty() ? "[]" : text);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            // Every record's time must begin with the period, such as today's date for a pay_time,
            // and must carry the trade_state when one is given.
            assertTrue(record.getString(timeKey).startsWith(period) && (state == null || state.equals(record.getString("trade_state"))));
        }
        return records;
    }

    @Test
    public void dayQueriesFilterByStateAndPage() throws Exception {
        String today = LocalDate.now().toString();
        // Without a state only paid trades (state 2) come, twenty a page.
        JSONObject page1 = answer(cb -> TradeQuery.queryTradeDay(context, today, 1, cb));
        JSONObject page2 = answer(cb -> TradeQuery.queryTradeDay(context, today, 2, cb));
        // More than 20 paid trades means page 2 holds the rest; for example, with 23 trades page 1
        // has 20 and page 2 has 3.
        int paid = page1.getInt("total");
        assertTrue(paid > 20);
        assertEquals(20, records(page1, "pay_time", today, "2").length());
        assertEquals(paid - 20, records(page2, "pay_time", today, "2").length());
        JSONObject failed = answer(cb -> TradeQuery.queryTradeDayByState(context, today, 1, "3", cb));
        assertTrue(failed.getInt("total") > 0);
        // The failed trades fit on one page, so that page holds all of them.
        assertEquals(failed.getInt("total"), records(failed, "pay_time", today, "3").length());

        // Settlements of a day: all states, or only the asked one.
        String day = LocalDate.now().minusDays(2).toString();
        // Two days back there is exactly one settlement, and it is not in state 1.
        assertEquals(1, answer(cb -> TradeQuery.querySettleDay(context, day, 1, cb)).getInt("total"));
        assertEquals(0, answer(cb -> TradeQuery.querySettleDayByState(context, day, 1, "1", cb)).getInt("total"));
    }

    @Test
    public void monthOfReceiptsAndOfSettlements() throws Exception {
        String month = YearMonth.now().toString();
        checkMonth(1, "收款明细", "amount", answer(cb -> TradeQuery.queryTradeMonth(context, month, cb)));
        // Settlement rows show what was settled, the amount less the fee.
        checkMonth(2, "结算明细", "settle_amount", answer(cb -> TradeQuery.querySettleMonth(context, month, cb)));
    }

    private static void checkMonth(int type, String title, String amountKey, JSONObject answer) throws Exception {
        String month = YearMonth.now().toString();
        JSONArray records = records(answer, "date", month, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            // Builds each row as the date, a full-width space, the count with its unit, the amount
            // formatted by StringUtils, and the currency unit.
            rows.add(r.getString("date") + "　" + r.getInt("count") + "笔　" + StringUtils.formatAmount(r.getLong(amountKey)) + "元");
        }
        // Type 1 lists receipts and type 2 lists settlements, matching the titles checked for
        // each.
        DetailListMonthActivity activity = TestSupport.launch(DetailListMonthActivity.class, new Intent().putExtra("type", type));
        assertEquals(title, TestSupport.text(activity, R.id.title_text));
        assertEquals(month, TestSupport.text(activity, R.id.tv_month));
        ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.list_month)).getAdapter();
        assertEquals(rows.size(), adapter.getCount());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i), adapter.getItem(i));
        }
        // The empty label shows only when there are no rows.
        assertEquals(rows.isEmpty() ? View.VISIBLE : View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());
    }
}
