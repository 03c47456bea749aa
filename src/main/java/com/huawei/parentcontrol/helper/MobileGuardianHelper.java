/*
 * Handles child-side remote guardian commands: registering a child account, closing family or
 * single remote guard, reacting to family changes and opening guard. Each handler reads state
 * through RemoteGuardHelper, RemoteGuardStatusClient or MyFamilyHelper, often inside a callback.
 * On close it then turns the guard switches off, resets parent control data with RESET_ALL_DATA,
 * posts a high-priority notification and asks the main service to refresh. The handlers call
 * GrowthControllerLogic.stopProvider on their finishing paths, error callbacks included, while
 * handleFamilyChange resumes the provider before it re-registers. One shared instance comes from
 * getInstance.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryRequestPdu;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.client.RemoteGuardStatusClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.StrategyVersionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ResetType;

/**
 * 处理远程监护业务的入口类
 */
public class MobileGuardianHelper {
    private static final String TAG = "MobileGuardianHelper";

    /**
     * Codes accepted by isChildMobileGuardCommand through exact string equality; 4004 and 4043 are
     * also the notification ids posted by closeMobileGuardian and closeFamilyMobileGuardian.
     */
    private static final String[] CHILD_GUARD_COMMANDS = {
        "4001",
        "4004",
        "4043",
        "4046",
    };

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that happen once even when several threads make the first call
     * together.
     */
    private static class InstanceHolder {
        private static final MobileGuardianHelper INSTANCE = new MobileGuardianHelper();
    }

    public static MobileGuardianHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The outcome is decided inside the age-range callback. Range 1 or 2 sets the child role on
     * the shared PhoneEnvironmentInfo and requests a token, leaving the provider running. A null
     * range or any other value stops the provider.
     */
    public static void childToRegister() {
        HwAccountHelper.getInstance().getAgeRangeAndUpdateUserInfo((ageRange, errorStatus) -> {
            ParentControlLogger.logInfo(TAG, "childToRegister ->>  ageRange=" + ageRange);
            if (ageRange == null) {
                ParentControlLogger.logWarn(TAG, "childToRegister ->> ageRange get is null");
                GrowthControllerLogic.stopProvider();
                return;
            }
            if (ageRange == 2 || ageRange == 1) {
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo()
                    .setUserRole("child");
                ParentControlLogger.logInfo(TAG, "childToRegister ->> child account");
                RemoteGuardHelper.childRequestToken();
            } else {
                ParentControlLogger.logInfo(TAG, "childToRegister-->> not child login");
                GrowthControllerLogic.stopProvider();
            }
        });
    }

    /**
     * Reads the child id and group id from the shared PhoneEnvironmentInfo and passes both, with
     * status 5, to updateFamilyMemberGuardStatus. If either id is empty, nothing is updated and
     * only a warning is logged.
     */
    private void updateChildGuardStatus() {
        ParentControlLogger.logInfo(TAG, "updateChildGuardStatus begin");
        PhoneEnvironmentInfo environment = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        String childId = environment.getUserId();
        String groupId = environment.getGroupId();
        if (TextUtils.isEmpty(childId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "updateChildGuardStatus -> userId or groupId is null");
            return;
        }
        RemoteGuardHelper.updateFamilyMemberGuardStatus(childId, groupId, 5);
        ParentControlLogger.logInfo(TAG, "updateChildGuardStatus end");
    }

