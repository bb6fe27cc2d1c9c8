/*
 * Shows one image full screen, taken from the "img_uri" intent extra, and closes when the image is
 * tapped. The view is built in code rather than from a layout, and Universal Image Loader fills it
 * in asynchronously after setContentView.
 */
package com.syralor.moneybox.activity.account.aptitude;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syralor.moneybox.R;
import com.syralor.moneybox.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowBigImageActivity extends BaseActivity {
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Left empty because the only view gets its own click listener in onCreate instead of
     * setOnClickListener(this).
     */
    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setBackgroundColor(getResources().getColor(R.color.gray1));
        // Padding is in pixels, so the 80 above and below covers a different share of the screen
        // on each density.
        iv.setPadding(0, 80, 0, 80);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(iv);

        imageLoader = ImageLoader.getInstance();
        // With null placeholders nothing is drawn while loading, for an empty URI or on failure,
        // so only the gray background shows. Memory caching lets a reopened image come from
        // memory.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .build();
        imageLoader.displayImage(this.getIntent().getStringExtra("img_uri"), iv, displayOptions);
    }
}
