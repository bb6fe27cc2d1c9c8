/*
 * Drives the loan H5 screen inside Robolectric against the test server. Each test first signs in
 * and reaches H5Activity the way a user would, through the loan page's next button. The
 * WebViewClient and key listener that the screen installs are then called directly, with no real
 * page behind them. ShadowWebView's last loaded URL shows what the screen pushed into the page,
 * and the started intents show which screens it opened.
 */
package com.syralor.moneybox.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.CurrentAccount;
import com.syralor.moneybox.activity.main.LoanActivity;
import com.syralor.moneybox.activity.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The loan page opens its H5 page; session handed only to the start page's origin; share; back. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest extends ServerTest {

    private CurrentAccount account;

    @Before
    public void setUp() {
        // The signed-in account is kept so that the injected script can be checked against its
        // mch_id and session_id.
        account = TestSupport.signIn();
    }

    /**
     * Replays the real entry path: the intent LoanActivity starts on next is the one H5Activity is
     * launched with, so the start URL comes from that intent.
     */
    private H5Activity openLoanPage() {
        LoanActivity loan = TestSupport.launch(LoanActivity.class);
        TestSupport.click(loan, R.id.next);
        return TestSupport.launch(H5Activity.class, TestSupport.assertStarted(loan, H5Activity.class));
    }

    @Test
    public void loanPageGetsSessionOnlyOnItsOriginAndShares() {
        H5Activity activity = openLoanPage();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        String start = "http://sv.loan.example:666/iloan/down.php?i=35";
        assertEquals(start, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        // A session request from the start page's own scheme, host and port is consumed and
        // answered by loading a javascript:init call that carries the merchant id and session id
        // as JSON string fields.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://sv.loan.example:666/app_get_session.action"));
        String js = shadow.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:init({") && js.contains("\"mch_id\":\"" + account.getMch_id() + "\"")
                && js.contains("\"session_id\":\"" + account.getSession_id() + "\""));

        // Another origin asking, or asking from another origin, gets nothing.
        webView.loadUrl(start);
        // Only the port differs here, 667 against 666, which still makes it another origin: the
        // request is consumed, but no script should follow.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://sv.loan.example:667/app_get_session.action"));
        webView.loadUrl("http://other.example/page");
        // The request URL matches the start origin, but the page now showing is on other.example,
        // so the last loaded URL must stay that page and no session is sent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://sv.loan.example:666/app_get_session.action"));
        assertEquals("http://other.example/page", shadow.getLastLoadedUrl());

        // The share action is handled whatever origin it comes from.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/app_share.action"));
        TestSupport.assertStarted(activity, ShareActivity.class);
        // An ordinary link is left to the WebView (false) and opens no screen.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://sv.loan.example:666/next.php"));
        assertNull(TestSupport.nextStarted(activity));
    }

    @Test
    public void backStepsThroughHistoryAndClosesOnTheStartPage() {
        H5Activity activity = openLoanPage();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The host's WebView hands no key to its listener: call the listener the screen set.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"), "mOnKeyListener");

        // Reports a page other than the start page as finished, so back should go through the
        // WebView history, but only when there is history.
        shadow.getWebViewClient().onPageFinished(webView, "http://sv.loan.example:666/iloan/step2.php");
        // With no history on a non-start page, the key is not consumed, so the activity's own back
        // handling applies.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadow.setCanGoBack(true);
        // Once history exists, the key is consumed by a single goBack and the screen stays open.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // On the start URL, back closes the screen even though canGoBack is still true, so the
        // page URL decides before the history does.
        shadow.getWebViewClient().onPageFinished(webView, "http://sv.loan.example:666/iloan/down.php?i=35");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }
}
