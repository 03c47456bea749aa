/*
 * Decides whether this child device should turn on remote guard by itself and, if so, loads the
 * guard configuration. checkAutoOpenRemoteGuard filters out empty ids, the group id "-1" and
 * devices with binding infos. It then checks family membership on MyThreadPool, writes a member's
 * ids into the shared phone environment info and queues autoOpenRemoteGuard. autoOpenRemoteGuard
 * records the family group's guard status and, on status 1, calls
 * checkRemoteGuardStatusAndLoadConfig. That method, on a self status of 0, syncs the family member
 * DB, starts the control service, stores the login user id and opens child mode. The rejection and
 * completion paths of this flow call GrowthControllerLogic.stopProvider.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.LogicManager;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.client.RemoteGuardStatusClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;

import java.util.List;

public class AccountLoginHelper {
    private static final String TAG = "AccountLoginHelper";

    /**
     * Check whether the user is a member of the family group.
     * If so, try to enable remote guard automatically.
     * @param userId the user id
     * @param groupId the group id
     */
    public static void checkAutoOpenRemoteGuard(final String userId, final String groupId) {
        // The application context is captured by the background tasks below.
        final Context context = GlobalContextHelper.getAppContext();

        // Each early return here and below calls stopProvider before leaving, like the other
        // terminal paths of this flow.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "checkAutoOpenRemoteGuard userId is empty");
            GrowthControllerLogic.stopProvider();
            return;
        }
        // The group id "-1" is treated the same as an empty one.
        if (TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
            ParentControlLogger.logWarn(TAG, "checkAutoOpenRemoteGuard groupId is empty or default id");
            GrowthControllerLogic.stopProvider();
            return;
        }

        // skip when the binding was made by the parent assistant
        if (BindInfosProviderHelper.hasBindingInfos(context)) {
            ParentControlLogger.logInfo(TAG, "checkAutoOpenRemoteGuard bind by parent assistant " +
                    "can not auto open remote guard");
            GrowthControllerLogic.stopProvider();
            return;
        }

        // The membership query runs on MyThreadPool, and on success autoOpenRemoteGuard is
        // submitted as a separate task. This method therefore returns before either runs.
        ParentControlLogger.logInfo(TAG, "before  checkAutoOpenRemoteGuard");
        // task to open remote guard when in family group
        MyThreadPool.getInstance().submit(
                () -> {
                    ParentControlLogger.logInfo(TAG, "checkAutoOpenRemoteGuard");
                    MyFamilyHelper myFamilyHelper = new MyFamilyHelper(context);
                    // The callback receives the member list, which isUserInFamily accepts even
                    // when null.
                    myFamilyHelper.getAuthorityAndFamilyMembers((memberList, isAuthority) -> {
                        ParentControlLogger.logInfo(TAG, "checkAutoOpenRemoteGuard family client get group member list success");
                        // A null list or no matching user id stops the provider, and remote guard
                        // is not opened.
                        if (!isUserInFamily(userId, memberList)) {
                            ParentControlLogger.logInfo(TAG,
                                    "checkAutoOpenRemoteGuard child is not in Family");
                            GrowthControllerLogic.stopProvider();
                            return;
                        }
                        ParentControlLogger.logInfo(TAG,
                                "checkAutoOpenRemoteGuard account in family");
                        // The ids must be stored before autoOpenRemoteGuard is queued.
                        // checkRemoteGuardStatusAndLoadConfig reads the group id from here, and
                        // its sync callback and showRemoteGuardNotification read the user id from
                        // here.
                        RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo()
                                .setUserId(userId)
                                .setGroupId(groupId);
                        MyThreadPool.getInstance().submit(AccountLoginHelper::autoOpenRemoteGuard);
                    });
                });
    }

    /**
     * Synchronized on the class, so two callers cannot run the status query and start the sync at
     * the same time.
     */
    public static synchronized void checkRemoteGuardStatusAndLoadConfig() {
        // Captured before the sync so the open sequence runs for the transition from not guarded
        // to guarded.
        final boolean preGuardian = CommonUtils.isChildInRemoteGuard();

        RemoteGuardStatusClient statusClient = RemoteGuardStatusClient.getInstance();
        String groupId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getGroupId();
        // Only status 0 goes on to sync; any other status is logged and nothing else happens.
        int status = statusClient.querySelfRemoteGuardStatus(groupId);
        ParentControlLogger.logInfo(TAG, "checkRemoteGuardStatusAndLoadConfig current userId guard status=" + status);
        if (status == 0) {
            // update DB to current userId
            RemoteGuardHelper.remoteGuardSetFamilyMemberDbSync(new RemoteGuardHelper.OnSyncCallback() {
                @Override
                public void onSyncSuccess() {
                    Context context = GlobalContextHelper.getAppContext();
                    // ControlService is started with the device-encrypted form of the application
                    // context.
                    startControlService(ContextHelper.getDeviceEncryptedContext(context));

                    ParentControlLogger.logInfo(TAG, "checkRemoteGuardStatusAndLoadConfig -> child in remote guard");
                    // The login user id is written only when none is stored; an existing id is
                    // kept.
                    if (TextUtils.isEmpty(RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId())) {
                        RemoteGuardKeyValueDbHelper.getInstance().setLoginUserId(
                                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId());
                    }

                    // When this check and the one below both hold, showRemoteGuardNotification
                    // runs twice in one callback.
                    if (!preGuardian) {
                        ParentControlLogger.logInfo(TAG,
                                "checkRemoteGuardStatusAndLoadConfig -> child not in remote guard, show notification");
						showRemoteGuardNotification(context);
                    }

                    // Also reruns the open sequence when parent control is off or the choose mode
                    // is not 1.
                    if (!CommonUtils.isParentControlOpened(GlobalContextHelper.getAppContext())
                            || 1 != CommonUtils.getControlChooseMode(context)) {
                        ParentControlLogger.logError(TAG, "checkRemoteGuardStatusAndLoadConfig -> now is not open to child mode try to open again");
                        showRemoteGuardNotification(context);
                    }
                }

                @Override
                public void onSyncFailed(int errorCode) {
                    // On failure nothing is started; the error code is only logged.
                    ParentControlLogger.logWarn(TAG, "checkRemoteGuardStatusAndLoadConfig set family member failed code=" + errorCode);
                }
            });
        }
    }

    /**
     * Check whether current user exist in member list.
     * @param memberList family member list. Maybe null
     * @return True when user in member list. False when not exist or memberList is null
     */
    private static boolean isUserInFamily(String account,
                                          List<GetFamilyGroupMemberResp.GroupMember> memberList) {
        // Returns false for a null list or an empty account. Members with empty ids are skipped,
        // and matching uses exact equals. Example: account "u1" with member ids "" and "u1"
        // returns true at the second entry.
        if (null == memberList || TextUtils.isEmpty(account)) {
            ParentControlLogger.logError(TAG, "memberList or account or u is null");
            return false;
        }
        for (int i = 0; i < memberList.size(); i++) {
            String userID = memberList.get(i).getUserID();
            if (!TextUtils.isEmpty(userID)) {
                if (userID.equals(account)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens child mode with the device-encrypted context and starts password confirmation with
     * code 10. It then shows notification 4001, cancels 4004, and requests the strategy, delay-use
     * recording and child app list. Finally it starts MainService with the bind-refresh action and
     * the stored user id, and reinitializes DevelopOptCloseLogic.
     */
    private static void showRemoteGuardNotification(Context context) {
        Context deviceEncryptedContext = ContextHelper.getDeviceEncryptedContext(context);
        ParentControlHelper.remoteGuardOpenChildMode(deviceEncryptedContext);
        CommonUtils.startConfirmPassword(GlobalContextHelper.getAppContext(), 10);
        NotificationFactory.showGuardianStatusHighPriority(context,
                context.getString(R.string.notify_title_enable_remote_guard),
                context.getString(R.string.notify_content_enable_remote_guard_child),
                null,
                4001);
        NotificationFactory.cancelNotification(context, 4004);
        GrowthControllerLogic.requestStrategyMessage();
        ParentControlLogger.logInfo(TAG, "enter load config");
        GrowthControllerLogic.requestAppDelayUseRecording();
        GrowthControllerLogic.reportChildAppList();
        CommonUtils.startMainServiceWithUser(context,
                "com.huawei.parentcontrol.Action.remote_guardian_bind_refresh",
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo()
                        .getUserId());
        LogicManager.reInitControlLogic("DevelopOptCloseLogic");
    }

    /**
     * A null context is ignored. IllegalStateException and SecurityException from startService are
     * logged and not rethrown.
     */
    private static void startControlService(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return;
        }
        Intent serviceIntent = new Intent(context, ControlService.class);
        try {
            context.startService(serviceIntent);
        } catch (IllegalStateException illegalStateException) {
            ParentControlLogger.logWarn(TAG, "startControlService -> illegal exception");
        } catch (SecurityException securityException) {
            ParentControlLogger.logWarn(TAG, "startControlService -> security exception");
        }
    }

    /**
     * query the family group guard status and open remote guard function when it is enabled
     */
    public static void autoOpenRemoteGuard() {
        // Status 0 clears both the parent and the child remote guard flags. Status 1 sets the
        // parent flag and then runs checkRemoteGuardStatusAndLoadConfig. Any other status changes
        // no setting.
        RemoteGuardStatusClient queryClient = RemoteGuardStatusClient.getInstance();
        queryClient.queryFamilyGroupGuardStatus(new RemoteGuardStatusClient.QueryCallback() {
            @Override
            public void onStateReceived(int status) {
                ParentControlLogger.logInfo(TAG, "autoOpenRemoteGuard family group status=" + status);
                ProviderSettingsHelper settingsHelper = new ProviderSettingsHelper();
                if (status == 0) {
                    settingsHelper.setParentRemoteGuardStatus(GlobalContextHelper.getAppContext(), false);
                    CommonUtils.setChildOpenRemoteGuardStatus(GlobalContextHelper.getAppContext(), false);
                }
                if (status == 1) {
                    settingsHelper.setParentRemoteGuardStatus(GlobalContextHelper.getAppContext(), true);
					ParentControlLogger.logInfo(TAG,
                           "tryToOpenRemoteGuard -> query remote guard status and update local settings");
                    checkRemoteGuardStatusAndLoadConfig();
                }
                // Runs after either branch, including after checkRemoteGuardStatusAndLoadConfig
                // returns, and on error as well.
                GrowthControllerLogic.stopProvider();
            }

            @Override
            public void onError(int errorCode) {
                GrowthControllerLogic.stopProvider();
                ParentControlLogger.logWarn(TAG, "autoOpenRemoteGuard query family group status error:" + errorCode);
            }
        });
    }
}
