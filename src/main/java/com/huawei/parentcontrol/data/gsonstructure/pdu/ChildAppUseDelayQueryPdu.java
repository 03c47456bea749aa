/*
 * Query asking for app delay-use records, filtered by lists of apply ids, dates and target user
 * ids. Gson serializes it on top of BaseRequestPdu, and the field declarations appear after the
 * accessors.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

public class ChildAppUseDelayQueryPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("applyIdList")
    private List<String> mApplyIdList;

    /**
     * Each list getter returns the stored list itself, null if never set.
     */
    public List<String> getApplyIdList() {
        return mApplyIdList;
    }

    public List<String> getDateList() {
        return mDateList;
    }

    public List<String> getTargetUserIdList() {
        return mTargetUserIdList;
    }

    /**
     * Stores the reference; an unset list is left out by Gson's default null handling instead of
     * being sent as [].
     */
    public void setApplyIdList(List<String> applyIdList) {
        mApplyIdList = applyIdList;
    }

    public void setDateList(List<String> dateList) {
        mDateList = dateList;
    }

    public void setTargetUserIdList(List<String> targetUserIdList) {
        mTargetUserIdList = targetUserIdList;
    }

    /**
     * Dates are plain strings, and nothing here checks their format.
     */
    @Expose
    @SerializedName("dateList")
    private List<String> mDateList;

    @Expose
    @SerializedName("targetUserIdList")
    private List<String> mTargetUserIdList;
}
