/*
 * Static helpers that turn remote-guard requests, push messages and server responses into
 * key-value maps and pass each map to ReporterUtils.reportEventWithContent under a fixed numeric
 * event id. User, student and device ids always go through ReporterUtils.anonymizeId before being
 * stored in a map. Some methods start from createBaseMap or createBaseMapWithResponse, which add
 * COMMAND and TIMESTAMP and copy resultCode and resultDesc out of a JSON response string; the
 * others read results straight from response PDUs. Each call builds its own fresh map, and no
 * state is shared between calls. On a null or empty required input, a method logs a warning and
 * reports nothing.
 */
package com.huawei.parentcontrol.utils.report;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultsDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildGuardStatusResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.PushRemoteGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.remoteguard.pdu.AppDelayReplyPdu;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushReportUtils.
 */
public class PushReportUtils {
    private static final String TAG = "PushReportUtils";

    /**
     * Starts every command-based report: COMMAND holds the caller's command unchanged, and
     * TIMESTAMP holds the current epoch time in milliseconds as a decimal string, not as a number.
     */
    private static Map<String, Object> createBaseMap(String command) {
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("COMMAND", command);
        baseMap.put("TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        return baseMap;
    }

    /**
     * Both keys are read before either is stored, so the map gets both result fields or neither.
     * For example, the response {"resultCode":0} makes getString throw, and the map keeps only
     * COMMAND and TIMESTAMP. A response that is not a JSON object behaves the same way. The
     * exception is logged and not rethrown, so callers still report the event without the result
     * fields.
     */
    private static Map<String, Object> createBaseMapWithResponse(String command, String response) {
        Map<String, Object> baseMap = createBaseMap(command);
        try {
            JSONObject jsonObj = new JSONObject(response);
            int resultCode = jsonObj.getInt("resultCode");
            String resultDesc = jsonObj.getString("resultDesc");
            baseMap.put("RESULTCODE", resultCode);
            baseMap.put("RESULTDESC", resultDesc);
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "baseMapAddResponse ->> get json object fail");
        }
        return baseMap;
    }

    /**
     * Returns "" for an empty message, for a message without the text "fromMessage", when Gson
     * yields no object, or when the parsed object has no fromMessage. Otherwise it returns that
     * user id, which may itself be null. The contains test is a plain substring check on the raw
     * text, so the key name appearing anywhere in the message is enough to trigger the full Gson
     * parse.
     */
    public static String parseUserIdFromPushMsg(String message) {
        if (TextUtils.isEmpty(message)) {
            ParentControlLogger.logWarn(TAG, "parseToFromUserIdFromPushMsg ->> push message is null");
            return "";
        }
        if (message.contains("fromMessage")) {
            DeliverPushMessageDataInfo deliverPushMessageDataInfo = GsonUtil.gsonToBean(message,
                    DeliverPushMessageDataInfo.class);
            // The nested ternary checks the bean first and then its fromMessage, so getUserId is
            // only called when both are non-null.
            return deliverPushMessageDataInfo != null ? deliverPushMessageDataInfo.getFromMessage() == null ? ""
                    : deliverPushMessageDataInfo.getFromMessage().getUserId() : "";
        }
        return "";
    }

    /**
     * 上报（2897）绑定或解绑相关事件.
     *
     * @param command 上报命令字
     * @param message 上报消息
     */
    public static void reportBindOrUnbind(String command, String message) {
        // The command must be non-null, because a switch on a null String throws
        // NullPointerException; only the message is checked here.
        if (TextUtils.isEmpty(message)) {
            ParentControlLogger.logWarn(TAG, "reportBindOrUnbind:2897 ->> message is null");
            return;
        }
        // Only commands 4001 and 4004 produce event 2897; any other command returns silently,
        // without logging.
        switch (command) {
            case "4001":
            case "4004":
                // 只上报这两个命令字
                Map<String, Object> baseMap = createBaseMap(command);
                // If the message has no sender, anonymizeId receives "" and the event is still
                // sent.
                baseMap.put("PARENTID", ReporterUtils.anonymizeId(parseUserIdFromPushMsg(message)));
                ReporterUtils.reportEventWithContent(2897, baseMap);
                break;
            default:
                break;
        }
    }

