package com.huawei.parentcontrol.settingsearch;

import android.content.Context;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * searchable data
 *
 */
public class SearchIndexableData {
    /**
     * Stays 0, the int default, until setIconResId is called.
     */
    private int iconResId;

    private String intentAction;

    private String targetClass;

    private String packageName;

    private String key;

    private String summary;

    /**
     * rowId and summary have no setters, so getRowId always returns 0 and getSummary always
     * returns null.
     */
    private int rowId;

    /**
     * No setter exists, so getOrder always returns -1 and every raw row sent by
     * SettingSearchProvider carries -1 as its order.
     */
    private int order = -1;

    /**
     * get summary
     *
     * @return String
     */
    public String getSummary() {
        return summary;
    }

    /**
     * get icon res id
     *
     * @return int
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * get intent action
     *
     * @return String
     */
    public String getIntentAction() {
        return intentAction;
    }

    /**
     * get target class
     *
     * @return String
     */
    public String getTargetClass() {
        return targetClass;
    }

    /**
     * get package name
     *
     * @return String
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * get the key
     *
     * @return String
     */
    public String getKey() {
        return key;
    }

    /**
     * get rowId
     *
     * @return int
     */
    public int getRowId() {
        return rowId;
    }

    /**
     * get order
     *
     * @return int
     */
    public int getOrder() {
        return order;
    }

    /**
     * set icon res id
     *
     * @param iconResId icon res id
     */
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * set intent action
     *
     * @param intentAction intent action
     */
    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    /**
     * set target class
     *
     * @param targetClass target class
     */
    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * set package name
     *
     * @param packageName package name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * set the key
     *
     * @param key key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * constructor function
     *
     * @param context context
     */
    public SearchIndexableData(Context context) {
        // The context is only logged; this constructor keeps no reference to it.
        ParentControlLogger.logDebug("SearchIndexableData", "SearchIndexableRaw -> " + context);
    }

    /**
     * constructor function
     */
    public SearchIndexableData() {
    }
}
