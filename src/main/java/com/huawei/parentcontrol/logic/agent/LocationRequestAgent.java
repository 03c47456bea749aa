package com.huawei.parentcontrol.logic.agent;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.Header;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.data.gsonstructure.AppDuration;
import com.huawei.parentcontrol.data.gsonstructure.AppUsedDelayDuration;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.GroupDurationInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyQueryModel;
import com.huawei.parentcontrol.data.gsonstructure.UsageReportInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.AppUsageTimeReportRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildAppDelayUseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildAppUseDelayQueryPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildStrategyQueryPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.DelayUsageTimeReportRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.LocationRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ReportAppListPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.StatisticsUploadRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.UsageTimeReportRequestPdu;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.logic.client.CommonPushClient;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.manager.ReportManager;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The child phone's side of the cloud: the location-share calls (members, QR code, bind and unbind,
 * location reply), which carry the logged-in account's base pdu, and the remote-guard calls
 * (strategies, usage and delay reports, app list), which carry the phone environment.
 * Integer results are server result codes: 3 no answer, 1 unreadable answer.
 */
public class LocationRequestAgent {
    private static final String TAG = "LocationRequestAgent";

    private AccountInfo accountInfo;

    private ResultListener listener;

    /**
     * Hears every result code, so that the client can log in again on 401.
     */
    public interface ResultListener {
        void onResult(int resultCode);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public synchronized void setAccountInfo(AccountInfo info) {
        accountInfo = info;
    }

    public synchronized AccountInfo getAccountInfo() {
        return accountInfo;
    }

    private JSONObject basePdu() {
        AccountInfo info = getAccountInfo();
        return info == null ? null : info.createBasePdu();
    }

    private String postShare(String path, JSONObject pdu, String scene) {
        if (pdu == null) {
            ParentControlLogger.logWarn(TAG, path + " -> no logged-in account");
            return null;
        }
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, path + " traceId=" + traceId);
        return HttpsUtils.doPostJsonRequest(UrlConfig.getLocationShareHost() + path, pdu, new Header(traceId, scene));
    }

    private String postGuard(String path, BaseRequestPdu pdu) {
        String traceId = TraceIdUtils.generateTraceId();
        pdu.setTraceId(traceId);
        ParentControlLogger.logInfo(TAG, path + " traceId=" + traceId);
        return HttpsUtils.doPostRequest(UrlConfig.getHealthLocationShareHost() + path,
                GsonUtil.toJson(pdu), pdu.getHeader());
    }

    private String postGuardJson(String path, BaseRequestPdu pdu, JSONObject body) {
        String traceId = TraceIdUtils.generateTraceId();
        pdu.setTraceId(traceId);
        ParentControlLogger.logInfo(TAG, path + " traceId=" + traceId);
        return HttpsUtils.doPostJsonRequest(UrlConfig.getHealthLocationShareHost() + path, body, pdu.getHeader());
    }

    private int resultCode(String response) {
        int code;
        if (TextUtils.isEmpty(response)) {
            code = 3;
        } else {
            try {
                code = new JSONObject(response).getInt("resultCode");
            } catch (JSONException e) {
                code = 1;
            }
        }
        if (listener != null) {
            listener.onResult(code);
        }
        return code;
    }

    private BaseRequestPdu initGuardPdu(BaseRequestPdu pdu, PhoneEnvironmentInfo env) {
        pdu.initData(env == null ? RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo() : env);
        pdu.setUserRole("child");
        return pdu;
    }

    private static Context context() {
        return GlobalContextHelper.getAppContext();
    }

