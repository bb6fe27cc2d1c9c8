/*
 * Every screen's activity registers itself with AppManager when created and leaves it when
 * destroyed, and receives here the clicks of every view whose listener it set to itself.
 */
package com.syralor.moneybox.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syralor.moneybox.R;
import com.syralor.moneybox.util.AppManager;

/**
 * Every screen's base: it wires the title bar of layout_title (back finishes the screen) and
 * hands every other click to onViewClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // onContentChanged runs after each setContentView, so any layout with a title_back view
        // gets its back button wired without the subclass doing it; layouts without one are left
        // alone.
        super.onContentChanged();
        View back = findViewById(R.id.title_back);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        } else {
            // Subclasses still have to set this activity as the listener of their own views for
            // clicks to arrive here.
            onViewClick(v);
        }
    }

    public void setTitleText(String title) {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void hideDivider() {
        View divider = findViewById(R.id.title_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }
}
