/*
 * Runs the app under Robolectric against a server that is already running, at the address given by
 * the "server" property. It launches PrepareActivity, then keeps launching each activity that the
 * current one started until one starts nothing. After that it prints the last screen's class,
 * title and visible text. Each launch settles the main looper and pending HTTP calls first, so an
 * activity's started intent exists before it is read.
 */
package com.syralor.moneybox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syralor.moneybox.activity.main.PrepareActivity;
import com.syralor.moneybox.base.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the app pointed at a running server stand-in (system property
 * "server", default http://127.0.0.1:8686/), PrepareActivity launched, the activities it starts
 * followed, and the screen that shows printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppConfig.setServer(System.getProperty("server", "http://127.0.0.1:8686/"));
        Activity activity = TestSupport.launch(PrepareActivity.class);
        Intent next;
        // The loop ends only when an activity starts nothing; screens that start each other in a
        // cycle would keep it running. Each launch replaces the current activity, so only the
        // final screen gets printed.
        while ((next = TestSupport.nextStarted(activity)) != null) {
            activity = (Activity) TestSupport.launch(classOf(next), next);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name its component explicitly; the cast takes the named class to be
            // an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden fields
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Non-empty text wins; the hint prints only when the text is empty and a hint exists.
            // An empty field without a hint prints nothing.
            if (text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            } else if (hint != null) {
                System.out.println("  " + view.getClass().getSimpleName() + " (hint): " + hint);
            }
        }
        // Children are visited depth-first in layout order, so the output follows the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
