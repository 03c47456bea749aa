package com.huawei.remoteguard.pdu;

import com.google.gson.x.a;
import com.google.gson.x.c_2;
import com.huawei.parentcontrol.data.gsonstructure.AppDelayInfo;

import java.util.List;

/**
 * Result code and traceId come from BaseResponsePdu; the record list stays null until set.
 */
public class AppDelayRecordResponsePdu extends BaseResponsePdu {
    @a
    @c_2("appUsedDelayInfos")
    private List<AppDelayInfo> mAppDelayRecordInfo;

    public List<AppDelayInfo> getAppDelayRecordInfo() {
        return mAppDelayRecordInfo;
    }

    public void setDelayRecordListInfo(List<AppDelayInfo> delayRecordListInfo) {
        this.mAppDelayRecordInfo = delayRecordListInfo;
    }
}
