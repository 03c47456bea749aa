/*
 * Drives the child side of growth control: it sends requests to MainService, registers the child's
 * push token with the cloud, and keeps checking whether the logged-in child is still in a child
 * age range. The check runs from checkGrowth to checkFamilyRole, which fetches the family members
 * asynchronously, and then to handleFamilyRole, which arms either the repeat-check alarm or the
 * notice alarm through GrowthAlarmManager. Each failure on that path re-arms the check alarm, so
 * the cycle keeps going. showGrowthNotice shows a high-priority notice and shuts down parent
 * control, and stopProvider and resumeProvider switch the child check in KillSelfLogic off and on.
 */
package com.huawei.parentcontrol.logic.growth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;
import com.huawei.parentcontrol.data.helper.GrowthAlarmManager;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.AccountLoginHelper;
import com.huawei.parentcontrol.helper.MyFamilyHelper;
import com.huawei.parentcontrol.logic.AbsParentControlLogic;
import com.huawei.parentcontrol.logic.agent.RemoteGuardStatusRequestAgent;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.Objects;

public class GrowthControllerLogic extends AbsParentControlLogic {

    /**
     * Asks MainService to query strategy messages for the child. It passes command code 4021, an
     * empty message and the current phone environment info as JSON; the work itself happens in the
     * service, not here.
     */
    public static void requestStrategyMessage() {
        Context context = GlobalContextHelper.getAppContext();
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("action.query.strategy.msg.child");
        intent.putExtra("PushMessage_CMD", "4021");
        intent.putExtra("PushMessage", "");
        intent.putExtra("PhoneEnvironmentInfo",
                GsonUtil.toJson(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo()));
        SafeContext.startServiceSafely(context, intent, "GrowthControllerLogic");
    }

    /**
     * Works like requestStrategyMessage, but sends no command code or environment info; the
     * message and package name extras are sent empty.
     */
    public static void requestAppDelayUseRecording() {
        Context context = GlobalContextHelper.getAppContext();
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("com.huawei.parentcontrol.Action.request_app_delay_use_recording");
        intent.putExtra("PushMessage", "");
        intent.putExtra("packageName", "");
        SafeContext.startServiceSafely(context, intent, "GrowthControllerLogic");
    }

    /**
     * Registration goes ahead only with a non-empty token and a phone environment whose user role
     * is "child". If either check fails, the provider stops and the method returns without
     * reporting a result.
     */
    public static void registerChild(String token) {
        if (TextUtils.isEmpty(token)) {
            ParentControlLogger.logWarn("GrowthControllerLogic", "token is empty");
            stopProvider();
            return;
        }
        final RegistrationRequestClient registrationRequestClient = RegistrationRequestClient.getInstance();
        if (!"child".equals(registrationRequestClient.getPhoneEnvironmentInfo().getUserRole())) {
            ParentControlLogger.logWarn("GrowthControllerLogic", "childRegister not child role");
            stopProvider();
            return;
        }
        // Everything below runs in the account lookup callback, so registerChild returns before
        // registration finishes.
        HwAccountHelper.getInstance().getLoggedInAccountInfo((accountInfo, retMsg) -> {
            ParentControlLogger.logInfo("GrowthControllerLogic", "childRegister get account over msg=" + retMsg);
            if (accountInfo == null) {
                // With no account, a failure is reported through MyFamilyHelper and the provider
                // stops; registration is neither tried nor reported.
                MyFamilyHelper.reportMemberResult(1, 1, 2);
                stopProvider();
                return;
            }
            MyFamilyHelper.reportMemberResult(0, 0, 2);
            // This update runs before the user and group ids are read below, so those ids are read
            // after it.
            registrationRequestClient.updateAccountEnvironmentInfo(accountInfo);
            ParentControlLogger.logInfo("GrowthControllerLogic", "childRegister child registerToken");
            final int retVal = registrationRequestClient
                    .registerChildCloudToken(accountInfo.getNickName(), accountInfo.getIconUrl(),
                            "accountLogin", token);
            // Only a return value of 0 counts as success and leads to the auto-open remote guard
            // check; any other value stops the provider.
            if (retVal == 0) {
                ParentControlLogger.logInfo("GrowthControllerLogic", "childRegister success go to check if auto"
                        + " open remote guard");
                AccountLoginHelper.checkAutoOpenRemoteGuard(
                        registrationRequestClient.getPhoneEnvironmentInfo().getUserId(),
                        registrationRequestClient.getPhoneEnvironmentInfo().getGroupId());
            } else {
                ParentControlLogger.logWarn("GrowthControllerLogic", "childRegister child register failed");
                stopProvider();
            }
            // The result is reported for both outcomes, after the success or failure handling
            // above.
            RegistrationRequestClient.reportRegisterResult("child", retVal);
            ParentControlLogger.logInfo("GrowthControllerLogic", "childRegister retVal=" + retVal);
        });
    }

