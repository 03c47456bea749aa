package com.huawei.parentcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.strategy.request.AppDelayRequestClient;

import com.huawei.parentcontrol.account.LocationAdapter;
import com.huawei.parentcontrol.callback.IntPredicate;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.ContentAccessRestriction;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildAppUseDelayReponsePdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.StrategyQueryPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.StrategyResponsePdu;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.helper.RemoteStrategyApplyHelper;
import com.huawei.parentcontrol.data.helper.StrategyApplyHelper;
import com.huawei.parentcontrol.growth.dialog.DeactivationTimeAlertDialog;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.RemoteInstallHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.logic.blacklist.BlackListHelper;
import com.huawei.parentcontrol.logic.client.AccountInfoDispatcher;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.logic.client.NewChildrenCommonPushClient;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.logic.push.PushMessageEventAction;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUse;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.manager.ReportManager;
import com.huawei.parentcontrol.utils.report.PushReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Dispatcher of the family-cloud work: every action started with it is handed to the login
 * client, the request client, the growth logic or the strategy helpers. Requests that need the
 * location-share login wait for it (onAppListLoginResult, onStatisticsLoginResult,
 * onStrategyReportLoginResult). Bound, it serves MainBinder.
 */
public class MainService extends Service {
    private static final String TAG = "MainService";

    private static final String ACTION_PREFIX = "service.MainService.";

    private LocationLoginClient loginClient;

    private LocationRequestClient requestClient;

    @Override
    public void onCreate() {
        super.onCreate();
        loginClient = LocationLoginClient.getInstance(getApplicationContext());
        requestClient = LocationRequestClient.getInstance(loginClient);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MainBinder(loginClient, requestClient);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        ParentControlLogger.logInfo(TAG, "onStartCommand action=" + action);
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        if (action.startsWith(ACTION_PREFIX)) {
            dispatchServiceAction(action.substring(ACTION_PREFIX.length()), intent, startId);
        } else if (action.startsWith("push.action.")) {
            dispatchPushAction(action, intent);
        } else if (action.startsWith("action.")) {
            dispatchChildAction(action, intent);
        } else {
            dispatchOtherAction(action, intent);
        }
        return START_NOT_STICKY;
    }

    private void dispatchServiceAction(String action, Intent intent, int startId) {
        switch (action) {
            case "action_login_account":
                loginClient.queueLoginCheck(AccountInfoDispatcher.INSTANCE);
                break;
            case "action_request_members":
                runLoggedIn(() -> requestClient.queryMembers(this::saveMembers, TraceIdUtils.generateTraceId()));
                break;
            case "action_unbind_by_student":
                runLoggedIn(() -> requestClient.requestUnbindAccountByStudent(code -> onUnbound(code)));
                break;
            case "action_clear_black_list":
                MyThreadPool.getInstance().submit(() -> {
                    for (String pkg : BlackListHelper.getBlackApps(this)) {
                        AppTimeProviderHelper.deleteTimeLimit(this, pkg);
                    }
                });
                break;
            case "action_query_strategy":
                queryStrategy(SafeIntent.getStringExtra(intent, "strategyType"));
                break;
            case "action_report_app_list":
                if (loginClient.isLoggedIn()) {
                    onAppListLoginResult(startId, 0, requestClient.getAccountInfo());
                } else {
                    loginClient.queueLoginCheck(new MainServiceAppListCallback(this, startId));
                }
                break;
            case "action_report_statistics":
            case "action_alarm_report":
                boolean isAlarm = "action_alarm_report".equals(action);
                if (loginClient.isLoggedIn()) {
                    onStatisticsLoginResult(startId, intent, isAlarm, 0, requestClient.getAccountInfo());
                } else {
                    loginClient.queueLoginCheck(new MainServiceIntentCallback(this, startId, intent, isAlarm));
                }
                break;
            case "action_report_strategy":
                if (loginClient.isLoggedIn()) {
                    onStrategyReportLoginResult(startId, 0, requestClient.getAccountInfo());
                } else {
                    loginClient.queueLoginCheck(new MainServiceStrategyReportCallback(this, startId));
                }
                break;
            default:
                ParentControlLogger.logWarn(TAG, "unknown service action " + action);
                break;
        }
    }

