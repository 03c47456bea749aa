/*
 * Static handlers for broadcast-style actions routed to the app. Each one checks its arguments,
 * reads extras through SafeIntent, and passes the work on to helpers for notifications, app
 * records, usage statistics or reporting. Package add and remove follow one pattern: an
 * AppTypeData built from the given Handler and Context receives the event, and when a
 * "PACKAGE_DATA" string is present the meta-app supplement, the app info data source and
 * MainService are updated as well. isRouteFromSystemServer tests an action against a fixed table.
 * No state is kept between calls apart from that constant table.
 */
package com.huawei.parentcontrol.logic.route;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.provider.AppTypeData;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.appsupplements.AppSupplementsRegistry;
import com.huawei.parentcontrol.notification.NotificationControlLogic;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class RouteMessageLogic {
    private static final String TAG = "RouteMessageLogic";

    /**
     * Actions accepted by isRouteFromSystemServer. The match is exact and case-sensitive.
     * "ACTION_CROSS_TODAY" and "app_restriction_notification_removed" are plain strings, not
     * platform constants.
     */
    private static final String[] systemActions = {
        "ACTION_CROSS_TODAY", Intent.ACTION_TIME_CHANGED,
        Intent.ACTION_TIMEZONE_CHANGED,
        Intent.ACTION_LOCALE_CHANGED,
        Intent.ACTION_SHUTDOWN,
        Intent.ACTION_PACKAGE_REMOVED,
        Intent.ACTION_PACKAGE_ADDED,
        "app_restriction_notification_removed",
        NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED
    };

    /**
     * Marks the notification named by the "notifyId" extra as not shown for today.
     * actionAppBlocked below is its mirror and sets the same state to true.
     */
    public static void actionAppUnblocked(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logWarn(TAG, "actionAppBlockStateChanged context or intent is null");
            return;
        }
        String notifyId = SafeIntent.getStringExtra(intent, "notifyId");
        NotificationControlLogic.setTodayNotificationShowState(context, notifyId, false);
    }

    public static void actionAppBlocked(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logWarn(TAG, "actionAppBlockStateChanged context or intent is null");
            return;
        }
        String notifyId = SafeIntent.getStringExtra(intent, "notifyId");
        NotificationControlLogic.setTodayNotificationShowState(context, notifyId, true);
    }

    public static void actionCrossDay() {
        ParentControlLogger.logInfo(TAG, "actionCrossDay");
        CommonUtils.crossDayAction();
    }

    /**
     * The app time entry and the AppTypeData update run first and do not depend on "PACKAGE_DATA";
     * only the later steps need it. The replacing flag is false when the extra is absent.
     */
    public static void actionPackageAdded(Handler handler, Context context, Intent intent) {
        if (context == null || handler == null || intent == null) {
            ParentControlLogger.logWarn(TAG, "actionPackageAdded context is null or handler is null or intent is null");
            return;
        }
        ParentControlLogger.logInfo(TAG, "actionPackageAdded");
        String dataString = SafeIntent.getStringExtra(intent, "PACKAGE_DATA");
        String pkgName = SafeIntent.getStringExtra(intent, "PACKAGE_NAME");
        boolean canStartUpApp = SafeIntent.getBooleanExtra(intent,
                "IS_APP_EXIST", false);
        AppTimeProviderHelper.addAppTimeIfNotExist(pkgName);
        AppTypeData appTypeData = new AppTypeData(handler, context);
        appTypeData.actionPackageAdded(context, pkgName, canStartUpApp,
                SafeIntent.getBooleanExtra(intent, Intent.EXTRA_REPLACING, false));
        // Without package data the meta-service handling and the data source update are skipped,
        // but the app time entry and AppTypeData have already been updated.
        if (TextUtils.isEmpty(dataString)) {
            ParentControlLogger.logWarn(TAG, "actionPackageAdded packageData is empty");
            return;
        }
        // Only with ability control support: the calling thread pauses for 500 ms, then the
        // package is checked for being installation-free. That result and the "IS_APP_EXIST" flag
        // go to the meta-service handler, the package is added to the "meta_app" supplement, and
        // MainService is asked to handle "mate_app_add".
        if (ContentRatingUtils.isAbilityControlSupported()) {
            SystemClock.sleep(500);
            boolean isIf = MetaServiceHelper.isInstallationFree(pkgName);
            MetaServiceHelper.handleMetaService(context, pkgName, isIf, canStartUpApp);
            AppSupplementsRegistry.getSupplements("meta_app").addApp(pkgName);
            startMainService(context, "mate_app_add", pkgName);
        }
        AppInfoDataSource.getInstance().addToDataTypeAll(context, dataString);
    }

    /**
     * Reverse of actionPackageAdded. With package data, the package leaves the "meta_app"
     * supplement and the data source, and MainService gets "mate_app_remove". AppTypeData is told
     * in every case, after those steps.
     */
    public static void actionPackageRemoved(Handler handler, Context context, Intent intent) {
        if (handler == null || context == null || intent == null) {
            ParentControlLogger.logWarn(TAG, "actionPackageRemoved handler or context or intent is null");
            return;
        }
        ParentControlLogger.logInfo(TAG, "actionPackageRemoved");
        String dataString = SafeIntent.getStringExtra(intent, "PACKAGE_DATA");
        String pkgName = SafeIntent.getStringExtra(intent, "PACKAGE_NAME");
        if (!TextUtils.isEmpty(dataString)) {
            AppSupplementsRegistry.getSupplements("meta_app").removeApp(pkgName);
            AppInfoDataSource.getInstance().removePackage(dataString);
            startMainService(context, "mate_app_remove", pkgName);
        }
        AppTypeData appTypeData = new AppTypeData(handler, context);
        appTypeData.actionPackageRemoved(context,
                SafeIntent.getBooleanExtra(intent, Intent.EXTRA_REPLACING, false), pkgName);
    }

    /**
     * Usage statistics are refreshed and usage time is reported; only then is the
     * "total_time_cache" preference set to 0 through the global app context.
     */
    public static void actionShutDown() {
        ParentControlLogger.logInfo(TAG, "actionShutDown");
        UsageStatsFacade.getInstance().invalidateAndRefresh();

        ReporterUtils.reportUsageTime();

        SharedPreferencesUtils.setLongValue(GlobalContextHelper.getAppContext(),
                "total_time_cache", 0L);
    }

    /**
     * Time and time-zone changes only invalidate and refresh usage statistics. Unlike
     * actionShutDown, they clear no cached total.
     */
    public static void actionTimeChanged() {
        ParentControlLogger.logInfo(TAG, "actionTimeChanged");
        UsageStatsFacade.getInstance().invalidateAndRefresh();
    }

    public static void actionTimeZoneChanged() {
        ParentControlLogger.logInfo(TAG, "actionTimeZoneChanged");
        UsageStatsFacade.getInstance().invalidateAndRefresh();
    }

    /**
     * Is route from system server.
     * @param action String
     * @return boolean
     */
    public static boolean isRouteFromSystemServer(String action) {
        // A null or empty action is never a system route. Example: Intent.ACTION_SHUTDOWN returns
        // true, while the same text in a different letter case returns false.
        if (TextUtils.isEmpty(action)) {
            ParentControlLogger.logWarn(TAG, "isRouteFromSystemServer action is empty");
            return false;
        }
        for (String temp : systemActions) {
            if (action.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts MainService with the given action and a "packageName" extra. A null context or an
     * empty action or package stops here, before the uid lookup.
     */
    private static void startMainService(Context context, String action, String packageName) {
        if (context == null || TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logError(TAG, "startMainService-> get null parameters.");
            return;
        }
        int appUid = CommonUtils.getAppUid(context, context.getPackageName());
        // When CommonUtils.getAppUid returns -1 for this app's own package, no service is started.
        if (appUid == -1) {
            ParentControlLogger.logError(TAG, "startMainService-> ui process not alive, do nothing");
            return;
        }
        Intent mainIntent = new Intent(context, MainService.class);
        mainIntent.putExtra("packageName", packageName);
        mainIntent.setAction(action);
        SafeContext.startServiceSafely(context, mainIntent, TAG);
    }

    /**
     * 更新通知栏累计时长
     *
     * @param intent 插入的intent，本方法中关注内容：screen_time_open，remain_time
     */
    public static void updateNotification(Intent intent) {
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "updateNotification intent is null");
            return;
        }
        // If the extras are missing, screen time counts as open and the remaining time as 0.
        boolean screenTimeOpen = intent.getBooleanExtra("screen_time_open", true);
        long remainTime = intent.getLongExtra("remain_time", 0);
        // Work goes on only if screen time is closed or the remaining time equals
        // Integer.MAX_VALUE. Example: open with 3600000 returns here, while open with
        // Integer.MAX_VALUE, or closed with any value, goes on to send the notification.
        if (screenTimeOpen && remainTime != Integer.MAX_VALUE) {
            ParentControlLogger.logWarn(TAG, "no need update notification");
            return;
        }
        String title = SafeResource.getString(GlobalContextHelper.getAppContext(), R.string.usage_statistics);
        // The used-time text is formatted from a zero duration, so the notification shows no time
        // used.
        String usedContent = SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.new_already_use_time,
                TimeUtils.formatMillisDuration(GlobalContextHelper.getAppContext(), 0));
        ParentControlLogger.logInfo(TAG, "update notification usedTimeNotifyContent:"
                + usedContent);
        NotificationFactory.sendTotalTimeNotification(GlobalContextHelper.getAppContext(), title, usedContent);
    }

}
