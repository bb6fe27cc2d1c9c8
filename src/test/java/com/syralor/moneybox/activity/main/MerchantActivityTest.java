/*
 * Checks the merchant centre screen for a signed-in user. It checks the shown name and a level
 * label derived from the account's merchant level, and checks that each of the five entry rows
 * starts its own activity. The level cases change the shared account and launch the screen again,
 * so each launch reads the level that was just set.
 */
package com.syralor.moneybox.activity.main;

import static com.syralor.moneybox.TestSupport.assertStarted;
import static com.syralor.moneybox.TestSupport.click;
import static com.syralor.moneybox.TestSupport.launch;
import static com.syralor.moneybox.TestSupport.text;
import static org.junit.Assert.assertEquals;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.merchant.MerchantInfoActivity;
import com.syralor.moneybox.activity.merchant.MerchantSettlementActivity;
import com.syralor.moneybox.activity.merchant.RedPacketActivity;
import com.syralor.moneybox.activity.merchant.SettingActivity;
import com.syralor.moneybox.activity.merchant.SubordinateMerchantActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest extends ServerTest.SignedIn {
    /** Name and badge by level, and the five entries. */
    @Test
    public void showsMerchantAndOpensItsFiveScreens() {
        MerchantActivity merchant = launch(MerchantActivity.class);
        // The name and the default level label come from the account that the signed-in base class
        // provides.
        assertEquals("张三便利店", text(merchant, R.id.merchant_name));
        assertEquals("普通会员", text(merchant, R.id.merchant_level));
        // entries[i] must start screens[i], so both arrays keep the same order and length.
        int[] entries = {R.id.merchant_base_info, R.id.merchant_settle_info, R.id.merchant_subordinate_merchant,
                R.id.merchant_redpacket, R.id.merchant_setting};
        Class<?>[] screens = {MerchantInfoActivity.class, MerchantSettlementActivity.class,
                SubordinateMerchantActivity.class, RedPacketActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click is checked right after it is made, so a wrong mapping shows up at its own
            // entry.
            click(merchant, entries[i]);
            assertStarted(merchant, screens[i]);
        }
        // Level 1 gives the VIP label and level 10 gives the top label; each check uses a fresh
        // launch, which reads the level just set.
        AppConfig.currentAccount.setMch_level(1);
        assertEquals("VIP会员", text(launch(MerchantActivity.class), R.id.merchant_level));
        AppConfig.currentAccount.setMch_level(10);
        assertEquals("超级合伙人", text(launch(MerchantActivity.class), R.id.merchant_level));
    }
}
