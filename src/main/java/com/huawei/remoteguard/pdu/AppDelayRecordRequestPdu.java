/*
 * Request body that lists dates and target user IDs for app-delay records. The constructor runs
 * the base initData with the phone environment, and callers then set both lists before Gson
 * serializes the object.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;

import java.util.List;

public class AppDelayRecordRequestPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("dateList")
    private List<String> mDateList;

    @Expose
    @SerializedName("targetUserIdList")
    private List<String> mStudentIdList;

    public AppDelayRecordRequestPdu(PhoneEnvironmentInfo phoneEnvironmentInfo) {
        initData(phoneEnvironmentInfo);
    }

    /**
     * Returns the list stored by setStudentIdList, which is sent under the JSON key
     * targetUserIdList; it is null until that setter runs.
     */
    public List<String> getAllStudentIdList() {
        return mStudentIdList;
    }

    public List<String> getDateList() {
        return mDateList;
    }

    public void setDateList(List<String> dateList) {
        this.mDateList = dateList;
    }

    public void setStudentIdList(List<String> studentIdList) {
        this.mStudentIdList = studentIdList;
    }
}
