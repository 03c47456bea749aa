/*
 * Carries a strategy query request: the BaseRequestPdu fields plus a notify integer and a list of
 * StrategyQueryModel conditions, serialized by Gson as isNotify and queryCondList.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.StrategyQueryModel;

import java.util.List;

public class ChildStrategyQueryPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    @Expose
    @SerializedName("queryCondList")
    private List<StrategyQueryModel> mQueryCondList;

    public int getIsNotify() {
        return mIsNotify;
    }

    /**
     * The getter and setter are named for strategyInfoList, but they read and write the field that
     * is serialized as queryCondList.
     */
    public List<StrategyQueryModel> getStrategyInfoList() {
        return mQueryCondList;
    }

    public void setIsNotify(int isNotify) {
        mIsNotify = isNotify;
    }

    public void setStrategyInfoList(List<StrategyQueryModel> strategyInfoList) {
        mQueryCondList = strategyInfoList;
    }
}