    private void dispatchPushAction(String action, Intent intent) {
        String token = SafeIntent.getStringExtra(intent, "push_token");
        switch (action) {
            case "push.action.on_push_token":
                loginClient.onPushToken(token);
                break;
            case "push.action.on_push_msg":
                Intent msgIntent = new Intent(this, LocationIntentService.class);
                msgIntent.setAction("service.LocationIntentService.action_handle_push_message");
                msgIntent.putExtra("push_token", token);
                msgIntent.putExtra("push_msg", SafeIntent.getStringExtra(intent, "push_msg"));
                startService(msgIntent);
                break;
            case "push.action.on_remote_guard_register":
                registerRemoteGuardToken(token);
                break;
            default:
                ParentControlLogger.logWarn(TAG, "unknown push action " + action);
                break;
        }
    }

    /**
     * Remote-guard pushes to this child, by the actions of ActionCodeMapper.
     */
    private void dispatchChildAction(String action, Intent intent) {
        String code = SafeIntent.getStringExtra(intent, "PushMessage_CMD");
        String raw = SafeIntent.getStringExtra(intent, "PushMessage");
        PushMessage message = new PushMessage(raw, null);
        String userId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId();
        if (action.startsWith("action.query.strategy.msg.")) {
            requestClient.queryStrategyService(strategyTypeOf(action), userId, true, this::applyRemoteStrategy);
            return;
        }
        switch (action) {
            case "action.report.app.list.child":
                requestClient.replyEnvironmentStatus(true, result -> {
                    PushReportUtils.reportAppList(code, String.valueOf(result), userId);
                    return tellGuardians(result, "3013");
                });
                break;
            case "action.report.statistics.msg.child":
                requestClient.pushMessageAsync(userId, message, true, false, result -> tellGuardians(result, "3012"));
                break;
            case "action.req.location.child":
                boolean remoteGuard = !SafeIntent.getBooleanExtra(intent, "legacy", false);
                String requester = PushMessageEventAction.senderOf(raw);
                new LocationAdapter(this, location -> replyLocation(requester, location, remoteGuard))
                        .requestLocation();
                break;
            case "action.req.bind.account.child":
                PushMessageEventAction.showBindInvitation(this, message);
                break;
            case "action.push.msg.market.child":
                new ContentAccessRestriction().startRemoteRequest(this, message);
                break;
            case "action.rsp.unbind.account.child":
            case "action.family.guard.status.open.notify.to.child":
            case "action.family.guard.status.close.notify.to.child":
            case "action.family.change.to.child.update.guard.status":
                startService(new Intent(this, FamilyRemoteGuardStatusService.class)
                        .setAction("action.update.remote.status.from.server"));
                break;
            case "action.install.reply.child":
                RemoteInstallHelper.saveInstallReply(this, raw);
                break;
            case "action.delay.use.apply.approved.to.child":
                requestClient.queryAppUseDelay("", this::saveDelayReplies);
                break;
            default:
                ParentControlLogger.logWarn(TAG, "unhandled child action " + action);
                break;
        }
    }

