/*
 * Shows a progress dialog that a touch outside cannot cancel. Its bar stays indeterminate until
 * setMax makes it determinate; setProgress then moves the bar and, once max is above zero, writes
 * a whole-number percentage.
 */
package com.syralor.moneybox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syralor.moneybox.R;

/**
 * A "loading" dialog. Its bar runs without an end until a max is set; then setProgress moves it.
 */
public class LoadingDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView textView;
    private long max;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        textView = (TextView) findViewById(R.id.loading_text);
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
        progressBar.setIndeterminate(false);
        progressBar.setMax((int) max);
    }

    public void setProgress(long progress) {
        progressBar.setProgress((int) progress);
        if (max > 0) {
            // Multiplying before dividing keeps the whole percent, and the result is truncated:
            // progress 1 of max 3 gives 100/3 = "33%". When max is 0 the text is left as it was,
            // so there is no division by zero.
            textView.setText(progress * 100 / max + "%");
        }
    }
}
