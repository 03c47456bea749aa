/*
 * Request body for generating strategies: it names a target user, the target devices, the strategy
 * items to apply and a notify flag, each mapped to a JSON key through its @SerializedName
 * annotation. Callers fill the four fields through the setters, the getters return them unchanged,
 * and toString renders all four for logging.
 */
package com.huawei.remoteguard.pdu;

import c.d.j.strategy.StrategyItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

/**
 * 生成策略请求PDU
 */
public class StrategyGeneratePdu extends BaseRequestPdu
{
    /**
     * 目标用户ID
     */
    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    /**
     * 目标设备ID列表
     */
    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;

    /**
     * 策略数据信息
     */
    @Expose
    @SerializedName("strategyDataInfos")
    private List<StrategyItem> mStrategyDataInfos;

    /**
     * 是否通知
     */
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    /**
     * @return IsNotify
     */
    public int getIsNotify()
    {
        // An int rather than a boolean, so it serializes as a number; it stays 0 until setIsNotify
        // is called.
        return mIsNotify;
    }

    /**
     * @return StrategyDataInfos
     */
    public List<StrategyItem> getStrategyDataInfos()
    {
        return mStrategyDataInfos;
    }

    /**
     * @return TargetDeviceIdList
     */
    public List<String> getTargetDeviceIdList()
    {
        return mTargetDeviceIdList;
    }

    /**
     * @return TargetUserId
     */
    public String getTargetUserId()
    {
        return mTargetUserId;
    }

    /**
     * @param isNotify IsNotify
     */
    public void setIsNotify(int isNotify)
    {
        this.mIsNotify = isNotify;
    }

    /**
     * @param strategyDataInfos StrategyDataInfos
     */
    public void setStrategyDataInfos(List<StrategyItem> strategyDataInfos)
    {
        this.mStrategyDataInfos = strategyDataInfos;
    }

    /**
     * @param targetDeviceIdList TargetDeviceIdList
     */
    public void setTargetDeviceIdList(List<String> targetDeviceIdList)
    {
        this.mTargetDeviceIdList = targetDeviceIdList;
    }

    /**
     * @param targetUserId TargetUserId
     */
    public void setTargetUserId(String targetUserId)
    {
        this.mTargetUserId = targetUserId;
    }

    @Override
    public String toString()
    {
        // The lists are rendered through their own toString, so each StrategyItem appears in
        // whatever form its toString gives.
        return "mTargetUserId='" + mTargetUserId + ", mTargetDeviceIdList=" + mTargetDeviceIdList
                + ", mStrategyDataInfos=" + mStrategyDataInfos + ", mIsNotify=" + mIsNotify;
    }
}