    /**
     * 处理家长关闭家庭远程监护的命令
     *
     * @param fromNickName 父母账号昵称
     */
    public void closeFamilyMobileGuardian(String fromNickName) {
        // The nickname is formatted into the notification text, so an empty one aborts before any
        // query. Every exit of this method and of its callback stops the provider.
        if (TextUtils.isEmpty(fromNickName)) {
            ParentControlLogger.logWarn(TAG, "handleCmdCloseFamilyMobileGuardian -> fromNickName is null");
            GrowthControllerLogic.stopProvider();
            return;
        }
        // Kept in a final local so the anonymous callback below can use it.
        final Context context = GlobalContextHelper.getAppContext();
        ParentControlLogger.logInfo(TAG, "handleCmdCloseFamilyMobileGuardian -> parent close family mobile guardian");
        FamilyRemoteGuardStatusQueryRequestPdu familyRemoteGuardStatusQueryRequestPdu = new FamilyRemoteGuardStatusQueryRequestPdu();

        // 先查询远程监护状态,如果开关为关闭状态,关闭开关
        familyRemoteGuardStatusQueryRequestPdu.setSwitchType(0);
        // The query is sent with switch type 0 and answers through QueryCallback. All teardown
        // happens in onStateReceived, not in this method body.
        RemoteGuardStatusClient.getInstance().queryFamilyRemoteGuardStatus(familyRemoteGuardStatusQueryRequestPdu,
            new RemoteGuardStatusClient.QueryCallback() {
                @Override
                public void onStateReceived(int familyRemoteGuardStatus) {
                    ParentControlLogger.logInfo(TAG,
                        "handleCmdCloseFamilyMobileGuardian -> familyRemoteGuardStatus = "
                        + familyRemoteGuardStatus);

                    // 如果开关为绑定状态
                    int guardStatus = RemoteGuardHelper.childQuerySelfRemoteGuardAndUpdateLocalSettings();
                    // Teardown goes on only when the child's own guard query returns 0. Any other
                    // result stops the provider and leaves the switches below untouched.
                    if (guardStatus != 0) {
                        ParentControlLogger.logWarn(TAG,
                            "handleCmdCloseFamilyMobileGuardian -> guard status is not open");
                        GrowthControllerLogic.stopProvider();
                        return;
                    }
                    // When the device has binding infos, the family switch does not tear anything
                    // down here.
                    if (BindInfosProviderHelper.hasBindingInfos(GlobalContextHelper.getAppContext())) {
                        ParentControlLogger.logWarn(TAG,
                            "handleCmdCloseFamilyMobileGuardian -> bind by parent assistant, do nothing.");
                        GrowthControllerLogic.stopProvider();
                        return;
                    }

                    // 0为关闭,1为打开
                    if (familyRemoteGuardStatus == 0) {
                        // Only a reported family status of 0 reaches teardown; with any other
                        // value the callback just stops the provider.
                        ParentControlLogger.logInfo(TAG,
                            "handleCmdCloseFamilyMobileGuardian begin show notification");
                        // 将子关闭或打开家长远程监护推送设置
                        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
                        providerSettingsHelper.setParentRemoteGuardStatus(context, false);
                        CommonUtils.setChildOpenRemoteGuardStatus(context, false);
                        String title = context.getString(R.string.notify_title_disable_remote_guard);
                        String content = String.format(
                            context.getString(R.string.notify_content_disable_remote_guard_child), fromNickName);

                        // 停止所有业务
                        updateChildGuardStatus(); // 置状态为解绑
                        ParentControlHelper.closeParentControl(context,
                            ResetType.RESET_ALL_DATA.getValue()); // 删除应用时间等数据库表

                        // Posted under id 4043, while closeMobileGuardian uses 4004 with the same
                        // title and content strings, so the two show as separate notifications.
                        NotificationFactory.showGuardianStatusHighPriority(context, title,
                            content, null, 4043);
                        CommonUtils.startMainServiceWithAction(context,
                            "com.huawei.parentcontrol.Action.remote_guardian_unbind_refresh");
                    }
                    GrowthControllerLogic.stopProvider();
                }

                @Override
                public void onError(int errorCode) {
                    // A failed query resets nothing; only the provider is stopped.
                    GrowthControllerLogic.stopProvider();
                    ParentControlLogger.logWarn(TAG,
                        "handleCmdCloseFamilyMobileGuardian -> onError:" + errorCode);
                }
            });
    }

    /**
     * 取消单次远程监护，为子设备取消监护
     *
     * @param fromNickName 父母账号昵称
     */
    public synchronized void closeMobileGuardian(String fromNickName) {
        // synchronized on the shared instance, so two close commands that arrive together run one
        // after the other instead of interleaving their reset steps.
        ParentControlLogger.logInfo(TAG, "handleCmdCloseMobileGuardian begin");
        if (TextUtils.isEmpty(fromNickName)) {
            ParentControlLogger.logWarn(TAG, "handleCmdCloseMobileGuardian -> fromNickName is empty");
            GrowthControllerLogic.stopProvider();
            return;
        }
        // Read before childQuerySelfRemoteGuardAndUpdateLocalSettings runs, so the teardown test
        // below uses the value from before that call.
        boolean isChildInRemoteGuard = CommonUtils.isChildInRemoteGuard();

        Context context = GlobalContextHelper.getAppContext();
        int guardStatus = RemoteGuardHelper.childQuerySelfRemoteGuardAndUpdateLocalSettings();
        ParentControlLogger.logInfo(TAG,
            "handleCmdCloseMobileGuardian -> new health unBind account, guardStatus is " + guardStatus);

        // 当子设备处于远程监护关闭状态时
        if (2 == guardStatus && isChildInRemoteGuard) {
            // Teardown needs both a query result of 2 and the earlier remote-guard state. Unlike
            // the family close path, this branch leaves the parent switch and the member status
            // alone.
            CommonUtils.setChildOpenRemoteGuardStatus(context, false);
            String title = context.getString(R.string.notify_title_disable_remote_guard);
            String content = String.format(
                context.getString(R.string.notify_content_disable_remote_guard_child), fromNickName);

            // 停止所有业务
            ParentControlHelper.closeParentControl(context,
                ResetType.RESET_ALL_DATA.getValue()); // 删除应用时间等数据库表
            NotificationFactory.showGuardianStatusHighPriority(context, title,
                content, null, 4004);
            CommonUtils.startMainServiceWithAction(context,
                "com.huawei.parentcontrol.Action.remote_guardian_unbind_refresh");
        }
        // Time usage and remote strategy versions are reset on every call with a non-empty
        // nickname, even when the teardown branch was skipped.
        ParentControlHelper.resetTimeUsage(context);
        StrategyVersionUtils.resetRemoteVersions();
        GrowthControllerLogic.stopProvider();
    }

