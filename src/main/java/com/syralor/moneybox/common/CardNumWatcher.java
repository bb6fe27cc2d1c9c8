package com.syralor.moneybox.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a field that shows a masked card number ("6222****1234"). The first edit clears the
 * masked number and keeps only what was typed, so a new number is entered whole.
 */
public class CardNumWatcher implements TextWatcher {

    private EditText editText;
    private boolean masked;
    private boolean first = true;
    private CharSequence typed = "";

    public CardNumWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (first) {
            masked = s.toString().contains("*");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (first) {
            typed = s.subSequence(start, start + count).toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (first) {
            first = false;
            if (masked) {
                editText.setText(typed);
                editText.setSelection(typed.length());
            }
        }
    }
}