    /**
     * 上报（2896）修改远程守护服务状态.
     *
     * @param requestPdu requestPdu
     * @param response   response
     */
    public static void reportChangeFamilyRemoteGuardStatus(FamilyRemoteGuardStatusRequestPdu requestPdu,
                                                           BaseResponsePdu response) {
        // Unlike the command-based reports, this map has no COMMAND or TIMESTAMP. The result comes
        // from the response PDU's getters, not from JSON text. It shares event id 2896 with
        // reportQueryFamilyRemoteGuardStatus, and STATUS carries the requested service state,
        // which tells the two apart.
        if (requestPdu == null || response == null) {
            ParentControlLogger.logWarn(TAG, "reportChangeFamilyRemoteGuardStatus ->> "
                    + "requestPdu is null or responsePdu is null");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        int resultCode = response.getResultCode();
        String resultDesc = response.getResultDesc();
        map.put("RESULTCODE", resultCode);
        map.put("RESULTDESC", resultDesc);
        map.put("STATUS", requestPdu.getServiceState());
        map.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        ReporterUtils.reportEventWithContent(2896, map);
    }

    /**
     * 上报（2901）孩子端发送应用延时请求.
     *
     * @param result        请求结果
     * @param packageName   应用的包名
     * @param delayTimeFlag 申请的限制类型
     * @param userId        用户id
     */
    public static void reportChildApplyDelayRequest(int result, String packageName, int delayTimeFlag, String userId) {
        // Only the package name and user id are checked; result and delayTimeFlag are sent exactly
        // as passed, with no range check.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "reportChildApplyDelayRequest ->> packageName or userId is empty.");
            return;
        }
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("RESULTCODE", result);
        baseMap.put("PKGNAME", packageName);
        baseMap.put("DELAYTYPE", delayTimeFlag);
        baseMap.put("USERID", ReporterUtils.anonymizeId(userId));
        ReporterUtils.reportEventWithContent(2901, baseMap);
    }

