/*
 * Fetches a push token on a pool thread and routes it by which kind of registration is pending.
 * The three request methods differ only in which volatile flag they set, and whether they check
 * network permission, before submitting PushTokenTask. The task gets the token with a fixed app id
 * and passes a non-empty token to onGetToken. onGetToken checks the child flag first and then the
 * remote-guard flag, clears the one it uses, and either registers the child through
 * GrowthControllerLogic or starts MainService with an action for the case. The flags are shared
 * static state, so overlapping requests see each other's flags.
 */
package com.huawei.parentcontrol.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 管理PUSH推送相关接口
 */
public class PushManager {
    /**
     * Set by requestRemoteGuardPushToken and cleared when the next token arrives or the fetch
     * fails; volatile because the caller's thread writes it and the pool thread reads it.
     */
    private static volatile boolean remoteGuardRegistering = false;
    // 子端注册标记
    private static volatile boolean childRegistering = false;

    public static void onGetToken(Context context, String token) {
        if (context == null || TextUtils.isEmpty(token)) {
            ParentControlLogger.logWarn("PushManager", "onGetToken -> get invalid params");
            return;
        }
        ParentControlLogger.logError("PushManager", "onGetToken -> sendToken to MainService");

        Intent intent = new Intent(GlobalContextHelper.getAppContext(), MainService.class);
        // The child flag wins: if both flags are set, only childRegistering is cleared here, and
        // remoteGuardRegistering stays set for the next token that arrives.
        if (childRegistering) {
            ParentControlLogger.logInfo("PushManager", "onGetToken -> isChildRegister");
            childRegistering = false;
            GrowthControllerLogic.registerChild(token);
            return;
        } else if (remoteGuardRegistering) {
            remoteGuardRegistering = false;
            ParentControlLogger.logInfo("PushManager", "onGetToken -> remote guard register");
            // With no parent-control UI showing, a remote-guard token is handled as a child
            // registration and never reaches MainService.
            if (!CommonUtils.isParentControlUIPresent(GlobalContextHelper.getAppContext())) {
                ParentControlLogger.logInfo("PushManager", "onGetToken -> only child register may not in UI present");
                GrowthControllerLogic.registerChild(token);
                return;
            } else {
                ParentControlLogger.logInfo("PushManager", "onGetToken -> in UI present");
                intent.setAction("push.action.on_remote_guard_register");
            }
        } else {
            ParentControlLogger.logInfo("PushManager", "onGetToken -> action on push token");
            intent.setAction("push.action.on_push_token");
        }
        // Reached only for the two MainService actions, because both child branches return before
        // this point.
        intent.putExtra("push_token", token);
        context.startService(intent);
    }

    /**
     * The flag is set before the task is submitted so the pool thread sees it when the token comes
     * back; unlike the other requests, this one skips the network permission check.
     */
    public static void requestChildPushToken(Context context) {
        ParentControlLogger.logInfo("PushManager", "remoteGuardChildRequestPushToken");
        // 子端请求不检查是否允许联网
        childRegistering = true;
        MyThreadPool.getInstance().submit(new PushTokenTask(context));
    }

    public static void requestRemoteGuardPushToken(Context context) {
        ParentControlLogger.logInfo("PushManager", "remoteGuardRequestPushToken");
        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError("PushManager", "remoteGuardRequestPushToken -> "
                    + "not allow to connect network");
            return;
        }
        remoteGuardRegistering = true;
        MyThreadPool.getInstance().submit(new PushTokenTask(context));
    }

    /**
     * No flag is set, so this token goes to MainService as on_push_token unless a flag from
     * another request is still pending.
     */
    public static void requestPushToken(Context context) {
        ParentControlLogger.logInfo("PushManager", "requestPushToken");
        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError("PushManager", "requestPushToken -> not allow to connect network");
            return;
        }
        MyThreadPool.getInstance().submit(new PushTokenTask(context));
    }

    /**
     * Runs on MyThreadPool so the token call stays off the caller's thread, and keeps the Context
     * the request method was given.
     */
    static class PushTokenTask implements Runnable {
        private Context context;

        private PushTokenTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Returning here leaves any registering flag that the request set still set.
            if (context == null) {
                ParentControlLogger.logWarn("PushManager",
                        "requestPushToken ->> RunnableMyThreadPool ->> context is null.");
                return;
            }
            String appId;
            try {
                appId = com.huawei.agconnect.config.a.e(context).c("client/app_id");
                String newAppId = Integer.toString(10518873);
                // 始终使用默认的appId
                if (!newAppId.equals(appId)) {
                    appId = newAppId;
                }
                ParentControlLogger.logInfo("PushManager", "begin get push token");
                // The token is requested with the fixed app id and scope "HCM"; on success
                // onGetToken runs on this pool thread, so MainService or registerChild is started
                // from here.
                String token = HmsInstanceId.getInstance(context).getToken(appId,
                        "HCM");
                // An empty token or an ApiException clears the registering flags.
                if (!TextUtils.isEmpty(token)) {
                    ParentControlLogger.logInfo("PushManager", "push token is not empty");
                    onGetToken(context, token);
                } else {
                    childRegistering = false;
                    remoteGuardRegistering = false;
                }
            } catch (ApiException e) {
                ParentControlLogger.logWarn("PushManager", "get token failed");
                childRegistering = false;
                remoteGuardRegistering = false;
            }
        }
    }
}
