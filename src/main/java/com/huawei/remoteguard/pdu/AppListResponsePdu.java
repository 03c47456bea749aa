/*
 * Response body whose appListInfo array Gson maps into ParentAppInstalledInfo entries, with the
 * result code and trace ID coming from BaseResponsePdu; getAppListInfo returns null when the key
 * is absent.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppInstalledInfo;

import java.util.List;

public class AppListResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("appListInfo")
    private List<ParentAppInstalledInfo> mAppListInfo;

    public List<ParentAppInstalledInfo> getAppListInfo() {
        return mAppListInfo;
    }

    public void setAppListInfo(List<ParentAppInstalledInfo> appListInfo) {
        this.mAppListInfo = appListInfo;
    }
}
