/*
 * Strategy message for app limits. The constructor tags it with the strategy type appLimit,
 * initStrategyPduInfo copies the shared fields from an AppLimitInfo through initBaseInfo, and the
 * app-time and group lists are set separately before Gson serializes them.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;

import java.util.List;

public class AppLimitsPdu extends StrategyPdu {
    @Expose
    @SerializedName("appTimeList")
    private List<AppLimitInfo.AppTimeJson> mAppTimeList;

    @Expose
    @SerializedName("groupList")
    private List<AppLimitInfo.Group> mGroupList;

    public AppLimitsPdu() {
        mStrategyType = "appLimit";
    }

    public List<AppLimitInfo.AppTimeJson> getAppTimeList() {
        return mAppTimeList;
    }

    public List<AppLimitInfo.Group> getGroupList() {
        return mGroupList;
    }

    public void initStrategyPduInfo(AppLimitInfo appLimitInfo) {
        initBaseInfo(appLimitInfo);
    }

    public void setAppTimeList(List<AppLimitInfo.AppTimeJson> appTimeList) {
        this.mAppTimeList = appTimeList;
    }

    public void setGroupList(List<AppLimitInfo.Group> groupList) {
        this.mGroupList = groupList;
    }

    /**
     * Prints only the two lists through List.toString; two empty lists give
     * appTimeList:[]groupList:[], and unset ones print as null.
     */
    @Override
    public String toString() {
        return "appTimeList:" + mAppTimeList + "groupList:" + mGroupList;
    }
}
