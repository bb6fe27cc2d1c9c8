/*
 * Follows the member upgrade flow for the signed-in demo merchant. The flow runs from the upgrade
 * query through the agreement, the payment-method dialog and the QR payment screen, and back to
 * what the upgrade screen shows for each level. The server's paid flag sets the branch: unpaid,
 * the query hands over to the apply screen and the level stays 0; paid, the level becomes 1 and
 * the screen switches to the VIP view. Level 10 is set directly on the account to reach the
 * partner panel.
 */
package com.syralor.moneybox.activity.account.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.twocodepay.PayRequestActivity;
import com.syralor.moneybox.activity.twocodepay.TwoCodePayDialogActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * SignedIn gives each test a fresh server with the demo merchant already signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends ServerTest.SignedIn {
    /** Applies on the upgrade screen; the apply screen it must start. */
    private Intent queryUpgrade() {
        // The upgrade screen is launched fresh each time, so the query runs against the server's
        // current paid flag.
        MemberUpgradeActivity upgrade = TestSupport.launch(MemberUpgradeActivity.class);
        TestSupport.click(upgrade, R.id.btn_apply);
        // The returned intent carries the upgrade query's extras into MemberApplyActivity.
        return TestSupport.assertStarted(upgrade, MemberApplyActivity.class);
    }

    @Test
    public void unpaidUpgradeGoesThroughApplyAndPayAndStaysUnpaid() {
        MemberApplyActivity apply = TestSupport.launch(MemberApplyActivity.class, queryUpgrade());
        // Until the agreement box is checked, confirm shows a toast and starts nothing.
        TestSupport.click(apply, R.id.btn_comfirm);
        assertEquals("请先阅读并同意VIP会员升级协议", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(apply));
        ((CheckBox) apply.findViewById(R.id.agreement_ck)).setChecked(true);
        TestSupport.click(apply, R.id.btn_comfirm);
        Intent dialogIntent = TestSupport.assertStarted(apply, TwoCodePayDialogActivity.class);

        TwoCodePayDialogActivity dialog = TestSupport.launch(TwoCodePayDialogActivity.class, dialogIntent);
        // Confirm must start PayRequestActivity with pay_type 1 and finish the dialog.
        TestSupport.click(dialog, R.id.btn_confirm);
        Intent payIntent = TestSupport.assertStarted(dialog, PayRequestActivity.class);
        assertEquals(1, payIntent.getIntExtra("pay_type", 0));
        assertTrue(dialog.isFinishing());

        PayRequestActivity pay = TestSupport.launch(PayRequestActivity.class, payIntent);
        // After settling, the QR image is set and AppConfig.networkBusy stays true while the
        // payment screen is open.
        assertNotNull(((ImageView) pay.findViewById(R.id.iv_pay_qr)).getDrawable());
        assertTrue(AppConfig.networkBusy);
        // A fresh apply screen now labels its confirm button with the completed-payment text.
        assertEquals("已完成支付", TestSupport.text(TestSupport.launch(MemberApplyActivity.class), R.id.btn_comfirm));
        // nobody paid: the query still hands over to the apply screen and the level stays 0
        queryUpgrade();
        // The payment screen was shown but the server was never told of a payment, so the level
        // stays 0.
        assertEquals(0, AppConfig.currentAccount.getMch_level());
    }

    @Test
    public void paidUpgradeShowsVipAndPartnerLevelItsPanel() {
        // Set before launch, so the upgrade query sees a paid order.
        TestSupport.server.setPaid(true);
        MemberUpgradeActivity upgrade = TestSupport.launch(MemberUpgradeActivity.class);
        assertEquals("会员升级", TestSupport.text(upgrade, R.id.title_text));
        TestSupport.click(upgrade, R.id.btn_apply);
        // When paid, apply starts no screen. It raises the level to 1, hides the apply button,
        // shows the opened label and a dialog.
        assertNull(TestSupport.nextStarted(upgrade));
        assertEquals(1, AppConfig.currentAccount.getMch_level());
        assertEquals(View.GONE, upgrade.findViewById(R.id.btn_apply).getVisibility());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.tv_has_open).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A relaunch reads level 1 and shows the VIP title.
        upgrade = TestSupport.launch(MemberUpgradeActivity.class);
        assertEquals("VIP会员", TestSupport.text(upgrade, R.id.title_text));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.tv_has_open).getVisibility());

        // Level 10 is set only on the in-memory account. The screen shows a layout without
        // btn_apply, so findViewById returns null.
        AppConfig.currentAccount.setMch_level(10);
        upgrade = TestSupport.launch(MemberUpgradeActivity.class);
        assertEquals("超级合伙人特权", TestSupport.text(upgrade, R.id.title_text));
        assertNull(upgrade.findViewById(R.id.btn_apply));
    }
}
