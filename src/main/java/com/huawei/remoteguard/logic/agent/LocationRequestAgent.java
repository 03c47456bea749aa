/*
 * Queries the location of one supervised user and returns the parsed server reply.
 * requestGetLocation stops early with locally built codes 5 (no user id) or 6 (no environment
 * info). Otherwise it fills a LocationRequestPdu from the registration client's environment info
 * and the user's device ids from MapUtils. It posts that PDU as JSON on the calling thread. A
 * parsed reply also triggers event report 2836, which carries anonymized user and device ids. The
 * instance holds no state, so calls are independent.
 */
package com.huawei.remoteguard.logic.agent;

import android.content.Context;

import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.LocationRequestPdu;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.GetLocationResponsePdu;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parentcontrol.location.map.MapUtils;

/**
 * 查询被监护用户位置的请求代理
 */
public class LocationRequestAgent {
    private static final String TAG = "LocationRequestAgent";
    private static final String SCENE = "location";
    private static final String USER_ROLE = "adults";

    /**
     * The context is not kept; all dependencies are read from singletons during each request.
     */
    public LocationRequestAgent(Context context) {}

    /**
     * 发送查询请求
     *
     * @param userId       被查询的学生用户ID
     * @param dataTraceNum traceId
     * @return 定位响应消息体
     */
    public GetLocationResponsePdu requestGetLocation(String userId, String dataTraceNum) {
        // Codes 5 and 6 are created locally, so callers get a non-null PDU for these cases without
        // any network call.
        if (userId == null) {
            LogUtils.logError(TAG, "requestGetLocation -> studentUserId is null.");
            return new GetLocationResponsePdu(5);
        }
        PhoneEnvironmentInfo accountInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (accountInfo == null) {
            LogUtils.logError(TAG, "requestGetLocation -> accountInfo is null.");
            return new GetLocationResponsePdu(6);
        }
        LogUtils.logInfo(TAG, "requestGetLocation begin -> " + dataTraceNum);
        LocationRequestPdu locationRequestPdu = new LocationRequestPdu();
        locationRequestPdu.initData(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo());
        locationRequestPdu.setTraceId(dataTraceNum);
        locationRequestPdu.setScene(SCENE);
        locationRequestPdu.setStudentId(userId);
        // The same id is set as both student id and target user id.
        locationRequestPdu.setTargetUserId(userId);
        locationRequestPdu.setUserRole(USER_ROLE);
        // This device list is used twice: in the request body, and in anonymized form in the
        // report below.
        List<String> deviceIds = MapUtils.getDeviceIdsByUserId(userId);
        locationRequestPdu.setTargetDeviceIdList(deviceIds);
        JSONObject getLocationJsonObject = GsonUtil.beanToJson(locationRequestPdu);
        // Unlike the other agents, this one posts a JSONObject through doPostJsonRequest instead
        // of a pre-serialized string. The call blocks the caller's thread.
        String responseStr = HttpsUtils.doPostJsonRequest(UrlConfig.getHealthLocationShareHost() + "queryUserLocationInfo.do",
                getLocationJsonObject, locationRequestPdu.getHeader());
        // When the body cannot be parsed, response is null. Nothing is reported and null is
        // returned.
        GetLocationResponsePdu response = GsonUtil.gsonToBean(responseStr, GetLocationResponsePdu.class);
        if (response != null) {
            LogUtils.logInfo(TAG, "requestGetLocation -> response traceId: " + response.getTraceId() + " resultCode: "
                    + response.getResultCode() + " resultDesc: " + response.getResultDesc());
            Map<String, Object> reportContent = ReporterUtils.buildParam("RESULTCODE",
                    response.getResultCode());
            reportContent.put("RESULTDESC", response.getResultDesc());
            reportContent.put("DEVICEID", ReporterUtils.getAnonymizedDeviceIds(deviceIds));
            reportContent.put("USERID", ReporterUtils.anonymizeId(userId));
            // Event 2836 carries the result code, the description, the anonymized device ids and
            // the anonymized user id.
            ReporterUtils.reportEventWithMap(2836, reportContent);
        }
        return response;
    }
}
