/*
 * Builds remote-guard status requests between parent and child accounts, posts them to the health
 * location share host, and turns replies into response pdus or result codes. Each public method
 * fills a request pdu with the device environment from RegistrationRequestClient plus a role,
 * scene, group or target data. It sends the pdu through sendRequest, then parses the reply with
 * Gson or parseResultCode and hands the outcome to a reporting helper. The family switch methods
 * read the group id from that environment. The change method also reads members from the local
 * family database.
 */
package com.huawei.parentcontrol.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusRequestInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildGrowthRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildGuardStatusResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ParentGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ParentGuardStatusResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.PushRemoteGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.PushReportUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGuardStatusRequestAgent {
    /**
     * Each path below is appended to the host with no separator added.
     */
    private static final String DELIVER_GUARD_STATUS_ADDRESS = "deliverWardedBindStatus.do";
    private static final String DELIVER_REMOTE_GUARD_SWITCH_ADDRESS = "deliverFamilyGroupSwitch.do";
    /**
     * Keys of the event map that queryParentGuardStatus reports.
     */
    private static final String PARENT_CONTROL_CODE = "RESULT";
    private static final String PARENT_CONTROL_RESULT_CODE = "ERRORCODE";
    private static final String QUERY_CHILD_GROWTH_ADDRESS = "deliverChildGrowthBindStatus.do";
    private static final String QUERY_GUARD_STATUS_ADDRESS = "queryWardedBindStatus.do";
    private static final String QUERY_REMOTE_GUARD_SWITCH_ADDRESS = "queryFamilyGroupSwitch.do";
    private static final String REQUEST_CHILDREN_GUARD_STATUS_ADDRESS = "querySelfBindStatus.do";
    /**
     * Key of the description field that parseResultCode reads from every reply, whatever its code.
     */
    private static final String RESULT_DESC_FAIL = "resultDesc";
    private static final String SCENE_BIND = "bind";
    private static final String SCENE_FAMILY_REMOTE_CONTROL = "remoteControl";
    private static final String TAG = "RemoteGuardStatusRequestAgent";

    /**
     * Serializes the pdu to a JSON string and posts it with the pdu's own header, so any field set
     * on the pdu after this call is not sent.
     */
    private String sendRequest(BaseRequestPdu baseRequestPdu, String address) {
        return HttpsUtils.doPostRequest(UrlConfig.getHealthLocationShareHost() + address, GsonUtil.toJson(baseRequestPdu), baseRequestPdu.getHeader());
    }

    /**
     * Besides resultCode, this also needs a resultDesc string. A reply of {"resultCode":0} with no
     * resultDesc throws and returns 1. Empty or null replies give 3. On success the per-child
     * status array is logged before the code is returned.
     */
    private int parseResultCode(String response) {
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "response is null");
            return 3;
        }
        try {
            JSONObject jSONObject = new JSONObject(response);
            int resultCode = jSONObject.getInt("resultCode");
            ParentControlLogger.logInfo(TAG, "response resultCode:" + resultCode);
            String resultDesc = jSONObject.getString(RESULT_DESC_FAIL);
            ParentControlLogger.logInfo(TAG, "response resultDesc:" + resultDesc);
            logUserStatusInfos(jSONObject);
            return resultCode;
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "getResultCode ->> get json object fail");
            return 1;
        }
    }

    private void setFamilyUsers(FamilyRemoteGuardStatusRequestPdu familyRemoteGuardStatusRequestPdu, PhoneEnvironmentInfo phoneEnvironmentInfo, String groupId) {
        // Rebuilds both recipient lists from the local members of the group on every call and sets
        // them on the pdu; null rows are skipped.
        List<ParentFamilyMemberTable> queryMemberByGroupId = ParentFamilyMemberDbHelper.getInstance().queryMemberByGroupId(groupId);
        ArrayList parentList = new ArrayList();
        ArrayList childList = new ArrayList();
        for (ParentFamilyMemberTable parentFamilyMemberTable : queryMemberByGroupId) {
            if (parentFamilyMemberTable != null) {
                int role = parentFamilyMemberTable.getRole();
                String userId = parentFamilyMemberTable.getUserId();
                // roles 3 and 4 are children, roles 0 and 1 are parents; the current user is left out
                if (role == 4 || role == 3) {
                    childList.add(userId);
                }
                // Example: members with roles 0, 1 and 4, where the role 0 member is this device's
                // user, give one parent and one child.
                if ((role == 1 || role == 0) && !userId.equals(phoneEnvironmentInfo.getUserId())) {
                    parentList.add(userId);
                }
            }
        }
        ParentControlLogger.logInfo(TAG, "setFamilyUser child size:" + childList.size() + "parent size:" + parentList.size());
        familyRemoteGuardStatusRequestPdu.setChildList(childList);
        familyRemoteGuardStatusRequestPdu.setParentList(parentList);
    }

    /**
     * Only logs. A missing or empty userStatusDataInfos returns quietly, and entries that are not
     * objects are skipped so the rest still get logged.
     */
    private void logUserStatusInfos(JSONObject jSONObject) {
        if (jSONObject == null) {
            ParentControlLogger.logWarn(TAG, "showErrorLog -> obj is null");
            return;
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("userStatusDataInfos");
        if (optJSONArray == null || optJSONArray.length() <= 0) {
            ParentControlLogger.logWarn(TAG, "showErrorLog -> userStatusDataInfos is null");
            return;
        }
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                ParentControlLogger.logInfo(TAG, "response ->child(" + i + ") controlStatus: " + optJSONObject.optInt("controlStatus") + ", userStatusDesc: " + optJSONObject.optString("userStatusDesc"));
            }
        }
    }

    /**
     * Returns null in any of these cases: a missing environment or pdu, a group id that is empty
     * or "-1", an empty reply, or a reply Gson cannot turn into a pdu. Otherwise it returns the
     * parsed pdu whatever its resultCode.
     */
    public BaseResponsePdu changeFamilyRemoteGuardStatus(FamilyRemoteGuardStatusRequestPdu familyRemoteGuardStatusRequestPdu) {
        ParentControlLogger.logInfo(TAG, "changeFamilyRemoteGuardStatusRequest start request change family guard status.");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || familyRemoteGuardStatusRequestPdu == null) {
            ParentControlLogger.logWarn(TAG, "changeFamilyRemoteGuardStatusRequest phoneEnvironmentInfo or pdu is null.");
            return null;
        }
        String groupId = phoneEnvironmentInfo.getGroupId();
        if (TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
            ParentControlLogger.logWarn(TAG, "changeFamilyRemoteGuardStatusRequest groupId is null or is default value");
            return null;
        }
        // The member lists are filled before initData and the scene and role setters. The caller's
        // pdu is changed in place.
        setFamilyUsers(familyRemoteGuardStatusRequestPdu, phoneEnvironmentInfo, groupId);
        String traceId = TraceIdUtils.generateTraceId();
        familyRemoteGuardStatusRequestPdu.setTraceId(traceId);
        ParentControlLogger.logInfo(TAG, "changeFamilyRemoteGuardStatusRequest traceId=" + traceId);
        familyRemoteGuardStatusRequestPdu.initData(phoneEnvironmentInfo);
        familyRemoteGuardStatusRequestPdu.setScene(SCENE_FAMILY_REMOTE_CONTROL);
        familyRemoteGuardStatusRequestPdu.setUserRole("adults");
        String sendRequest = sendRequest(familyRemoteGuardStatusRequestPdu, DELIVER_REMOTE_GUARD_SWITCH_ADDRESS);
        if (TextUtils.isEmpty(sendRequest)) {
            ParentControlLogger.logWarn(TAG, "changeFamilyRemoteGuardStatusRequest -> response is empty");
            return null;
        }
        BaseResponsePdu baseResponsePdu = GsonUtil.gsonToBean(sendRequest, BaseResponsePdu.class);
        // Reporting runs before the null check, so it also receives a null response pdu when the
        // reply could not be parsed.
        PushReportUtils.reportChangeFamilyRemoteGuardStatus(familyRemoteGuardStatusRequestPdu, baseResponsePdu);
        if (baseResponsePdu == null) {
            ParentControlLogger.logWarn(TAG, "changeFamilyRemoteGuardStatusRequest responsePdu is null");
            return null;
        }
        ParentControlLogger.logInfo(TAG, "changeFamilyRemoteGuardStatusRequest -> response resultCode:" + baseResponsePdu.getResultCode() + ", resultDesc:" + baseResponsePdu.getResultDesc());
        return baseResponsePdu;
    }

    /**
     * Takes no input and has no guard. It builds a new child-role pdu, fills it from the current
     * environment, and returns what Gson yields, which may be null for an empty or unreadable
     * reply.
     */
    public BaseResponsePdu queryChildGrowthBindStatus() {
        ChildGrowthRequestPdu childGrowthRequestPdu = new ChildGrowthRequestPdu();
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "childGrowthBindStatusRequest traceId=" + traceId);
        childGrowthRequestPdu.setTraceId(traceId);
        childGrowthRequestPdu.initData(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo());
        childGrowthRequestPdu.setGrowthStage(18);
        childGrowthRequestPdu.setOperationFlag(1);
        childGrowthRequestPdu.setUserRole("child");
        return GsonUtil.gsonToBean(sendRequest(childGrowthRequestPdu, QUERY_CHILD_GROWTH_ADDRESS), BaseResponsePdu.class);
    }

    /**
     * groupId must be non-null; an empty string returns null before any request. This request sets no
     * trace id of its own. The report runs even when the response pdu is null.
     */
    public ChildGuardStatusResponsePdu queryChildrenGuardStatus(String groupId) {
        if (groupId.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "childrenGuardStatusRequest -> param is null");
            return null;
        }
        ParentControlLogger.logInfo(TAG, "requestChildrenGuardStatus start");
        // A plain base pdu is used here. Only the group id is added to the environment data, and
        // no user role, scene or trace id is set.
        BaseRequestPdu baseRequestPdu = new BaseRequestPdu();
        baseRequestPdu.initData(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo());
        baseRequestPdu.setGroupId(groupId);
        ChildGuardStatusResponsePdu childGuardStatusResponsePdu = GsonUtil.gsonToBean(sendRequest(baseRequestPdu, REQUEST_CHILDREN_GUARD_STATUS_ADDRESS), ChildGuardStatusResponsePdu.class);
        PushReportUtils.reportRequestChildrenGuardStatus(baseRequestPdu, childGuardStatusResponsePdu);
        return childGuardStatusResponsePdu;
    }

    /**
     * An empty list returns null before any request. Otherwise the reply is parsed and an event is
     * reported in both outcomes.
     */
    public ParentGuardStatusResponsePdu queryParentGuardStatus(List<String> list) {
        if (list.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "parentGuardStatusRequest -> param is null");
            return null;
        }
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "parentGuardStatusRequest start traceId=" + traceId);
        ParentGuardStatusRequestPdu parentGuardStatusRequestPdu = new ParentGuardStatusRequestPdu();
        parentGuardStatusRequestPdu.initData(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo());
        parentGuardStatusRequestPdu.setUserRole("adults");
        parentGuardStatusRequestPdu.setTargetUserList(list);
        parentGuardStatusRequestPdu.setTraceId(traceId);
        parentGuardStatusRequestPdu.setScene(SCENE_BIND);
        ParentGuardStatusResponsePdu parentGuardStatusResponsePdu = GsonUtil.gsonToBean(sendRequest(parentGuardStatusRequestPdu, QUERY_GUARD_STATUS_ADDRESS), ParentGuardStatusResponsePdu.class);
        Map<String, Object> hashMap = new HashMap<>();
        // When no response pdu could be built, RESULT is 1 and ERRORCODE is -1. Otherwise RESULT
        // is 0 and ERRORCODE carries the server resultCode; for example, a reply with code 0
        // reports 0 and 0.
        if (parentGuardStatusResponsePdu == null) {
            hashMap.put(PARENT_CONTROL_CODE, 1);
            hashMap.put(PARENT_CONTROL_RESULT_CODE, -1);
        } else {
            hashMap.put(PARENT_CONTROL_CODE, 0);
            hashMap.put(PARENT_CONTROL_RESULT_CODE, parentGuardStatusResponsePdu.getResultCode());
        }
        ReporterUtils.reportEventWithContent(2893, hashMap);
        return parentGuardStatusResponsePdu;
    }

    /**
     * Returns an Integer so that null can mark rejected input. That keeps it apart from the codes
     * parseResultCode gives: 3 for an empty reply, 1 for an unreadable one, or the server value.
     */
    public Integer pushGuardStatus(String groupId, List<UserStatusRequestInfo> list) {
        if (TextUtils.isEmpty(groupId) || list.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "PushGuardStatusRequest -> params null");
            return null;
        }
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "PushGuardStatusRequest start traceId=" + traceId);
        PushRemoteGuardStatusRequestPdu pushRemoteGuardStatusRequestPdu = new PushRemoteGuardStatusRequestPdu();
        pushRemoteGuardStatusRequestPdu.setTraceId(traceId);
        pushRemoteGuardStatusRequestPdu.initData(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo());
        pushRemoteGuardStatusRequestPdu.setUserStatusDataInfoList(list);
        pushRemoteGuardStatusRequestPdu.setGroupId(groupId);
        pushRemoteGuardStatusRequestPdu.setUserRole("adults");
        String sendRequest = sendRequest(pushRemoteGuardStatusRequestPdu, DELIVER_GUARD_STATUS_ADDRESS);
        ParentControlLogger.logInfo(TAG, "pushGuardStatusRequest response:" + sendRequest);
        // The raw reply is reported before parsing, including when it is empty.
        PushReportUtils.reportPushGuardStatus(pushRemoteGuardStatusRequestPdu, sendRequest);
        return parseResultCode(sendRequest);
    }

    /**
     * Uses the same null and group id guards as changeFamilyRemoteGuardStatus. It sets no member
     * lists or user role, and reports only when a response pdu was built.
     */
    public FamilyRemoteGuardStatusQueryResponsePdu queryFamilyRemoteGuardStatus(FamilyRemoteGuardStatusQueryRequestPdu familyRemoteGuardStatusQueryRequestPdu) {
        ParentControlLogger.logInfo(TAG, "queryFamilyRemoteGuardStatusRequest start request query family guard status.");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || familyRemoteGuardStatusQueryRequestPdu == null) {
            ParentControlLogger.logWarn(TAG, "queryFamilyRemoteGuardStatusRequest phoneEnvironmentInfo or pdu is null.");
            return null;
        }
        String groupId = phoneEnvironmentInfo.getGroupId();
        if (TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
            ParentControlLogger.logWarn(TAG, "queryFamilyRemoteGuardStatusRequest groupId is null or is default value");
            return null;
        }
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "queryFamilyRemoteGuardStatusRequest -> traceId:" + traceId);
        familyRemoteGuardStatusQueryRequestPdu.setTraceId(traceId);
        familyRemoteGuardStatusQueryRequestPdu.initData(phoneEnvironmentInfo);
        familyRemoteGuardStatusQueryRequestPdu.setScene(SCENE_FAMILY_REMOTE_CONTROL);
        String sendRequest = sendRequest(familyRemoteGuardStatusQueryRequestPdu, QUERY_REMOTE_GUARD_SWITCH_ADDRESS);
        if (TextUtils.isEmpty(sendRequest)) {
            ParentControlLogger.logWarn(TAG, "queryFamilyRemoteGuardStatusRequest -> response is empty");
            return null;
        }
        FamilyRemoteGuardStatusQueryResponsePdu familyRemoteGuardStatusQueryResponsePdu = GsonUtil.gsonToBean(sendRequest, FamilyRemoteGuardStatusQueryResponsePdu.class);
        if (familyRemoteGuardStatusQueryResponsePdu == null) {
            ParentControlLogger.logWarn(TAG, "queryFamilyRemoteGuardStatusRequest responsePdu is null");
            return null;
        }
        // Reporting comes after the null check, so failed parses are not reported here.
        PushReportUtils.reportQueryFamilyRemoteGuardStatus(familyRemoteGuardStatusQueryRequestPdu, familyRemoteGuardStatusQueryResponsePdu);
        ParentControlLogger.logInfo(TAG, "queryFamilyRemoteGuardStatusRequest -> response resultCode:" + familyRemoteGuardStatusQueryResponsePdu.getResultCode() + ", resultDesc:" + familyRemoteGuardStatusQueryResponsePdu.getResultDesc() + "serviceState:" + familyRemoteGuardStatusQueryResponsePdu.getServiceState());
        return familyRemoteGuardStatusQueryResponsePdu;
    }
}
