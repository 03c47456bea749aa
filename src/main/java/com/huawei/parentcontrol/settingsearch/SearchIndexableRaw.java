package com.huawei.parentcontrol.settingsearch;

import android.content.Context;

/**
 * searchable raw object
 *
 */
public class SearchIndexableRaw extends SearchIndexableData {
    /**
     * These four texts start as empty strings, not null, and have no setters, so
     * SettingSearchProvider always writes "" into their columns.
     */
    private String keywords = "";

    private String headerText = "";

    private String footerText = "";

    private String extraText = "";

    /**
     * title and settingsTitle stay null until set; ScreenSearchIndexProvider sets both for its
     * entry.
     */
    private String title;

    private String settingsTitle;

    /**
     * constructor function
     *
     * @param context context
     */
    public SearchIndexableRaw(Context context) {
        super(context);
    }

    /**
     * get footer text
     *
     * @return String
     */
    public String getFooterText() {
        return footerText;
    }

    /**
     * get extra text
     *
     * @return String
     */
    public String getExtraText() {
        return extraText;
    }

    /**
     * get settings title
     *
     * @return String
     */
    public String getSettingsTitle() {
        return settingsTitle;
    }

    /**
     * get header text
     *
     * @return String
     */
    public String getHeaderText() {
        return headerText;
    }

    /**
     * get keywords
     *
     * @return String
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * get title
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * set settings title
     *
     * @param settingsTitle settings title
     */
    public void setSettingsTitle(String settingsTitle) {
        this.settingsTitle = settingsTitle;
    }

    /**
     * set title
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
