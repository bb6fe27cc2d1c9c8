package com.syralor.moneybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syralor.moneybox.activity.account.CurrentAccount;
import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.api.MerchantApi;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.common.CardInfoHelper;
import com.syralor.moneybox.server.MerchantServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /**
     * Starts a server stand-in on a free port and points the app at it, with no account signed in
     * and no payment under way.
     */
    public static MerchantServer startServer() throws Exception {
        stopServer();
        server = MerchantServer.start(0);
        AppConfig.setServer("http://127.0.0.1:" + server.getPort() + "/");
        AppConfig.currentAccount = null;
        AppConfig.networkBusy = false;
        MerchantApi.needRefresh = true;
        CardInfoHelper.refreshRequired = true;
        return server;
    }

    /** The same on a copy of the stand-in's seed data in dir, changed by edit. */
    public static MerchantServer startServer(File dir, Consumer<ObjectNode> edit) throws Exception {
        Files.createSymbolicLink(dir.toPath().resolve("files"), Paths.get("stubs/server/data/files").toAbsolutePath());
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/server/data/merchant.json"));
        edit.accept(data);
        mapper.writeValue(new File(dir, "merchant.json"), data);
        System.setProperty("moneybox.server.data", dir.getPath());
        try {
            return startServer();
        } finally {
            System.clearProperty("moneybox.server.data");
        }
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

    /**
     * Signs the demo merchant in through LoginActivity, as a user would, and forgets the main tabs
     * that the login started.
     */
    public static CurrentAccount signIn() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edt_mobile, MOBILE);
        type(login, R.id.edt_password, LOGIN_PASS);
        click(login, R.id.btn_login);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return AppConfig.currentAccount;
    }

    /** The activity that the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Checks that the activity started the given screen last; the intent, for its extras. */
    public static Intent assertStarted(Activity activity, Class<?> screen) {
        Intent intent = nextStarted(activity);
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    /** Taps the view that opens a list dialog, then the option at position. */
    public static void pick(Activity activity, int id, int position) {
        click(activity, id);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        options.performItemClick(null, position, position);
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The text of a view in the list's row at position. */
    public static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows of the list, its footer left out. */
    public static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    public static String footer(ListView list) {
        return rowText(list, list.getCount() - 1, R.id.loadMore_tv);
    }

    /** Scrolls the list to its footer, so the next page is asked for. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 480, 800);
        settle();
    }

    private TestSupport() {
    }
}
