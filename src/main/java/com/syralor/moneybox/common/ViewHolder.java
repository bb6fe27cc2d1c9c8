package com.syralor.moneybox.common;

import android.view.View;

/**
 * Holds the views of one list row: initViews looks them up once, bindData fills them per item.
 */
public interface ViewHolder<T> {

    void initViews(View view);

    void bindData(T item);
}
