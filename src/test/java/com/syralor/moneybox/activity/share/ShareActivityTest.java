/*
 * Robolectric test, run signed in, that the share screen shows the recommend code from the server.
 * It also checks that the share button starts a chooser around an ACTION_SEND intent whose text
 * embeds that code.
 */
package com.syralor.moneybox.activity.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share shows the merchant's recommend code and sends it as text. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ServerTest.SignedIn {
    @Test
    public void showsAndSharesTheRecommendCode() {
        ShareActivity share = TestSupport.launch(ShareActivity.class);
        assertEquals("MB100001", TestSupport.text(share, R.id.tv_recommend_code));
        TestSupport.click(share, R.id.btn_share);
        Intent chooser = TestSupport.nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the intent it offers in EXTRA_INTENT, so the send intent is read
        // from there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("我的推荐码：MB100001", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
