/*
 * Response to the parent guard status query: BaseResponsePdu plus a list of per-member switch
 * states that Gson fills from userStatusDataInfos.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusResponseInfo;

import java.util.List;

public class ParentGuardStatusResponsePdu extends BaseResponsePdu {

    //成员的远程开关状态
    @Expose
    @SerializedName("userStatusDataInfos")
    private List<UserStatusResponseInfo> mUserStatusDataInfoList;

    /**
     * Returns null when the response body lacks userStatusDataInfos, so callers must check before
     * iterating.
     */
    public List<UserStatusResponseInfo> getUserStatusDataInfoList() {
        return mUserStatusDataInfoList;
    }

    public void setUserStatusDataInfoList(List<UserStatusResponseInfo> userStatusDataInfoList) {
        this.mUserStatusDataInfoList = userStatusDataInfoList;
    }
}
