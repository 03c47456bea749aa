/*
 * Adult-side push delivery request that sends a message payload to a target app, user and list of
 * devices, serialized by Gson on top of BaseRequestPdu. The nested DeliverPushMessageDataInfo is
 * written through its own annotations.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;

import java.util.List;

public class AdultsDeliverPushRequestPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("messageData")
    private DeliverPushMessageDataInfo mMessageData;

    @Expose
    @SerializedName("targetAppId")
    private String mTargetAppId;

    /**
     * Stored as given: unlike UserStatusRequestInfo, there is no placeholder, so an empty list is
     * sent as [] and a null list leaves the key out under Gson's default null handling.
     */
    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    /**
     * Returns the nested payload object itself, so edits through it change the request.
     */
    public DeliverPushMessageDataInfo getMessageData() {
        return mMessageData;
    }

    public String getTargetAppId() {
        return mTargetAppId;
    }

    public List<String> getTargetDeviceIdList() {
        return mTargetDeviceIdList;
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

    public void setTargetDeviceIdList(List<String> targetDeviceIdList) {
        mTargetDeviceIdList = targetDeviceIdList;
    }

    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }
}
