package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 30: unsettled and frozen funds, freeze orders by state with paging. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Rows of the list, its footer left out. */
    static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    static String footer(ListView list) {
        return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
                .findViewById(R.id.loadMore_tv)).getText().toString();
    }

    /** Scrolls the list to its footer, so the next page is asked for. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 480, 800);
        TestSupport.settle();
    }

    @Test
    public void totalsAndFreezeOrdersPagedToTheEnd() {
        UnsettleActivity unsettle = TestSupport.launch(UnsettleActivity.class);
        // the seed's frozen orders in state 1
        assertEquals("8445.00", TestSupport.text(unsettle, R.id.freezeMoney));
        assertTrue(TestSupport.text(unsettle, R.id.unsettleMoney).matches("[1-9]\\d*\\.\\d\\d"));
        TestSupport.click(unsettle, R.id.freezeMoneyLayout);
        assertEquals(FreezeOrderActivity.class.getName(), TestSupport.nextStarted(unsettle).getComponent().getClassName());

        FreezeOrderActivity freeze = TestSupport.launch(FreezeOrderActivity.class);
        ListView list = freeze.findViewById(R.id.listView);
        // pages of 10 follow while the footer shows, until a short page ends the list
        scrollToEnd(list);
        assertEquals(13, rows(list));
        assertEquals(freeze.getString(R.string.noMore), footer(list));
    }

    @Test
    public void stateFilterAppliesOnQueryAndAllPagesAgainAfterwards() {
        FreezeOrderActivity freeze = TestSupport.launch(FreezeOrderActivity.class);
        ListView list = freeze.findViewById(R.id.listView);
        pickState(freeze, 1);
        assertEquals("冻结中", TestSupport.text(freeze, R.id.status));
        TestSupport.click(freeze, R.id.next);
        assertEquals(8, rows(list));
        assertEquals(freeze.getString(R.string.noMore), footer(list));
        for (int i = 0; i < rows(list); i++) {
            assertEquals("冻结中", ((FreezeOrder) list.getItemAtPosition(i)).getFreeze_state_str());
        }
        pickState(freeze, 2);
        TestSupport.click(freeze, R.id.next);
        assertEquals(5, rows(list));
        assertEquals("已解冻", ((FreezeOrder) list.getItemAtPosition(0)).getFreeze_state_str());
        // back to all: the earlier end no longer holds, the second page follows
        pickState(freeze, 0);
        TestSupport.click(freeze, R.id.next);
        scrollToEnd(list);
        assertEquals(13, rows(list));
    }

    private static void pickState(FreezeOrderActivity freeze, int position) {
        TestSupport.click(freeze, R.id.statusLayout);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        options.performItemClick(null, position, position);
        TestSupport.settle();
    }
}