    /**
     * The members the account is bound to; null when the call fails.
     */
    public List<AccountInfo> requestMembers(String traceId) {
        String response = postShare("queryBindMembers.do", basePdu(), Header.SCENE_NAME_BIND);
        if (resultCode(response) != 0) {
            return null;
        }
        List<AccountInfo> members = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).optJSONArray("members");
            for (int i = 0; array != null && i < array.length(); i++) {
                members.add(new AccountInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "requestMembers -> bad members. traceId=" + traceId);
        }
        return members;
    }

    public String requestSelfAccountQrCode() {
        String response = postShare("querySelfQrCode.do", basePdu(), Header.SCENE_NAME_QR_CODE);
        if (resultCode(response) != 0) {
            return "";
        }
        try {
            return new JSONObject(response).optString("qrCode", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Registers the logged-in account's push token with the location-share cloud, so that members
     * can reach this phone. 0 means registered, 3 no answer, 1 unreadable answer, 2 no account.
     */
    public int registerToken(String pushToken) {
        AccountInfo info;
        synchronized (this) {
            info = accountInfo;
        }
        JSONObject pdu = info == null ? null : info.createBasePdu();
        if (pdu == null) {
            ParentControlLogger.logWarn(TAG, "registerToken -> no valid account");
            return 2;
        }
        try {
            pdu.put("pushToken", pushToken == null ? "" : pushToken);
            pdu.put("nickName", info.getRegistNickName());
        } catch (JSONException e) {
            return 1;
        }
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "registerToken traceId=" + traceId);
        String response = HttpsUtils.doPostJsonRequest(UrlConfig.getLocationShareHost() + "registerPushToken.do", pdu,
                new Header(traceId, Header.SCENE_NAME_REGIST));
        if (TextUtils.isEmpty(response)) {
            return 3;
        }
        try {
            return new JSONObject(response).getInt("resultCode");
        } catch (JSONException e) {
            return 1;
        }
    }

    private Integer sendWithTarget(String path, String dstUserId, String key, Object value) {
        JSONObject pdu = basePdu();
        try {
            if (pdu != null) {
                pdu.put("dstUserId", dstUserId);
                if (key != null) {
                    pdu.put(key, value);
                }
            }
        } catch (JSONException e) {
            return 1;
        }
        return resultCode(postShare(path, pdu, Header.SCENE_NAME_BIND));
    }

    public Integer requestUnbindAccount(String userId) {
        return sendWithTarget("unbindAccount.do", userId, null, null);
    }

    public Integer requestUnbindAccountByStudent() {
        return sendWithTarget("unbindAllAccount.do", "", "role", "student");
    }

    /**
     * Answers a bind invitation from userId; type is the child's choice (1 agree, 0 refuse).
     */
    public Integer replyBindCmd(String userId, int type) {
        return sendWithTarget("replyBindRequest.do", userId, "isAgree", type);
    }

    /**
     * Sends this phone's position to the member who asked for it (push 1035).
     */
    public Integer replyLocation(String userId, String nickName, double latitude, double longitude, int radius) {
        JSONObject message = new JSONObject();
        try {
            message.put(PushMessage.COMMAND, PushMessage.CMD_SEND_POSITION_RESULT_NOTIFY);
            message.put(PushMessage.TO_USR_ID, userId);
            message.put(PushMessage.FROM_NICK_NAME, nickName);
            message.put("latitude", String.valueOf(latitude));
            message.put("longitude", String.valueOf(longitude));
            message.put("radius", radius);
        } catch (JSONException e) {
            return 1;
        }
        return resultCode(CommonPushClient.getInstance().sendCommonPush(getAccountInfo(), message, userId,
                TraceIdUtils.generateTraceId(), true));
    }

    /**
     * Uploads this phone's position for the guardian toUserId (remote guard).
     */
    public Integer uploadSelfLocation(String toUserId, double latitude, double longitude, int radius) {
        LocationRequestPdu pdu = new LocationRequestPdu();
        initGuardPdu(pdu, null);
        pdu.setScene(Header.SCENE_NAME_LOCATION);
        pdu.setTargetUserId(toUserId);
        pdu.setParentId(toUserId);
        pdu.setStudentId(pdu.getUserId());
        pdu.setLatitude(String.valueOf(latitude));
        pdu.setLongitude(String.valueOf(longitude));
        pdu.setIsNotify(LocationRequestPdu.IS_NOTIFY);
        pdu.setNotifyScope(LocationRequestPdu.NOTIFY_SCOPE);
        JSONObject body = GsonUtil.beanToJson(pdu);
        try {
            body.put("radius", radius);
            body.put("updateTime", System.currentTimeMillis());
        } catch (JSONException e) {
            return 1;
        }
        return resultCode(postGuardJson("uploadUserLocationInfo.do", pdu, body));
    }

    public String querySelfStrategyService(String type, String roleName, String userId) {
        ChildStrategyQueryPdu pdu = new ChildStrategyQueryPdu();
        initGuardPdu(pdu, null);
        pdu.setUserRole(roleName);
        List<StrategyQueryModel> conditions = new ArrayList<>();
        for (String strategyType : type.split("\\|")) {
            StrategyQueryModel model = new StrategyQueryModel();
            model.setStrategyType(strategyType);
            conditions.add(model);
        }
        pdu.setStrategyInfoList(conditions);
        String response = postGuard("queryUserStrategyInfo.do", pdu);
        resultCode(response);
        return response == null ? "" : response;
    }

    public String queryStrategyService(String type, String roleName, String userId) {
        JSONObject pdu = basePdu();
        try {
            if (pdu != null) {
                pdu.put("strategyType", type);
                pdu.put("role", roleName);
                pdu.put("dstUserId", TextUtils.isEmpty(userId) ? pdu.optString("userId") : userId);
            }
        } catch (JSONException e) {
            return "";
        }
        String response = postShare("queryStrategyInfo.do", pdu, Header.SCENE_NAME_BIND);
        resultCode(response);
        return response == null ? "" : response;
    }

    /**
     * Uploads the usage statistics asked for by message (dimension, granularity, day); a child of a
     * remote guard uploads to the guard cloud, others to the location-share cloud.
     */
    public Integer reportAllStatistics(String userId, PushMessage message, boolean isChild, boolean isNeedDisconnect) {
        UsageReportInfo reportInfo = parseReportInfo(message);
        if (isChild) {
            int code = reportChildStatistics(userId, reportInfo);
            // a 4011 naming no granularity asks for the day (1) and the week (7) figures the guardian queries next
            String raw = message == null ? null : message.getMessage();
            if (code == 0 && (raw == null || !raw.contains("\"granularity\""))) {
                reportInfo.setGranularity(7);
                code = reportChildStatistics(userId, reportInfo);
            }
            return code;
        }
        JSONObject pdu = basePdu();
        try {
            if (pdu != null) {
                pdu.put("dstUserId", userId);
                pdu.put("granularity", reportInfo.getGranularity());
            }
        } catch (JSONException e) {
            return 1;
        }
        pdu = pdu == null ? null : ReportManager.createReportStatisticsParams(context(), pdu, reportInfo);
        return resultCode(postShare("reportUsageStatsInfo.do", pdu, Header.SCENE_NAME_BIND));
    }

    private int reportChildStatistics(String userId, UsageReportInfo reportInfo) {
        StatisticsUploadRequestPdu pdu = new StatisticsUploadRequestPdu();
        initGuardPdu(pdu, null);
        pdu.setDstUserId(userId);
        pdu.setTargetUserId(userId);
        pdu.setDimension(reportInfo.getStatDimension());
        pdu.setGranularity(reportInfo.getGranularity());
        JSONObject body = ReportManager.createReportStatisticsParams(context(), GsonUtil.beanToJson(pdu), reportInfo);
        return resultCode(postGuardJson("reportUsageStatsInfo.do", pdu, body));
    }

    /**
     * Reads dimension, granularity and day from the push message; without one the whole of today
     * is reported hour by hour.
     */
    private static UsageReportInfo parseReportInfo(PushMessage message) {
        String dimension = "phoneUsage|appUsage|extendInfo";
        int granularity = 1;
        int dayIndex = 1;
        boolean isNewVersion = true;
        String raw = message == null ? null : message.getMessage();
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject json = new JSONObject(raw);
                dimension = json.optString("dimension", dimension);
                granularity = json.optInt("granularity", granularity);
                dayIndex = json.optInt("dayIndex", dayIndex);
                isNewVersion = json.optBoolean("isNewVersion", isNewVersion);
            } catch (JSONException e) {
                ParentControlLogger.logWarn(TAG, "parseReportInfo -> message is not json");
            }
        }
        return new UsageReportInfo(dimension, granularity, dayIndex, isNewVersion);
    }

    public Integer reportAppList() {
        JSONObject pdu = ReportManager.createReportAppListParams(context(), basePdu());
        return resultCode(postShare("reportApplicationList.do", pdu, Header.SCENE_NAME_BIND));
    }

    public Integer newReportAppList(PhoneEnvironmentInfo env) {
        ReportAppListPdu pdu = new ReportAppListPdu();
        initGuardPdu(pdu, env);
        pdu.setContent(ManageAppHelper.parseAppPackageInfoList(context()));
        pdu.setEventType("AppUseList");
        pdu.setReportTime(System.currentTimeMillis());
        pdu.setTargetAppId("com.huawei.parentcontrol");
        pdu.setIsNotify(1);
        return resultCode(postGuard("reportApplicationList.do", pdu));
    }

    public String reportAppsUsageTime(String userId, List usageTimeList, List durationGroupList) {
        AppUsageTimeReportRequestPdu pdu = new AppUsageTimeReportRequestPdu();
        initGuardPdu(pdu, null);
        pdu.setTargetUserId(userId);
        pdu.setTargetAppId("com.huawei.parentcontrol");
        pdu.setDurationType("day");
        pdu.setLocalTime(System.currentTimeMillis());
        pdu.setAppDurations((List<AppDuration>) usageTimeList);
        pdu.setGroupDurations((List<GroupDurationInfo>) durationGroupList);
        return orEmpty(postGuard("reportAppUsageDuration.do", pdu));
    }

    public String reportDelayUsageTime(String userId, List<AppUsedDelayDuration> usageTime) {
        DelayUsageTimeReportRequestPdu pdu = new DelayUsageTimeReportRequestPdu(
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo());
        pdu.setUserRole("child");
        pdu.setAppUsedDelayDurations(usageTime);
        return orEmpty(postGuard("reportAppUsedDelayDuration.do", pdu));
    }

    public String reportTotalUsageTime(String userId, int screenTime) {
        UsageTimeReportRequestPdu pdu = new UsageTimeReportRequestPdu();
        initGuardPdu(pdu, null);
        pdu.setTargetUserId(userId);
        pdu.setTargetAppId("com.huawei.parentcontrol");
        pdu.setDurationType("day");
        pdu.setLocalTime(System.currentTimeMillis());
        pdu.setUsedDuration(screenTime);
        return orEmpty(postGuard("reportUsageDuration.do", pdu));
    }

    /**
     * The answers to this child's delay applications (all of them when userId is empty).
     */
    public String queryAppUsedDelayResult(String userId, PhoneEnvironmentInfo env) {
        ChildAppUseDelayQueryPdu pdu = new ChildAppUseDelayQueryPdu();
        initGuardPdu(pdu, env);
        pdu.setTargetUserIdList(Collections.singletonList(pdu.getUserId()));
        pdu.setApplyIdList(TextUtils.isEmpty(userId) ? new ArrayList<>() : Arrays.asList(userId));
        return orEmpty(postGuard("queryAppUsedDelayRecords.do", pdu));
    }

    /**
     * Asks the guardians for more time for packageName; applyCredit 0 is 15 minutes, 1 one hour,
     * 2 no limit today.
     */
    public String sendAppDelayUseRequest(PhoneEnvironmentInfo env, String packageName, int applyCredit) {
        ChildAppDelayUseRequestPdu pdu = new ChildAppDelayUseRequestPdu(
                env == null ? RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo() : env);
        pdu.setUserRole("child");
        pdu.setApplyId(packageName);
        pdu.setApplyName(packageName);
        pdu.setApplyCredit(applyCredit);
        return orEmpty(postGuard("applyAppUsedDelay.do", pdu));
    }

    /**
     * Uploads the local rules as this child's default strategy.
     */
    public Integer replyDefaultStrategy() {
        JSONObject pdu = ReportManager.createReplyDefaultStrategyPDU(basePdu());
        if (pdu == null) {
            return 1;
        }
        String traceId = TraceIdUtils.generateTraceId();
        String url = UrlConfig.getHealthLocationShareHost() + "deliverUserStrategyInfo.do";
        return resultCode(HttpsUtils.doPostJsonRequest(url, pdu, new Header(traceId, Header.SCENE_NAME_BIND)));
    }

    private static String orEmpty(String response) {
        return response == null ? "" : response;
    }
}
