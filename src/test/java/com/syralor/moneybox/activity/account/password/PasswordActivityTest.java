/*
 * Drives the password screens end to end against a server and reads the SMS code from what the
 * server prints to standard output. setUp swaps System.out for an in-memory UTF-8 stream before
 * each test, and tearDown puts the saved stream back, so sendSms can scan everything printed
 * during the test. The first test follows the forgot-password path from the login screen through
 * the SMS step, the identity check and the new-password screen, then shows that only the new
 * password logs in. The second follows the withdraw-password modify path, where the phone field is
 * hidden and a wrong code stops the flow.
 */
package com.syralor.moneybox.activity.account.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.syralor.moneybox.R;
import com.syralor.moneybox.ServerTest;
import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.activity.main.PrepareActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest extends ServerTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty buffer, which
     * then only grows during that test.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The original System.out, kept so tearDown can restore it; without the restore, later tests
     * would keep printing into this test's buffer.
     */
    private PrintStream out;

    @Before
    public void setUp() throws Exception {
        out = System.out;
        // Autoflush is true so each println reaches the buffer at once, and the charset must match
        // the UTF-8 decoding in sendSms.
        System.setOut(new PrintStream(console, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /** Asks for a code, checks the countdown runs, returns the code the server printed. */
    private String sendSms(PasswordActivity sms) throws Exception {
        TestSupport.click(sms, R.id.btn_send_sms);
        Button button = sms.findViewById(R.id.btn_send_sms);
        // The button stays disabled while the countdown runs, so waiting for that confirms the
        // send was accepted before the label is read.
        TestSupport.waitFor(() -> !button.isEnabled());
        // The label must show 50 to 59 seconds left, so a countdown that has already ticked a few
        // times still matches.
        assertTrue(button.getText().toString().matches("5\\d秒后重新获取"));
        // Captures the six digits after "verify code", decoding the whole buffer again on each
        // call.
        Matcher m = Pattern.compile("verify code (\\d{6})").matcher(console.toString("UTF-8"));
        String code = null;
        // Looping to the last match skips any code sent earlier in the same test; if nothing
        // matched, the result stays null.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Ends the countdown now instead of after a minute; the button asks again. */
    private static void endCountdown(PasswordActivity sms) {
        // Writes the activity's private field by its name, so renaming that field in
        // PasswordActivity breaks this at run time.
        ReflectionHelpers.setField(sms, "countdown", 0);
        Button button = sms.findViewById(R.id.btn_send_sms);
        // Once the countdown sees zero the button is enabled again and shows only the retry text,
        // with no seconds.
        TestSupport.waitFor(button::isEnabled);
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void forgottenLoginPasswordIsResetThroughSmsAndIdCheck() throws Exception {
        PrepareActivity prepare = TestSupport.launch(PrepareActivity.class);
        LoginActivity login = TestSupport.launch(LoginActivity.class,
                TestSupport.assertStarted(prepare, LoginActivity.class));
        TestSupport.click(login, R.id.tv_forget_pwd);
        PasswordActivity sms = TestSupport.launch(PasswordActivity.class,
                TestSupport.assertStarted(login, PasswordActivity.class));
        // Opened from login, the screen uses the forgot-password title and shows the phone block.
        assertEquals("忘记密码", TestSupport.text(sms, R.id.title_text));
        assertEquals(View.VISIBLE, sms.findViewById(R.id.layout_phone).getVisibility());
        // Sending with an empty phone number is refused with a toast.
        TestSupport.click(sms, R.id.btn_send_sms);
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        TestSupport.type(sms, R.id.edt_phone, TestSupport.MOBILE);
        String code = sendSms(sms);
        TestSupport.type(sms, R.id.edt_sms, code);
        TestSupport.click(sms, R.id.btn_next);
        // The countdown is ended here so the button's retry state is also checked before the flow
        // moves on.
        endCountdown(sms);
        Intent idIntent = TestSupport.assertStarted(sms, IDVerifyActivity.class);
        // Operate type 5 marks the forgot path; the modify test below expects 6 instead.
        assertEquals(5, idIntent.getIntExtra("param_type_operate", 0));

        IDVerifyActivity id = TestSupport.launch(IDVerifyActivity.class, idIntent);
        assertEquals("忘记密码", TestSupport.text(id, R.id.title_text));
        // A name of only spaces counts as empty, and the fields are checked in the order name, ID
        // number, bank card, each with its own toast.
        TestSupport.type(id, R.id.edt_username, "  ");
        TestSupport.click(id, R.id.btn_next);
        assertEquals("请输入注册姓名", ShadowToast.getTextOfLatestToast());
        TestSupport.type(id, R.id.edt_username, "张三");
        TestSupport.click(id, R.id.btn_next);
        assertEquals("请输入注册身份证号", ShadowToast.getTextOfLatestToast());
        TestSupport.type(id, R.id.edt_userid, "440305199001011234");
        TestSupport.click(id, R.id.btn_next);
        assertEquals("请输入注册银行卡号", ShadowToast.getTextOfLatestToast());
        TestSupport.type(id, R.id.edt_userbankcard, "6222021234567890000");
        TestSupport.click(id, R.id.btn_next);
        // With all three fields filled but a card number that differs from the server's record,
        // the check fails and no screen is started.
        assertEquals("身份信息验证失败", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(id));
        TestSupport.type(id, R.id.edt_userbankcard, "6222021234567890123");
        TestSupport.click(id, R.id.btn_next);

        PwdSetActivity set = TestSupport.launch(PwdSetActivity.class,
                TestSupport.assertStarted(id, PwdSetActivity.class));
        assertEquals("忘记密码", TestSupport.text(set, R.id.title_text));
        TestSupport.type(set, R.id.edt_new_password, "newpass99");
        TestSupport.type(set, R.id.edt_affirm_password, "newpass99");
        TestSupport.click(set, R.id.btn_next);
        Intent back = TestSupport.assertStarted(set, LoginActivity.class);
        // Masks out only the CLEAR_TOP bit, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        login = TestSupport.launch(LoginActivity.class, back);
        // The relaunched login screen shows the reset-success toast on launch.
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        TestSupport.type(login, R.id.edt_mobile, TestSupport.MOBILE);
        TestSupport.type(login, R.id.edt_password, TestSupport.LOGIN_PASS);
        TestSupport.click(login, R.id.btn_login);
        // The seed login password is now refused.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        TestSupport.type(login, R.id.edt_password, "newpass99");
        TestSupport.click(login, R.id.btn_login);
        // A session id on the current account is the sign that login succeeded.
        assertNotNull(AppConfig.currentAccount.getSession_id());
    }

    @Test
    public void modifyChecksTheCodeAndGoesStraightToTheSetScreen() throws Exception {
        // Modify needs a signed-in account, and no phone number is typed because the phone block
        // is hidden.
        TestSupport.signIn();
        PasswordOperateActivity menu = TestSupport.launch(PasswordOperateActivity.class,
                new Intent().putExtra("param_type_pwd", 2));
        TestSupport.click(menu, R.id.password_modify);
        PasswordActivity sms = TestSupport.launch(PasswordActivity.class,
                TestSupport.assertStarted(menu, PasswordActivity.class));
        assertEquals("提现密码修改", TestSupport.text(sms, R.id.title_text));
        assertEquals(View.GONE, sms.findViewById(R.id.layout_phone).getVisibility());
        // Pressing next with no code typed is refused.
        TestSupport.click(sms, R.id.btn_next);
        assertEquals("请输入短信验证码！", ShadowToast.getTextOfLatestToast());
        String code = sendSms(sms);
        // Swaps only the first digit, 1 for 2 and anything else for 1, so the code is surely wrong
        // but still six digits; for example, 123456 becomes 223456.
        TestSupport.type(sms, R.id.edt_sms, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        TestSupport.click(sms, R.id.btn_next);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(sms));
        TestSupport.type(sms, R.id.edt_sms, code);
        TestSupport.click(sms, R.id.btn_next);
        endCountdown(sms);
        Intent set = TestSupport.assertStarted(sms, PwdSetActivity.class);
        // Modify skips the identity check and goes straight to the set screen, passing password
        // type 2 and operate type 6.
        assertEquals(2, set.getIntExtra("param_type_pwd", 0));
        assertEquals(6, set.getIntExtra("param_type_operate", 0));
    }
}
