/*
 * Shows one announcement passed from NoticeActivity in the "notice" extra: its title, content,
 * publisher and publish date. onCreate reads the Notice's fields directly, so the activity must be
 * started with that extra.
 */
package com.syralor.moneybox.activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;

import java.text.SimpleDateFormat;

public class NoticeDetailActivity extends BaseActivity {
    private TextView titleView;
    private TextView contentView;
    private TextView publisherView;
    private TextView publishTimeView;

    private Notice notice;

    /**
     * The same format both parses and formats, so a publish time in yyyy-MM-dd HH:mm:ss form is
     * cut to its date part. parse reads only the leading text that matches the pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_detail);
        setTitleText("公告详情");
        notice = (Notice) getIntent().getSerializableExtra("notice");
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        publisherView = (TextView) findViewById(R.id.publisher);
        publishTimeView = (TextView) findViewById(R.id.publish_time);

        titleView.setText(notice.getTitle());
        contentView.setText(notice.getContent());
        publisherView.setText(notice.getPublisher());
        try {
            publishTimeView.setText(dateFormat.format(dateFormat.parse(notice.getPublish_time())));
        } catch (Exception e) {
            // If the text is null or cannot be parsed, the raw value is shown as it is.
            publishTimeView.setText(notice.getPublish_time());
        }
    }
}
