/*
 * Carries a query for one strategy type, holding the type and the locally held version string
 * under the JSON keys strategyType and localVersion, with plain accessors.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 策略查询结构
 */
public class StrategyQueryModel {
    @Expose
    @SerializedName("strategyType")
    private String mStrategyType;

    /**
     * Null unless setLocalVersion is called; the value is passed through as given.
     */
    @Expose
    @SerializedName("localVersion")
    private String mLocalVersion;

    /**
     * 获得LocalVersion
     *
     * @return LocalVersion
     */
    public String getLocalVersion() {
        return mLocalVersion;
    }

    /**
     * 获得StrategyType
     *
     * @return StrategyType
     */
    public String getStrategyType() {
        return mStrategyType;
    }

    /**
     * 设置LocalVersion
     *
     * @param localVersion LocalVersion
     */
    public void setLocalVersion(String localVersion) {
        mLocalVersion = localVersion;
    }

    /**
     * 设置StrategyType
     *
     * @param strategyType StrategyType
     */
    public void setStrategyType(String strategyType) {
        mStrategyType = strategyType;
    }
}
