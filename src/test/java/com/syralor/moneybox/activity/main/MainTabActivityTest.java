/*
 * Checks the main tab screen for a signed-in user. Each of the three tabs is looked up by its
 * title, and its indicator text, icon resource and target activity are compared with three
 * parallel arrays. Tab switching is then checked: it works for the default account and is refused
 * for an account with status 5.
 */
package com.syralor.moneybox.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.mycode.MyCodeActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/** Robolectric's TabHost keeps the specs without starting the intent tabs, so the specs are checked. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends ServerTest.SignedIn {
    @Test
    public void threeTabsWithIconAndTitle() {
        TabHost host = TestSupport.launch(MainTabActivity.class).getTabHost();
        String[] titles = {"首页", "收款码", "商户中心"};
        int[] icons = {R.drawable.home_tab_btn1, R.drawable.home_tab_btn2, R.drawable.home_tab_btn3};
        Class<?>[] screens = {HomeActivity.class, MyCodeActivity.class, MerchantActivity.class};
        for (int i = 0; i < 3; i++) {
            // The shown title also serves as the tab's tag, so index i of titles, icons and
            // screens must describe the same tab.
            ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getSpecByTag(titles[i]));
            assertEquals(titles[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tabItem_tv)).getText().toString());
            ImageView icon = (ImageView) spec.getIndicatorAsView().findViewById(R.id.tabItem_iv);
            // getCreatedFromResId links the shown drawable back to the resource it was loaded
            // from, so the icon is compared by resource id.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
        }
        // The default signed-in account may move to the last tab, which is the contrast with the
        // next test.
        host.setCurrentTab(2);
        assertEquals(2, host.getCurrentTab());
    }

    @Test
    public void inactiveAccountKeepsFirstTab() {
        // Status 5 is set on the shared account before launch; with it, setCurrentTab(1) is
        // refused and tab 0 stays current.
        AppConfig.currentAccount.setStatus(5);
        TabHost host = TestSupport.launch(MainTabActivity.class).getTabHost();
        host.setCurrentTab(1);
        assertEquals(0, host.getCurrentTab());
    }
}
