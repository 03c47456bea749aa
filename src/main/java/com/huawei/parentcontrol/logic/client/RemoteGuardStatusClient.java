/*
 * Handles remote guard status requests for the phone and its family group.
 * querySelfRemoteGuardStatus, pushGuardStatus and queryParentGuardStatus call
 * RemoteGuardStatusRequestAgent directly and turn failures into fixed return values. The family
 * query and change calls work differently. They check that the network is allowed and make sure
 * the phone environment info has a usable group id and user id, fetching it again if needed. Then
 * they submit a QueryStatusTask or ChangeStatusTask to MyThreadPool, and each task's onJobDone
 * turns the server result code into a call on the caller's callback.
 */
package com.huawei.parentcontrol.logic.client;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusRequestInfo;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusResponseInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildGuardStatusResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ParentGuardStatusResponsePdu;
import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.agent.RemoteGuardStatusRequestAgent;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：负责远程控制状态请求客户端
 */
public class RemoteGuardStatusClient {
    /**
     * Tag used for every log line written by this class and its inner tasks.
     */
    private static final String REMOTE_GUARD_STATUS_REQUEST = "RemoteGuardStatusRequestClient";

    // 请求处理代理类
    private RemoteGuardStatusRequestAgent requestHandler;

    /**
     * 构造函数
     */
    public RemoteGuardStatusClient() {
        // Each instance owns its own agent, and both inner task classes use it when they run.
        requestHandler = new RemoteGuardStatusRequestAgent();
    }

    public static RemoteGuardStatusClient getInstance() {
        // The holder class creates the shared instance on first use; the public constructor still
        // lets callers create separate instances.
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param callback 回调
     */
    public void queryFamilyGroupGuardStatus(QueryCallback callback) {
        if (callback == null) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "queryFamilyGroupGuardStatus callback is null");
            return;
        }

