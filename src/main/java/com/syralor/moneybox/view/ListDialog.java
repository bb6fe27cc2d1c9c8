package com.syralor.moneybox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syralor.moneybox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices at the bottom of the screen. Each row shows the item's toString(); a tap
 * hands the item to the listener and closes the dialog.
 */
public class ListDialog<T> extends Dialog {

    public interface OnItemSelectListener<T> {
        void onItemSelect(T item);
    }

    private final List<T> items = new ArrayList<>();
    private final ArrayAdapter<T> adapter;
    private final View titleView;

    public ListDialog(Context context, final OnItemSelectListener<T> listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        titleView = findViewById(R.id.dialog_list_title);
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        adapter = new ArrayAdapter<>(context, R.layout.item_list_dialog, R.id.item_list_dialog_text, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelect(items.get(position));
                dismiss();
            }
        });
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setShowTitle(boolean showTitle) {
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the list along the bottom of the screen, over the parent view's activity.
     */
    public void show(View parent) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }
}
