package com.huawei.parentcontrol.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Arrays;
import java.util.List;

/**
 * Parcelable summary of one app's restriction settings. The write order in writeToParcel and the
 * read order in the Parcel constructor must stay identical, field for field.
 */
public class SimpleAppInfo implements Parcelable {
    public static final Creator<SimpleAppInfo> CREATOR = new Creator<SimpleAppInfo>() {
        @Override
        public SimpleAppInfo createFromParcel(Parcel in) {
            return new SimpleAppInfo(in);
        }

        @Override
        public SimpleAppInfo[] newArray(int size) {
            return new SimpleAppInfo[size];
        }
    };

    private static final String TAG = "SimpleAppInfo";

    private String mPackageName;

    private boolean isBatch;

    private List<String> mBatchPackages;

    private String mLabel;

    private int mType;

    private int mRestrictedTimeMin;

    private int mRestrictedBackgroundTimeMin = 0;

    private int mRestrictedTimeStatus;

    private boolean isGroupEditMode = false;

    /**
     * Group id
     */
    private int mGroupId = 0;


    /**
     * Copies only the restriction fields from an AppInfo; batch state, group edit mode and group
     * id keep their defaults. A null argument leaves every field at its default: package name and
     * label null, all numbers 0.
     */
    public SimpleAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            ParentControlLogger.logWarn(TAG, "SimpleAppInfo -> get null params");
            return;
        }

        mPackageName = appInfo.getPackageName();
        mLabel = appInfo.getName().toString();
        mType = appInfo.getType();
        mRestrictedTimeMin = appInfo.getRestrictedTimeMin();
        mRestrictedBackgroundTimeMin = appInfo.getRestrictedBackgroundTimeMin();
        // Status is held as 1 for enabled and 0 for disabled; isTimeEnabled tests for exactly 1.
        mRestrictedTimeStatus = appInfo.isRestrictedTimeEnabled() ? 1 : 0;
    }

    /**
     * A null or empty name is logged and leaves mPackageName null.
     */
    public SimpleAppInfo(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            mPackageName = packageName;
        } else {
            ParentControlLogger.logWarn(TAG, "SimpleAppInfo -> packageName invalid");
        }
    }

    /**
     * Get restricted background time in minutes, default is 0
     *
     * @return int
     */
    public int getRestrictedBackgroundTimeMin() {
        return mRestrictedBackgroundTimeMin;
    }

    /**
     * Set restricted background time in minutes
     *
     * @param restrictedBackgroundTimeMin int
     */
    public void setRestrictedBackgroundTimeMin(int restrictedBackgroundTimeMin) {
        this.mRestrictedBackgroundTimeMin = restrictedBackgroundTimeMin;
    }

    public List<String> getBatchPackages() {
        return mBatchPackages;
    }

    public void setBatchPackages(List<String> batchPackages) {
        mBatchPackages = batchPackages;
    }

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    @Override
    public String toString() {
        return "SimpleAppInfo{" + "mPackageName='" + mPackageName + '\'' + ", isBatch=" + isBatch + ", mBatchPackages=" + mBatchPackages + ", mLabel='" + mLabel + '\''
                + ", mType=" + mType + ", mRestrictedTimeMin=" + mRestrictedTimeMin + ", mRestrictedBackgroundTimeMin=" + mRestrictedBackgroundTimeMin + ", mRestrictedTimeStatus="
                + mRestrictedTimeStatus + ", isGroupEditMode=" + isGroupEditMode + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> parcel is null");
            return;
        }

        // Parcel layout: package, label, type, time, background time, status, batch flag, batch
        // string, group edit flag, group id. Add new fields at the end on both sides.
        parcel.writeString(mPackageName);
        parcel.writeString(mLabel);
        parcel.writeInt(mType);
        parcel.writeInt(mRestrictedTimeMin);
        parcel.writeInt(mRestrictedBackgroundTimeMin);
        parcel.writeInt(mRestrictedTimeStatus);
        // A string is always written here, even if empty, so the fields after it stay at the same
        // positions for the reader.
        parcel.writeInt(isBatch ? 1 : 0);
        // Batch packages are written as one comma-separated string
        if (isBatch && mBatchPackages != null && mBatchPackages.size() != 0) {
            StringBuilder sb = new StringBuilder();

            for (String item : mBatchPackages) {
                sb.append(item).append(",");
            }

            String content = sb.toString();
            // Drops the trailing comma, so ["a", "b"] is written as "a,b". Items must not contain
            // commas, because the reader splits on them.
            parcel.writeString(content.substring(0, content.length() - 1));
        } else {
            parcel.writeString("");
        }
        parcel.writeInt(isGroupEditMode ? 1 : 0);
        parcel.writeInt(mGroupId);
    }

    /**
     * constructor
     */
    protected SimpleAppInfo(Parcel in) {
        // A null parcel is logged and leaves every field at its default.
        if (in == null) {
            ParentControlLogger.logWarn(TAG, "SimpleAppInfo -> get null params");
            return;
        }

        mPackageName = in.readString();
        mLabel = in.readString();
        mType = in.readInt();
        mRestrictedTimeMin = in.readInt();
        mRestrictedBackgroundTimeMin = in.readInt();
        mRestrictedTimeStatus = in.readInt();
        // Any value other than 1 reads as false.
        isBatch = in.readInt() == 1;

        String subApps = in.readString();
        // For non-batch data or an empty string, mBatchPackages stays null rather than an empty
        // list. Arrays.asList gives a fixed-size list, so add and remove on it throw
        // UnsupportedOperationException.
        if (isBatch && subApps != null && subApps.length() != 0) {
            mBatchPackages = Arrays.asList(subApps.split(","));
        }
        isGroupEditMode = in.readInt() == 1;
        mGroupId = in.readInt();
    }

    /**
     * Set package name
     *
     * @param packageName string
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Get package name
     *
     * @return string
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Set application type
     *
     * @param type int
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Get application type
     *
     * @return int
     */
    public int getType() {
        return mType;
    }

    /**
     * Set application restricted time in minutes
     *
     * @param restrictedTimeMin int
     */
    public void setRestrictedTimeMin(int restrictedTimeMin) {
        mRestrictedTimeMin = restrictedTimeMin;
    }

    /**
     * Get application restricted time in minutes
     *
     * @return int
     */
    public int getRestrictedTimeMin() {
        return mRestrictedTimeMin;
    }

    /**
     * Set application label
     *
     * @param label string
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Get application label
     *
     * @return string
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Set application scheduling time to enable or disable
     *
     * @param enable boolean
     */
    public void setTimeEnabled(boolean enable) {
        // Keeps the 1/0 encoding that isTimeEnabled and the parcel rely on.
        if (enable) {
            mRestrictedTimeStatus = 1;
        } else {
            mRestrictedTimeStatus = 0;
        }
    }

    /**
     * Is application scheduling time enable
     *
     * @return boolean, true enabled.
     */
    public boolean isTimeEnabled() {
        return mRestrictedTimeStatus == 1;
    }

    /**
     * Set if the application is intra-group editing mode
     *
     * @param isGroup boolean
     */
    public void setGroupEditMode(boolean isGroup) {
        isGroupEditMode = isGroup;
    }

    /**
     * Is application is intra-group editing mode
     *
     * @return true if in intra-group editing mode
     */
    public boolean isGroupEditMode() {
        return isGroupEditMode;
    }

    /**
     * Set application Group Id
     *
     * @param id int.
     */
    public void setGroupId(int id) {
        mGroupId = id;
    }

    /**
     * Get application Group Id
     *
     * @return int
     */
    public int getGroupId() {
        return mGroupId;
    }
}
