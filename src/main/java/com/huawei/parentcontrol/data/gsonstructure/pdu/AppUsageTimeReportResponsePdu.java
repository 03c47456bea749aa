/*
 * Response to an app usage time report, holding per-app and per-group duration lists that Gson
 * fills on top of BaseResponsePdu. Both lists are null if the server omits their keys.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppDurationInfo;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.GroupDurationInfo;

import java.util.List;

public class AppUsageTimeReportResponsePdu extends BaseResponsePdu {
    /**
     * Uses AppDurationInfo, while the request sends AppDuration; the group entries share
     * GroupDurationInfo in both directions.
     */
    @Expose
    @SerializedName("appDurationInfos")
    private List<AppDurationInfo> mAppDurationInfos;

    @Expose
    @SerializedName("groupDurationInfos")
    private List<GroupDurationInfo> mGroupDurationInfos;

    /**
     * Returns the list itself, null when appDurationInfos was absent.
     */
    public List<AppDurationInfo> getAppDurationInfos() {
        return mAppDurationInfos;
    }

    public List<GroupDurationInfo> getGroupDurationInfos() {
        return mGroupDurationInfos;
    }

    public void setAppDurationInfos(List<AppDurationInfo> appDurationInfos) {
        mAppDurationInfos = appDurationInfos;
    }

    public void setGroupDurationInfos(List<GroupDurationInfo> groupDurationInfos) {
        mGroupDurationInfos = groupDurationInfos;
    }
}
