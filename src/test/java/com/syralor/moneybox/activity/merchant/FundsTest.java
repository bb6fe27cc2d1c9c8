/*
 * Checks the unsettled funds screen and the freeze order list against the test server's seed data.
 * It covers the totals, paging ten rows at a time until a short page arrives, and the state
 * picker, whose choice takes effect only when the query button is pressed. One test restarts the
 * server in a temporary folder with a changed seed to check a state that has no orders.
 */
package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RobolectricTestRunner;

/** Unsettled and frozen funds, freeze orders by state with paging. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest extends ServerTest.SignedIn {
    /**
     * Gives the restarted server its own data folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void totalsAndFreezeOrdersPagedToTheEnd() {
        UnsettleActivity unsettle = TestSupport.launch(UnsettleActivity.class);
        // the seed's frozen orders in state 1
        assertEquals("8445.00", TestSupport.text(unsettle, R.id.freezeMoney));
        // The unsettled total depends on other seed orders, so only its form is checked: a
        // non-zero leading digit and two decimals.
        assertTrue(TestSupport.text(unsettle, R.id.unsettleMoney).matches("[1-9]\\d*\\.\\d\\d"));
        // Tapping the frozen amount opens the freeze order list.
        TestSupport.click(unsettle, R.id.freezeMoneyLayout);
        TestSupport.assertStarted(unsettle, FreezeOrderActivity.class);

        FreezeOrderActivity freeze = TestSupport.launch(FreezeOrderActivity.class);
        ListView list = freeze.findViewById(R.id.listView);
        // pages of 10 follow while the footer shows, until a short page ends the list
        TestSupport.scrollToEnd(list);
        // Thirteen rows means one full page of 10 and a short page of 3, after which the footer
        // shows the no-more text.
        assertEquals(13, TestSupport.rows(list));
        assertEquals(freeze.getString(R.string.noMore), TestSupport.footer(list));
    }

    @Test
    public void stateFilterAppliesOnQueryAndAllPagesAgainAfterwards() {
        FreezeOrderActivity freeze = TestSupport.launch(FreezeOrderActivity.class);
        ListView list = freeze.findViewById(R.id.listView);
        // Index 1 picks the frozen state, whose label is checked next; the query only runs when
        // next is clicked.
        TestSupport.pick(freeze, R.id.statusLayout, 1);
        assertEquals("冻结中", TestSupport.text(freeze, R.id.status));
        TestSupport.click(freeze, R.id.next);
        // Eight of the 13 seed orders are in this state; that is fewer than 10, so one page ends
        // the list.
        assertEquals(8, TestSupport.rows(list));
        assertEquals(freeze.getString(R.string.noMore), TestSupport.footer(list));
        for (int i = 0; i < TestSupport.rows(list); i++) {
            assertEquals("冻结中", ((FreezeOrder) list.getItemAtPosition(i)).getFreeze_state_str());
        }
        // Index 2 gives the other 5 orders, and 8 + 5 makes up the 13.
        TestSupport.pick(freeze, R.id.statusLayout, 2);
        TestSupport.click(freeze, R.id.next);
        assertEquals(5, TestSupport.rows(list));
        assertEquals("已解冻", ((FreezeOrder) list.getItemAtPosition(0)).getFreeze_state_str());
        // back to all: the earlier end no longer holds, the second page follows
        TestSupport.pick(freeze, R.id.statusLayout, 0);
        TestSupport.click(freeze, R.id.next);
        // Scrolling must load the second page again, because the end reached under a filter no
        // longer applies.
        TestSupport.scrollToEnd(list);
        assertEquals(13, TestSupport.rows(list));
    }

    @Test
    public void stateWithNoOrdersEmptiesTheList() throws Exception {
        // the seed without unfrozen orders
        TestSupport.startServer(tmp.newFolder("data"), seed -> {
            // Removes every order with freeze_state "4", going backwards so that a removal does
            // not shift indices that are still to be checked.
            ArrayNode orders = seed.withArray("freeze_orders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                if ("4".equals(orders.get(i).get("freeze_state").asText())) {
                    orders.remove(i);
                }
            }
        });
        // Signs in again against the restarted server.
        TestSupport.signIn();

        FreezeOrderActivity freeze = TestSupport.launch(FreezeOrderActivity.class);
        ListView list = freeze.findViewById(R.id.listView);
        TestSupport.pick(freeze, R.id.statusLayout, 1);
        TestSupport.click(freeze, R.id.next);
        // State 1 still has its 8 orders.
        assertEquals(8, TestSupport.rows(list));
        TestSupport.pick(freeze, R.id.statusLayout, 2);
        TestSupport.click(freeze, R.id.next);
        // Without the state-4 orders, state 2 matches nothing: the list empties and the footer
        // still shows no more.
        assertEquals(0, TestSupport.rows(list));
        assertEquals(freeze.getString(R.string.noMore), TestSupport.footer(list));
    }
}
