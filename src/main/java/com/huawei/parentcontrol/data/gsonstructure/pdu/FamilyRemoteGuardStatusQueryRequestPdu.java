/*
 * Request for the state of one switch type for one target user, adding switchType and targetUserId
 * to the BaseRequestPdu fields for Gson serialization.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

public class FamilyRemoteGuardStatusQueryRequestPdu extends BaseRequestPdu {

    /**
     * switchType: 开关类型
     */
    @Expose
    @SerializedName("switchType")
    int mSwitchType;

    /**
     * targetUserId: 要查询开关状态的目标用户ID
     */
    @Expose
    @SerializedName("targetUserId")
    String mTargetUserId;

    public int getSwitchType() {
        return mSwitchType;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    /**
     * The parameters shadow the fields, so the this. prefix is what stores them; without it, only
     * the parameter would change.
     */
    public void setSwitchType(int mSwitchType) {
        this.mSwitchType = mSwitchType;
    }

    public void setTargetUserId(String mTargetUserId) {
        this.mTargetUserId = mTargetUserId;
    }
}
