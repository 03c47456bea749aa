/*
 * Request for the remote switch states of a list of member user ids, serialized by Gson as
 * targetUserList beside the BaseRequestPdu fields.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

public class ParentGuardStatusRequestPdu extends BaseRequestPdu {

    //查询远程开关状态目标成员用户id
    @Expose
    @SerializedName("targetUserList")
    private List<String> mTargetUserList;

    public List<String> getTargetUserList() {
        return mTargetUserList;
    }

    public void setTargetUserList(List<String> targetUserList) {
        mTargetUserList = targetUserList;
    }

    /**
     * The no-argument constructor leaves the list null for callers that fill it with
     * setTargetUserList; the other constructor stores the given list directly.
     */
    public ParentGuardStatusRequestPdu() {
    }

    public ParentGuardStatusRequestPdu(List<String> targetUserList) {
        this.mTargetUserList = targetUserList;
    }
}
