/*
 * Holds one locally stored strategy record for Gson: version, device id, strategy type, reviser
 * and a content string, each with a plain getter and setter and no checks.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 策略实体类：包括了本地所有策略内容
 */
public class StrategyInfo {
    /**
     * 版本
     */
    @Expose
    @SerializedName("version")
    private String mVersion;

    /**
     * 设备ID
     */
    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;

    /**
     * 具体内容
     */
    @Expose
    @SerializedName(value = "content")
    private String mContent;

    /**
     * 策略类型
     */
    @Expose
    @SerializedName(value = "strategyType")
    private String mStrategyType;

    /**
     * 修改者
     */
    @Expose
    @SerializedName(value = "reviser")
    private String mReviser;

    /**
     * 获取Content
     *
     * @return Content
     */
    public String getContent() {
        // Returns the content string as stored. The SerializedName(value = "content") form used on
        // this field maps the same way as the plain form used on the others.
        return mContent;
    }

    /**
     * 获取DeviceId
     *
     * @return DeviceId
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 获取Reviser
     *
     * @return Reviser
     */
    public String getReviser() {
        return mReviser;
    }

    /**
     * 获取StrategyType
     *
     * @return StrategyType
     */
    public String getStrategyType() {
        return mStrategyType;
    }

    /**
     * 获取Version
     *
     * @return Version
     */
    public String getVersion() {
        // Version is a string, so nothing here compares versions numerically.
        return mVersion;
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
     * 设置DeviceId
     *
     * @param deviceId DeviceId
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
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

    /**
     * 设置Version
     *
     * @param version Version
     */
    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        // Only reviser and version appear, with no separator between them: reviser r1 and version
        // 5 print as reviser:r1version:5. Device id, type and content are left out.
        return "reviser:" + mReviser + "version:" + mVersion;
    }
}
