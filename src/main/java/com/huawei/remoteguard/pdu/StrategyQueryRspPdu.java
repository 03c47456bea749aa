/*
 * Response body for a strategy query, carrying a result description and the list of cloud-side
 * strategy records under the resultDesc and strategyCloudInfos JSON keys. The no-argument
 * constructor leaves every field empty for JSON mapping, while the int constructor builds a
 * response that carries only a result code.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;

import java.util.List;

/**
 * 策略查询回包消息体
 *
 */
public class StrategyQueryRspPdu extends BaseResponsePdu
{
    /**
     * 错误描述
     */
    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    /**
     * 策略云端信息列表
     */
    @Expose
    @SerializedName("strategyCloudInfos")
    private List<StrategyCloudInfo> mStrategyCloudInfos;

    /**
     * StrategyQueryRspPdu的构造方法
     */
    public StrategyQueryRspPdu()
    {
    }

    /**
     * StrategyQueryRspPdu的构造方法
     */
    public StrategyQueryRspPdu(int result)
    {
        // Only the inherited result code is set; the description and strategy list stay null.
        setResultCode(result);
    }

    /**
     * @return ResultDesc
     */
    @Override
    public String getResultDesc()
    {
        return mResultDesc;
    }

    /**
     * @return StrategyCloudInfos
     */
    public List<StrategyCloudInfo> getStrategyCloudInfos()
    {
        return mStrategyCloudInfos;
    }

    /**
     * @param resultDesc ResultDesc
     */
    public void setResultDesc(String resultDesc)
    {
        this.mResultDesc = resultDesc;
    }

    /**
     * @param strategyCloudInfos StrategyCloudInfos
     */
    public void setStrategyCloudInfos(List<StrategyCloudInfo> strategyCloudInfos)
    {
        this.mStrategyCloudInfos = strategyCloudInfos;
    }

    @Override
    public String toString()
    {
        // The list is printed through its own toString, so a null list shows as null.
        return "resultDesc='" + mResultDesc + ", strategyCloudInfos=" + mStrategyCloudInfos;
    }
}
