/*
 * Delivers parental strategies to a target user and queries current strategies back from the
 * remote host. requestGenerateStrategy delegates to requestGenerateStrategyInner. Only when that
 * returns 0 does it send a push message, whose type depends on the strategy group. The inner call
 * wraps a single strategy in a StrategyItem, targets the user's devices from the local
 * login-device table, and posts on the calling thread. It turns the reply into a code with
 * parseNormalResp and reports every attempt. requestQueryStrategy sends one query condition per
 * requested strategy type and returns the parsed reply. Local failure codes are 3 for bad input or
 * an empty reply, and 6 for missing environment info.
 */
package com.huawei.remoteguard.logic.agent;

import android.text.TextUtils;

import c.d.j.strategy.StrategyItem;
import app.strategy.request.CommonPushClient;

import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyQueryModel;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.ParentStrategyQueryPdu;
import com.huawei.remoteguard.pdu.StrategyGeneratePdu;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.remoteguard.pdu.StrategyQueryRspPdu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strategy Request Agent (策略下发与查询)
 *
 */
public class StrategyRequestAgent {
    private static final String TAG = "StrategyRequestAgent";

    private static final String SCENE = "remoteControl";

    private static final String USER_ROLE = "adults";

    /**
     * An empty or unreadable body gives 3. Otherwise the server's "resultCode" is returned. "traceId" is
     * optional and used only for logging.
     */
    private int parseNormalResp(String response) {
        // resultCode starts at 3, so malformed JSON or a missing "resultCode" also yields 3.
        // traceId is read before resultCode, so the warning can still show it when it was present.
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "parseNormalResp response is null");
            return 3;
        }
        int resultCode = 3;
        String traceId = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("traceId")) {
                traceId = jsonObject.getString("traceId");
            }
            resultCode = jsonObject.getInt("resultCode");
            LogUtils.logInfo(TAG, "parseNormalResp ->> response traceId:" + traceId + ",resultCode:" + resultCode);
        } catch (JSONException e) {
            LogUtils.logWarn(TAG, "parseNormalResp ->> JSONException. traceId:" + traceId);
        }
        return resultCode;
    }

    /**
     * Reports event 2861 with the strategy JSON, the group id as rule type, the raw response text
     * (which may be null or empty), and the anonymized last-selected account.
     */
    private void reportStrategyResult(String strategy, String ruleType, String result) {
        Map<String, Object> reportContent = ReporterUtils.buildParam("STRATEGY", strategy);
        reportContent.put("RULETYPE", ruleType);
        reportContent.put("RESULT", result);
        String selectedUserId = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
            "my_last_selected_account");
        reportContent.put("USERID", ReporterUtils.anonymizeId(selectedUserId));
        ReporterUtils.reportEventWithContent(2861,
            reportContent);
    }

    /**
     * 手机端-制定策略-网络请求-策略接入平台发送
     *
     * @param strategyGroupId 策略组id
     * @param targetUserId    目标用户
     * @param switchPdu       switch请求信息
     * @param dataTraceNum    traceId
     * @return resultCode
     */
    public int requestGenerateStrategy(String strategyGroupId, String targetUserId, StrategyPdu switchPdu,
        String dataTraceNum) {
        // Any non-zero code from the inner call is returned unchanged, and no push is sent.
        int result = requestGenerateStrategyInner(strategyGroupId, targetUserId, switchPdu, dataTraceNum);
        if (result != 0) {
            LogUtils.logError(TAG, "requestGenerateStrategy -> error: " + result);
            return result;
        }
        String pushType;
        // Each known group maps to its own push type; for example "sleepTimes" gives "4037". Any
        // other group id falls through to "4021" without a log line.
        if ("switch".equals(strategyGroupId)) {
            pushType = "4026";
            LogUtils.logInfo(TAG, "parent send push message " + pushType);
        } else if ("availableDuration".equals(strategyGroupId)) {
            pushType = "4036";
            LogUtils.logInfo(TAG, "parent send push message " + pushType);
        } else if ("sleepTimes".equals(strategyGroupId)) {
            pushType = "4037";
            LogUtils.logInfo(TAG, "parent send push message " + pushType);
        } else if ("appLimit".equals(strategyGroupId)) {
            pushType = "4038";
            LogUtils.logInfo(TAG, "parent send push message " + pushType);
        } else if ("blackUrls".equals(strategyGroupId)) {
            pushType = "4039";
            LogUtils.logInfo(TAG, "parent send push message " + pushType);
        } else if ("whiteUrls".equals(strategyGroupId)) {
            pushType = "4041";
            LogUtils.logInfo(TAG, "parent send push message " + pushType);
        } else {
            pushType = "4021";
        }
        // The push goes to the target user only after the server accepted the strategy with code
        // 0.
        CommonPushClient.getInstance().sendNewPushMessage(pushType, targetUserId, null);
        return result;
    }

    /**
     * 手机端-制定策略-网络请求-策略接入平台发送
     *
     * @param strategyGroupId 策略组id
     * @param targetUserId    目标用户
     * @param switchPdu       switch请求信息
     * @param dataTraceNum    traceId
     * @return resultCode
     */
    public int requestGenerateStrategyInner(String strategyGroupId, String targetUserId, StrategyPdu switchPdu,
        String dataTraceNum) {
        // Any missing argument returns 3 before the environment info is read.
        if (TextUtils.isEmpty(strategyGroupId) || switchPdu == null
            || TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(dataTraceNum)) {
            LogUtils.logWarn(TAG, "requestGenerateStrategyInner -> empty parameter");
            return 3;
        }
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // Missing environment info, or a user id that is empty, gives 6 without a network call.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return 6;
        }
        StrategyItem strategyDataInfo = new StrategyItem();
        strategyDataInfo.setStrategyType(strategyGroupId);
        strategyDataInfo.setStrategy(switchPdu);
        // The local version is the current timestamp at build time. isForce is set to 0.
        strategyDataInfo.setLocalVersion(TimeUtils.getCurrentTimestamp());
        strategyDataInfo.setIsForce(0);
        List<StrategyItem> strategyList = new ArrayList<>();
        strategyList.add(strategyDataInfo);
        // 设置头部信息
        StrategyGeneratePdu generatePdu = new StrategyGeneratePdu();
        generatePdu.initData(info);
        generatePdu.setTraceId(dataTraceNum);
        generatePdu.setScene(SCENE);
        // Target devices come from the local login-device table for targetUserId, not from the
        // caller.
        List<String> deviceIdList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(targetUserId);
        generatePdu.setTargetUserId(targetUserId);
        generatePdu.setStrategyDataInfos(strategyList);
        generatePdu.setUserRole(USER_ROLE);
        generatePdu.setTargetDeviceIdList(deviceIdList);
        generatePdu.setIsNotify(1);
        String request = GsonUtil.toJson(generatePdu);
        String url = UrlConfig.getHealthLocationShareHost() + "deliverUserStrategyInfo.do";
        String response = HttpsUtils.doPostRequest(url, request, generatePdu.getHeader());
        // The code is parsed first, but the report below runs for every outcome, including an
        // empty response.
        int resultCode = parseNormalResp(response);
        String strategyJsonStr = GsonUtil.toJson(switchPdu);
        reportStrategyResult(strategyJsonStr, strategyGroupId, response);
        if (resultCode != 0) {
            LogUtils.logError(TAG, "requestGenerateStrategyInner -> error: " + resultCode);
        }
        return resultCode;
    }

    /**
     * 手机端-同步策略-网络请求-策略接入平台消息
     *
     * @param info             phoneEnvironmentInfo
     * @param targetUserId     目标用户
     * @param appMessageStatus 策略类型列表
     * @param dataTraceNum     traceId
     * @return 策略查询响应
     */
    public StrategyQueryRspPdu requestQueryStrategy(PhoneEnvironmentInfo info, String targetUserId,
        List<String> appMessageStatus, String dataTraceNum) {
        // Parameter checks run before the info check, so bad parameters give 3 even when info is
        // also null.
        if (appMessageStatus == null || appMessageStatus.isEmpty()
            || TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(dataTraceNum)) {
            LogUtils.logWarn(TAG, "requestQueryStrategy -> empty parameter");
            return new StrategyQueryRspPdu(3);
        }
        if (info == null) {
            return new StrategyQueryRspPdu(6);
        }
        ParentStrategyQueryPdu requestPdu = new ParentStrategyQueryPdu();
        requestPdu.initData(info);
        requestPdu.setTraceId(dataTraceNum);
        requestPdu.setScene(SCENE);
        List<StrategyQueryModel> strategyQueryModelList = new ArrayList<>();
        // One query condition is built per strategy type. Each condition gets its own
        // current-timestamp call as its local version.
        for (String appMessageStatu : appMessageStatus) {
            StrategyQueryModel queryCond = new StrategyQueryModel();
            queryCond.setStrategyType(appMessageStatu);
            queryCond.setLocalVersion(TimeUtils.getCurrentTimestamp());
            strategyQueryModelList.add(queryCond);
        }
        requestPdu.setTargetUserId(targetUserId);
        requestPdu.setQueryCondList(strategyQueryModelList);
        requestPdu.setUserRole(USER_ROLE);
        String request = GsonUtil.toJson(requestPdu);
        String url = UrlConfig.getHealthLocationShareHost() + "queryUserStrategyInfo.do";
        String response = HttpsUtils.doPostRequest(url, request, requestPdu.getHeader());
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "requestQueryStrategy -> response is empty");
            return new StrategyQueryRspPdu(3);
        }
        // gsonToBean may yield null. That null is returned as is, unlike the locally built 3 and 6
        // replies above.
        StrategyQueryRspPdu resp = GsonUtil.gsonToBean(response, StrategyQueryRspPdu.class);
        if (resp != null) {
            LogUtils.logInfo(TAG, "requestQueryStrategy -> response traceId:" + resp.getTraceId() + ", resultCode:" + resp.getResultCode());
        }
        return resp;
    }
}
