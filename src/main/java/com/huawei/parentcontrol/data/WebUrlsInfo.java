/*
 * Carries a list of URLs inside a strategy object; Gson reads and writes the list under the JSON
 * key webUrlList.
 */
package com.huawei.parentcontrol.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseStrategyInfo;

import java.util.List;

/**
 * URL list information
 */
public class WebUrlsInfo extends BaseStrategyInfo {
    private static final String TAG = "WebUrlsInfo";

    /**
     * The URL list
     */
    @Expose
    @SerializedName("webUrlList")
    private List<String> mWebUrlList;

    public List<String> getWebUrlList() {
        return mWebUrlList;
    }

    public void setWebUrlList(List<String> webUrlList) {
        mWebUrlList = webUrlList;
    }

    @Override
    public String toString() {
        // Only the URL list is printed; nothing from the superclass appears.
        return "webUrlList:" + mWebUrlList;
    }
}
