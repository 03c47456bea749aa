/*
 * Every method defaults to 0, so an implementation overrides only what it uses;
 * MultiItemBaseRecyclerAdapter calls getLayoutId and getItemViewType.
 */
package com.huawei.parentcontrol.view.decoration;

/**
 * Type support interface for multi layout use.
 */
public interface MultiItemTypeSupport<T> {

    default int getLayoutId(int viewType) {
        return 0;
    }

    default int getViewTypeCount() {
        return 0;
    }

    default int getItemViewType(int position, T item) {
        return 0;
    }

    default int getItemSpan(int position, T item) {
        return 0;
    }

}
