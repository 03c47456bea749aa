/*
 * Maps one cloud strategy record to and from JSON through Gson: its type, reviser, cloud version
 * and a content payload, all kept as strings with plain accessors and no validation.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 云端策略数据结构
 */
public class StrategyCloudInfo {
    @Expose
    @SerializedName("strategyType")
    private String mStrategyType;

    @Expose
    @SerializedName("reviser")
    private String mReviser;

    /**
     * Kept as a string, so no numeric ordering of versions is applied here.
     */
    @Expose
    @SerializedName("cloudVersion")
    private String mCloudVersion;

    /**
     * Content is held as one string. This class does not parse or check it, so any structure
     * inside it is left to whoever reads it.
     */
    @Expose
    @SerializedName("content")
    private String mContent;

    /**
     * 获得CloudVersion
     *
     * @return CloudVersion
     */
    public String getCloudVersion() {
        return mCloudVersion;
    }

    /**
     * 获得Content
     *
     * @return Content
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 获得Reviser
     *
     * @return Reviser
     */
    public String getReviser() {
        return mReviser;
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
     * 设置CloudVersion
     *
     * @param cloudVersion CloudVersion
     */
    public void setCloudVersion(String cloudVersion) {
        mCloudVersion = cloudVersion;
    }

    /**
     * 设置Content
     *
     * @param content Content
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * 设置Reviser
     *
     * @param reviser Reviser
     */
    public void setReviser(String reviser) {
        mReviser = reviser;
    }

    /**
     * 设置StrategyType
     *
     * @param strategyType StrategyType
     */
    public void setStrategyType(String strategyType) {
        mStrategyType = strategyType;
    }

    @Override
    public String toString() {
        // Prints all four fields, including the full content, so a large payload makes the whole
        // string large.
        return "StrategyCloudInfo{" +
                "mStrategyType='" + mStrategyType + ", " +
                "mReviser=" + mReviser + ", " +
                "mCloudVersion='" + mCloudVersion + ", " +
                "mContent=" + mContent + "}";
    }
}
