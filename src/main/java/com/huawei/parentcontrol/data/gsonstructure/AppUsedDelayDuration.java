/*
 * Reports time used on one extra-time request, by its request id. It is serialized by Gson and
 * passed as a Parcelable. writeToParcel writes the id and then the used time, and the parcel
 * constructor reads them back in that same order.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 应用授权申请跳转时间上传.
 */
public class AppUsedDelayDuration implements Parcelable {
    @Expose
    @SerializedName("applyId")
    private String mApplyId;

    @Expose
    @SerializedName("usedTime")
    private int mUsedTime;

    /**
     * Builds the object for sending; the request id and used time are stored as given.
     */
    public AppUsedDelayDuration(String applyId, int usedTime) {
        mApplyId = applyId;
        mUsedTime = usedTime;
    }

    public String getApplyId() {
        return mApplyId;
    }

    public int getUsedTime() {
        return mUsedTime;
    }

    public void setApplyId(String applyId) {
        mApplyId = applyId;
    }

    public void setUsedTime(int usedTime) {
        mUsedTime = usedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mApplyId);
        parcel.writeInt(mUsedTime);
    }

    /**
     * Reads the request id, then the used time, matching writeToParcel; reordering either side
     * corrupts the object.
     */
    protected AppUsedDelayDuration(Parcel in) {
        mApplyId = in.readString();
        mUsedTime = in.readInt();
    }

    /**
     * The CREATOR field Android requires for rebuilding the object from a parcel.
     */
    public static final Creator<AppUsedDelayDuration> CREATOR = new Creator<AppUsedDelayDuration>() {
        @Override
        public AppUsedDelayDuration createFromParcel(Parcel in) {
            return new AppUsedDelayDuration(in);
        }

        @Override
        public AppUsedDelayDuration[] newArray(int size) {
            return new AppUsedDelayDuration[size];
        }
    };
}
