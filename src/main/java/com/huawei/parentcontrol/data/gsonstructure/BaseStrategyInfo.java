/*
 * Carries the child user id, parent user id and device id that head a strategy record, each bound
 * to its JSON key for Gson. BlackUrlsInfo extends it to add a strategy body, and
 * DefaultStrategyInfo stamps each part it builds with the same three ids through initStrategyHead.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseStrategyInfo {
    private static final String TAG = "BaseStrategyInfo";
    @SerializedName("childUserId")
    @Expose
    private String mChildUserId;
    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;
    @SerializedName("parentUserId")
    @Expose
    private String mParentUserId;

    public String getChildUserId() {
        return this.mChildUserId;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getParentUserId() {
        return this.mParentUserId;
    }

    /**
     * Sets all three ids in one call. Each argument goes to its own setter, so passing null or ""
     * stores that value unchanged.
     */
    public void initStrategyHead(String childUserId, String parentUserId, String deviceId) {
        setChildUserId(childUserId);
        setParentUserId(parentUserId);
        setDeviceId(deviceId);
    }

    public void setChildUserId(String childUserId) {
        this.mChildUserId = childUserId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setParentUserId(String parentUserId) {
        this.mParentUserId = parentUserId;
    }

    @Override
    public String toString() {
        return "childUserId:" + this.mChildUserId + ", parentUserId" + this.mParentUserId + ", deviceId:" + this.mDeviceId;
    }
}
