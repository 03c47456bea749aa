/*
 * Request body that asks for a target user's strategies, given as a list of StrategyQueryModel
 * conditions sent as queryCondList. Both fields come from setters, and no constructor calls
 * initData.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.StrategyQueryModel;

import java.util.List;

public class ParentStrategyQueryPdu extends BaseRequestPdu {

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    @Expose
    @SerializedName("queryCondList")
    private List<StrategyQueryModel> mQueryCondList;

    public List<StrategyQueryModel> getQueryCondList() {
        return mQueryCondList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setQueryCondList(List<StrategyQueryModel> queryCondList) {
        this.mQueryCondList = queryCondList;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }

    /**
     * Logs the user ID and the condition list through the list's own toString, for example
     * targetUserId:null,queryCondList:null before any setter runs.
     */
    @Override
    public String toString() {
        return "targetUserId:" + mTargetUserId
            + ",queryCondList:" + mQueryCondList;
    }
}
