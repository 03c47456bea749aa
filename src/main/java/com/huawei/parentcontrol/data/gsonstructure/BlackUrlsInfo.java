/*
 * Holds a blocked-URL strategy: the inherited user and device ids, a list of URL strings and an
 * enable flag, all under JSON keys for Gson.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlackUrlsInfo extends BaseStrategyInfo {
    private static final String TAG = "BlackUrlsInfo";
    /**
     * The enable flag is a string, not a boolean. DefaultStrategyInfo writes "1" when the browser
     * restrict switch reads 1 and "0" for any other value.
     */
    @SerializedName("enable")
    @Expose
    private String enable;
    @SerializedName("blackUrlList")
    @Expose
    private List<String> mBlackUrlList;

    public List<String> getBlackUrlList() {
        return this.mBlackUrlList;
    }

    public String getEnable() {
        return this.enable;
    }

    public void setBlackUrlList(List<String> blackUrlList) {
        this.mBlackUrlList = blackUrlList;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "blackUrlList:" + this.mBlackUrlList + ", enable:" + this.enable;
    }
}
