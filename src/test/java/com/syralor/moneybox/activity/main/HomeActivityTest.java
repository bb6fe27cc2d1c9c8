/*
 * Tests HomeActivity against a server whose seed data a test can edit before signing in. It covers
 * summary figures, withdrawing, banners, risk tips, pushed notices, updates, the city file, the
 * entry grid and the inactive-account paths. Homes are built through ActivityControllers kept in
 * homes, so tearDown can finish and pause each one. resume pauses and resumes a home so it loads
 * again. signIn also saves a gesture, so the no-gesture prompt does not join the dialogs that
 * dialog() searches.
 */
package com.syralor.moneybox.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.CurrentAccount;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.account.aptitude.AptitudeActivity;
import com.syralor.moneybox.activity.account.aptitude.BindCardActivity;
import com.syralor.moneybox.activity.account.aptitude.UploadImageActivity;
import com.syralor.moneybox.activity.account.member.MemberUpgradeActivity;
import com.syralor.moneybox.activity.account.password.PwdSetActivity;
import com.syralor.moneybox.activity.detail.DetailListMonthActivity;
import com.syralor.moneybox.activity.gesture.GestureLockChecker;
import com.syralor.moneybox.activity.merchant.H5Activity;
import com.syralor.moneybox.activity.rebate.RebateActivity;
import com.syralor.moneybox.activity.safepay.OpenActivity;
import com.syralor.moneybox.activity.safepay.SafepayUseActivity;
import com.syralor.moneybox.activity.share.ShareActivity;
import com.syralor.moneybox.activity.withdraw.WithdrawActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.data.HomeItem;
import com.syralor.moneybox.db.MoneyboxDbHelper;
import com.syralor.moneybox.util.AccountManager;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.view.CommonDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTest {
    /**
     * Gives serverWith a fresh folder that is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every home built by openHome, so none is left running after a test.
     */
    private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<HomeActivity> home : homes) {
            home.get().finish();
            home.pause();
        }
    }

    /** Restarts the server stand-in on a copy of its seed data, changed by edit. */
    private void serverWith(Consumer<ObjectNode> edit) throws Exception {
        // newFolder fails if "data" already exists, so serverWith can run only once per test.
        TestSupport.startServer(tmp.newFolder("data"), edit);
    }

    private static ObjectNode merchant(ObjectNode seed) {
        // The cast assumes the seed's merchant entry is a JSON object, which edits then change in
        // place.
        return (ObjectNode) seed.get("merchant");
    }

    /** Signs in with a gesture already set, so that home shows no gesture prompt. */
    private void signIn() {
        TestSupport.signIn();
        // Saved through the application context, so every home opened later finds a gesture set.
        new GestureLockChecker(RuntimeEnvironment.getApplication()).save("0124");
    }

    private ActivityController<HomeActivity> openHome() {
        // setup runs the lifecycle through resume, and settle then lets the home's requests
        // finish.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        homes.add(home);
        TestSupport.settle();
        return home;
    }

    private static void resume(ActivityController<HomeActivity> home) {
        // A pause and resume makes the home load again, as the changed balance after a withdrawal
        // shows, and settle waits for the answers.
        home.pause().resume();
        TestSupport.settle();
    }

    /** The latest shown CommonDialog whose message holds text, or null. */
    private static CommonDialog dialog(String text) {
        CommonDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps looping so the last matching dialog wins, and contains lets the message hold
            // more text around the search text.
            if (d instanceof CommonDialog && ((TextView) d.findViewById(R.id.dialog_message)).getText().toString().contains(text)) {
                found = (CommonDialog) d;
            }
        }
        return found;
    }

    private static String name(Intent intent) {
        // Gives the class name of the intent's target, or null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void summaryFiguresAndWithdrawingLowersTheBalance() {
        signIn();
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        // Uses the seed balance of 523.00 and profit of 88.00; the unsettled and settled sums are
        // checked only for format, and the settled sum must be nonzero.
        assertEquals("523.00", TestSupport.text(home, R.id.tv_balance_amount));
        assertEquals("88.00", TestSupport.text(home, R.id.tv_sum_profit));
        assertTrue(TestSupport.text(home, R.id.tv_sum_unsettle).matches("待结算:\\d+\\.\\d\\d"));
        assertTrue(TestSupport.text(home, R.id.sum_settled).matches("[1-9]\\d*\\.\\d\\d"));

        TestSupport.click(home, R.id.btn_rewards);
        Intent rewards = TestSupport.nextStarted(home);
        // Rewards starts a screen with type 2 and the profit as 8800, in hundredths of the 88.00
        // shown; withdraw uses type 1 for the balance.
        assertEquals(2, rewards.getIntExtra("type", 0));
        assertEquals(8800, rewards.getIntExtra("amount", 0));
        TestSupport.click(home, R.id.btn_withdraw);
        Intent balance = TestSupport.assertStarted(home, WithdrawActivity.class);
        assertEquals(1, balance.getIntExtra("type", 0));

        WithdrawActivity withdraw = TestSupport.launch(WithdrawActivity.class, balance);
        assertEquals("可提现金额：523.00元", TestSupport.text(withdraw, R.id.tv_available));
        // Withdrawing 100.5 from 523.00 leaves 422.50, which the home shows only after the resume
        // below.
        TestSupport.type(withdraw, R.id.edt_amount, "100.5");
        TestSupport.type(withdraw, R.id.edt_pay_pass, TestSupport.PAY_PASS);
        TestSupport.click(withdraw, R.id.btn_withdraw);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw.isFinishing());
        resume(controller);
        assertEquals("422.50", TestSupport.text(home, R.id.tv_balance_amount));
    }

    @Test
    public void withoutPayPasswordWithdrawingFirstSetsIt() throws Exception {
        // With has_pay_pass at 0 in the seed, the rewards button first opens the set screen.
        serverWith(seed -> merchant(seed).put("has_pay_pass", 0));
        signIn();
        HomeActivity home = openHome().get();
        TestSupport.click(home, R.id.btn_rewards);
        Intent set = TestSupport.assertStarted(home, PwdSetActivity.class);
        assertEquals(2, set.getIntExtra("param_type_pwd", 0));
        // finishToActivity carries the class the set screen goes on to, here the withdraw screen.
        assertEquals(WithdrawActivity.class, set.getSerializableExtra("finishToActivity"));

        PwdSetActivity pwdSet = TestSupport.launch(PwdSetActivity.class, set);
        TestSupport.type(pwdSet, R.id.edt_new_password, "654321");
        TestSupport.type(pwdSet, R.id.edt_affirm_password, "654321");
        TestSupport.click(pwdSet, R.id.btn_next);
        // Once the password is set, withdraw opens directly.
        TestSupport.click(home, R.id.btn_withdraw);
        TestSupport.assertStarted(home, WithdrawActivity.class);
    }

    @Test
    public void bannersPageByThemselvesAndOpenTheirTargets() throws Exception {
        serverWith(seed -> {
            // Adds two banners to the seed: one with a web page target and one whose target names
            // no known screen.
            seed.withArray("banners").addObject().put("file", "banner1.png").put("jump", "http://127.0.0.1/page.html");
            seed.withArray("banners").addObject().put("file", "banner2.png").put("jump", "txjg.Nowhere");
        });
        signIn();
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.ad_viewPager);
        ViewGroup dots = home.findViewById(R.id.ad_dot_layout);
        // There are five pages, the three shown before the added two, as the target list below
        // confirms.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        int first = pager.getCurrentItem();
        assertCurrentDot(dots, first);
        // Pages advance by themselves and wrap modulo 5, so after page 4 comes page 0.
        TestSupport.waitFor(() -> pager.getCurrentItem() == (first + 1) % 5);
        assertCurrentDot(dots, (first + 1) % 5);
        pager.setCurrentItem(4);
        TestSupport.waitFor(() -> pager.getCurrentItem() == 0);
        assertCurrentDot(dots, 0);
        // After a drag ends while the pager is at index 0, the pager is found at index 4.
        home.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        home.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(4, pager.getCurrentItem());
        controller.pause();
        TestSupport.settle();

        List<String> targets = new ArrayList<>();
        for (int page = 0; page < 5; page++) {
            Intent intent = tapBanner(pager, page);
            // Records the class name and the page extra, or "null" when the tap started nothing.
            targets.add(name(intent) + (intent == null ? "" : " " + intent.getStringExtra("page")));
        }
        assertEquals(Arrays.asList(ShareActivity.class.getName() + " null", MemberUpgradeActivity.class.getName() + " null",
                OpenActivity.class.getName() + " null", H5Activity.class.getName() + " http://127.0.0.1/page.html", "null"), targets);
        // With rns_flag at 1, the third banner opens the safe-pay use screen instead of the open
        // screen.
        AppConfig.currentAccount.setRns_flag(1);
        assertEquals(SafepayUseActivity.class.getName(), name(tapBanner(pager, 2)));
    }

    /** Taps the page shown at the given index; the intent it started, or null. */
    private static Intent tapBanner(ViewPager pager, int page) {
        // Without a smooth scroll, the scroll offset equals the target page's left edge at once.
        pager.setCurrentItem(page, false);
        TestSupport.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Picks the child whose left edge matches the scroll offset, which is the page on
            // screen, because the pager's child order need not follow page order.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return TestSupport.nextStarted((Activity) pager.getContext());
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    @Test
    public void frozenFundsTipOpensAptitude() {
        signIn();
        HomeActivity home = openHome().get();
        // With the seed's frozen orders, the risk tip is visible and mentions frozen trade funds,
        // and an AlertDialog says the same.
        assertEquals(View.VISIBLE, home.findViewById(R.id.risk_tips).getVisibility());
        assertTrue(TestSupport.text(home, R.id.msg).contains("交易资金被冻结"));
        // get() throws if no AlertDialog was shown.
        Dialog frozen = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        assertTrue(((TextView) frozen.findViewById(android.R.id.message)).getText().toString().contains("冻结"));

        TestSupport.click(home, R.id.risk_tips);
        Intent aptitude = TestSupport.assertStarted(home, AptitudeActivity.class);
        AptitudeActivity screen = TestSupport.launch(AptitudeActivity.class, aptitude);
        TestSupport.click(screen, R.id.btn_upload);
        Intent upload = TestSupport.assertStarted(screen, UploadImageActivity.class);
        // The upload screen receives its type as the string "1", not as an int.
        assertEquals("1", upload.getStringExtra("type"));
    }

    @Test
    public void otherTipsShowWithoutDialogOrTap() throws Exception {
        // An empty freeze_orders array leaves the failed-qualification tip, which shows without a
        // dialog and starts nothing when tapped.
        serverWith(seed -> seed.putArray("freeze_orders"));
        signIn();
        HomeActivity home = openHome().get();
        assertTrue(TestSupport.text(home, R.id.msg).startsWith("资质审核未通过"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.risk_tips).getVisibility());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        TestSupport.click(home, R.id.risk_tips);
        assertNull(TestSupport.nextStarted(home));
    }

    @Test
    public void newPushNoticesAreSavedAndUrgentOnesShownPageByPage() {
        signIn();
        openHome();
        // The urgent dialog pages through its notices, labelling the button next until the last
        // one, where it becomes done and closes the dialog.
        CommonDialog urgent = dialog("防诈骗提醒：");
        assertEquals("紧急公告", ((TextView) urgent.findViewById(R.id.dialog_title)).getText().toString());
        TextView next = urgent.findViewById(R.id.dialog_positive);
        assertEquals("下一条", next.getText().toString());
        TestSupport.click(urgent, R.id.dialog_positive);
        assertTrue(((TextView) urgent.findViewById(R.id.dialog_message)).getText().toString().startsWith("节假日结算安排："));
        assertEquals("完成", next.getText().toString());
        TestSupport.click(urgent, R.id.dialog_positive);
        assertFalse(urgent.isShowing());
        // Five notices are stored for this merchant, counting urgent and other ones.
        assertEquals(5, storedNotices());

        // A second home stores no duplicates and shows no new urgent dialog, so only the first one
        // is counted.
        openHome();
        assertEquals(5, storedNotices());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonDialog
                && "紧急公告".equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString())).count());
    }

    private static int storedNotices() {
        // Counts the rows for the current merchant id, and try-with-resources closes the cursor.
        try (Cursor cursor = new MoneyboxDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select serverId from " + MoneyboxDbHelper.noticeTable + " where mch_id=?",
                        new String[] {AppConfig.currentAccount.getMch_id()})) {
            return cursor.getCount();
        }
    }

    @Test
    public void updateOfType1CanBePutOff() {
        signIn();
        HomeActivity home = openHome().get();
        // Finds the update dialog by the offered version in its message.
        CommonDialog update = dialog("有新版本更新：1.3.5");
        TestSupport.click(update, R.id.dialog_positive);
        Intent view = TestSupport.nextStarted(home);
        // The positive button opens a VIEW intent on the apk path, while the negative one only
        // closes the dialog and the home stays open.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/files/moneybox-1.3.5.apk"));
        TestSupport.click(update, R.id.dialog_negative);
        assertFalse(update.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void updateOfType2OnlyUpgradesOrExits() throws Exception {
        // Raising the seed's min_version makes the same update forced: it cannot be cancelled, its
        // negative button reads exit, and pressing it finishes the home.
        serverWith(seed -> ((ObjectNode) seed.get("upgrade")).put("min_version", "010305"));
        signIn();
        HomeActivity home = openHome().get();
        CommonDialog update = dialog("有新版本更新：1.3.5");
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("退出", ((TextView) update.findViewById(R.id.dialog_negative)).getText().toString());
        TestSupport.click(update, R.id.dialog_negative);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDifferingCityFileIsDownloaded() throws Exception {
        signIn();
        File cities = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cities.json");
        // The MD5 of the file the server serves, read from its path in the repository.
        String serverMd5 = CryptoUtil.md5File(new File("stubs/server/data/files/cities.json"));
        openHome();
        assertEquals(serverMd5, CryptoUtil.md5File(cities));
        // The download goes through temp.json, which no longer exists afterwards.
        assertFalse(new File(cities.getParent(), "temp.json").exists());

        // An old modified time works as a marker: since it is unchanged afterwards, a file whose
        // MD5 matches is not fetched again.
        assertTrue(cities.setLastModified(1000000000L));
        openHome();
        assertEquals(1000000000L, cities.lastModified());

        // New content makes the MD5 differ, so the file is downloaded again.
        Files.write(cities.toPath(), "[]".getBytes("UTF-8"));
        openHome();
        assertEquals(serverMd5, CryptoUtil.md5File(cities));
    }

    @Test
    public void merchantRefreshGridEntriesAndMemberSlot() throws Exception {
        signIn();
        // Sets stale values in memory before the home opens; the refresh replaces them with the
        // server's and saves them.
        AppConfig.currentAccount.setMch_name("旧名称");
        AppConfig.currentAccount.setRns_flag(7);
        AppConfig.currentAccount.setHasPayPass(0);
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        CurrentAccount saved = (CurrentAccount) AccountManager.readObject(
                PreferenceManager.getDefaultSharedPreferences(home), "current_account");
        for (CurrentAccount account : new CurrentAccount[] {AppConfig.currentAccount, saved}) {
            assertEquals("张三便利店", account.getMch_name());
            assertEquals(0, account.getRns_flag());
            assertEquals(1, account.getHasPayPass());
        }

        GridView grid = home.findViewById(R.id.gridView);
        // The grid has nine entries, and entry 7 is disabled.
        assertEquals(9, grid.getAdapter().getCount());
        assertFalse(grid.getAdapter().isEnabled(7));
        Class<?>[] targets = {ShareActivity.class, MemberUpgradeActivity.class, OpenActivity.class,
                DetailListMonthActivity.class, DetailListMonthActivity.class, RebateActivity.class, LoanActivity.class};
        for (int i = 0; i < targets.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent intent = TestSupport.assertStarted(home, targets[i]);
            // Only the month-detail entries pass a type, i - 2: 1 at index 3 and 2 at index 4. All
            // other entries read as 0.
            assertEquals(i == 3 || i == 4 ? i - 2 : 0, intent.getIntExtra("type", 0));
        }
        AppConfig.currentAccount.setRns_flag(1);
        // With rns_flag at 1, the third entry opens the safe-pay use screen instead.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        TestSupport.assertStarted(home, SafepayUseActivity.class);

        ImageView flag = home.findViewById(R.id.img_member_flag);
        // Level 1 gives the VIP title and flag, level 10 the partner title and flag, level 0
        // upgrade and level 2 security service. Level 2 is checked twice to show that a repeated
        // resume keeps the same title.
        assertEquals("VIP会员", memberSlot(controller, 1));
        assertEquals(R.mipmap.home_flag_vip, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("超级合伙人特权", memberSlot(controller, 10));
        assertEquals(R.mipmap.home_flag_partner, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("会员升级", memberSlot(controller, 0));
        assertEquals("安全服务", memberSlot(controller, 2));
        assertEquals("安全服务", memberSlot(controller, 2));
    }

    /** The grid's second entry after a resume with the given member level. */
    private static String memberSlot(ActivityController<HomeActivity> home, int level) {
        AppConfig.currentAccount.setMch_level(level);
        resume(home);
        GridView grid = home.get().findViewById(R.id.gridView);
        return ((HomeItem) grid.getAdapter().getItem(1)).getTitle();
    }

    @Test
    public void inactiveAccountIsActivatedThroughLoginPasswordAndCard() throws Exception {
        // Status 5 with no login password makes the inactive dialog ask for a login password
        // first.
        serverWith(seed -> merchant(seed).put("status", 5).put("has_login_pass", 0));
        signIn();
        HomeActivity home = openHome().get();
        TestSupport.click(dialog("请先设置登录密码"), R.id.dialog_positive);
        Intent set = TestSupport.assertStarted(home, PwdSetActivity.class);
        // After saving, the set screen goes on to card binding.
        assertEquals(BindCardActivity.class, set.getSerializableExtra("finishToActivity"));

        PwdSetActivity pwdSet = TestSupport.launch(PwdSetActivity.class, set);
        TestSupport.type(pwdSet, R.id.edt_new_password, "abcd1234");
        TestSupport.type(pwdSet, R.id.edt_affirm_password, "abcd1234");
        TestSupport.click(pwdSet, R.id.btn_next);
        assertEquals(1, AppConfig.currentAccount.getHasLoginPass());
        BindCardActivity bind = TestSupport.launch(BindCardActivity.class, TestSupport.nextStarted(pwdSet));
        // Next stays disabled until all four fields are filled.
        assertFalse(bind.findViewById(R.id.btn_next).isEnabled());
        TestSupport.type(bind, R.id.edt_name, "张三");
        TestSupport.type(bind, R.id.edt_id_no, "440305199001019999");
        TestSupport.type(bind, R.id.edt_card_no, "6227001234567890");
        TestSupport.type(bind, R.id.edt_mobile, TestSupport.MOBILE);
        assertTrue(bind.findViewById(R.id.btn_next).isEnabled());
        TestSupport.click(bind, R.id.btn_next);
        // An ID number that differs from the merchant's is refused with a toast, and nothing is
        // started.
        assertEquals("姓名或身份证号与商户信息不符", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(bind));
        TestSupport.type(bind, R.id.edt_id_no, "440305199001011234");
        TestSupport.click(bind, R.id.btn_next);
        TestSupport.assertStarted(bind, UploadImageActivity.class);
        // A successful bind starts the upload screen and saves status 1 in preferences.
        assertEquals(1, ((CurrentAccount) AccountManager.readObject(
                PreferenceManager.getDefaultSharedPreferences(bind), "current_account")).getStatus());

        HomeActivity activated = openHome().get();
        // The newest dialog mentioning the inactive state is not showing, and withdraw now opens.
        assertFalse(dialog("未激活").isShowing());
        assertEquals(1, AppConfig.currentAccount.getStatus());
        TestSupport.click(activated, R.id.btn_withdraw);
        TestSupport.assertStarted(activated, WithdrawActivity.class);
    }

    @Test
    public void inactiveDialogStopsOtherTapsAndLogsOut() throws Exception {
        serverWith(seed -> merchant(seed).put("status", 5));
        signIn();
        HomeActivity home = openHome().get();
        // Status 5 alone makes the dialog ask for a settlement card to be bound.
        CommonDialog inactive = dialog("请绑定结算银行卡");
        TestSupport.click(inactive, R.id.dialog_positive);
        TestSupport.assertStarted(home, BindCardActivity.class);

        // While the dialog shows, withdraw starts nothing, but the title bar's trade-message entry
        // still opens the message screen.
        TestSupport.click(home, R.id.btn_withdraw);
        assertTrue(inactive.isShowing());
        assertNull(TestSupport.nextStarted(home));
        ViewGroup titleBar = home.findViewById(R.id.title_layout);
        // Scans the title bar's children for the entry whose text is the trade-message label.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            View entry = titleBar.getChildAt(i);
            if (entry instanceof TextView && "交易消息".equals(((TextView) entry).getText().toString())) {
                entry.performClick();
            }
        }
        TestSupport.assertStarted(home, MessageActivity.class);
        // The negative button logs out: login starts, the session id is cleared and the home is
        // finishing.
        TestSupport.click(inactive, R.id.dialog_negative);
        TestSupport.assertStarted(home, LoginActivity.class);
        assertNull(AppConfig.currentAccount.getSession_id());
        assertTrue(home.isFinishing());
    }

    private static void assertCurrentDot(ViewGroup dots, int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Exactly one dot, the current page's, is disabled, and every other dot is enabled.
            assertEquals(i != page, dots.getChildAt(i).isEnabled());
        }
    }
}