    /**
     * Follows the same pattern as requestStrategyMessage, with the app-list action and command
     * code 4015.
     */
    public static void reportChildAppList() {
        Context context = GlobalContextHelper.getAppContext();
        ParentControlLogger.logInfo("GrowthControllerLogic", "childReportAppList -> start");
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("action.report.app.list.child");
        intent.putExtra("PushMessage", "");
        intent.putExtra("PushMessage_CMD", "4015");
        intent.putExtra("PhoneEnvironmentInfo",
                GsonUtil.toJson(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo()));
        SafeContext.startServiceSafely(context, intent, "GrowthControllerLogic");
    }

    /**
     * Finds the role of the given user among the family members and hands it to handleFamilyRole.
     * An empty id, a missing or empty member list, or no member with that id each re-arm the check
     * alarm instead.
     */
    private static void checkFamilyRole(String loginUserId) {
        ParentControlLogger.logInfo("GrowthControllerLogic", "getLoginAccountRoleInFamily");
        if (TextUtils.isEmpty(loginUserId)) {
            ParentControlLogger.logWarn("GrowthControllerLogic", "getLoginAccountRoleInFamily:invalid userId");
            scheduleCheckAlarm();
            return;
        }
        MyFamilyHelper helper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
        // The member list arrives in a callback, so this method returns before the role is known.
        helper.getAuthorityAndFamilyMembers((memberList, msg) -> {
            ParentControlLogger.logInfo("GrowthControllerLogic",
                    "getLoginAccountRoleInFamily:client get group member list success");
            if (memberList == null || memberList.isEmpty()) {
                ParentControlLogger.logWarn("GrowthControllerLogic",
                        "getLoginAccountRoleInFamily:check fail or not in family.msg:" + msg);
                scheduleCheckAlarm();
                return;
            }
            ParentControlLogger.logInfo("GrowthControllerLogic",
                    "getLoginAccountRoleInFamily:account in family");
            boolean queryResult = false;
            for (GetFamilyGroupMemberResp.GroupMember member : memberList) {
                // Objects.equals copes with a member whose user id is null; the first match
                // decides the role and ends the loop.
                if (Objects.equals(member.getUserID(), loginUserId)) {
                    handleFamilyRole(member.getRole());
                    queryResult = true;
                    break;
                }
            }
            if (!queryResult) {
                ParentControlLogger.logWarn("GrowthControllerLogic",
                        "getLoginAccountRoleInFamily:now not check");
                scheduleCheckAlarm();
            }
        });
    }

