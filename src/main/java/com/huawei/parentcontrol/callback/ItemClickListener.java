package com.huawei.parentcontrol.callback;

import android.view.View;

/**
 * Interface to response click event.
 *
 * @param <T> Type of data to be used.
 */
public interface ItemClickListener<T> {
    /**
     * Method to handle click response.
     *
     * @param v View which is clicked.
     * @param t Data from clicked item.
     * @param position Position of clicked item.
     */
    void onItemClick(View v, T t, int position);
}
