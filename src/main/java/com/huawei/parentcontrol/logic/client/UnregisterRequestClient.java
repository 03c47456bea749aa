/*
 * Unregisters the plugin for the current user role. unregister first checks the role and network
 * permission. It uses the cached phone environment info if it has a user id and device id, and
 * otherwise fetches the info again. submitUnregister then builds a BaseRequestPdu from that info
 * and runs an UnregisterTask on MyThreadPool. The task sends the request and role through
 * UnregisterRequestAgent, and its onJobDone calls onSuccess only for result code 0 and onFailure
 * in every other case.
 */
package com.huawei.parentcontrol.logic.client;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.agent.UnregisterRequestAgent;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 插件注销客户端
 */
public class UnregisterRequestClient {
    /**
     * One agent is shared by every task this instance submits.
     */
    private final UnregisterRequestAgent requestHandler = new UnregisterRequestAgent();

    public static UnregisterRequestClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 注销插件
     *
     * @param ageRange 用户角色，孩子或者大人
     * @param callback 回调接口
     */
    public void unregister(String ageRange, UnregisterCallback callback) {
        // Without a callback there is nothing to report to, so the call is dropped.
        if (callback == null) {
            LogUtils.error("UnregisterRequestClient", "unregister -> callback is null");
            return;
        }
        LogUtils.error("UnregisterRequestClient", "unregister role=" + ageRange);
        // Only the exact strings "adults" and "child" are accepted, the same role values
        // RemoteGuardStatusClient derives from the age range; for example, "Child" fails.
        if (!"adults".equals(ageRange) && !"child".equals(ageRange)) {
            LogUtils.error("UnregisterRequestClient", "unregister role is not match");
            callback.onFailure();
            return;
        } else if (!CommonUtils.isAllowNetwork(GlobalContextHelper.getAppContext())) {
            LogUtils.error("UnregisterRequestClient", "unregister -> not allow to network");
            callback.onFailure();
            return;
        }
        RegistrationRequestClient registrationRequestClient = RegistrationRequestClient.getInstance();
        PhoneEnvironmentInfo info = registrationRequestClient.getPhoneEnvironmentInfo();
        // Fast path: the cached info needs a user id and device id, but unlike the guard status
        // client no group id is required.
        if (info != null
                && !TextUtils.isEmpty(info.getUserId()) && !TextUtils.isEmpty(info.getDeviceId())) {
            submitUnregister(ageRange, callback, info);
            return;
        }
        // The refetched info is checked only for null before submitting; its ids are not validated
        // again.
        RemoteGuardHelper.getEnvironmentInfoSync(
                info1 -> {
                    if (info1 == null) {
                        LogUtils.error("UnregisterRequestClient", "unregister get info return null");
                        callback.onFailure();
                        return;
                    }
                    getInstance().submitUnregister(ageRange, callback, info1);
                });
    }

    private void submitUnregister(
            String role, UnregisterCallback callback, PhoneEnvironmentInfo info1) {
        // The request is filled from whichever environment info was chosen above.
        BaseRequestPdu request = new BaseRequestPdu();
        request.initData(info1);
        UnregisterTask unregisterTask = new UnregisterTask(request, callback, role);
        MyThreadPool.getInstance().submit(unregisterTask, unregisterTask);
    }

    private static class InstanceHolder {
        private static final UnregisterRequestClient INSTANCE = new UnregisterRequestClient();
    }

    private class UnregisterTask extends AbsTasker<BaseResponsePdu> {
        BaseRequestPdu request;
        UnregisterCallback callback;
        String role;

        UnregisterTask(BaseRequestPdu request, UnregisterCallback callback, String role) {
            this.request = request;
            this.callback = callback;
            this.role = role;
        }

        @Override
        public void onJobDone(BaseResponsePdu result) {
            if (callback == null) {
                LogUtils.error("ReqUnregisterTask", "onJobDone -> callback is null");
                return;
            }
            // Unlike the guard status tasks, a null response here is still reported to the caller
            // through onFailure.
            if (result == null) {
                LogUtils.error("ReqUnregisterTask", "onJobDone -> result null");
                callback.onFailure();
                return;
            }
            // Only result code 0 counts as success; any other code is logged with its description
            // and ends in onFailure.
            if (result.getResultCode() == 0) {
                callback.onSuccess();
                return;
            }
            LogUtils.error("ReqUnregisterTask", "onJobDone -> result error desc=" + result.getResultDesc()
                    + "code =" + result.getResultCode());
            callback.onFailure();
        }

        @Override
        public BaseResponsePdu run() {
            LogUtils.info("ReqUnregisterTask", "run role=" + role);
            return requestHandler.unregister(request, role);
        }
    }

    /**
     * 注销回调接口
     *
     */
    public interface UnregisterCallback {
        /**
         * 成功
         */
        void onSuccess();

        /**
         * 失败
         */
        void onFailure();
    }
}
