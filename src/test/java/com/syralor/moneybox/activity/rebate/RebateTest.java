/*
 * Robolectric tests of the rewards screens, run as a ServerTest.SignedIn subclass. Before each
 * test, the summary screen is launched and its next button is clicked. The query screen is then
 * launched from the intent that click started, so both tests begin on a query screen that already
 * has its default dates. One test reads the summary figures, then filters by level and pages the
 * detail list to its end. The other checks the date order and how the level, merchant and status
 * pickers combine, reading the total the query screen passes to the detail screen.
 */
package com.syralor.moneybox.activity.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Rewards summary, query with filters and date check, details with paging. */
@RunWith(RobolectricTestRunner.class)
public class RebateTest extends ServerTest.SignedIn {
    private RebateActivity summary;
    private RebateQueryActivity query;

    @Before
    public void setUp() {
        summary = TestSupport.launch(RebateActivity.class);
        TestSupport.click(summary, R.id.next);
        // The query screen is launched with the intent the click on next produced, so the click
        // must come first.
        query = TestSupport.launch(RebateQueryActivity.class, TestSupport.nextStarted(summary));
    }

    @Test
    public void summaryAndLevelFilteredDetailsPagedToTheEnd() {
        assertEquals("42.67", TestSupport.text(summary, R.id.totalMoney1));
        assertEquals("4.24", TestSupport.text(summary, R.id.totalMoney2));
        assertEquals("12", TestSupport.text(summary, R.id.count1));
        assertEquals("45.16", TestSupport.text(summary, R.id.money1));
        assertEquals("5", TestSupport.text(summary, R.id.count2));
        assertEquals("1.75", TestSupport.text(summary, R.id.money2));
        assertEquals(View.GONE, summary.findViewById(R.id.agentMerchant).getVisibility());

        // level 1 over all dates: 22 rewards, 20 on the first page; the filter holds on page 2
        pickDate(R.id.beginDate, 2000, 0, 1);
        TestSupport.pick(query, R.id.merchantLevel, 1);
        TestSupport.click(query, R.id.next);
        RebateDetailActivity detail = TestSupport.launch(RebateDetailActivity.class, TestSupport.nextStarted(query));
        ListView list = detail.findViewById(R.id.listview);
        // The list ends with one extra load-more row (row 22 reads the no-more text below), hence
        // the minus one: 21 rows shown means 20 rewards on the first page.
        assertEquals(20, list.getCount() - 1);
        // Scrolling to the end makes the list load the next page; afterwards 23 rows mean all 22
        // rewards plus the footer.
        TestSupport.scrollToEnd(list);
        assertEquals(22, list.getCount() - 1);
        // Rows 0 to 19 came with the first page and rows 20 and 21 with the second, so checking
        // all 22 covers both requests.
        for (int i = 0; i < 22; i++) {
            assertEquals(1, ((RebateOrder) list.getItemAtPosition(i)).getLevel_n());
        }
        assertEquals(detail.getString(R.string.noMore), TestSupport.rowText(list, 22, R.id.loadMore_tv));
        assertEquals("未入账", TestSupport.rowText(list, 0, R.id.status));
    }

    @Test
    public void dateCheckAndFilters() {
        // The end date is expected to default to today in this yyyy-MM-dd form, using the JVM's
        // default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, TestSupport.text(query, R.id.endDate));
        // A begin date after the end date: clicking next must show the date error toast and start
        // nothing.
        TestSupport.type(query, R.id.beginDate, "2099-01-01");
        TestSupport.click(query, R.id.next);
        assertEquals("日期选择错误", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(query));
        // equal dates pass: today's one reward
        TestSupport.type(query, R.id.beginDate, today);
        // Begin and end are both today, so the query goes through; the -1 default makes a missing
        // total extra fail the assertion.
        assertEquals(1, query().getIntExtra("total", -1));

        // level 2, one merchant, credited only
        TestSupport.type(query, R.id.beginDate, "2000-01-01");
        TestSupport.pick(query, R.id.merchantLevel, 2);
        // Index 3 of the merchant picker is taken after level 2 is picked, and its label is
        // checked to confirm which merchant that index is.
        TestSupport.pick(query, R.id.merchantName, 3);
        assertEquals("科技园便利", TestSupport.text(query, R.id.merchantName_tv));
        TestSupport.pick(query, R.id.status, 2);
        assertEquals(3, query().getIntExtra("total", -1));
        // a new level resets the merchant to all; not yet credited
        TestSupport.pick(query, R.id.merchantLevel, 1);
        // Once the level changes, the merchant label falls back to the all string.
        assertEquals(query.getString(R.string.all), TestSupport.text(query, R.id.merchantName_tv));
        TestSupport.pick(query, R.id.status, 1);
        assertEquals(1, query().getIntExtra("total", -1));
    }

    /**
     * Each call clicks next once and returns the intent of the detail screen it started;
     * assertStarted fails the test when the started screen is anything else.
     */
    private Intent query() {
        TestSupport.click(query, R.id.next);
        return TestSupport.assertStarted(query, RebateDetailActivity.class);
    }

    /**
     * The month is zero-based as in DatePicker.updateDate, so month 0 is January.
     */
    private void pickDate(int id, int year, int month, int day) {
        TestSupport.click(query, id);
        // Clicking the field opens a date dialog; the picker in the latest dialog is set, and its
        // confirm button is pressed to accept it.
        ShadowDialog.getLatestDialog().<DatePicker>findViewById(R.id.date_picker).updateDate(year, month, day);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_confirm).performClick();
    }
}
