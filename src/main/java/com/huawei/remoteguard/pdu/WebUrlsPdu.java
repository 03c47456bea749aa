/*
 * Carries a list of web addresses as a blackUrls or whiteUrls strategy. The type starts as
 * blackUrls and is switched by setWebStrategyType, while initWebUrlsPduInfo fills the inherited
 * parent, child and device ids from a WebUrlsInfo.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.WebUrlsInfo;

import java.util.List;
import java.util.Objects;

/**
 * 网址策略PDU
 */
public class WebUrlsPdu extends StrategyPdu
{
    /**
     * 开关打开
     */
    private static final String BLACK_SWITCH_ON = "1";

    /**
     * 网址列表
     */
    @Expose
    @SerializedName("webUrlList")
    private List<String> mWebUrlList;

    /**
     * 构造函数
     */
    public WebUrlsPdu()
    {
        mStrategyType = "blackUrls";
    }

    /**
     * 获取网址列表
     *
     * @return 网址列表
     */
    public List<String> getWebUrlList() {
        return mWebUrlList;
    }

    /**
     * 将父id，学生id，设备id等基础信息添加到webUrlsPdu
     *
     * @param webUrlsDeviceInfo 网址信息
     */
    public void initWebUrlsPduInfo(WebUrlsInfo webUrlsDeviceInfo) {
        initBaseInfo(webUrlsDeviceInfo);
    }

    /**
     * 设置网址策略（黑名单、白名单）
     *
     * @param strategyType 网址策略
     */
    public void setWebStrategyType(String strategyType) {
        // Only the exact string "1" selects blackUrls; any other value, null included, selects
        // whiteUrls, so "0" and " 1" both give whiteUrls.
        mStrategyType = Objects.equals(strategyType, BLACK_SWITCH_ON)
                ? "blackUrls" : "whiteUrls";
    }

    /**
     * 设置网址列表
     *
     * @param webUrlList 网址列表
     */
    public void setWebUrlList(List<String> webUrlList)
    {
        this.mWebUrlList = webUrlList;
    }

    @Override
    public String toString()
    {
        return "UrlList:" + mWebUrlList;
    }
}