    private void dispatchOtherAction(String action, Intent intent) {
        String packageName = SafeIntent.getStringExtra(intent, "packageName");
        switch (action) {
            case "com.huawei.parentcontrol.Action.login":
                loginClient.queueLoginCheck(AccountInfoDispatcher.INSTANCE);
                break;
            case "com.huawei.parentcontrol.Action.logout":
                loginClient.logout(SafeIntent.getStringExtra(intent, "userId"), userId -> onUnbound(0));
                break;
            case "com.huawei.parentcontrol.Action.remote_guardian_bind_refresh":
            case "com.huawei.parentcontrol.Action.remote_guardian_unbind_refresh":
                Intent refresh = new Intent(action);
                refresh.putExtra("userId", SafeIntent.getStringExtra(intent, "userId"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
                break;
            case "com.huawei.parentcontrol.Action.request_app_delay_use":
                int credit = SafeIntent.getIntExtra(intent, "applyCredit", -2);
                requestClient.queryUserStatus(packageName, credit,
                        response -> onDelayApplied(packageName, credit, response));
                break;
            case "com.huawei.parentcontrol.Action.request_app_delay_use_recording":
                requestClient.queryAppUseDelay(packageName, this::saveDelayReplies);
                break;
            case "intent.action.CHILD_DELAY_REQUEST":
                AppDelayRequestClient.getInstance().requestChildrenDelayRecords();
                break;
            case "intent.action.BED_TIME_ALARM":
                if (SafeIntent.getBooleanExtra(intent, "bed_time_dialog_flag", false)) {
                    DeactivationTimeAlertDialog.show(this);
                } else {
                    DeactivationTimeAlertDialog.dismissDeactivationDialog(this);
                }
                break;
            case "intent.action.REQUEST_REMOTE_INSTALL_SUPPORT_ALARM":
                Bundle data = new Bundle();
                data.putString("command", PushMessage.CMD_PARENT_SUPPORT_REMOTE_INSTALL_REQUEST);
                data.putString("strategyType", "remoteInstall");
                ReportManager.startRemoteRequest(this, data, null);
                break;
            case "mate_app_add":
            case "mate_app_remove":
                // A meta service came or went: a guarded child sends its app list again.
                ParentControlLogger.logInfo(TAG, action + " meta service " + packageName);
                if ("child".equals(RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserRole())) {
                    GrowthControllerLogic.reportChildAppList();
                }
                break;
            default:
                ParentControlLogger.logWarn(TAG, "unknown action " + action);
                break;
        }
    }

    /**
     * Runs task at once when the location-share login is done, else after a successful login.
     */
    private void runLoggedIn(Runnable task) {
        if (loginClient.isLoggedIn()) {
            task.run();
            return;
        }
        loginClient.queueLoginCheck((result, account) -> {
            if (result == 0) {
                task.run();
            }
            return account;
        });
    }

    private List<AccountInfo> saveMembers(List<AccountInfo> members) {
        if (members != null) {
            BindInfosProviderHelper.getInstance().setBindingInfos(this, members);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.huawei.parentcontrol.Action.bind_account_refresh"));
        }
        return members;
    }

    private boolean onUnbound(int resultCode) {
        if (resultCode == 0) {
            BindInfosProviderHelper.getInstance().clearBindingInfo(this);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.huawei.parentcontrol.Action.unbind_refresh"));
        }
        return resultCode == 0;
    }

    private void queryStrategy(String strategyType) {
        runLoggedIn(() -> requestClient.queryStrategyService(strategyType, null, false, response -> {
            StrategyQueryPdu pdu = GsonUtil.gsonToBean(response, StrategyQueryPdu.class);
            if (pdu != null && pdu.getResultCode() == 0) {
                StrategyApplyHelper.enqueue(pdu.getStrategyInfoList());
            }
        }));
    }

    private void applyRemoteStrategy(String response) {
        StrategyResponsePdu pdu = GsonUtil.gsonToBean(response, StrategyResponsePdu.class);
        if (pdu != null && pdu.getResultCode() == 0) {
            RemoteStrategyApplyHelper.enqueue(pdu);
        }
    }

    /**
     * After a successful upload the guardians are pushed the matching command (3012 statistics,
     * 3013 app list) so that they fetch it.
     */
    private static boolean tellGuardians(int result, String command) {
        if (result == 0) {
            NewChildrenCommonPushClient.getInstance().sendAlarmReport(command);
        }
        return result == 0;
    }

    private static String strategyTypeOf(String action) {
        switch (action) {
            case "action.query.strategy.msg.available.duration.child":
                return "availableDuration";
            case "action.query.strategy.msg.sleep.times.child":
                return "sleepTimes";
            case "action.query.strategy.msg.app.limit.child":
                return "appLimit";
            case "action.query.strategy.msg.black.urls.child":
                return "blackUrls";
            case "action.query.strategy.msg.white.urls.child":
                return "whiteUrls";
            default:
                return "allStrategy";
        }
    }

    private void replyLocation(String toUserId, Location location, boolean remoteGuard) {
        if (location == null || TextUtils.isEmpty(toUserId)) {
            ParentControlLogger.logWarn(TAG, "replyLocation -> no location or requester");
            return;
        }
        IntPredicate done = result -> result == 0;
        int radius = (int) location.getAccuracy();
        if (remoteGuard) {
            requestClient.replyLocationRemoteGuard(toUserId, location.getLatitude(), location.getLongitude(), radius,
                    done);
        } else {
            AccountInfo self = requestClient.getAccountInfo();
            requestClient.replyLocation(toUserId, self == null ? "" : self.getRegistNickName(),
                    location.getLatitude(), location.getLongitude(), radius, done);
        }
    }

    private void registerRemoteGuardToken(String token) {
        PhoneEnvironmentInfo env = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if ("child".equals(env.getUserRole())) {
            GrowthControllerLogic.registerChild(token);
            return;
        }
        HwAccountHelper.getInstance().getLoggedInAccountInfo((account, msg) -> {
            if (account == null) {
                ParentControlLogger.logWarn(TAG, "registerRemoteGuardToken -> no account: " + msg);
                return;
            }
            MyThreadPool.getInstance().submit(() -> RegistrationRequestClient.getInstance()
                    .registerAdultCloudToken(account.getNickName(), account.getIconUrl(), token));
        });
    }

    private void onDelayApplied(String packageName, int credit, String response) {
        int code = 3;
        try {
            code = TextUtils.isEmpty(response) ? 3 : new JSONObject(response).getInt("resultCode");
        } catch (JSONException e) {
            code = 1;
        }
        PushReportUtils.reportChildApplyDelayRequest(code, packageName, credit,
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId());
        if (code == 0) {
            ApplyDelayUseDbHelper.insertOrUpdateApplyDelayUse(this,
                    new ApplyDelayUse(packageName, "", 1, credit, System.currentTimeMillis()));
        }
    }

    /**
     * Keeps each answered application as an apply_delay_use row, versioned by its reply time.
     */
    private void saveDelayReplies(String response) {
        ChildAppUseDelayReponsePdu pdu = GsonUtil.gsonToBean(response, ChildAppUseDelayReponsePdu.class);
        if (pdu == null || pdu.getAppUsedDelayInfos() == null) {
            return;
        }
        for (ChildAppUseDelayReponsePdu.AppUsedDelayInfo info : pdu.getAppUsedDelayInfos()) {
            if (info == null || TextUtils.isEmpty(info.getReplyUser())) {
                continue;
            }
            long version;
            try {
                version = Long.parseLong(info.getReplyTime());
            } catch (NumberFormatException e) {
                version = System.currentTimeMillis();
            }
            ApplyDelayUseDbHelper.insertOrUpdateApplyDelayUse(this,
                    new ApplyDelayUse(info.getApplyId(), info.getReplyUser(), 2, info.getReplyCredit(), version));
        }
    }

    /**
     * The app list report, once the login asked for it has ended.
     */
    public void onAppListLoginResult(int startId, int result, AccountInfo account) {
        if (result != 0) {
            ParentControlLogger.logWarn(TAG, "onAppListLoginResult -> login failed " + result);
            return;
        }
        requestClient.replyEnvironmentStatus(false, code -> code == 0);
    }

    /**
     * The statistics report (manual, real time or hourly alarm), once the login has ended.
     */
    public void onStatisticsLoginResult(int startId, Intent intent, boolean isAlarm, int result, AccountInfo account) {
        if (result != 0 || account == null) {
            ParentControlLogger.logWarn(TAG, "onStatisticsLoginResult -> login failed " + result);
            return;
        }
        JSONObject content = new JSONObject();
        try {
            content.put("dimension", SafeIntent.getStringExtra(intent, "dimension"));
            content.put("flag", SafeIntent.getStringExtra(intent, "flag"));
            content.put("alarm", isAlarm);
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "onStatisticsLoginResult -> json error");
        }
        PushMessage message = new PushMessage();
        message.setMessage(content.toString());
        for (AccountInfo member : BindInfosProviderHelper.getInstance().getBindingInfos(this)) {
            requestClient.pushMessageAsync(member.getUserId(), message, false, false, code -> code == 0);
        }
    }

    /**
     * The default-strategy report, once the login has ended.
     */
    public void onStrategyReportLoginResult(int startId, int result, AccountInfo account) {
        if (result != 0) {
            ParentControlLogger.logWarn(TAG, "onStrategyReportLoginResult -> login failed " + result);
            return;
        }
        requestClient.replyDefaultStrategy(code -> code == 0);
    }
}
