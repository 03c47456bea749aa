package com.huawei.parentcontrol.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.SystemServerHelper;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.data.gsonstructure.AppDuration;
import com.huawei.parentcontrol.data.gsonstructure.AppUsedDelayDuration;
import com.huawei.parentcontrol.data.gsonstructure.GroupDurationInfo;
import com.huawei.parentcontrol.data.helper.GrowthAlarmManager;
import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.InterceptParams;
import com.huawei.parentcontrol.logic.LogicManager;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.logic.route.RouteMessageLogic;
import com.huawei.parentcontrol.notification.NotificationControlLogic;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.receiver.MultiWindowStatusReceiver;
import com.huawei.parentcontrol.receiver.StatusBarListenerReceiver;
import com.huawei.parentcontrol.timeover.TimeOutActManager;
import com.huawei.parentcontrol.timeover.TimeOutActivity;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

import java.util.List;

/**
 * The background control process: it owns the handler every logic of LogicRegister works on,
 * runs LogicManager and the data manager while control is on, takes the broadcasts the system
 * server routes to the app and serves it the SystemServerHelper binder. It stops on
 * ACTION_STOP_SERVICE, when control is closed (100000) and when KillSelfLogic asks (110000).
 */
public class ControlService extends Service {
    private static final String TAG = "ControlService";

    private static final String SYSTEM_SERVER_HELPER = "com.huawei.parentcontrol.ISystemServerHelper";

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100000 || msg.what == 110000) {
                ParentControlLogger.logInfo(TAG, "handleMessage -> stop on " + msg.what);
                stopSelf();
                return;
            }
            MessageManager.getInstance().dispatchMessage(msg);
        }
    };

    private final StatusBarListenerReceiver statusBarReceiver = new StatusBarListenerReceiver();

    private final MultiWindowStatusReceiver multiWindowReceiver = new MultiWindowStatusReceiver();

    private final SystemServerHelper.SystemServerHelperStub systemServerHelper = new SystemServerHelperImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        ParentControlLogger.logInfo(TAG, "onCreate");
        DataManager.getInstance().init(handler, this);
        LogicManager.getInstance(this).initialize(this, handler, this);
        statusBarReceiver.registerBc(this, handler);
        multiWindowReceiver.registerBc(this, handler);
        KillSelfLogic.getInstance().setControlServiceHandler(handler);
    }

    @Override
    public void onDestroy() {
        ParentControlLogger.logInfo(TAG, "onDestroy");
        KillSelfLogic.getInstance().setControlServiceHandler(null);
        statusBarReceiver.unRegisterBc(this);
        multiWindowReceiver.unRegisterBc(this);
        LogicManager.getInstance(this).uninitialize();
        DataManager.getInstance().uninit(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SYSTEM_SERVER_HELPER.equals(intent.getAction())) {
            return systemServerHelper;
        }
        return new DelayController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        ParentControlLogger.logInfo(TAG, "onStartCommand action=" + action);
        if (TextUtils.isEmpty(action)) {
            return START_STICKY;
        }
        if (RouteMessageLogic.isRouteFromSystemServer(action)) {
            route(action, intent);
            return START_STICKY;
        }
        switch (action) {
            case "ACTION_STOP_SERVICE":
                stopSelf();
                return START_NOT_STICKY;
            case GrowthAlarmManager.ACTION_REQUEST_GROWTH_ALARM:
                GrowthControllerLogic.checkGrowth();
                break;
            case GrowthAlarmManager.ACTION_NOTICE_GROWTH_ALARM:
                GrowthControllerLogic.showGrowthNotice();
                break;
            case "service.mainservice.action_remove_intercept_message":
                TimeOutActManager.getInstance().removeIntercept(SafeIntent.getStringExtra(intent, "pkgName"),
                        SafeIntent.getIntExtra(intent, "displayId", 0));
                break;
            case "intent.action.ACTION_DATAMANAGER_INIT":
                String delayUsage = SafeIntent.getStringExtra(intent, "delay-usage");
                if (!TextUtils.isEmpty(delayUsage)) {
                    SharedPreferencesUtils.setStringValue(this, "delay-usage", delayUsage);
                }
                DataManager.getInstance().uninit(this);
                DataManager.getInstance().init(handler, this);
                break;
            default:
                ParentControlLogger.logWarn(TAG, "unknown action " + action);
                break;
        }
        return START_STICKY;
    }

    private void route(String action, Intent intent) {
        switch (action) {
            case "ACTION_CROSS_TODAY":
                RouteMessageLogic.actionCrossDay();
                break;
            case Intent.ACTION_TIME_CHANGED:
                RouteMessageLogic.actionTimeChanged();
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
                RouteMessageLogic.actionTimeZoneChanged();
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                RouteMessageLogic.updateNotification(intent);
                break;
            case Intent.ACTION_SHUTDOWN:
                RouteMessageLogic.actionShutDown();
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                RouteMessageLogic.actionPackageAdded(handler, this, intent);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                RouteMessageLogic.actionPackageRemoved(handler, this, intent);
                break;
            case "app_restriction_notification_removed":
                RouteMessageLogic.actionAppBlocked(this, intent);
                break;
            case NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED:
                if (SafeIntent.getBooleanExtra(intent, NotificationManager.EXTRA_BLOCKED_STATE, false)) {
                    RouteMessageLogic.actionAppBlocked(this, intent);
                } else {
                    RouteMessageLogic.actionAppUnblocked(this, intent);
                }
                break;
            default:
                break;
        }
    }

    private static String selfUserId() {
        return RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId();
    }

    private LocationRequestClient requestClient() {
        return LocationRequestClient.getInstance(LocationLoginClient.getInstance(getApplicationContext()));
    }

    /**
     * What the system server calls: intercepts, notification requests, status changes and usage
     * reports for the guardians.
     */
    private class SystemServerHelperImpl extends SystemServerHelper.SystemServerHelperStub {
        @Override
        public void interceptIntent(Intent intent, InterceptParams params) {
            if (params == null) {
                ParentControlLogger.logWarn(TAG, "interceptIntent -> no params");
                return;
            }
            if (params.getDestIntent() == null) {
                params.setDestIntent(intent);
            }
            TimeOutActivity.startTimeOutActivity(ControlService.this, params);
        }

        @Override
        public boolean isEnabled() {
            return new ProviderSettingsHelper().getCombinedModeStatus(ControlService.this) > 0;
        }

        @Override
        public void notifyBundle(Bundle bundle) {
            NotificationControlLogic.updateOrShowNotification(bundle);
        }

        @Override
        public void onStatusChanged(int reason) {
            ControlLogicUtils.sendStatusChangeMsg(handler, 1001, reason);
        }

        @Override
        public void reportDelayedAppUsage(List<AppUsedDelayDuration> list, ControlCallback callback) {
            requestClient().reportDelayUsageTimeAsync(selfUserId(), list, response -> {
                if (callback == null) {
                    return;
                }
                try {
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess();
                    }
                } catch (RemoteException e) {
                    ParentControlLogger.logWarn(TAG, "reportDelayedAppUsage -> callback gone");
                }
            });
        }

        @Override
        public void reportDurations(List<AppDuration> durations, List<GroupDurationInfo> groups) {
            requestClient().reportAppsUsageTimeAsync(selfUserId(), durations, groups,
                response -> ParentControlLogger.logInfo(TAG, "reportDurations -> done"));
        }
    }
}
