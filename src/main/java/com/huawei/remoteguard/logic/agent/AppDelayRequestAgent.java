/*
 * Sends a parent's reply to a child's app-delay request, and queries today's app-delay records
 * from the remote host. replyDelayRequest checks its inputs and builds an AppDelayReplyPdu on the
 * calling thread. It serializes the PDU and hands the network post to MyThreadPool, then returns
 * without a result. On that worker thread, sendReplyDelayRequest posts the body and turns the
 * reply into a code with parseResultCode. It reports the outcome, then either updates the local
 * delay record and wakes the main service, or cancels a notification or shows a toast.
 * requestDelayRecord instead posts on the calling thread and returns the parsed response.
 */
package com.huawei.remoteguard.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.PushReportUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;
import com.huawei.remoteguard.pdu.AppDelayRecordRequestPdu;
import com.huawei.remoteguard.pdu.AppDelayRecordResponsePdu;
import com.huawei.remoteguard.pdu.AppDelayReplyPdu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App Delay Request Agent
 *
 */
public class AppDelayRequestAgent {
    private static final String TAG = "AppDelayRequestAgent";

    /**
     * Scene and role values written into every PDU that this agent builds.
     */
    private static final String SCENE = "remoteControl";

    private static final String USER_ROLE = "adults";

    /**
     * Maps a raw response body to an int code. A null or empty body gives 3. Text that is not a
     * JSON object, or that lacks an integer "resultCode", makes JSONObject throw JSONException and
     * gives 1. Otherwise the server's value is returned, so {"resultCode":0} yields 0.
     */
    private static int parseResultCode(String response) {
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "response is null");
            return 3;
        }
        int resultCode;
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultCode = jsonObject.getInt("resultCode");
            LogUtils.logInfo(TAG, "response resultCode:" + resultCode);
        } catch (JSONException exception) {
            LogUtils.logWarn(TAG, "getResultCode -> get json object fail");
            return 1;
        }
        return resultCode;
    }

    /**
     * Runs on a MyThreadPool thread. The report call comes before the branch, so every outcome is
     * reported, including the local codes 1 and 3 from parseResultCode.
     */
    private void sendReplyDelayRequest(String request, AppDelayReplyPdu replyPdu, String traceId,
        AppDelayRecordInfoTable appDelayRecordInfo) {
        String url = UrlConfig.getHealthLocationShareHost() + "replyAppUsedDelay.do";
        String response = HttpsUtils.doPostRequest(url, request, replyPdu.getHeader());
        LogUtils.logInfo(TAG, "replyDelayRequest -> response :" + response + " traceId=" + traceId);
        int resultCode = parseResultCode(response);
        PushReportUtils.reportParentReplyDelayRequest(replyPdu, resultCode);
        if (resultCode == 0) {
            LogUtils.logInfo(TAG, "replyDelayRequest -> resultCode is success");
            // The local record's status is updated only after the server returned 0, so the
            // database reflects only accepted replies. The child-delay service action fires only
            // after that update.
            AppDelayRecordDbHelper.getInstance().updateAppDelayStatus(appDelayRecordInfo);
            notifyChildDelayRequest();
        } else {
            LogUtils.logInfo(TAG, "replyDelayRequest -> resultCode=" + resultCode);
            // Code 200017 cancels notification 1001 without any toast. Every other non-zero code,
            // including 1 and 3 from parsing, shows the long "abnormal" toast.
            if (resultCode == 200017) {
                NotificationFactory.cancelNotification(GlobalContextHelper.getAppContext(), 1001);
            } else {
                ToastUtils.showLongToast(GlobalContextHelper.getAppContext(), R.string.parent_reply_delay_abnormal);
            }
        }
    }

    /**
     * Starts the main service with the CHILD_DELAY_REQUEST action so it can pick up the changed
     * delay state.
     */
    private void notifyChildDelayRequest() {
        CommonUtils.startMainServiceWithAction(GlobalContextHelper.getAppContext(),
            "intent.action.CHILD_DELAY_REQUEST");
    }

    /**
     * 手机端-应用延时-应答-网络请求
     *
     * @param info             phoneEnvironmentInfo
     * @param appDelayInfo     App Delay Record Info Table
     * @param supervisedUserId 设备ID列表
     */
    public void replyDelayRequest(PhoneEnvironmentInfo info, AppDelayRecordInfoTable appDelayInfo, List<String> supervisedUserId) {
        // Invalid input only logs and returns; no toast, report or network call happens in this
        // case.
        if (info == null || supervisedUserId == null || appDelayInfo == null) {
            LogUtils.logWarn(TAG, "replyDelayRequest -> empty parameter");
            return;
        }
        if (supervisedUserId.isEmpty()) {
            LogUtils.logWarn(TAG, "replyDelayRequest -> deviceIdList is empty");
            return;
        }
        // One trace id is generated per reply. It goes into the PDU and is also passed on, so the
        // worker's response log can be matched to this request.
        String traceId = TraceIdUtils.generateTraceId();
        AppDelayReplyPdu replyPdu = new AppDelayReplyPdu(info);
        replyPdu.setTraceId(traceId);
        replyPdu.setTargetUserId(appDelayInfo.getStudentId());
        replyPdu.setScene(SCENE);
        replyPdu.setUserRole(USER_ROLE);
        replyPdu.setDeviceIdList(supervisedUserId);
        replyPdu.setPkgName(appDelayInfo.getPkgName());
        replyPdu.setAppName(appDelayInfo.getAppName());
        // The pattern gives twelve digits in the order year, month, day, hour, minute, and these
        // are then read as a long, so a later minute gives a larger number. A fresh
        // SimpleDateFormat is made on each call and uses the default locale and time zone. If
        // parsing fails, SafeParse falls back to 0.
        String timeStr = new SimpleDateFormat("yyyyMMddHHmm").format(appDelayInfo.getRequestTime());
        replyPdu.setRequestTime(SafeParse.parseLong(timeStr, 0L));
        replyPdu.setReplyCredit(appDelayInfo.getReplyResult());
        replyPdu.setIsNotify(1);
        // The JSON is built before submitting, so the body sent is fixed as the PDU stood here.
        // replyPdu is still passed along for its header and for the report.
        final String request = GsonUtil.toJson(replyPdu);
        MyThreadPool.getInstance().submit(() -> sendReplyDelayRequest(request, replyPdu, traceId, appDelayInfo));
    }

    /**
     * 延时使用的剩余时间查询
     *
     * @param info             phoneEnvironmentInfo
     * @param studentIdList    StudentIdList
     * @param dataTraceId      traceId
     * @return AppDelayRecordResponsePdu
     */
    public AppDelayRecordResponsePdu requestDelayRecord(PhoneEnvironmentInfo info, List<String> studentIdList,
        String dataTraceId) {
        // Both early exits return a new empty AppDelayRecordResponsePdu without any network call.
        if (TextUtils.isEmpty(dataTraceId)) {
            LogUtils.logWarn(TAG, "requestQueryStrategy -> empty parameter");
            return new AppDelayRecordResponsePdu();
        }
        if (info == null) {
            return new AppDelayRecordResponsePdu();
        }
        AppDelayRecordRequestPdu requestPdu = new AppDelayRecordRequestPdu(info);
        requestPdu.setTraceId(dataTraceId);
        requestPdu.setScene(SCENE);
        requestPdu.setUserRole(USER_ROLE);
        requestPdu.setStudentIdList(studentIdList);
        // The date list holds only today's date (0 days ago), so only current-day records are
        // queried.
        List<String> dataList = new ArrayList<>();
        dataList.add(TimeUtils.getDateDaysAgo(0));
        requestPdu.setDateList(dataList);
        String request = GsonUtil.toJson(requestPdu);
        String url = UrlConfig.getHealthLocationShareHost() + "queryAppUsedDelayRecords.do";
        // This is a blocking post on the caller's thread, so it must not be called from the UI
        // thread.
        String response = HttpsUtils.doPostRequest(url, request, requestPdu.getHeader());
        if (TextUtils.isEmpty(response)) {
            LogUtils.logWarn(TAG, "requestDelayRecord -> response is empty");
            return new AppDelayRecordResponsePdu();
        }
        // gsonToBean may yield null. The log line is skipped in that case and the null is returned
        // as is.
        AppDelayRecordResponsePdu resp = GsonUtil.gsonToBean(response, AppDelayRecordResponsePdu.class);
        if (resp != null) {
            LogUtils.logInfo(TAG, "requestDelayRecord -> response traceId:" + resp.getTraceId() + ", resultCode:" + resp.getResultCode());
        }
        return resp;
    }
}
