/*
 * Three blocking queries to the remote host: device status details, the full app list, and usage
 * statistics. Each method serializes the given PDU, posts it with the PDU's own header, and parses
 * the body into a response PDU. Each returns null for a null request, an empty body, or a parse
 * result of null. Only requestMembersAppList fills the request itself, from the registration
 * client's environment info plus a fixed scene and role. It also reports each parsed result
 * through reportAppListResult. requestMembersStatistics picks its endpoint from the request's
 * dimension.
 */
package com.huawei.remoteguard.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.AppListRequestPdu;
import com.huawei.remoteguard.pdu.AppListResponsePdu;
import com.huawei.remoteguard.pdu.DeviceStatusRequestPdu;
import com.huawei.remoteguard.pdu.DeviceStatusResponsePdu;
import com.huawei.remoteguard.pdu.StatisticsRequestPdu;
import com.huawei.remoteguard.pdu.StatisticsResponsePdu;

import java.util.Map;

/**
 * 进行网络请求-查询手表使用统计
 *
 */
public class StatisticsRequestAgent {
    private static final String TAG = "StatisticsRequestAgent";

    /**
     * 构建上报消息进行打点上报
     *
     * @param appListResult AppList消息体
     */
    private void reportAppListResult(AppListResponsePdu appListResult) {
        // The user id in the report comes from the "my_last_selected_account" preference, not from
        // the response, and is anonymized before it is stored. The event id is 2860.
        Map<String, Object> reportContent = ReporterUtils.buildParam("resultCode",
            appListResult.getResultCode());
        reportContent.put("resultDesc", appListResult.getResultDesc());
        String selectedUserId = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
            "my_last_selected_account");
        reportContent.put("USERID", ReporterUtils.anonymizeId(selectedUserId));
        ReporterUtils.reportEventWithContent(2860, reportContent);
    }

    /**
     * 查询伴侣的设备状态明细接口
     *
     * @param request 查询伴侣设备状态消息体
     * @return 查询伴侣设备状态响应消息体
     */
    public DeviceStatusResponsePdu requestDeviceStatus(DeviceStatusRequestPdu request) {
        // Unlike the location and strategy agents, failures here return null rather than an error
        // PDU, so callers must check for null.
        if (request == null) {
            LogUtils.logWarn(TAG, "requestDeviceStatus:invalid params");
            return null;
        }
        String url = UrlConfig.getHealthLocationShareHost() + "queryWardedDeviceStatus.do";
        String requestStr = GsonUtil.toJson(request);
        // The header comes from the caller's PDU as is; this method adds no environment info.
        String response = HttpsUtils.doPostRequest(url, requestStr, request.getHeader());
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "requestDeviceStatus: response is empty");
            return null;
        }
        DeviceStatusResponsePdu statistic = null;
        // Only IllegalStateException from parsing is caught. In that case statistic stays null and
        // is returned like an empty response.
        try {
            statistic = GsonUtil.gsonToBean(response, DeviceStatusResponsePdu.class);
        } catch (IllegalStateException e) {
            LogUtils.logWarn(TAG, "requestDeviceStatus:gsonToBean IllegalStateException");

        }
        if (statistic != null) {
            LogUtils.logInfo(TAG, "requestDeviceStatus: response traceId:" + statistic.getTraceId() + "resultCode:" + statistic.getResultCode());
        }
        return statistic;
    }

    /**
     * 查询手表APP的列表
     *
     * @param appListRequest 查询应用列表消息体
     * @return 应用列表响应消息体
     */
    public AppListResponsePdu requestMembersAppList(AppListRequestPdu appListRequest) {
        if (appListRequest == null) {
            LogUtils.logWarn(TAG, "requestMembersAppList:invalid params");
            return null;
        }
        LogUtils.logInfo(TAG, "start requestMembersAppList");
        // Without environment info the method returns null before any network call.
        PhoneEnvironmentInfo environmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (environmentInfo == null) {
            LogUtils.logWarn(TAG, "requestMembersAppList:phoneEnvironmentInfo is null");
            return null;
        }
        // initData, scene and role are written into the caller's own PDU object, so the caller
        // sees these fields changed after the call.
        appListRequest.initData(environmentInfo);
        appListRequest.setScene("remoteControl");
        appListRequest.setUserRole("adults");
        String request = GsonUtil.toJson(appListRequest);
        String url = UrlConfig.getHealthLocationShareHost() + "queryFullApplicationList.do";
        String response = HttpsUtils.doPostRequest(url, request, appListRequest.getHeader());
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "requestMembersAppList -> response is empty");
            return null;
        }
        AppListResponsePdu appListResult = GsonUtil.gsonToBean(response, AppListResponsePdu.class);
        if (appListResult != null) {
            LogUtils.logInfo(TAG, "requestMembersAppList -> response traceId:" + appListResult.getTraceId()
                + "resultCode:" + appListResult.getResultCode());
            // The report runs only for a parsed, non-null result, whatever its result code.
            reportAppListResult(appListResult);
        }
        return appListResult;
    }

    /**
     * 查询手表使用统计数据
     *
     * @param request 统计信息对象
     * @return 统计信息
     */
    public StatisticsResponsePdu requestMembersStatistics(StatisticsRequestPdu request) {
        if (request == null) {
            LogUtils.logWarn(TAG, "requestMembersStatistics:invalid params");
            return null;
        }
        // The endpoint suffix is chosen by dimension: "appUsage", "phoneUsage" and "extendInfo"
        // each map to their own query path on the same host.
        String url = UrlConfig.getHealthLocationShareHost();
        switch (request.getDimension()) {
            case "appUsage":
                url += "queryFullAppUsageStatsInfo.do";
                break;
            case "phoneUsage":
                url += "queryFullPhoneUsageStatsInfo.do";
                break;
            case "extendInfo":
                url += "queryFullExtendStatsInfo.do";
                break;
            default:
                LogUtils.logWarn(TAG, "Unexpected value: " + request.getDimension());
                break;
        }
        String requestStr = GsonUtil.toJson(request);
        String response = HttpsUtils.doPostRequest(url, requestStr, request.getHeader());
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "requestMembersStatistics -> response is empty");
            return null;
        }
        // As in requestDeviceStatus, a parse IllegalStateException leaves the result null, and
        // null is returned.
        StatisticsResponsePdu childrenStatisticsInfo = null;
        try {
            childrenStatisticsInfo = GsonUtil.gsonToBean(response, StatisticsResponsePdu.class);
        } catch (IllegalStateException e) {
            LogUtils.logWarn(TAG, "requestMembersStatistics:gsonToBean IllegalStateException");

        }
        if (childrenStatisticsInfo != null) {
            LogUtils.logInfo(TAG, "requestMembersStatistics -> response traceId:" + childrenStatisticsInfo.getTraceId()
                + "resultCode:" + childrenStatisticsInfo.getResultCode());
        }
        return childrenStatisticsInfo;
    }
}
