/*
 * White-list URL strategy, extending BaseStrategyInfo, with an enable flag and the list of allowed
 * URLs, mapped by Gson.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 白名单网址实体类.
 *
 */

public class WhiteUrlsInfo extends BaseStrategyInfo {
    /**
     * A string, not a boolean, so callers must compare its text; the field lacks the m prefix, but
     * its JSON key is still enable.
     */
    @Expose
    @SerializedName("enable")
    private String enable;

    /**
     * 白名单网址列表.
     */
    @Expose
    @SerializedName("whiteUrlList")
    private List<String> mWhiteUrlList;

    public String getEnable() {
        return enable;
    }

    /**
     * Returns the stored list itself, null when whiteUrlList was absent.
     */
    public List<String> getWhiteUrlList() {
        return mWhiteUrlList;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setWhiteUrlList(List<String> whiteUrlList) {
        mWhiteUrlList = whiteUrlList;
    }

    @Override
    public String toString() {
        return "whiteUrlList:" + mWhiteUrlList + ", enable:" + enable;
    }
}
