/*
 * Tests two screens without a signed-in base. The first is the message list, which reads trade
 * rows from the local SQLite table and shows only today's, newest first. The second is the voice
 * settings screen, whose switch is saved and which creates or clears the static
 * AppConfig.speechSynthesizer. Rows are written through MoneyboxDbHelper before launch, so the
 * list reads them when it is created.
 */
package com.syralor.moneybox.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.db.MoneyboxDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** Today's trade messages, the voice-setting entry and the voice switch. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        // The synthesizer is held in a static field that outlives a single test; clearing it keeps
        // the null checks below from seeing an instance left by another test.
        AppConfig.speechSynthesizer = null;
    }

    /**
     * Writes one row straight into the trade message table, then closes the connection before the
     * activity opens its own helper.
     */
    private static void insertTrade(String time, String code, String money) {
        SQLiteDatabase db = new MoneyboxDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("trade_time", time);
        values.put("trade_code", code);
        // Money is stored as a string in cents: "1234" is shown as ￥12.34 and "100" as ￥1.0.
        values.put("trade_money", money);
        db.insert(MoneyboxDbHelper.tradeMsgTable, null, values);
        db.close();
    }

    @Test
    public void showsTodaysTradesNewestFirstAndOpensVoiceSetting() {
        // This launch comes before any insert, so the empty-state text must be visible and the
        // adapter must hold zero rows.
        MessageActivity empty = TestSupport.launch(MessageActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_null_data).getVisibility());
        assertEquals(0, ((ListView) empty.findViewById(R.id.listView)).getAdapter().getCount());

        // "Today" is SQLite's CURRENT_DATE, the UTC date.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        insertTrade(today + " 09:15:00", "T-morning", "1234");
        insertTrade(today + " 18:02:11", "T-evening", "100");
        // Yesterday's row must be filtered out, which is why only two of the three inserted rows
        // are counted below.
        insertTrade(today.minusDays(1) + " 20:00:00", "T-yesterday", "500");

        MessageActivity activity = TestSupport.launch(MessageActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_null_data).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the 18:02:11 trade, so rows are ordered newest first, and the stored timestamp
        // is split across the date view and the time view.
        assertEquals("T-evening", TestSupport.rowText(list, 0, R.id.tv_trade_code));
        assertEquals(today.toString(), TestSupport.rowText(list, 0, R.id.tv_trade_date));
        assertEquals("18:02:11", TestSupport.rowText(list, 0, R.id.tv_trade_time));
        // The amount is divided by 100 and shown as a plain decimal, so a whole amount keeps a
        // single zero.
        assertEquals("￥1.0", TestSupport.rowText(list, 0, R.id.tv_trade_money));
        assertEquals("￥12.34", TestSupport.rowText(list, 1, R.id.tv_trade_money));

        ViewGroup title = activity.findViewById(R.id.title_layout);
        // The voice entry is taken as the last child of the title bar, not looked up by id.
        View voice = title.getChildAt(title.getChildCount() - 1);
        assertEquals("语音设置", ((TextView) voice).getText().toString());
        voice.performClick();
        TestSupport.assertStarted(activity, TtsSettingActivity.class);
    }

    @Test
    public void voiceSwitchIsSavedAndMakesAndReleasesTheSynthesizer() {
        TtsSettingActivity activity = TestSupport.launch(TtsSettingActivity.class);
        Switch ttsSwitch = activity.findViewById(R.id.switchBtn);
        // The switch starts checked on a fresh install, yet no synthesizer exists until the switch
        // is turned on.
        assertTrue(ttsSwitch.isChecked());
        assertNull(AppConfig.speechSynthesizer);

        // Without storage permission it asks for it and makes no synthesizer.
        ttsSwitch.setChecked(false);
        // Switching off and then on is needed to fire the change listener, because
        // setChecked(true) on a switch that is already checked changes nothing.
        ttsSwitch.setChecked(true);
        // Request code 200 is the one used for the storage permission request.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(AppConfig.speechSynthesizer);

        // Once the permission is granted, the same off-on toggle builds the synthesizer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ttsSwitch.setChecked(false);
        ttsSwitch.setChecked(true);
        assertNotNull(AppConfig.speechSynthesizer);
        // The licence check refuses: the synthesizer is made but never initialised.
        assertTrue(ShadowLog.getLogsForTag("moneybox").stream().anyMatch(l -> l.msg.equals("百度tts授权---失败")));
        // Nothing may be logged under the tag eeee on this path.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> "eeee".equals(l.tag)));

        // Turning the switch off releases the synthesizer and sets the field back to null.
        ttsSwitch.setChecked(false);
        assertNull(AppConfig.speechSynthesizer);
        // The choice is saved: the screen opens switched off.
        assertFalse(((Switch) TestSupport.launch(TtsSettingActivity.class).findViewById(R.id.switchBtn)).isChecked());
    }
}
