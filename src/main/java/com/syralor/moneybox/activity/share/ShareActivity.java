/*
 * Fetches the merchant through MerchantApi when the screen is created, then shows its recommend
 * code and keeps it in recommendCode. The share button sends that code as plain text through the
 * system chooser.
 */
package com.syralor.moneybox.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.bean.Merchant;

/**
 * Shows the merchant's recommend code (mch_info_query's recommend_code) and shares it as text.
 */
public class ShareActivity extends BaseActivity {
    /**
     * This is filled only when onMerchant runs, and onViewClick then reads it into the shared
     * text.
     */
    private String recommendCode;

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "我的推荐码：" + recommendCode);
                // Wrapping the intent in a chooser makes the user pick the target app each time.
                startActivity(Intent.createChooser(send, "分享到"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTitleText("分享奖励");
        MerchantApi.getMerchant(this, new MerchantApi.MerchantCallback() {
            @Override
            public void onMerchant(Merchant merchant) {
                recommendCode = merchant.getRecommend_code();
                ((TextView) findViewById(R.id.tv_recommend_code)).setText(recommendCode);
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(this);
    }
}
