/*
 * Covers the settlement area as a signed-in merchant: the settlement type, the settlement card,
 * and the ID card upload used to apply for D0. Many steps hand the intent one screen started to
 * the next launch, to walk a multi-screen flow without a real activity stack. The safety service
 * is opened by clicking btn_open on a bare OpenActivity, which changes server state for the rest
 * of that test. ValidateWithdrawPwdActivity is the shared gate: its type and opt extras decide
 * where a correct pay password leads.
 */
package com.syralor.moneybox.activity.merchant;

import static com.syralor.moneybox.TestSupport.assertStarted;
import static com.syralor.moneybox.TestSupport.click;
import static com.syralor.moneybox.TestSupport.launch;
import static com.syralor.moneybox.TestSupport.nextStarted;
import static com.syralor.moneybox.TestSupport.text;
import static com.syralor.moneybox.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.aptitude.PhotoSampleActivity;
import com.syralor.moneybox.activity.account.aptitude.UploadImageActivityTest;
import com.syralor.moneybox.activity.account.password.PwdSetActivity;
import com.syralor.moneybox.activity.safepay.OpenActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest extends ServerTest.SignedIn {
    @Before
    public void setUp() {
        // The ID card capture needs a media store to write into, so a test provider is registered
        // under the real MediaStore authority before each test.
        Robolectric.setupContentProvider(UploadImageActivityTest.Media.class, MediaStore.AUTHORITY);
    }

    /** Masked card, bank logo, settlement type changed to D0 to card; rate tiers by level. */
    @Test
    public void showsCardAndChangesSettlementType() {
        MerchantSettlementActivity settlement = launch(MerchantSettlementActivity.class);
        // The card number keeps its first and last four digits.
        assertEquals("6222****0123", text(settlement, R.id.bankCardNum));
        assertEquals("中国工商银行", text(settlement, R.id.bankName));
        // The bank logo arrives asynchronously, so the test waits for the drawable rather than
        // checking at once.
        TestSupport.waitFor(() -> ((ImageView) settlement.findViewById(R.id.bankLogo)).getDrawable() != null);
        assertEquals("T1结算", text(settlement, R.id.settlementType));

        click(settlement, R.id.changeSettlementType);
        Intent change = nextStarted(settlement);
        ChangeSettlementTypeActivity type = launch(ChangeSettlementTypeActivity.class, change);
        // The T1 option is hidden while T1 is already the current type.
        assertEquals(View.GONE, type.findViewById(R.id.openT1_layout).getVisibility());
        click(type, R.id.openD0_bankcard);
        // Without the safety service, choosing D0 to card first sends the merchant to open it.
        assertStarted(type, OpenActivity.class);

        click(launch(OpenActivity.class), R.id.btn_open);
        // With the service open, the same choice asks for confirmation in a dialog, and its
        // positive button submits the change.
        click(type, R.id.openD0_bankcard);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        ChangeSettlementTypeCompleteActivity done = launch(ChangeSettlementTypeCompleteActivity.class, nextStarted(type));
        assertEquals("您的D0秒到申请已提交，实时生效！", text(done, R.id.description));
        click(done, R.id.next);
        assertStarted(done, MerchantSettlementActivity.class);
        assertEquals("D0秒到", text(launch(MerchantSettlementActivity.class), R.id.settlementType));

        click(settlement, R.id.rateExplain_layout);
        SettlementDescriptionActivity tiers = launch(SettlementDescriptionActivity.class, nextStarted(settlement));
        // The partner tier is hidden at the default member level.
        assertEquals(View.GONE, tiers.findViewById(R.id.account_partner_layout).getVisibility());
        click(tiers, R.id.account_normal_layout);
        SettlementDescription2Activity rates = launch(SettlementDescription2Activity.class, nextStarted(tiers));
        assertEquals("普通会员费率", text(rates, R.id.title_text));
        // A rate is read from a row view and then its column view, here the WeChat row under the
        // T1 and D0 columns.
        assertEquals("0.38%", rate(rates, R.id.rate_wx, R.id.rate_t1));
        assertEquals("0.6%", rate(rates, R.id.rate_wx, R.id.rate_d0));

        // Level 10 reveals the partner tier, whose T1 rate differs from the normal one.
        AppConfig.currentAccount.setMch_level(10);
        tiers = launch(SettlementDescriptionActivity.class);
        click(tiers, R.id.account_partner_layout);
        rates = launch(SettlementDescription2Activity.class, nextStarted(tiers));
        assertEquals("0.17%", rate(rates, R.id.rate_tfb, R.id.rate_t1));
    }

    /** A wrong pay password stops; a right one opens the card change (masked number kept, then a new card). */
    @Test
    public void changesCardAfterPayPassword() {
        SettlementCardActivity card = launch(SettlementCardActivity.class);
        assertEquals("6222****0123", text(card, R.id.cardNum));
        // Changing the card first asks for the pay password.
        modify(card);
        Intent check = nextStarted(card);
        ValidateWithdrawPwdActivity pwd = launch(ValidateWithdrawPwdActivity.class, check);
        type(pwd, R.id.pwd, "654321");
        click(pwd, R.id.next);
        assertEquals("提现密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and opens nothing.
        assertNull(nextStarted(pwd));
        // The same password intent is reused twice. With null, the form is submitted keeping the
        // masked number it shows. With a number, a new card is typed, 6227001234567890, later
        // shown as 6227****7890.
        for (String cardNo : new String[] {null, "6227001234567890"}) {
            pwd = launch(ValidateWithdrawPwdActivity.class, check);
            type(pwd, R.id.pwd, TestSupport.PAY_PASS);
            click(pwd, R.id.next);
            SettlementCardChangeActivity change = launch(SettlementCardChangeActivity.class, nextStarted(pwd));
            assertEquals("6222****0123", text(change, R.id.cardNum));
            if (cardNo != null) {
                type(change, R.id.cardNum, cardNo);
            }
            type(change, R.id.mobile, "13900000000");
            click(change, R.id.next);
            card = launch(SettlementCardActivity.class, assertStarted(change, SettlementCardActivity.class));
        }
        assertEquals("6227****7890", text(card, R.id.cardNum));
        assertEquals("中国建设银行", text(card, R.id.bankName));

        // With no pay password set, the same modify action leads to setting one instead.
        AppConfig.currentAccount.setHasPayPass(0);
        modify(card);
        assertStarted(card, PwdSetActivity.class);
    }

    /** Type 2: opt 3 (D0 to card) needs the safety service; then opt 3 and opt 1 (T1) change the type. */
    @Test
    public void settlementTypeChangedByPassword() {
        // A correct pay password with opt 3 is still refused while the safety service is closed.
        ValidateWithdrawPwdActivity refused = checked(3);
        assertEquals("请先开通安全服务", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(refused));
        click(launch(OpenActivity.class), R.id.btn_open);
        // After opening the service, the same request goes through with opt 3 passed on, and the
        // settlement screen shows D0.
        assertEquals(3, nextStarted(checked(3)).getIntExtra("opt", -1));
        assertEquals("D0秒到", text(launch(MerchantSettlementActivity.class), R.id.settlementType));
        assertEquals(1, nextStarted(checked(1)).getIntExtra("opt", -1));
        assertEquals("T1结算", text(launch(MerchantSettlementActivity.class), R.id.settlementType));
    }

    /** The opt 2 change without the safety service asks for an ID card photo: captured, uploaded with progress, D0 confirmed. */
    @Test
    public void idCardPhotoOpensD0() throws Exception {
        // With opt 2 and no safety service, the password gate leads to the ID card upload screen.
        UploadIdCardImageActivity upload = launch(UploadIdCardImageActivity.class, nextStarted(checked(2)));
        click(upload, R.id.sample);
        assertStarted(upload, PhotoSampleActivity.class);
        click(upload, R.id.next);
        // Next is refused until a photo has been taken.
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.addImage);
        UploadImageActivityTest.capture(upload);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.idCardImage).getVisibility());
        click(upload, R.id.next);
        // Any shown LoadingDialog with a positive max counts as the upload's progress dialog. A
        // plain spinner, with max 0, would not.
        boolean progressed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressed |= dialog instanceof LoadingDialog && ((LoadingDialog) dialog).getMax() > 0;
        }
        assertTrue(progressed);
        assertEquals("您的D0结算申请已提交！", text(launch(ChangeSettlementTypeCompleteActivity.class, nextStarted(upload)), R.id.description));

        MerchantSettlementActivity settlement = launch(MerchantSettlementActivity.class);
        click(settlement, R.id.changeSettlementType);
        ChangeSettlementTypeActivity change = launch(ChangeSettlementTypeActivity.class, nextStarted(settlement));
        // After applying, the D0 option reads as under review and cannot be chosen again.
        assertEquals("D0结算审核中", text(change, R.id.openD0_balance));
        assertFalse(change.findViewById(R.id.openD0_balance).isEnabled());
    }

    @Test
    public void idCardPhotoKeptWhenTheProcessDiesDuringCapture() throws Exception {
        // The helper recreates the screen between starting the capture, done by clicking addImage,
        // and receiving the photo. The photo must still appear afterwards.
        UploadIdCardImageActivity upload = UploadImageActivityTest.captureAcrossProcessDeath(
                UploadIdCardImageActivity.class, a -> a.findViewById(R.id.addImage).performClick());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.idCardImage).getVisibility());
    }

    /**
     * Starts the password gate as type 2 with the given opt and submits the correct pay password.
     * The screen is returned so callers can check its toast or the intent it started.
     */
    private static ValidateWithdrawPwdActivity checked(int opt) {
        Intent intent = new Intent().putExtra("type", 2).putExtra("opt", opt);
        ValidateWithdrawPwdActivity pwd = launch(ValidateWithdrawPwdActivity.class, intent);
        type(pwd, R.id.pwd, TestSupport.PAY_PASS);
        click(pwd, R.id.next);
        return pwd;
    }

    /**
     * The modify action is the last child of the title bar.
     */
    private static void modify(SettlementCardActivity card) {
        ViewGroup title = card.findViewById(R.id.title_layout);
        title.getChildAt(title.getChildCount() - 1).performClick();
    }

    private static String rate(SettlementDescription2Activity rates, int row, int column) {
        return ((TextView) rates.findViewById(row).findViewById(column)).getText().toString();
    }
}
