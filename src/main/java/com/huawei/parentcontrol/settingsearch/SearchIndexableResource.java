package com.huawei.parentcontrol.settingsearch;

import android.content.Context;

/**
 * searchable source object
 *
 */
public class SearchIndexableResource extends SearchIndexableData {
    /**
     * No setter exists, so getXmlResId always returns 0.
     */
    private int xmlResId;

    /**
     * constructor function
     *
     * @param context context
     */
    public SearchIndexableResource(Context context) {
        super(context);
    }

    /**
     * get xml resource id
     *
     * @return int
     */
    public int getXmlResId() {
        return xmlResId;
    }
}
