/*
 * Carries one app's foreground and background used time and its app type. It is serialized to JSON
 * by Gson and passed between Android components as a Parcelable. The constructor that reads a
 * parcel and writeToParcel must keep the same field order (string, int, int, int); changing one
 * without the other misreads every later field.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 限额闹钟上传pdu.
 */
public class AppDuration implements Parcelable {
    @Expose
    @SerializedName("packageName")
    private String mPackageName;

    @Expose
    @SerializedName("frontUsedDuration")
    // 前台已用时长，整数(单位：秒)
    private int mFrontUsedDuration;

    @Expose
    @SerializedName("backendUsedDuration")
    // 后台已用时长，整数(单位：秒)
    private int mBackendUsedDuration;

    @Expose
    @SerializedName("appType")
    // app类型
    private int mAppType;

    /**
     * Used by CREATOR to rebuild the object from a parcel. The reads follow the exact order of
     * writeToParcel.
     */
    protected AppDuration(Parcel in) {
        mPackageName = in.readString();
        mFrontUsedDuration = in.readInt();
        mBackendUsedDuration = in.readInt();
        mAppType = in.readInt();
    }

    public int getAppType() {
        return mAppType;
    }

    public int getBackendUsedDuration() {
        return mBackendUsedDuration;
    }

    public int getFrontUsedDuration() {
        return mFrontUsedDuration;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppType(int appType) {
        mAppType = appType;
    }

    public void setBackendUsedDuration(int backendUsedDuration) {
        mBackendUsedDuration = backendUsedDuration;
    }

    public void setFrontUsedDuration(int frontUsedDuration) {
        mFrontUsedDuration = frontUsedDuration;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mPackageName);
        parcel.writeInt(mFrontUsedDuration);
        parcel.writeInt(mBackendUsedDuration);
        parcel.writeInt(mAppType);
    }

    /**
     * The CREATOR field Android requires for rebuilding the object from a parcel.
     */
    public static final Creator<AppDuration> CREATOR = new Creator<AppDuration>() {
        @Override
        public AppDuration createFromParcel(Parcel in) {
            return new AppDuration(in);
        }

        @Override
        public AppDuration[] newArray(int size) {
            return new AppDuration[size];
        }
    };
}
