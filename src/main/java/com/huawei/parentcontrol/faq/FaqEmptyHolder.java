/*
 * Fallback holder for rows whose view type the adapter cannot map. Binding only logs an error, and
 * expand changes do nothing.
 */
package com.huawei.parentcontrol.faq;

import android.view.View;

import com.huawei.parentcontrol.utils.ParentControlLogger;

public class FaqEmptyHolder extends FaqBaseHolder {

    public FaqEmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(FaqItem item) {
        ParentControlLogger.logError("FaqEmptyHolder", "There is a empty holder, please check!");
    }

    @Override
    protected void onExpandChanged(boolean isExpand) {
    }
}
