/*
 * Checks the notice list against the test server. Notices stored locally for the signed-in
 * merchant are shown together with newer ones fetched from the server. The fetched notices are
 * stored, so a second launch adds nothing. Tapping a row opens the detail screen with title,
 * publisher and publish date. Rows are written to the local table before launch, so their server
 * ids decide which seed notices count as new.
 */
package com.syralor.moneybox.activity.main;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.db.MoneyboxDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** Stored notices, newer ones fetched and stored, and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends ServerTest {

    /**
     * Inserts a notice row directly; mch_id ties it to one merchant, and serverId is what the list
     * compares against the server's notices.
     */
    private static void storeNotice(SQLiteDatabase db, String mchId, String title, int serverId) {
        ContentValues values = new ContentValues();
        values.put("mch_id", mchId);
        values.put("title", title);
        values.put("content", title + " text");
        values.put("serverId", serverId);
        db.insert(MoneyboxDbHelper.noticeTable, null, values);
    }

    @Test
    public void showsStoredNoticesAndStoresNewerOnes() {
        String mchId = TestSupport.signIn().getMch_id();
        SQLiteDatabase db = new MoneyboxDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        storeNotice(db, mchId, "stored", 3);
        // A row for another merchant with a higher server id must neither be shown nor make
        // notices 4 and 5 look old.
        storeNotice(db, "someone-else", "other merchant", 9);
        db.close();

        // The seed holds notices 1..5: only 4 and 5 are newer than the stored one.
        NoticeActivity activity = TestSupport.launch(NoticeActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // The three rows are the stored notice 3 plus the fetched notices 4 and 5; the other
        // merchant's row is left out.
        assertEquals(3, list.getAdapter().getCount());
        // Builds row 0 directly so that the same view can be passed as the clicked view below.
        View first = list.getAdapter().getView(0, null, list);
        String newest = ((TextView) first.findViewById(R.id.title)).getText().toString();
        assertEquals("节假日结算安排", newest);
        // The stored notice comes last, so rows run from the highest server id down.
        assertEquals("stored", TestSupport.rowText(list, 2, R.id.title));

        // Opening the screen again fetches nothing new and stores no duplicate.
        assertEquals(3, ((ListView) TestSupport.launch(NoticeActivity.class).findViewById(R.id.listView)).getCount());

        list.performItemClick(first, 0, 0);
        // The intent started by the click is launched again here, so the detail screen opens with
        // the extras the list put in it.
        NoticeDetailActivity detail = TestSupport.launch(NoticeDetailActivity.class,
                TestSupport.assertStarted(activity, NoticeDetailActivity.class));
        assertEquals(newest, TestSupport.text(detail, R.id.title));
        assertEquals("钱盒运营中心", TestSupport.text(detail, R.id.publisher));
        // The full publish stamp is shown as its date.
        assertEquals(LocalDate.now().minusDays(1).toString(), TestSupport.text(detail, R.id.publish_time));
    }
}
