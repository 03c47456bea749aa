/*
 * Child-side push delivery request with a message payload, target app and target user, serialized
 * by Gson on top of BaseRequestPdu. Unlike the adult version it has no device id list, so it
 * addresses a user, not specific devices.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;

/**
 * 儿童端push下发pdu.
 *
 */

public class ChildDeliverPushRequestPdu extends BaseRequestPdu{
    @Expose
    @SerializedName("messageData")
    private DeliverPushMessageDataInfo mMessageData;

    @Expose
    @SerializedName("targetAppId")
    private String mTargetAppId;

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    /**
     * Returns the nested payload object, so changes made through it reach the serialized request.
     */
    public DeliverPushMessageDataInfo getMessageData() {
        return mMessageData;
    }

    public String getTargetAppId() {
        return mTargetAppId;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setMessageData(DeliverPushMessageDataInfo messageData) {
        mMessageData = messageData;
    }

    public void setTargetAppId(String targetAppId) {
        mTargetAppId = targetAppId;
    }

    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }
}