    public static void showGrowthNotice() {
        ParentControlLogger.logInfo("GrowthControllerLogic", "growthNotice in");
        // The bind-status query runs on the pool and only logs its outcome. Nothing below waits
        // for it, so the notification and shutdown go ahead whatever it returns.
        MyThreadPool.getInstance().submit(() -> {
            BaseResponsePdu baseResponsePdu = new RemoteGuardStatusRequestAgent().queryChildGrowthBindStatus();
            if (baseResponsePdu != null) {
                ParentControlLogger.logInfo("GrowthControllerLogic",
                        "checkAgeRangeToNotice：send to cloud " + "resultCode=" + baseResponsePdu.getResultCode()
                                + baseResponsePdu.getResultDesc());
            } else {
                ParentControlLogger.logWarn("GrowthControllerLogic",
                        "checkAgeRangeToNotice:baseResponsePdu is null");
            }
        });
        String title = SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.notify_title_disable_remote_guard);
        // The notice text is formatted with the number 18.
        String content = String.format(
                SafeResource.getString(GlobalContextHelper.getAppContext(),
                        R.string.growth_control_notification_child_eighteen_text),
                Integer.valueOf(18));
        NotificationFactory.showGuardianStatusHighPriority(GlobalContextHelper.getAppContext(), title, content, null,
                4005);
        // Sets the child notice flag to 1 before parent control is closed with the reset-all-data
        // type.
        RemoteGuardKeyValueDbHelper.getInstance().setChildNotice(1);
        ParentControlHelper.closeParentControl(GlobalContextHelper.getAppContext(),
                ResetType.RESET_ALL_DATA.getValue());
    }

    /**
     * The roles listed below keep the check cycle going by re-arming the check alarm; any other
     * role arms the notice alarm instead.
     */
    private static void handleFamilyRole(int role) {
        ParentControlLogger.logInfo("GrowthControllerLogic", "handleFamilyRole in");
        // roles 3, 4 and -1 are the child age ranges
        if (role == 3 || role == 4 || role == -1) {
            ParentControlLogger.logInfo("GrowthControllerLogic", "handleFamilyRole:now is child");
            scheduleCheckAlarm();
        } else {
            ParentControlLogger.logInfo("GrowthControllerLogic", "handleFamilyRole:not child age range");
            scheduleNoticeAlarm();
        }
    }

    /**
     * The provider counts as enabled while KillSelfLogic is in child check, which resumeProvider
     * enters and stopProvider leaves.
     */
    public static boolean isProviderEnabled() {
        return KillSelfLogic.getInstance().isInChildCheck();
    }

    /**
     * Marks the member row for this user and group with status 0, which the log calls open;
     * nothing happens when either id is empty.
     */
    public static void onParentBindChild(String userId, String groupId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn("GrowthControllerLogic", "parentBindChild userId or groupId is null");
            return;
        }
        ParentControlLogger.logInfo("GrowthControllerLogic",
                "parentBindChild begin update status to status open");
        ParentFamilyMemberDbHelper.getInstance().updateStatusByUserIdAndGroupId(userId, groupId, 0);
    }

    /**
     * Sets the member status to 2 and also clears the child's open remote guard flag. As in the
     * bind case, nothing happens when either id is empty.
     */
    public static void onParentUnbindChild(String userId, String groupId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn("GrowthControllerLogic", "parentUnbindForChild userId or groupId is null");
            return;
        }
        ParentControlLogger.logInfo("GrowthControllerLogic",
                "parentUnbindForChild begin update status to parent close");
        ParentFamilyMemberDbHelper.getInstance().updateStatusByUserIdAndGroupId(userId, groupId, 2);
        CommonUtils.setChildOpenRemoteGuardStatus(GlobalContextHelper.getAppContext(), false);
    }

    public static void resumeProvider() {
        KillSelfLogic.getInstance().enterChildCheck();
    }

    public static void stopProvider() {
        KillSelfLogic.getInstance().exitChildCheck();
    }

    /**
     * Each call builds a new GrowthAlarmManager over the app context; no manager is kept between
     * calls.
     */
    private static void scheduleCheckAlarm() {
        new GrowthAlarmManager(GlobalContextHelper.getAppContext()).setCheckAlarm();
    }

    private static void scheduleNoticeAlarm() {
        new GrowthAlarmManager(GlobalContextHelper.getAppContext()).setNoticeAlarm();
    }

    /**
     * Starts the check cycle. Without a stored login user id it only re-arms the check alarm, so
     * the check is tried again later.
     */
    public static void checkGrowth() {
        ParentControlLogger.logInfo("GrowthControllerLogic", "startCheckGrowth");
        String userId = RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId();
        if (TextUtils.isEmpty(userId)) {
            scheduleCheckAlarm();
            return;
        }
        checkFamilyRole(userId);
    }

    @Override
    protected void init(Context context, Handler handler) {
        ParentControlLogger.logInfo("GrowthControllerLogic", "init in");
        // The growth check starts only when the child is in remote guard.
        if (CommonUtils.isChildInRemoteGuard()) {
            ParentControlLogger.logInfo("GrowthControllerLogic", "init:should check ageRange");
            checkGrowth();
        }
    }

    @Override
    protected void uninit() {
        ParentControlLogger.logInfo("GrowthControllerLogic", "unInit in");
        // Cancels every growth alarm, which ends the check cycle until checkGrowth runs again.
        new GrowthAlarmManager(GlobalContextHelper.getAppContext()).cancelAllAlarm();
    }
}
