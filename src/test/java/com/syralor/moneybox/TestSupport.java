package com.syralor.moneybox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.activity.account.CurrentAccount;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.common.CardInfoHelper;
import com.syralor.moneybox.server.MerchantServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * What the tests share: a fresh server stand-in for each test, the app pointed at it, and a wait
 * until every HTTP call has answered on the main looper.
 */
public final class TestSupport {
    public static final String MOBILE = "13800000000";
    public static final String LOGIN_PASS = "12345678";
    public static final String PAY_PASS = "123456";

    public static MerchantServer server;

    /** Starts a server stand-in on a free port and points the app at it, with no account signed in. */
    public static MerchantServer startServer() throws Exception {
        stopServer();
        server = MerchantServer.start(0);
        AppConfig.setServer("http://127.0.0.1:" + server.getPort() + "/");
        AppConfig.currentAccount = null;
        MerchantApi.needRefresh = true;
        CardInfoHelper.refreshRequired = true;
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Idles the main looper until no HTTP call is running and nothing is left to run. */
    public static void settle() {
        waitFor(() -> runningCalls() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int runningCalls() {
        try {
            Field field = com.syralor.moneybox.net.ApiRequest.class.getDeclaredField("client");
            field.setAccessible(true);
            return ((OkHttpClient) field.get(null)).dispatcher().runningCallsCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes an activity, then lets its calls answer. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /** Signs the demo merchant in through LoginActivity, as a user would. */
    public static CurrentAccount signIn() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edt_mobile, MOBILE);
        type(login, R.id.edt_password, LOGIN_PASS);
        click(login, R.id.btn_login);
        return AppConfig.currentAccount;
    }

    /** The activity that the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private TestSupport() {
    }
}
