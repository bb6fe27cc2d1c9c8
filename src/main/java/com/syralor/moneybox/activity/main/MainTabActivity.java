/*
 * Builds the three-tab main screen. Each tab takes the class, icon and title at the same index,
 * and hosts that activity through an Intent. Titles also serve as tab tags, so the change listener
 * finds the first tab by comparing a tag with tabTitles[0]. When the current account has status 5,
 * a listener sends any switch away back to tab 0.
 */
package com.syralor.moneybox.activity.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.mycode.MyCodeActivity;
import com.syralor.moneybox.base.AppConfig;

public class MainTabActivity extends TabActivity {
    /**
     * tabClasses, tabIcons and tabTitles are parallel arrays. The loop in onCreate walks
     * tabClasses.length, so all three must keep the same length and order.
     */
    private Class[] tabClasses = {HomeActivity.class, MyCodeActivity.class, MerchantActivity.class};
    private int[] tabIcons = {R.drawable.home_tab_btn1, R.drawable.home_tab_btn2, R.drawable.home_tab_btn3};
    private String[] tabTitles;


    private Intent createTabIntent(int index) {
        return new Intent(this, tabClasses[index]);
    }

    private View createTabView(int index) {
        View view = View.inflate(this, R.layout.view_main_tab_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tabItem_iv);
        iv.setImageResource(tabIcons[index]);
        TextView tv = (TextView) view.findViewById(R.id.tabItem_tv);
        tv.setText(tabTitles[index]);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        final TabHost tabHost = getTabHost();
        // The titles are filled here rather than in a field initializer because getString needs
        // the activity's context to be ready. createTabView reads them, so this line must come
        // before the loop.
        tabTitles = new String[]{getString(R.string.main_tab_home), getString(R.string.main_tab_receive), getString(R.string.main_tab_merchant_center)};
        for (int i = 0; i < tabClasses.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i)).setContent(createTabIntent(i)));
        }

        // With status 5 the user is kept on the first tab
        if(AppConfig.currentAccount.getStatus() == 5) {
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {

                    // The status is read again on every change, so if it stops being 5 while this
                    // screen is open, tabs switch freely again.
                    if (AppConfig.currentAccount.getStatus() == 5 && !tabTitles[0].equals(tabId)) {
                        tabHost.setCurrentTab(0);
                    }

                }
            });
        }

    }

}
