package com.huawei.parentcontrol.data;

import android.graphics.drawable.Drawable;

/**
 * One app of the app lists: package, label, pinyin for sorting, icon, type and time limits.
 */
public class AppInfo implements Comparable<AppInfo> {
    private String mPackageName;
    private String mName;
    private String mPinyin;
    private Drawable mIcon;
    private int mType;
    private int mCategoryId;
    private int mRestrictedTimeMin;
    private int mRestrictedBackgroundTimeMin;
    private boolean isRestrictedTimeEnabled;

    public AppInfo() {
    }

    public AppInfo(String packageName, String name, int type, int categoryId) {
        mPackageName = packageName;
        mName = name;
        mType = type;
        mCategoryId = categoryId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPinyin(CharSequence pinyin) {
        mPinyin = pinyin == null ? null : pinyin.toString();
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public int getRestrictedTimeMin() {
        return mRestrictedTimeMin;
    }

    public void setRestrictedTimeMin(int restrictedTimeMin) {
        mRestrictedTimeMin = restrictedTimeMin;
    }

    public int getRestrictedBackgroundTimeMin() {
        return mRestrictedBackgroundTimeMin;
    }

    public void setRestrictedBackgroundTimeMin(int restrictedBackgroundTimeMin) {
        mRestrictedBackgroundTimeMin = restrictedBackgroundTimeMin;
    }

    public boolean isRestrictedTimeEnabled() {
        return isRestrictedTimeEnabled;
    }

    public void setRestrictedTimeEnabled(boolean enabled) {
        isRestrictedTimeEnabled = enabled;
    }

    /**
     * Orders by pinyin (the label when pinyin is unset), case-insensitively, then by package name.
     */
    @Override
    public int compareTo(AppInfo other) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(sortKey(this), sortKey(other));
        return result != 0 ? result : String.valueOf(mPackageName).compareTo(String.valueOf(other.mPackageName));
    }

    /**
     * No-limit list order: apps of type 0 (always allowed) first, then the natural order.
     */
    public int compareNoLimitList(AppInfo other) {
        boolean isAllowed = mType == 0;
        boolean isOtherAllowed = other.mType == 0;
        if (isAllowed != isOtherAllowed) {
            return isAllowed ? -1 : 1;
        }
        return compareTo(other);
    }

    private static String sortKey(AppInfo info) {
        String key = info.mPinyin != null ? info.mPinyin : info.mName;
        return key == null ? "" : key;
    }
}
