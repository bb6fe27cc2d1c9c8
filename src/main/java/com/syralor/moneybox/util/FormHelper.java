/*
 * Binds one button to a set of text fields: a single watcher on every field rechecks after each
 * edit, and update enables the button only when no field is empty.
 */
package com.syralor.moneybox.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

/**
 * Keeps a button enabled only while every bound field holds text.
 */
public class FormHelper {

    private Button button;
    private TextView[] fields;

    public void bind(Button button, TextView... fields) {
        this.button = button;
        this.fields = fields;
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        };
        for (TextView field : fields) {
            field.addTextChangedListener(watcher);
        }
        // Sets the starting state at once, because no watcher fires until the first edit.
        update();
    }

    private void update() {
        // With no fields given, the loop is skipped and the button stays enabled.
        boolean filled = true;
        for (TextView field : fields) {
            if (field.getText().length() == 0) {
                filled = false;
                break;
            }
        }
        button.setEnabled(filled);
    }
}
