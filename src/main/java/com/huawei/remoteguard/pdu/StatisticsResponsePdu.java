/*
 * Holds the statistics response that Gson maps from the resultDesc and statistics JSON keys: a
 * result description plus a list of per-item statistics, each read and written through plain
 * getters and setters. getReportContent flattens the list into one report string by joining each
 * item's toReportString output in list order.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;

import java.util.List;

public class StatisticsResponsePdu extends BaseResponsePdu {
    /**
     * 响应描述
     */
    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    /**
     * 统计数据
     */
    @Expose
    @SerializedName("statistics")
    private List<ParentStatisticsInfo> mStatistics;

    /**
     * @return ResultDesc
     */
    @Override
    public String getResultDesc()
    {
        return mResultDesc;
    }

    /**
     * @return Statistics
     */
    public List<ParentStatisticsInfo> getStatistics()
    {
        return mStatistics;
    }

    /**
     * @param resultDesc ResultDesc
     */
    public void setResultDesc(String resultDesc)
    {
        this.mResultDesc = resultDesc;
    }

    /**
     * @param statistics Statistics
     */
    public void setStatistics(List<ParentStatisticsInfo> statistics)
    {
        this.mStatistics = statistics;
    }

    /**
     * 拼接上报内容
     * @return 上报内容字符串
     */
    public String getReportContent() {
        // A null or empty list yields an empty string rather than null, so callers can use the
        // result directly.
        if (mStatistics == null || mStatistics.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (ParentStatisticsInfo parentStatisticsInfo : mStatistics) {
            // Items are appended with no separator; two items rendering as "a" and "b" give "ab".
            stringBuilder.append(parentStatisticsInfo.toReportString());
        }
        return stringBuilder.toString();
    }

}