    /**
     * 上报（2902）延时请求的回复.
     *
     * @param packageName   应用的包名
     * @param delayTimeFlag 申请的限制类型
     * @param studentId     孩子端的id
     */
    public static void reportChildReplyDelayResponse(String packageName, int delayTimeFlag, String studentId) {
        // Same shape as event 2901 but with no result code, and the student id is stored under the
        // USERID key.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "reportChildReplyDelayResponse ->> packageName or userId is empty.");
            return;
        }
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("PKGNAME", packageName);
        baseMap.put("DELAYTYPE", delayTimeFlag);
        baseMap.put("USERID", ReporterUtils.anonymizeId(studentId));
        ReporterUtils.reportEventWithContent(2902, baseMap);
    }

    /**
     * 上报（2865）应用列表统计信息.
     *
     * @param command  命令字
     * @param response 回调响应信息
     * @param userId   用户id
     */
    public static void reportAppList(String command, String response, String userId) {
        // Only the response is checked, so a null or empty userId is still passed to anonymizeId
        // and reported.
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "reportReportAppList:2865 ->> response is null");
            return;
        }
        // If the response lacks resultCode or resultDesc, the event is still sent, with only
        // COMMAND, TIMESTAMP and USERID.
        Map<String, Object> baseMap = createBaseMapWithResponse(command, response);
        baseMap.put("USERID", ReporterUtils.anonymizeId(userId));
        ReporterUtils.reportEventWithContent(2865, baseMap);
    }

    /**
     * 上报（2870）家长处理应用安装请求响应.
     *
     * @param requestPdu requestPdu
     * @param response   回调响应信息
     */
    public static void reportInstallReply(AdultsDeliverPushRequestPdu requestPdu, String response) {
        // The command stored in COMMAND comes from the request's message data, not from a
        // parameter. getSubjectMsg is not checked, so the message data must carry a subject
        // message before ISAGREE is read.
        if (TextUtils.isEmpty(response) || requestPdu == null || requestPdu.getMessageData() == null) {
            ParentControlLogger.logWarn(TAG, "reportInstallReply:2870 ->> response is null or requestPdu is null");
            return;
        }
        Map<String, Object> baseMap = createBaseMapWithResponse(requestPdu.getMessageData().getCommand(), response);
        // A new trace id is generated on each report, not taken from the request, so two reports
        // of the same reply carry different ids.
        baseMap.put("TRACENETID", TraceIdUtils.generateTraceId());
        baseMap.put("ISAGREE", requestPdu.getMessageData().getSubjectMsg().getAck());
        baseMap.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        baseMap.put("DEVICEID", ReporterUtils.anonymizeId(requestPdu.getDeviceId()));
        ReporterUtils.reportEventWithContent(2870, baseMap);
    }

    /**
     * 上报（2869）发送应用安装请求.
     *
     * @param requestPdu requestPdu
     * @param response   回调响应信息
     */
    public static void reportInstallRequest(ChildDeliverPushRequestPdu requestPdu, String response) {
        // Same steps as reportInstallReply, but without a trace id or an agreement flag, and under
        // event 2869.
        if (TextUtils.isEmpty(response) || requestPdu == null || requestPdu.getMessageData() == null) {
            ParentControlLogger.logWarn(TAG, "reportInstallRequest:2869 ->> response is null or requestPdu is null");
            return;
        }
        Map<String, Object> baseMap = createBaseMapWithResponse(requestPdu.getMessageData().getCommand(), response);
        baseMap.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        baseMap.put("DEVICEID", ReporterUtils.anonymizeId(requestPdu.getDeviceId()));
        ReporterUtils.reportEventWithContent(2869, baseMap);
    }

    /**
     * 上报（2899）家长端收到的延时请求.
     *
     * @param info 延时请求结果
     */
    public static void reportParentGetDelayRequest(DelayRecordResultInfo info) {
        // Only the info object is checked; delay type, package name and student id are reported as
        // returned, even when null.
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "reportParentGetDelayRequest ->> info is null");
            return;
        }
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("DELAYTYPE", info.getDelayTimeFlag());
        baseMap.put("PKGNAME", info.getPkgName());
        baseMap.put("USERID", ReporterUtils.anonymizeId(info.getStudentId()));
        ReporterUtils.reportEventWithContent(2899, baseMap);
    }

    /**
     * 上报（2900）家长回复延时请求.
     *
     * @param replyPdu replyPdu
     * @param result   result
     */
    public static void reportParentReplyDelayRequest(AppDelayReplyPdu replyPdu, int result) {
        // DELAYTYPE here comes from the reply's credit value, while events 2899, 2901 and 2902
        // take it from a delay-time flag.
        if (replyPdu == null) {
            ParentControlLogger.logWarn(TAG, "reportParentReplyDelayRequest ->> replyPdu is null");
            return;
        }
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("RESULTCODE", result);
        baseMap.put("PKGNAME", replyPdu.getPkgName());
        baseMap.put("DELAYTYPE", replyPdu.getReplyCredit());
        baseMap.put("USERID", ReporterUtils.anonymizeId(replyPdu.getUserId()));
        ReporterUtils.reportEventWithContent(2900, baseMap);
    }

    /**
     * 上报（2866）收到应用列表统计.
     *
     * @param command  命令字
     * @param response 回调信息
     * @param userId   用户id
     */
    public static void reportParentAppList(String command, String response, String userId) {
        // Identical to reportAppList except for event id 2866; an unparsable response likewise
        // drops only the result fields.
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "reportParentReportAppList:2866 ->> response is null");
            return;
        }
        Map<String, Object> baseMap = createBaseMapWithResponse(command, response);
        baseMap.put("USERID", ReporterUtils.anonymizeId(userId));
        ReporterUtils.reportEventWithContent(2866, baseMap);
    }

    /**
     * 上报（2894）停用/启用孩子的远程守护.
     *
     * @param requestPdu requestPdu
     * @param response   回调信息
     */
    public static void reportPushGuardStatus(PushRemoteGuardStatusRequestPdu requestPdu, String response) {
        // The response is parsed here directly, not through createBaseMapWithResponse, so this
        // event carries no COMMAND or TIMESTAMP. Parsing runs before the request checks, so a null
        // request or an empty status list throws the built map away and sends nothing.
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "reportPushGuardStatus:2894 ->> response is null");
            return;
        }
        Map<String, Object> baseMap = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(response);
            int resultCode = jsonObj.getInt("resultCode");
            String resultDesc = jsonObj.getString("resultDesc");
            baseMap.put("RESULTCODE", resultCode);
            baseMap.put("RESULTDESC", resultDesc);
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "reportPushGuardStatus:2894 ->> get json object fail");
        }
        // ISONECHILD is always 0 in this method.
        baseMap.put("ISONECHILD", 0);
        // getUserStatusDataInfoList must return a non-null list, because isEmpty is called on it
        // directly.
        if (requestPdu == null || requestPdu.getUserStatusDataInfoList().isEmpty()) {
            ParentControlLogger.logWarn(TAG, "reportPushGuardStatus:2894 ->> requestPdu is null or "
                    + "getUserStatusDataInfoList is null");
            return;
        }
        // Only the first status entry is reported; with two entries, only index 0's operation flag
        // reaches STATUS_TYPE.
        baseMap.put("STATUS_TYPE",
                requestPdu.getUserStatusDataInfoList().get(0).getOperationFlag());
        baseMap.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        baseMap.put("DEVICEID", ReporterUtils.anonymizeId(requestPdu.getDeviceId()));
        ReporterUtils.reportEventWithContent(2894, baseMap);
    }

    /**
     * 上报（2896）查询远程守护服务状态.
     *
     * @param requestPdu requestPdu
     * @param response   回调响应信息
     */
    public static void reportQueryFamilyRemoteGuardStatus(FamilyRemoteGuardStatusQueryRequestPdu requestPdu,
                                                          BaseResponsePdu response) {
        if (requestPdu == null || response == null) {
            ParentControlLogger.logWarn(TAG, "reportQueryFamilyRemoteGuardStatus ->> "
                    + "requestPdu is null or responsePdu is null");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        int resultCode = response.getResultCode();
        String resultDesc = response.getResultDesc();
        map.put("RESULTCODE", resultCode);
        map.put("RESULTDESC", resultDesc);
        // -1 marks a query, not a change, within event 2896, where
        // reportChangeFamilyRemoteGuardStatus stores the requested state instead.
        map.put("STATUS", -1);
        map.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        ReporterUtils.reportEventWithContent(2896, map);
    }

    /**
     * 上报（2867）获取策略命令上报.
     *
     * @param requestPdu requestPdu
     * @param response   response
     */
    public static void reportQueryStrategy(AdultsDeliverPushRequestPdu requestPdu, String response) {
        // The message-data command must be non-null, because the switch below throws
        // NullPointerException on a null String.
        if (TextUtils.isEmpty(response) || requestPdu == null || requestPdu.getMessageData() == null) {
            ParentControlLogger.logWarn(TAG, "reportQueryStrategy:2867 ->> response is null or requestPdu is null");
            return;
        }
        Map<String, Object> baseMap = createBaseMapWithResponse(requestPdu.getMessageData().getCommand(), response);
        // The command picks the RULETYPE label: for example, "4038" gives "appLimit" and "4021"
        // gives "all". Any command not listed is still reported under event 2867, but without a
        // RULETYPE key.
        switch (requestPdu.getMessageData().getCommand()) {
            case "4021":
                // 获取所有策略命令上报
                baseMap.put("RULETYPE", "all");
                break;
            case "4038":
                // 应用限制命令上报
                baseMap.put("RULETYPE", "appLimit");
                break;
            case "4026":
                // 开关状态命令上报
                baseMap.put("RULETYPE", "switch");
                break;
            case "4037":
                // 获取睡眠时间命令上报
                baseMap.put("RULETYPE", "sleepTimes");
                break;
            case "4036":
                // 查询可用时长命令上报
                baseMap.put("RULETYPE", "availableDuration");
                break;
            case "4041":
                // 查询网址白名单命令上报
                baseMap.put("RULETYPE", "whiteUrls");
                break;
            case "4039":
                // 查询网址黑名单命令上报
                baseMap.put("RULETYPE", "blackUrls");
                break;
            default:
                break;
        }
        baseMap.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        ReporterUtils.reportEventWithContent(2867, baseMap);
    }

    /**
     * 上报2895请求孩子端远程守护状态上报.
     *
     * @param requestPdu requestPdu
     * @param responsePdu responsePdu
     */
    public static void reportRequestChildrenGuardStatus(BaseRequestPdu requestPdu,
                                                        ChildGuardStatusResponsePdu responsePdu) {
        // The result and STATUS_TYPE come from the response PDU, and STATUS_TYPE is its user
        // status's control status. The status info is checked here because a missing one would
        // otherwise fail at the STATUS_TYPE line. Like the other PDU-based reports, this map has
        // no COMMAND or TIMESTAMP.
        if (requestPdu == null || responsePdu == null || responsePdu.getUserStatusResponseInfo() == null) {
            ParentControlLogger.logWarn(TAG, "reportRequestChildrenGuardStatus ->> "
                    + "requestPdu is null or responsePdu is null");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        int resultCode = responsePdu.getResultCode();
        String resultDesc = responsePdu.getResultDesc();
        map.put("RESULTCODE", resultCode);
        map.put("RESULTDESC", resultDesc);
        map.put("STATUS_TYPE", responsePdu.getUserStatusResponseInfo().getControlStatus());
        map.put("USERID", ReporterUtils.anonymizeId(requestPdu.getUserId()));
        map.put("DEVICEID", ReporterUtils.anonymizeId(requestPdu.getDeviceId()));
        ReporterUtils.reportEventWithContent(2895, map);
    }
}
