package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.ShareDurationInfo;

/**
 * usage time report response pdu
 *
 */
public class UsageTimeReportResponsePdu extends BaseResponsePdu {
    /**
     * share duration info.
     */
    @Expose
    @SerializedName("durationInfo")
    private ShareDurationInfo mShareDurationInfo;

    /**
     * get share duration info
     *
     * @return share duration info.
     */
    public ShareDurationInfo getShareDurationInfo() {
        // Null when the response JSON has no durationInfo key.
        return mShareDurationInfo;
    }

    /**
     * set share duration info
     *
     * @param durationInfo share duration info.
     */
    public void setShareDurationInfo(ShareDurationInfo durationInfo) {
        // Serialized under the key durationInfo, not under the field name.
        this.mShareDurationInfo = durationInfo;
    }
}
