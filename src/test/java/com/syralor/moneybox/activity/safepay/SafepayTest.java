/*
 * Robolectric tests, run signed in, of two flows. The first opens the safety service and checks
 * the result both in the cached account and in the merchant the server answers afterwards. The
 * second is the VIP pay dialog, which must pass its pay_type extra on to the pay request screen
 * that shows a QR image.
 */
package com.syralor.moneybox.activity.safepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.twocodepay.PayRequestActivity;
import com.syralor.moneybox.activity.twocodepay.TwoCodePayDialogActivity;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.bean.Merchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The safety service, and the VIP pay screens on their own. */
@RunWith(RobolectricTestRunner.class)
public class SafepayTest extends ServerTest.SignedIn {
    @Test
    public void openingTheServiceIsSavedAndShown() {
        OpenActivity open = TestSupport.launch(OpenActivity.class);
        TestSupport.click(open, R.id.btn_open);
        TestSupport.assertStarted(open, SafepayUseActivity.class);
        // The open screen finishes itself once it starts the use screen; rns_flag 1 in the current
        // account shows the local copy was updated too.
        assertTrue(open.isFinishing());
        assertEquals(1, AppConfig.currentAccount.getRns_flag());
        // An AtomicReference lets the anonymous callback hand its merchant out, since it may only
        // capture effectively final locals.
        final AtomicReference<Merchant> merchant = new AtomicReference<>();
        MerchantApi.getMerchant(open, new MerchantApi.MerchantCallback() {
            @Override
            public void onMerchant(Merchant m) {
                merchant.set(m);
            }
        });
        // settle lets the pending request and its callback run; if the callback never ran,
        // merchant.get() is null and the next line throws.
        TestSupport.settle();
        assertEquals(1, merchant.get().getRns_flag());
    }

    @Test
    public void vipPayDialogHandsThePayTypeToThePayQrCode() {
        // pay_type 2 goes in here and must come out unchanged in the intent the confirm button
        // starts.
        TwoCodePayDialogActivity dialog = TestSupport.launch(TwoCodePayDialogActivity.class,
                new Intent().putExtra("pay_type", 2));
        TestSupport.click(dialog, R.id.btn_confirm);
        Intent pay = TestSupport.nextStarted(dialog);
        assertEquals(2, pay.getIntExtra("pay_type", 0));
        PayRequestActivity request = TestSupport.launch(PayRequestActivity.class, pay);
        assertNotNull(((ImageView) request.findViewById(R.id.iv_pay_qr)).getDrawable());
        assertTrue(AppConfig.networkBusy);
    }
}
