/*
 * Result of a strategy fetch that Gson fills from resultCode, resultDesc and strategyCloudInfos.
 * Like StrategyQueryPdu, it stands alone without a base PDU class.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;

import java.util.List;

public class StrategyResponsePdu {
    @Expose
    @SerializedName("resultCode")
    private int mResultCode;

    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    /**
     * The accessors are named for StrategyCloudInfoList, but they read and write this field, whose
     * JSON key is strategyCloudInfos; it stays null when the key is absent.
     */
    @Expose
    @SerializedName("strategyCloudInfos")
    private List<StrategyCloudInfo> mStrategyCloudInfos;

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public List<StrategyCloudInfo> getStrategyCloudInfoList() {
        return mStrategyCloudInfos;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        mResultDesc = resultDesc;
    }

    public void setStrategyCloudInfoList(List<StrategyCloudInfo> strategyCloudInfoList) {
        mStrategyCloudInfos = strategyCloudInfoList;
    }

    @Override
    public String toString() {
        // Prints the code and description only, e.g. "resultCode:0resultDesc:ok", so the cloud
        // info list never reaches the log.
        return "resultCode:" + mResultCode + "resultDesc:" + mResultDesc;
    }

}
