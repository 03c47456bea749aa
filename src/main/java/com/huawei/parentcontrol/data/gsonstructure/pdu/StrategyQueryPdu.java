/*
 * Holds a strategy query result: a result code, a description and a list of StrategyInfo that Gson
 * reads from resultCode, resultDesc and strategyList. It extends no base PDU class, so it carries
 * none of the common request or response fields.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.StrategyInfo;

import java.util.List;

public class StrategyQueryPdu {
    /**
     * resultCode - 结果码
     */
    @Expose
    @SerializedName("resultCode")
    private int mResultCode;

    /**
     * resultDesc - 结果描述
     */
    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    /**
     * The list stays null when strategyList is absent, even if resultCode was read.
     */
    @Expose
    @SerializedName("strategyList")
    private List<StrategyInfo> mStrategyInfoList;

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public List<StrategyInfo> getStrategyInfoList() {
        return mStrategyInfoList;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        mResultDesc = resultDesc;
    }

    public void setStrategyInfoList(List<StrategyInfo> strategyInfoList) {
        mStrategyInfoList = strategyInfoList;
    }

    @Override
    public String toString() {
        // Only the code and description appear, joined without a separator, e.g.
        // "resultCode:0resultDesc:ok"; the strategy list is not printed.
        return "resultCode:" + mResultCode + "resultDesc:" + mResultDesc;
    }
}
