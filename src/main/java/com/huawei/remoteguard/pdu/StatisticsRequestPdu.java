/*
 * Request body for a statistics query on one target user: a dimension, an integer granularity,
 * begin and end times kept as strings, and the devices to include. All six fields are filled
 * through setters and written by Gson under their @SerializedName keys. The class declares no
 * constructor, so it does not call initData itself.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

public class StatisticsRequestPdu extends BaseRequestPdu {

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    @Expose
    @SerializedName("dimension")
    private String mDimension;

    /**
     * An int, so it is sent as 0 when setGranularity is never called.
     */
    @Expose
    @SerializedName("granularity")
    private int mGranularity;

    /**
     * The begin and end times are Strings passed through unchanged; this class does no parsing and
     * no range check between them.
     */
    @Expose
    @SerializedName("beginTime")
    private String mBeginTime;

    @Expose
    @SerializedName("endTime")
    private String mEndTime;

    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;


    public String getBeginTime() {
        return mBeginTime;
    }

    public String getDimension() {
        return mDimension;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public List<String> getTargetDeviceIdList() {
        return mTargetDeviceIdList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setBeginTime(String beginTime) {
        this.mBeginTime = beginTime;
    }

    public void setDimension(String dimension) {
        this.mDimension = dimension;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public void setGranularity(int granularity) {
        this.mGranularity = granularity;
    }

    public void setTargetDeviceIdList(List<String> targetDeviceIdList) {
        this.mTargetDeviceIdList = targetDeviceIdList;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }

    /**
     * Appends the six fields after whatever BaseRequestPdu's toString returns; dstUserId is the
     * label printed for mTargetUserId.
     */
    @Override
    public String toString() {
        return super.toString() + ", dstUserId:" + mTargetUserId + ", dimension:" + mDimension + ", granularity:"
            + mGranularity + ", beginTime:" + mBeginTime + ", endTime:" + mEndTime
            + ", targetDeviceIdList:" + mTargetDeviceIdList;
    }
}
