/*
 * Builds a title-less dialog that holds a DatePicker and two buttons. Cancel only dismisses the
 * dialog. Confirm formats the picker's current date, hands it to the listener, then dismisses. The
 * full-width placement at the bottom comes from show(View), which sets the window's gravity and
 * layout just before showing; a plain show() skips that step.
 */
package com.syralor.moneybox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.syralor.moneybox.R;

import java.util.Locale;

/**
 * A date picker at the bottom of the screen; the confirm button hands the date as "yyyy-MM-dd".
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private final DatePicker datePicker;

    public DatePickerDialog(Context context, final OnDateSelectedListener listener) {
        super(context);
        // Android accepts a window feature only before content is added, so this call must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.date_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth() counts from 0, hence the +1, so month index 8 becomes "09"; %04d and
                // %02d zero-pad; Locale.US keeps ASCII digits whatever the device locale is.
                listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                // The listener runs before the dismiss.
                dismiss();
            }
        });
    }

    /**
     * Shows the picker along the bottom of the screen, over the parent view's activity.
     */
    public void show(View parent) {
        Window window = getWindow();
        // Gravity and layout are set on the window before show() so the first display already sits
        // full width at the bottom.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }
}
