/*
 * Response body whose appUsedDelayInfos array Gson maps into AppDelayInfo items, alongside the
 * result code and trace ID inherited from BaseResponsePdu.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppDelayInfo;

import java.util.List;

public class AppDelayRecordResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("appUsedDelayInfos")
    private List<AppDelayInfo> mAppDelayRecordInfo;

    public List<AppDelayInfo> getAppDelayRecordInfo() {
        return mAppDelayRecordInfo;
    }

    /**
     * The setter's name differs from the getter's, but both read and write the same list field.
     */
    public void setDelayRecordListInfo(List<AppDelayInfo> delayRecordListInfo) {
        this.mAppDelayRecordInfo = delayRecordListInfo;
    }
}