    /**
     * 处理关系更变命令
     *
     * @param operationType 关系变更类型
     */
    public void handleFamilyChange(final int operationType) {
        // Operation types 1 and 2 go through the group lookup. Any other value resumes the
        // provider and restarts registration through childToRegister, which decides by itself
        // whether to stop the provider again.
        ParentControlLogger.logInfo(TAG, "handleCmdFamilyChange -> operation type=" + operationType);
        if (operationType != 2 && operationType != 1) {
            GrowthControllerLogic.resumeProvider();
            childToRegister();
            return;
        }

        MyFamilyHelper.getGroupInfo((groupInfo, accessToken) -> {
            // A null group, an empty id or the id "-1" all count as having left the family. A
            // valid group id skips the cleanup and only stops the provider.
            if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupID())
                || groupInfo.getGroupID().equals("-1")) {
                ParentControlLogger.logWarn(TAG, "handleCmdFamilyChange -> groupInfo or groupId is null");
                Context context = GlobalContextHelper.getAppContext();
                ParentControlHelper.resetTimeUsage(context);
                StrategyVersionUtils.resetRemoteVersions();
                // The full parent-control reset and the unbind refresh run only when the child was
                // under remote guard. Time usage, strategy versions and the family member table
                // are cleared either way.
                if (CommonUtils.isChildInRemoteGuard()) {
                    ParentControlHelper.closeParentControl(context, ResetType.RESET_ALL_DATA.getValue());
                    CommonUtils.startMainServiceWithAction(context,
                        "com.huawei.parentcontrol.Action.remote_guardian_unbind_refresh");
                }
                ParentFamilyMemberDbHelper.getInstance().clear();
            }
            GrowthControllerLogic.stopProvider();
        });
    }

    /**
     * 打开远程监护
     */
    public void openMobileGuardian() {
        ParentControlLogger.logInfo(TAG, "handleCmdOpenMobileGuardian begin");

        // 查询家庭开关状态，0为关闭，1为打开
        RemoteGuardStatusClient.getInstance().queryFamilyGroupGuardStatus(
            new RemoteGuardStatusClient.QueryCallback() {
                // The family group status decides what changes: 0 turns both the parent and child
                // switches off, 1 turns only the parent switch on and then calls openGuardian, and
                // any other value changes nothing before the provider stops.
                @Override
                public void onStateReceived(int familyGroupGuardStatus) {
                    ParentControlLogger.logInfo(TAG,
                        "handleBindReqCmd family group status=" + familyGroupGuardStatus);
                    ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
                    if (familyGroupGuardStatus == 0) {
                        providerSettingsHelper.setParentRemoteGuardStatus(
                            GlobalContextHelper.getAppContext(), false);
                        CommonUtils.setChildOpenRemoteGuardStatus(GlobalContextHelper.getAppContext(), false);
                    }
                    if (familyGroupGuardStatus == 1) {
                        providerSettingsHelper.setParentRemoteGuardStatus(
                            GlobalContextHelper.getAppContext(), true);
                        openGuardian();
                    }
                    GrowthControllerLogic.stopProvider();
                }

                @Override
                public void onError(int faultType) {
                    // A failed status query leaves both switches as they were.
                    GrowthControllerLogic.stopProvider();
                    ParentControlLogger.logWarn(TAG,
                        "handleBindReqCmd query family group status error:" + faultType);
                }
            });
    }

    /**
     * When binding infos exist, the remote status check is skipped. Otherwise AccountLoginHelper
     * loads the remote guard status and config.
     */
    private void openGuardian() {
        if (BindInfosProviderHelper.hasBindingInfos(GlobalContextHelper.getAppContext())) {
            ParentControlLogger.logInfo(TAG, "openMobileGuardian -> bind by parent assistant,do nothing");
        } else {
            ParentControlLogger.logInfo(TAG,
                "openMobileGuardian -> query remote guard status and update local settings");
            AccountLoginHelper.checkRemoteGuardStatusAndLoadConfig();
        }
    }

    /**
     * 判断是否为远程监护命令
     *
     * @param command 命令
     * @return boolean
     */
    public boolean isChildMobileGuardCommand(String command) {
        // Null or empty commands return false before the loop. Otherwise the command must equal
        // one of the four codes exactly, so "4001 " with a trailing space does not match.
        if (TextUtils.isEmpty(command)) {
            ParentControlLogger.logWarn(TAG, "isChildMobileGuardCommand command is empty");
            return false;
        }
        for (String childCmd : CHILD_GUARD_COMMANDS) {
            if (command.equals(childCmd)) {
                return true;
            }
        }
        return false;
    }
}
