/*
 * Checks the red packet balance, a withdrawal and the record list against the test server's fixed
 * data. The balance screen shows the pending total in whole yuan and enables withdrawing only
 * while it reaches 200. A withdrawal takes a multiple of 200, opens the shared success screen, and
 * the remainder is refused on the next visit. The record screen, opened from the title bar, then
 * lists the packets and the withdrawal.
 */
package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.password.SetSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Red packets, pending total, withdraw over 200, records. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketActivityTest extends ServerTest.SignedIn {
    @Test
    public void withdrawTakesMultipleOf200AndLeavesTheRestRefused() {
        RedPacketActivity a = TestSupport.launch(RedPacketActivity.class);
        // pending packets 88 + 120 + 66.50 yuan and no withdrawals yet, whole yuan shown
        assertEquals("274", TestSupport.text(a, R.id.money));
        assertTrue(a.findViewById(R.id.next).isEnabled());
        TestSupport.click(a, R.id.next);
        // The success screen is shared with other flows; type "3" selects the red packet wording.
        Intent success = TestSupport.assertStarted(a, SetSuccessActivity.class);
        assertEquals("3", success.getStringExtra("type"));

        a = TestSupport.launch(RedPacketActivity.class);
        // 274.50 − 200 leaves 74.50, shown as 74. That is under 200, so next is disabled.
        assertEquals("74", TestSupport.text(a, R.id.money));
        assertFalse(a.findViewById(R.id.next).isEnabled());

        // records: packets as income, withdrawals (the new 200 first) as taken out
        ViewGroup title = a.findViewById(R.id.title_layout);
        // The last child of the title bar opens the records screen.
        title.getChildAt(title.getChildCount() - 1).performClick();
        Intent next = TestSupport.nextStarted(a);
        RedPacketRecordActivity records = TestSupport.launch(RedPacketRecordActivity.class, next);
        ListView list = records.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        // The first income row is 74.50, the same amount left after the withdrawal. Income rows
        // carry a plus sign and two decimals.
        assertEquals("+74.50", TestSupport.rowText(list, 0, R.id.money));
        assertEquals("红包收入", TestSupport.rowText(list, 0, R.id.type_tv));
        assertEquals("+66.50", TestSupport.rowText(list, 3, R.id.money));
        // The 200 taken out is the last of the five rows, with a minus sign.
        assertEquals("-200.00", TestSupport.rowText(list, 4, R.id.money));
        assertEquals("红包提取", TestSupport.rowText(list, 4, R.id.type_tv));
    }
}
