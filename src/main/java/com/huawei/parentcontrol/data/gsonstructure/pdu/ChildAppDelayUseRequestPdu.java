/*
 * Child-side request to use an app for longer, carrying a credit amount, an apply id and a name on
 * top of BaseRequestPdu. Building it requires a PhoneEnvironmentInfo.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;

public class ChildAppDelayUseRequestPdu extends BaseRequestPdu {
    /**
     * An int sent as 0 unless setApplyCredit is called.
     */
    @Expose
    @SerializedName("applyCredit")
    private int mApplyCredit;

    @Expose
    @SerializedName("applyId")
    private String mApplyId;

    /**
     * The field is named mAppName, but its JSON key and accessors use applyName.
     */
    @Expose
    @SerializedName("applyName")
    private String mAppName;

    /**
     * The only constructor, so every instance must be given a PhoneEnvironmentInfo, which it hands
     * to the inherited initData.
     */
    public ChildAppDelayUseRequestPdu(PhoneEnvironmentInfo info) {
        initData(info);
    }

    public int getApplyCredit() {
        return mApplyCredit;
    }

    public String getApplyId() {
        return mApplyId;
    }

    public String getApplyName() {
        return mAppName;
    }

    public void setApplyCredit(int applyCredit) {
        mApplyCredit = applyCredit;
    }

    public void setApplyId(String applyId) {
        mApplyId = applyId;
    }

    public void setApplyName(String applyName) {
        mAppName = applyName;
    }
}
