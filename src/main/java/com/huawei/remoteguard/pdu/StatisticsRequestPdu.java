package com.huawei.remoteguard.pdu;

import com.google.gson.x.a;
import com.google.gson.x.c_2;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

/**
 * Only the implicit constructor exists, so initData is not run on creation.
 */
public class StatisticsRequestPdu extends BaseRequestPdu {

    @a
    @c_2("targetUserId")
    private String mTargetUserId;

    @a
    @c_2("dimension")
    private String mDimension;

    /**
     * Reads 0 until setGranularity is called.
     */
    @a
    @c_2("granularity")
    private int mGranularity;

    /**
     * Begin and end times are plain Strings; no format or ordering between them is checked here.
     */
    @a
    @c_2("beginTime")
    private String mBeginTime;

    @a
    @c_2("endTime")
    private String mEndTime;

    @a
    @c_2("targetDeviceIdList")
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

    @Override
    public String toString() {
        // Starts with the BaseRequestPdu text; mTargetUserId is labelled "dstUserId", so look for
        // that label, not targetUserId, in the output.
        return super.toString() + ", dstUserId:" + mTargetUserId + ", dimension:" + mDimension + ", granularity:"
            + mGranularity + ", beginTime:" + mBeginTime + ", endTime:" + mEndTime
            + ", targetDeviceIdList:" + mTargetDeviceIdList;
    }
}
