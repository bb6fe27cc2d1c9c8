/*
 * Checks the recommended-merchant screen and the paging list fragment it hosts, against the
 * signed-in test server. Counts for levels 1 and 2 show at once. Tapping a level opens its VIP
 * figures and a list fragment in fragmentViewGroup and closes any other level. Tapping the open
 * level again removes its list. Each list loads pages as it is scrolled to the end until an empty
 * page shows the noMore footer. The last test drives ListViewFragment alone, with its own adapter
 * and result callback.
 */
package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.base.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Recommended merchants, counts, one level open at a time, paging. */
@RunWith(RobolectricTestRunner.class)
public class SubordinateMerchantActivityTest extends ServerTest.SignedIn {
    @Test
    public void countsAndOneLevelOpenAtATimeWithPagedLists() {
        SubordinateMerchantActivity a = TestSupport.launch(SubordinateMerchantActivity.class);
        // The agent block stays hidden at the default member level.
        assertEquals(View.GONE, a.findViewById(R.id.agentMerchantLayout).getVisibility());
        assertEquals("12", TestSupport.text(a, R.id.level1Count));
        assertEquals("5", TestSupport.text(a, R.id.level2Count));
        ViewGroup fragments = a.findViewById(R.id.fragmentViewGroup);

        TestSupport.click(a, R.id.level1MerchantLayout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.level1View).getVisibility());
        assertEquals("4家", TestSupport.text(a, R.id.vipCount));
        // The VIP money is shown with one decimal and a yuan suffix.
        assertEquals("80.0元", TestSupport.text(a, R.id.vipMoney));
        ListView level1 = fragments.findViewById(R.id.listView);
        // 10 and 2 rows, then an empty page ends the list
        TestSupport.scrollToEnd(level1);
        TestSupport.scrollToEnd(level1);
        assertEquals(12, TestSupport.rows(level1));
        assertEquals(a.getString(R.string.noMore), TestSupport.footer(level1));

        TestSupport.click(a, R.id.level2MerchantLayout);
        assertEquals(View.GONE, a.findViewById(R.id.level1View).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.level2View).getVisibility());
        // Switching levels swaps the fragment, so the group holds only one.
        assertEquals(1, fragments.getChildCount());
        assertEquals("2家", TestSupport.text(a, R.id.vipCount));
        ListView level2 = fragments.findViewById(R.id.listView);
        assertEquals(5, TestSupport.rows(level2));
        // Rows render through toString on each item, so the first level-2 item reads as the
        // merchant name.
        assertEquals("南山五金", level2.getItemAtPosition(0).toString());

        // the open level closes; reopened, level 1 keeps its pages
        TestSupport.click(a, R.id.level2MerchantLayout);
        // Tapping the open level hides the VIP block and removes its fragment, leaving no child.
        assertEquals(View.GONE, a.findViewById(R.id.vipInfoLayout).getVisibility());
        assertEquals(0, fragments.getChildCount());
        TestSupport.click(a, R.id.level1MerchantLayout);
        // Reopening level 1 shows all 12 rows again without scrolling, so its loaded pages are
        // kept across the close.
        assertEquals(12, TestSupport.rows((ListView) fragments.findViewById(R.id.listView)));
    }

    @Test
    public void agentSeesAgentFigures() {
        // Level 10 makes the agent figures visible alongside the merchant counts.
        AppConfig.currentAccount.setMch_level(10);
        SubordinateMerchantActivity a = TestSupport.launch(SubordinateMerchantActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.agentMerchantLayout).getVisibility());
        assertEquals("2家", TestSupport.text(a, R.id.agentMerchantCount));
        assertEquals("6家", TestSupport.text(a, R.id.agentVipCount));
        assertEquals("120.0元", TestSupport.text(a, R.id.agentVipMoney));
    }

    /** ListViewFragment, set up with an api, its params and an adapter, pages through to the end. */
    @Test
    public void listFragmentPagesUntilNoMore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> names = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", "1");
        ListViewFragment fragment = new ListViewFragment();
        // The api name, params and adapter are given before the fragment is attached. The callback
        // is the only thing that fills the adapter, once for each loaded page.
        fragment.setList("recommend_mch_qry2", params, names, (message, result) -> {
            try {
                // optString yields "" for a missing records field, which is mapped to an empty
                // array. An empty page then adds nothing instead of failing to parse.
                JSONArray records = new JSONArray(result.optString("records").isEmpty() ? "[]" : result.optString("records"));
                for (int i = 0; i < records.length(); i++) {
                    names.add(records.getJSONObject(i).getString("mch_name"));
                }
            } catch (JSONException e) {
                // A malformed page fails the test rather than being skipped.
                throw new AssertionError(e);
            }
        });
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.listView);
        TestSupport.scrollToEnd(list);
        TestSupport.scrollToEnd(list);
        // The same server data as level 1 above, 10 rows and then 2, ends with the noMore footer.
        assertEquals(12, TestSupport.rows(list));
        assertEquals(host.getString(R.string.noMore), TestSupport.footer(list));
    }
}
