package com.huawei.parentcontrol.strategy;

import android.content.Context;

/**
 * Initialization policy interface
 */
public interface InitStrategy {
    /**
     * policy initialization function.
     * @param context context
     */
    void init(Context context);
}
