/*
 * A dialog with no system title bar, built from one layout whose title, message and two buttons
 * the constructor looks up; each setter fills one of these views, and dismissAfter shows the
 * dialog and schedules its close.
 */
package com.syralor.moneybox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syralor.moneybox.R;

/**
 * A message dialog with an optional title and up to two buttons. A button shows once it is set.
 */
public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public CommonDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView or the window throws; dropping
        // the system title bar lets titleView take its place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the label; unlike setPositiveButton, it leaves the listener and the visibility
     * as they were.
     */
    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    /**
     * Shows the dialog (if it is not showing yet) and dismisses it after the given milliseconds.
     */
    public void dismissAfter(long millis) {
        if (!isShowing()) {
            show();
        }
        // The Handler is tied to the main looper, so the delayed dismiss runs on the UI thread
        // whatever thread posted it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, millis);
    }
}