        FamilyRemoteGuardStatusQueryRequestPdu request =
                new FamilyRemoteGuardStatusQueryRequestPdu();
        // The whole-group query is the general query with switch type fixed at 0, so it goes
        // through the same network, age range and environment checks.
        request.setSwitchType(0);
        queryFamilyRemoteGuardStatus(request, callback);
    }

    /**
     * 查询当前手机的远程控制状态
     *
     * @return 成功时的远程控制状态
     */
    public int querySelfRemoteGuardStatus(String groupId) {
        // Runs synchronously on the calling thread. It returns 4 when there is no response, no
        // status info, or a non-zero result code; otherwise it returns the server's control
        // status. A response without status info returns 4 without logging.
        ChildGuardStatusResponsePdu pdu = requestHandler.queryChildrenGuardStatus(groupId);
        if (pdu == null || pdu.getUserStatusResponseInfo() == null) {
            return 4;
        }
        if (pdu.getResultCode() != 0) {
            LogUtils.error(
                    REMOTE_GUARD_STATUS_REQUEST,
                    "querySelfRemoteGuardStatus failed resultCode="
                            + pdu.getResultCode()
                            + "resultDesc="
                            + pdu.getResultDesc());
            return 4;
        }
        return pdu.getUserStatusResponseInfo().getControlStatus();
    }

    /**
     * 修改家庭时远程守护开关状态
     *
     * @param request 修改家庭时远程守护开关状态请求
     * @param callback 回调
     */
    public void changeFamilyRemoteGuardStatus(
            FamilyRemoteGuardStatusRequestPdu request, StatusChangeCallback callback) {
        // A null request or callback returns without any callback invocation.
        if (request == null || callback == null) {
            LogUtils.error(
                    REMOTE_GUARD_STATUS_REQUEST,
                    "requestChangeFamilyRemoteGuardStatus -> pdu or callback is null.");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        // Network refusal is reported at once on the caller's thread with error 5, before any task
        // exists.
        if (!CommonUtils.isAllowNetwork(context)) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "requestChangeFamilyRemoteGuardStatus not allow to net work");
            callback.onError(5);
            return;
        }
        // The task is built first so that both the fast path and the fallback submit the same
        // object.
        ChangeStatusTask changeStatusTask = new ChangeStatusTask(request, callback);
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        String groupId = info == null ? null : info.getGroupId();
        String userId = info == null ? null : info.getUserId();
        // A group id of "-1" counts as no group, the same as an empty one. Missing ids trigger a
        // fresh environment fetch, and the refreshed info is only validated here; the request
        // object is sent as given.
        if (TextUtils.isEmpty(groupId) || "-1".equals(groupId) || TextUtils.isEmpty(userId)) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                    info1 -> {
                        if (info1 == null) {
                            LogUtils.error(
                                    REMOTE_GUARD_STATUS_REQUEST,
                                    "requestChangeFamilyRemoteGuardStatus get info return null");
                            // Error 2 means nothing was fetched, and error 3 means the group id or
                            // user id is still unusable after the fetch.
                            callback.onError(2);
                            return;
                        }
                        String groupId1 = info1.getGroupId();
                        if (TextUtils.isEmpty(groupId1)
                                || "-1".equals(groupId1)
                                || TextUtils.isEmpty(info1.getUserId())) {
                            LogUtils.error(
                                    REMOTE_GUARD_STATUS_REQUEST,
                                    "requestChangeFamilyRemoteGuardStatus info miss");
                            callback.onError(3);
                            return;
                        }
                        MyThreadPool.getInstance().submit(changeStatusTask, changeStatusTask);
                    });
        } else {
            // Cached info is complete, so the task goes straight to the pool.
            MyThreadPool.getInstance().submit(changeStatusTask, changeStatusTask);
        }
    }

    /**
     * 家庭远程守护状态查询请求
     *
     * @param request 请求实体
     * @param callback 回调
     */
    public void queryFamilyRemoteGuardStatus(
            FamilyRemoteGuardStatusQueryRequestPdu request, QueryCallback callback) {
        if (request == null || callback == null) {
            LogUtils.error(
                    REMOTE_GUARD_STATUS_REQUEST, "requestQueryFamilyRemoteGuardStatus -> pdu or callback is null.");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        if (!CommonUtils.isAllowNetwork(context)) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "requestQueryFamilyRemoteGuardStatus not allow to network");
            callback.onError(5);
            return;
        }
        // The age range arrives asynchronously, and the query continues in queryWithAgeRange once
        // it does.
        HwAccountHelper.getInstance().getAgeRange((integer, resultId) -> queryWithAgeRange(callback, request, integer, resultId));
    }

    /**
     * 提交上报用户状态请求
     *
     * @param infos 上报信息
     * @param groupId 群组ID
     * @return 结果
     */
    public boolean pushGuardStatus(List<UserStatusRequestInfo> infos, String groupId) {
        // Only an agent return of 0 counts as success; every other value gives false.
        Integer ret = requestHandler.pushGuardStatus(groupId, infos);
        if (ret != 0) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "push guard status failed");
            return false;
        }
        return true;
    }

    /**
     * 提交家长辅助状态查询请求
     *
     * @param userIds 查询的id列表
     * @return 返回结果
     */
    public List<UserStatusResponseInfo> queryParentGuardStatus(List<String> userIds) {
        // Runs synchronously. A missing response or non-zero result code gives an empty list; on
        // success the response's list is returned as provided.
        ParentGuardStatusResponsePdu parentGuardStatusResponsePdu = requestHandler
                .queryParentGuardStatus(userIds);
        if (parentGuardStatusResponsePdu == null) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "return parentGuardStatusResponsePdu is null");
            return new ArrayList<>();
        }
        if (parentGuardStatusResponsePdu.getResultCode() != 0) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST,
                    "parentQueryRemoteGuardStatus -> code=" + parentGuardStatusResponsePdu.getResultCode()
                            + "desc=" + parentGuardStatusResponsePdu.getResultDesc());
            return new ArrayList<>();
        }
        return parentGuardStatusResponsePdu.getUserStatusDataInfoList();
    }

    private void queryWithAgeRange(
            QueryCallback callback,
            FamilyRemoteGuardStatusQueryRequestPdu request,
            Integer ageRange, String resultId) {
        // Without an age range the role can't be chosen, so the query fails with error 2.
        if (ageRange == null) {
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "requestQueryFamilyRemoteGuardStatus ageRange is null");
            callback.onError(2);
            return;
        }
        String userRole;
        // Age ranges 1 and 2 map to "child" and every other value maps to "adults". For example, 2
        // gives "child" and 3 gives "adults".
        if (ageRange == 2
                || ageRange == 1) {
            userRole = "child";
        } else {
            userRole = "adults";
        }

        QueryStatusTask task = new QueryStatusTask(request, callback);
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // The role is written into the cached environment info before the ids are checked, so it
        // is updated even when the fallback fetch follows.
        if (phoneEnvironmentInfo != null) {
            phoneEnvironmentInfo.setUserRole(userRole);
            String groupId = phoneEnvironmentInfo.getGroupId();
            String userId = phoneEnvironmentInfo.getUserId();
            // Fast path: a usable group id (not empty and not "-1") and a user id let the task be
            // submitted without another fetch.
            if (!TextUtils.isEmpty(groupId) && !"-1".equals(groupId)
                    && !TextUtils.isEmpty(userId)) {
                MyThreadPool.getInstance().submit(task, task);
                return;
            }
        }
        resolveFamilyInfoAndQuery(callback, userRole, task);
    }

    // 本地环境信息不完整时，重新获取后再提交查询任务
    private void resolveFamilyInfoAndQuery(QueryCallback callback, String userRole, QueryStatusTask task) {
        // The fallback checks failures in order: no info gives error 2, no usable group gives 4
        // (logged as information, not as an error), and a missing user id gives 3. This differs
        // from the change path, which reports a missing group as 3.
        RemoteGuardHelper.getEnvironmentInfoSync(
                info -> {
                    if (info == null) {
                        LogUtils.error(
                                REMOTE_GUARD_STATUS_REQUEST,
                                "requestQueryFamilyRemoteGuardStatus info get null");
                        callback.onError(2);
                        return;
                    }
                    // The role is set on the freshly fetched info as well, matching what the fast
                    // path does to the cached info.
                    info.setUserRole(userRole);
                    String groupId = info.getGroupId();
                    if (TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
                        LogUtils.info(
                                REMOTE_GUARD_STATUS_REQUEST,
                                "requestQueryFamilyRemoteGuardStatus not in family");
                        callback.onError(4);
                        return;
                    }
                    if (TextUtils.isEmpty(info.getUserId())) {
                        LogUtils.error(
                                REMOTE_GUARD_STATUS_REQUEST,
                                "requestQueryFamilyRemoteGuardStatus info is miss");
                        callback.onError(3);
                        return;
                    }
                    MyThreadPool.getInstance().submit(task, task);
                });
    }

    /**
     * The JVM initialises this holder class only when getInstance first reads INSTANCE, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        final static RemoteGuardStatusClient INSTANCE = new RemoteGuardStatusClient();
    }

    /**
     * run performs the change request through the agent, and onJobDone maps the response to the
     * StatusChangeCallback.
     */
    private class ChangeStatusTask extends AbsTasker<BaseResponsePdu> {
        FamilyRemoteGuardStatusRequestPdu pdu;
        StatusChangeCallback callback;

        ChangeStatusTask(FamilyRemoteGuardStatusRequestPdu pdu, StatusChangeCallback callback) {
            this.pdu = pdu;
            this.callback = callback;
        }

        @Override
        public void onJobDone(BaseResponsePdu result) {
            LogUtils.info(REMOTE_GUARD_STATUS_REQUEST, "ReqChangeFamilyGuardStatusTask -> BaseResponsePdu onJobDone");
            if (callback == null) {
                LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "onJobDone: callback is null");
                return;
            }
            // A null response returns without calling the callback, so the caller gets neither
            // onSuccess nor onError in this case.
            if (result == null || pdu == null) {
                LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "ReqChangeFamilyGuardStatusTask -> result null or request null");
                return;
            }
            // Result code 0 means success; any other server code is passed unchanged to onError
            // alongside the local codes 2, 3 and 5.
            if (result.getResultCode() == 0) {
                callback.onSuccess();
                return;
            }
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST,
                    "ReqChangeFamilyGuardStatusTask onJobDone -> "
                            + "result error desc=" + result.getResultDesc()
                            + "code =" + result.getResultCode());
            callback.onError(result.getResultCode());
        }

        @Override
        public BaseResponsePdu run() {
            LogUtils.info(REMOTE_GUARD_STATUS_REQUEST, "ReqChangeFamilyGuardStatusTask run");
            return requestHandler.changeFamilyRemoteGuardStatus(pdu);
        }
    }

    /**
     * Same pattern as ChangeStatusTask, but on success the server's service state goes to
     * onStateReceived.
     */
    private class QueryStatusTask extends AbsTasker<FamilyRemoteGuardStatusQueryResponsePdu> {
        FamilyRemoteGuardStatusQueryRequestPdu pdu;
        QueryCallback callback;

        QueryStatusTask(
                FamilyRemoteGuardStatusQueryRequestPdu pdu, QueryCallback callback) {
            this.pdu = pdu;
            this.callback = callback;
        }

        @Override
        public void onJobDone(FamilyRemoteGuardStatusQueryResponsePdu result) {
            LogUtils.info(REMOTE_GUARD_STATUS_REQUEST,
                    "ReqQueryFamilyGuardStatusTask onJobDone -> BaseResponsePdu onJobDone");
            if (callback == null) {
                LogUtils.error(REMOTE_GUARD_STATUS_REQUEST, "onJobDone: callback is null");
                return;
            }
            // As in ChangeStatusTask, a null response ends here with no callback invocation.
            if (result == null || pdu == null) {
                LogUtils.error(REMOTE_GUARD_STATUS_REQUEST,
                        "ReqQueryFamilyGuardStatusTask onJobDone -> result null or request null");
                return;
            }
            if (result.getResultCode() == 0) {
                callback.onStateReceived(result.getServiceState());
                return;
            }
            LogUtils.error(REMOTE_GUARD_STATUS_REQUEST,
                    "ReqQueryFamilyGuardStatusTask onJobDone -> "
                            + "result error desc=" + result.getResultDesc()
                            + "code =" + result.getResultCode());
            callback.onError(result.getResultCode());
        }

        @Override
        public FamilyRemoteGuardStatusQueryResponsePdu run() {
            LogUtils.info(
                    REMOTE_GUARD_STATUS_REQUEST,
                    "ReqQueryFamilyGuardStatusTask begin query family remote guard status");
            return requestHandler.queryFamilyRemoteGuardStatus(pdu);
        }
    }

    /**
     * onError receives either local codes (2, 3, 4 and 5, as set in this class) or the server's
     * non-zero result code.
     */
    public interface QueryCallback {
        /**
         * 成功接口
         *
         * @param state 状态
         */
        void onStateReceived(int state);

        /**
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }

    /**
     * onError receives local codes 2, 3 or 5, or the server's non-zero result code.
     */
    public interface StatusChangeCallback {
        /**
         * 成功接口
         *
         */
        void onSuccess();

        /**
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }
}
