/*
 * Shows announcements for the current merchant, kept in a local notice table and fetched from the
 * server in steps. onCreate opens one writable database for the activity's lifetime and binds a
 * cursor over this merchant's rows to NoticeCursorAdapter. It then asks the query_push_msg service
 * for notices newer than the highest stored server id. saveNotices inserts the results and the
 * cursor is requeried so the list refreshes. Tapping a row passes the Notice that bindView stored
 * as the row's tag to NoticeDetailActivity. onDestroy closes the cursor and then the database.
 */
package com.syralor.moneybox.activity.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.db.MoneyboxDbHelper;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.util.Logger;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements ListView.OnItemClickListener {

    private ListView listView;

    private MoneyboxDbHelper dbHelper;
    /**
     * database and cursor stay open from onCreate until onDestroy, and both saveNotices and the
     * network callback use them.
     */
    private SQLiteDatabase database;
    private Cursor cursor;
    private NoticeCursorAdapter adapter;

    private void saveNotices(Notice[] notices) {
        // Each notice becomes one row tagged with the current merchant id, so the list query's
        // mch_id filter finds it. The server id goes into serverId, which sets the starting point
        // of the next fetch.
        for (Notice notice : notices) {
            ContentValues values = new ContentValues();
            values.put("mch_id", AppConfig.currentAccount.getMch_id());
            values.put("title", notice.getTitle());
            values.put("content", notice.getContent());
            values.put("publisher", notice.getPublisher());
            values.put("publish_time", notice.getPublish_time());
            values.put("create_time", notice.getCreate_time());
            values.put("serverId", notice.getId());

            // insert returns -1 on failure. The loop only logs the failure and moves on to the
            // next notice, so one failed row does not stop the rest.
            if (database.insert(MoneyboxDbHelper.noticeTable, null, values) == -1) {
                Logger.error("数据插入失败");
            } else {
                Logger.info("数据插入成功");
            }
        }
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);
        setTitleText("公告通知");
        listView = (ListView) findViewById(R.id.listView);
        dbHelper = new MoneyboxDbHelper(this);
        database = dbHelper.getWritableDatabase();
        // CursorAdapter requires the _id column in the cursor. Ordering by local _id descending
        // puts the most recently inserted rows first.
        cursor = database.query(MoneyboxDbHelper.noticeTable, new String[] {"_id", "title", "content", "publisher", "publish_time", "create_time"}, "mch_id=?", new String[] {AppConfig.currentAccount.getMch_id()},
                null, null, "_id desc");
        adapter = new NoticeCursorAdapter(this, cursor, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // Newest stored server id, so only newer notices are fetched
        Cursor cur = database.query(MoneyboxDbHelper.noticeTable, new String[] {"_id", "serverId"}, "mch_id=?", new String[] {AppConfig.currentAccount.getMch_id()},
                null, null, "serverId desc", "1");
        // With no stored rows, the count check keeps id at 0, so the request starts from 0.
        cur.moveToFirst();
        int id = 0;
        if(cur.getCount() == 1) {
            id = cur.getInt(cur.getColumnIndex("serverId"));
        }
        cur.close();

        // Sends the merchant id and the newest stored server id. The callback runs later, after
        // onCreate has returned.
        ApiRequest.with(this)
                .service("tfb_user")
                .method("query_push_msg")
                .param("mchid", AppConfig.currentAccount.getMch_id())
                .param("id", "" + id)
                .build()
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, JSONObject response) {
                        // The msg text is mapped to a Notice array by AppConfig.jsonMapper. Any
                        // parse or insert error is caught and only printed, and the list stays as
                        // it was.
                        String data = response.optString("msg");
                        try {
                            Notice[] notices = AppConfig.jsonMapper.readValue(data, Notice[].class);
                            if (notices != null && notices.length > 0) {
                                saveNotices(notices);

                                // requery runs the stored query again on the same cursor, so the
                                // adapter shows the new rows.
                                cursor.requery();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database it reads from.
        if (cursor != null) {
            cursor.close();
        }

        if (database != null) {
            database.close();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Notice comes from the row's tag set in bindView, not from the cursor, so it carries
        // only the five fields copied there. NoticeDetailActivity reads it back with
        // getSerializableExtra.
        Notice notice = (Notice) view.getTag();
        Intent intent = new Intent(this, NoticeDetailActivity.class);
        intent.putExtra("notice", notice);
        startActivity(intent);
    }

    private class NoticeCursorAdapter extends CursorAdapter {


        /**
         * With autoRequery true, the adapter requeries its cursor when it is notified that the
         * content changed.
         */
        NoticeCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView createTimeView = (TextView) view.findViewById(R.id.create_time);
            TextView contentView = (TextView) view.findViewById(R.id.content);


            // A fresh Notice is built on every bind and stored as the tag, so a recycled view
            // always carries the data of the row it now shows.
            Notice notice = new Notice();
            notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
            notice.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            notice.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
            notice.setPublish_time(cursor.getString(cursor.getColumnIndex("publish_time")));

            titleView.setText(notice.getTitle());
            createTimeView.setText(notice.getCreate_time());
            contentView.setText(notice.getContent());

            view.setTag(notice);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The view is inflated without a parent, and bindView fills it each time a row is
            // shown.
            return View.inflate(context, R.layout.notice_item, null);
        }
    }
}
