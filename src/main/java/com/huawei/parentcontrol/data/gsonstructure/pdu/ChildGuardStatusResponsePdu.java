/*
 * Response carrying one user status entry that Gson fills on top of BaseResponsePdu.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusResponseInfo;

public class ChildGuardStatusResponsePdu extends BaseResponsePdu {
    /**
     * The JSON key userStatusDataInfo differs from the field name, and the field is null when the
     * key is absent.
     */
    @Expose
    @SerializedName("userStatusDataInfo")
    private UserStatusResponseInfo mUserStatusResponseInfo;

    public UserStatusResponseInfo getUserStatusResponseInfo() {
        return mUserStatusResponseInfo;
    }

    public void setUserStatusResponseInfo(UserStatusResponseInfo userStatusResponseInfo) {
        mUserStatusResponseInfo = userStatusResponseInfo;
    }
}
