/*
 * Keeps its rows in a private list and draws each one with a ViewHolder that a subclass supplies.
 * setData and addData change the list and call notifyDataSetChanged, so the ListView asks getCount
 * and getView again. getView inflates a row only when no recycled view is offered.
 */
package com.syralor.moneybox.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are inflated from getLayoutId() and filled by a ViewHolder.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> data = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public abstract ViewHolder<T> createViewHolder();

    /**
     * Replaces the rows with the list's items.
     */
    public void setData(List<T> list) {
        data.clear();
        // A null list leaves the adapter empty rather than failing.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the list's items after the current rows.
     */
    public void addData(List<T> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = createViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set in its tag when it was first inflated, so the
            // lookups in initViews run once per row view, while bindData runs on every call.
            holder = (ViewHolder<T>) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }
}
