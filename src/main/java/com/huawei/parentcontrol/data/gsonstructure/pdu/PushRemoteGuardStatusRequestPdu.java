/*
 * Request that pushes remote switch state changes, carrying a list of UserStatusRequestInfo that
 * Gson serializes as userStatusOperationInfos beside the BaseRequestPdu fields.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusRequestInfo;

import java.util.List;

public class PushRemoteGuardStatusRequestPdu extends BaseRequestPdu {

    //远程开关状态信息
    @Expose
    @SerializedName("userStatusOperationInfos")
    private List<UserStatusRequestInfo> mUserStatusRequestInfoList;

    /**
     * The accessors are named for UserStatusDataInfoList, but they read and write the field sent
     * as userStatusOperationInfos.
     */
    public List<UserStatusRequestInfo> getUserStatusDataInfoList() {
        return mUserStatusRequestInfoList;
    }

    public void setUserStatusDataInfoList(List<UserStatusRequestInfo> userStatusRequestInfoList) {
        this.mUserStatusRequestInfoList = userStatusRequestInfoList;
    }
}
