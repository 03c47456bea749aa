/*
 * Response to the remote guard status query. It adds one integer service state, read by Gson from
 * serviceState, to the BaseResponsePdu fields, and stays 0 when the key is absent.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;

public class FamilyRemoteGuardStatusQueryResponsePdu extends BaseResponsePdu {

    /**
     * serviceState: 服务状态
     */
    @Expose
    @SerializedName("serviceState")
    private int mServiceState;

    public int getServiceState() {
        return mServiceState;
    }

    public void setServiceState(int mServiceState) {
        this.mServiceState = mServiceState;
    }
}
