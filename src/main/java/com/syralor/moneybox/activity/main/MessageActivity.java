/*
 * Lists the trades stored locally for the current date, newest first, and adds a title-bar button
 * that opens TtsSettingActivity. onCreate builds the button, finds the list and calls loadTrades
 * once. loadTrades reads the trade message table into the trades list and gives the list a new
 * TradeAdapter. The adapter reads trades directly, so the list must be filled before the adapter
 * is set. Amounts are shown with a ￥ prefix after the stored cent value is divided by 100.
 */
package com.syralor.moneybox.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.db.MoneyboxDbHelper;
import com.syralor.moneybox.util.DensityUtil;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<TradeRecord> trades;
    private ListView listView;
    private MoneyboxDbHelper dbHelper;
    private TextView voiceSettingView;

    private void loadTrades() {
        // The helper is created only on first use and kept, so repeated calls reuse it.
        if (dbHelper == null) {
            dbHelper = new MoneyboxDbHelper(this);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only today's trades
        String condition = "Date(substr(trade_time,1,10)) = Date(CURRENT_DATE)";
        // The filter takes the first ten characters of trade_time, which must be a yyyy-MM-dd date
        // for SQLite's Date() to match CURRENT_DATE. SQLite computes CURRENT_DATE in UTC. With
        // distinct set to true, rows that are equal in every column appear once.
        Cursor cursor = db.query(true, MoneyboxDbHelper.tradeMsgTable,null, condition, null, null, null, "trade_time DESC", null);
        trades = new ArrayList<TradeRecord>();

        // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and trades stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TradeRecord trade = new TradeRecord();
            trade.tradeTime = cursor.getString(cursor.getColumnIndex("trade_time"));
            trade.tradeCode = cursor.getString(cursor.getColumnIndex("trade_code"));
            trade.tradeMoney = cursor.getString(cursor.getColumnIndex("trade_money"));

            trades.add(trade);
            cursor.moveToNext();
        }

        // All values are copied into trades before the cursor and the database are closed.
        cursor.close();
        db.close();

        // When no trade matches, the empty-data hint from the layout stays visible.
        if(trades.size() != 0)
            findViewById(R.id.tv_null_data).setVisibility(View.GONE);

        listView.setAdapter(new TradeAdapter());
    }

    /**
     * Holds the raw column strings. tradeMoney is the cent amount that formatAmount later
     * converts.
     */
    class TradeRecord {
        public String tradeTime;
        public String tradeCode;
        public String tradeMoney;
    }

    @Override
    protected void onViewClick(View v) {
        // The button is compared by reference to the view built in onCreate, because that view has
        // no layout id.
        if (v.equals(voiceSettingView)) {
            startActivity(new Intent(this, TtsSettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitleText(getString(R.string.title_activity_message));

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        voiceSettingView = new TextView(this);
        voiceSettingView.setGravity(Gravity.CENTER);
        voiceSettingView.setOnClickListener(this);
        voiceSettingView.setText("语音设置");
        voiceSettingView.setTextColor(getResources().getColorStateList(R.color.textview_status));
        // The button gets 16 dp of horizontal padding on each side, converted to pixels for the
        // screen's density.
        voiceSettingView.setPadding(DensityUtil.dp2px(this, 16), 0, DensityUtil.dp2px(this, 16), 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The button is pinned to the right edge of the title bar and fills its height.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLayout.addView(voiceSettingView, params);

        listView = (ListView) findViewById(R.id.listView);
        loadTrades();
    }

    @Override
    public void onRefresh() {

    }

    private class TradeAdapter extends BaseAdapter {

        public class ViewHolder {
            TextView dateView;
            TextView timeView;
            TextView codeView;
            TextView moneyView;
        }

        public TradeAdapter() {

        }

        // Amount is stored in cents
        public String formatAmount(String amount) {
            // This is float division, so "1250" gives "12.5", not "12.50". Text that is not a
            // number throws NumberFormatException.
            return String.valueOf(Float.parseFloat(amount) / 100);
        }

        @Override
        public int getCount() {
            return trades.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a TradeRecord. getView reads trades directly and
            // does not call this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is given. Its four text views are
            // cached in a ViewHolder stored as the view's tag, so reusing the row skips
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.list_item_message, null);

                holder.dateView = (TextView) convertView.findViewById(R.id.tv_trade_date);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_trade_time);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_trade_code);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_trade_money);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }


            // trade_time is split on spaces, so "date time" fills both views. A value without
            // exactly one space sets only the date and leaves timeView as it was.
            String[] timeStamps = trades.get(position).tradeTime.split(" ");
            holder.dateView.setText(timeStamps[0]);
            if(2 == timeStamps.length && timeStamps[1] != null)
                holder.timeView.setText(timeStamps[1]);
            holder.codeView.setText(trades.get(position).tradeCode);
            holder.moneyView.setText("￥" + formatAmount(trades.get(position).tradeMoney));

            return convertView;

        }
    }
}
