/*
 * Checks the merchant profile screen and the address screen it opens, against the signed-in test
 * server. The first test covers masked owner details and the edit/save toggle for the short
 * merchant name. It also checks that the saved name reaches AppConfig.currentAccount and a freshly
 * launched screen. The second walks a province, city and district pick through ChoiceAreaActivity,
 * hands its result back to AddressActivity, and saves a new street address.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.aptitude.ChoiceAreaActivity;
import com.syralor.moneybox.activity.account.aptitude.UploadImageActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Basic info and the address screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoActivityTest extends ServerTest.SignedIn {
    /** Owner details masked; an empty abbreviation refused, a new one saved; the two rows below. */
    @Test
    public void showsMaskedOwnerAndSavesAbbreviation() {
        MerchantInfoActivity info = launch(MerchantInfoActivity.class);
        // The name keeps only its last character, the ID number its first and last four digits,
        // and the mobile its first three and last four.
        assertEquals("*三", text(info, R.id.name));
        assertEquals("4403****1234", text(info, R.id.idNum));
        assertEquals("138****0000", text(info, R.id.mobile));

        click(info, R.id.modifyMerchantName);
        // One click puts the name into edit mode, with the button reading save. Submitting it
        // empty is refused with a toast and leaves the screen in edit mode.
        type(info, R.id.merchantName, "");
        click(info, R.id.modifyMerchantName);
        assertEquals("商户简称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("保存", text(info, R.id.modifyMerchantName));
        type(info, R.id.merchantName, "张三超市");
        click(info, R.id.modifyMerchantName);
        // A successful save turns the button back to modify and locks the field.
        assertEquals("修改", text(info, R.id.modifyMerchantName));
        assertFalse(info.findViewById(R.id.merchantName).isEnabled());
        assertEquals("张三超市", AppConfig.currentAccount.getMch_name());
        // A new instance reads the name back, so the change outlives the screen that made it.
        assertEquals("张三超市", text(launch(MerchantInfoActivity.class), R.id.merchantName));

        click(info, R.id.address_layout);
        assertStarted(info, AddressActivity.class);
        click(info, R.id.certificate_layout);
        Intent upload = assertStarted(info, UploadImageActivity.class);
        // The certificate row reuses the generic upload screen, told which upload it is by the
        // string extra type "1".
        assertEquals("1", upload.getStringExtra("type"));
    }

    /** The stored address, a new area picked in ChoiceAreaActivity, saved and shown again. */
    @Test
    public void changesAddress() {
        AddressActivity address = launch(AddressActivity.class);
        // The three area levels are joined with an ideographic space (U+3000), not an ASCII one.
        assertEquals("广东省　深圳市　南山区", text(address, R.id.area));
        assertEquals("科技园路1号", text(address, R.id.detailAddress));
        assertFalse(address.findViewById(R.id.area).isEnabled());
        ViewGroup title = address.findViewById(R.id.title_layout);
        // The area field starts disabled. The last child of the title bar is the edit action that
        // unlocks it.
        title.getChildAt(title.getChildCount() - 1).performClick();
        click(address, R.id.area);
        Intent choose = nextStarted(address);
        ChoiceAreaActivity area = launch(ChoiceAreaActivity.class, choose);
        // Each pick reloads list_area with the next level, so the view is looked up again on every
        // pass. The index search has no bound, so each name must be in the list.
        for (String name : new String[] {"浙江省", "杭州市", "西湖区"}) {
            ListView list = area.findViewById(R.id.list_area);
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i))) {
                i++;
            }
            list.performItemClick(null, i, i);
        }
        assertTrue(area.isFinishing());
        // Robolectric does not route results between activities by itself, so the chooser's result
        // code and intent are fed back to the address screen by hand.
        shadowOf(address).receiveResult(choose, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("浙江省　杭州市　西湖区", text(address, R.id.area));

        type(address, R.id.detailAddress, "");
        // An empty detail address keeps next disabled.
        assertFalse(address.findViewById(R.id.next).isEnabled());
        type(address, R.id.detailAddress, "文三路2号");
        click(address, R.id.next);
        // Runs main-looper work due within the next three seconds before checking that the screen
        // has finished after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(address.isFinishing());
        AddressActivity again = launch(AddressActivity.class);
        // A fresh launch shows both saved fields, so the new address was stored and is read back.
        assertEquals("浙江省　杭州市　西湖区", text(again, R.id.area));
        assertEquals("文三路2号", text(again, R.id.detailAddress));
    }
}
