/*
 * Plain holder for the parameters of a usage report query: statistic dimension, granularity, day
 * index and a version flag. It has no Gson annotations, and every value is supplied through the
 * constructor or the setters.
 */
package com.huawei.parentcontrol.data.gsonstructure;

public class UsageReportInfo {
    private int mGranularity;

    private String mStatDimension;

    private int mDayIndex;

    private boolean mIsBindByNewVersion;

    /**
     * Argument order differs from field order, and granularity and dayIndex are both int, so
     * swapping those two arguments compiles without error and silently changes the query.
     */
    public UsageReportInfo(String statDimension, int granularity, int dayIndex, boolean isNewChildVersion) {
        mStatDimension = statDimension;
        mGranularity = granularity;
        mDayIndex = dayIndex;
        mIsBindByNewVersion = isNewChildVersion;
    }

    public int getDayIndex() {
        return mDayIndex;
    }

    public int getGranularity() {
        return mGranularity;
    }

    /**
     * Reads mIsBindByNewVersion; the constructor's isNewChildVersion argument and
     * setIsNewChildVersion both write that same flag.
     */
    public boolean getIsNewChildVersion() {
        return mIsBindByNewVersion;
    }

    public String getStatDimension() {
        return mStatDimension;
    }

    public void setDayIndex(int dayIndex) {
        mDayIndex = dayIndex;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    public void setIsNewChildVersion(boolean isBindByNewVersion) {
        mIsBindByNewVersion = isBindByNewVersion;
    }

    public void setStatDimension(String statDimension) {
        mStatDimension = statDimension;
    }

}
