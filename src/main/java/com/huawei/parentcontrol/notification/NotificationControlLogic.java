/*
 * Dispatches notification commands carried in a Bundle. updateOrShowNotification first checks that
 * the bundle has a non-empty "method" string. It then routes the call to executeCancelNotification
 * if the name is in cancelMethodNames, to executeTimeNotification if it is in timeMethodNames, and
 * otherwise to its own switch. Each handler reads typed extras from the same bundle and passes
 * them, with the optional "packageName" extra, to AlarmControllerLogic, NotificationFactory or a
 * MainService intent. A separate pair of methods records and checks whether a notification was
 * shown today by storing today's formatted date under a preferences key and comparing against it
 * later.
 */
package com.huawei.parentcontrol.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.alarm.AlarmControllerLogic;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds no instance state: every member is static, and the only fields are the tag and the two
 * routing arrays.
 */
public class NotificationControlLogic {
    private static final String TAG = "NotificationControlLogic";

    /**
     * Routing depends only on membership in this array. A listed name never reaches the general
     * switch.
     */
    private static final String[] cancelMethodNames = new String[] {
        "cancelNotification", // 取消单个通知，传入id，id为NotificationFactory里的id
        "cancelInterceptedNotification", // 通知取消应用拦截通知栏
        "cancelSingleAppNotification", // 取消AppTime应用不通知栏
        "cancelBedTimeNotify", // 取消休眠通知栏
        "cancelAlertNotify", // 取消告警通知
        "clearGroupNotify" // 取消分组通知
    };

    /**
     * Names routed to executeTimeNotification. A name must be both listed here and handled by a
     * case there; a listed name without a case reaches that method's default, and a case whose
     * name is not listed falls to the general switch's default, so either way it is only logged.
     */
    private static final String[] timeMethodNames = new String[] {
        "notifyAppDelayTime", // 发送应用超时的通知
        "handleSendAppNotification", // 处理发送应用时间通知
        "handleSendGroupNotification", // 处理发送分组时间通知
        "updateRestrictedAppAlarmNotify", // 更新受限应用使用时长通知
        "updateAlarms", // 更新时间提醒栏信息
        "updateGroupListLeftTimeNotificationMultiWindows" // 更新分组信息单独通知栏
    };

    /**
     * 启动服务处理休眠时间提醒
     *
     * @param context Context
     * @param showDialogFlag boolean
     */
    private static void sendBedTimeAlarm(Context context, boolean showDialogFlag) {
        // Explicit intent to MainService, limited to this app's own package. The boolean extra
        // carries the caller's flag: true from showDeactivationDialog, false from
        // dismissDeactivationDialog.
        Intent serviceIntent = new Intent(context, MainService.class);
        serviceIntent.setAction("intent.action.BED_TIME_ALARM");
        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.putExtra("bed_time_dialog_flag", showDialogFlag);
        context.startService(serviceIntent);
    }

    /**
     * 取消应用push通知
     *
     * @param bundle Bundle
     * @param method String
     * @param packageName String
     */
    private static void executeCancelNotification(Bundle bundle, String method, String packageName) {
        ParentControlLogger.logInfo(TAG, "executeCancelNotification start method=" + method);
        // Reached only through updateOrShowNotification, which has already rejected a null or
        // empty method, so this String switch never receives null (a null String switch would
        // throw NullPointerException).
        switch (method) {
            case "cancelNotification": {
                // Bundle.getInt returns 0 when the "id" extra is missing, so a bundle without it
                // cancels id 0.
                int idNum = bundle.getInt("id");
                NotificationFactory.cancelNotification(MyApplication.getInstance(), idNum); 
            }
                break;
            case "cancelInterceptedNotification":
                AlarmControllerLogic.getInstance().cancelInterceptedNotification(packageName);
                break;
            case "cancelSingleAppNotification": {
                // Null when the extra is absent; the value is passed on to clearAppNotification
                // without a check.
                ArrayList<String> packageNameList = bundle.getStringArrayList("packageNameList");
                AlarmControllerLogic.getInstance().clearAppNotification(MyApplication.getInstance(), packageNameList);
            }
                break;
            case "cancelBedTimeNotify": {
                // Fixed ids passed to NotificationFactory; this branch and cancelAlertNotify read
                // no extras from the bundle.
                NotificationFactory.cancelNotification(MyApplication.getInstance(), 190);
            }
                break;
            case "cancelAlertNotify": {
                NotificationFactory.cancelNotification(MyApplication.getInstance(), 120);
            }
                break;
            case "clearGroupNotify":
                // With an empty list no group is current, so every stored group notification is
                // cancelled.
                AlarmControllerLogic.getInstance().updateGroupLeftTimeNotificationMultiWindows(new ArrayList<>());
                break;
            // Only reached if a name is added to cancelMethodNames without a matching case here.
            default:
                ParentControlLogger.logInfo(TAG, "unknown method, method:" + method);
                break;
        }
    }

    /**
     * 发送应用、分组超时提醒
     *
     * @param bundle Bundle
     * @param method String
     * @param packageName String
     */
    private static void executeTimeNotification(Bundle bundle, String method, String packageName) {
        ParentControlLogger.logInfo(TAG, "executeTimeNotification start method=" + method);
        switch (method) {
            case "handleSendAppNotification": {
                {
                    // index goes through SafeBundle with an explicit default of 0, while leftTime
                    // uses plain getInt, which also yields 0 when the key is missing.
                    int index = SafeBundle.getInt(bundle, "index", 0);
                    int leftTime = bundle.getInt("leftTime");
                    AlarmControllerLogic.getInstance().handleAppTime(packageName, leftTime, index);
                }
            }
                break;
            case "handleSendGroupNotification": {
                {
                    int timeFlag = bundle.getInt("timeFlag");
                    AlarmControllerLogic.getInstance().handleGroupTime(packageName, timeFlag);
                }
                break;
            }
            case "notifyAppDelayTime": {
                // The three "packages_info" cases read the same key but hand the parcelable list
                // to different AlarmControllerLogic methods; getParcelableArrayList returns null
                // when the key is missing.
                AlarmControllerLogic.getInstance().notifyAppDelayTimes(MyApplication.getInstance(),
                        bundle.getParcelableArrayList("packages_info"));
            }
                break;
            case "updateRestrictedAppAlarmNotify": {
                AlarmControllerLogic.getInstance().updateRestrictedAppAlarmNotify(
                        bundle.getParcelableArrayList("packages_info"));
            }
                break;
            case "updateAlarms": {
                long remainTime = bundle.getLong("remainTime");
                AlarmControllerLogic.getInstance().updateAlarms(remainTime);
            }
                break;
            case "updateGroupListLeftTimeNotificationMultiWindows": {
                AlarmControllerLogic.getInstance().updateGroupLeftTimeNotificationMultiWindows(
                        bundle.getParcelableArrayList("packages_info"));
            }
                break;
            default:
                ParentControlLogger.logInfo(TAG, "unknown method, method:" + method);
                break;
        }
    }

    /**
     * 获取当日通知是否显示
     *
     * @param context Context
     * @param key String
     * @return boolean
     */
    public static boolean getTodayNotificationShowState(Context context, String key) {
        // Returns true only when the value stored under key equals today's date as formatted by
        // PictureUtils.formatDate. A null context, empty key, empty stored value or empty
        // formatted date all give false. Example: if setTodayNotificationShowState(ctx, k, true)
        // ran earlier the same day, both strings match and this returns true; after the date
        // changes, or after a call with false, it returns false.
        if (context == null || TextUtils.isEmpty(key)) {
            ParentControlLogger.logWarn(TAG, "getTodayNotificationShowState -> get null input");
            return false;
        }
        String todayDate = PictureUtils.formatDate(new Date().getTime());
        String showDate = SharedPreferencesUtils.getStringValue(context, key);
        if (TextUtils.isEmpty(showDate) || TextUtils.isEmpty(todayDate)) {
            return false;
        } else {
            return todayDate.equals(showDate);
        }
    }

    /**
     * 获取当日总时长通知是否显示
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getTodayNotificationTotalTimeShowState(Context context) {
        // Same comparison as getTodayNotificationShowState, but the stored date comes from a fresh
        // ProviderSettingsHelper instead of SharedPreferences; the result stays false unless both
        // strings are non-empty and equal.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getTodayNotificationTotalTimeShowState -> get null input");
            return false;
        }
        boolean result = false;
        String todayDate = PictureUtils.formatDate(new Date().getTime());
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        String showDate = providerSettingsHelper.getTotalTimeShowState(context);
        if (!TextUtils.isEmpty(showDate) && !TextUtils.isEmpty(todayDate)) {
            result = todayDate.equals(showDate);
        }
        return result;
    }

    /**
     * True for a null bundle or an empty "method"; callers rely on a false result to switch on the
     * method string.
     */
    private static boolean isBundleInvalid(Bundle bundle) {
        if (bundle == null) {
            ParentControlLogger.logWarn(TAG, "isBundleInvalid bundle is null");
            return true;
        }
        String method = bundle.getString("method");
        if (TextUtils.isEmpty(method)) {
            ParentControlLogger.logInfo(TAG, "isBundleInvalid method is null, unknown operation");
            return true;
        }
        return false;
    }

    /**
     * 记录当日通知显示状态
     *
     * @param context Context
     * @param key String
     * @param isVisible boolean
     */
    public static void setTodayNotificationShowState(Context context, String key, boolean isVisible) {
        if (context == null || TextUtils.isEmpty(key)) {
            ParentControlLogger.logWarn(TAG, "setTodayNotificationShowState -> get null input");
            return;
        }
        // Hiding writes an empty value rather than removing the key, and the getter's isEmpty
        // check reads that as not shown.
        String showDate = "";
        if (isVisible) {
            showDate = PictureUtils.formatDate(new Date().getTime());
        }
        ParentControlLogger.logInfo(
            TAG, "setTodayNotificationShowState -> isShown:" + isVisible + ", set value:" + showDate);
        SharedPreferencesUtils.setStringValue(context, key, showDate);
    }

    /**
     * 显示、更新通知
     *
     * @param bundle Bundle
     */
    public static void updateOrShowNotification(Bundle bundle) {
        // Validation must come first, since both list lookups and the String switch below need a
        // non-null method.
        if (isBundleInvalid(bundle)) {
            ParentControlLogger.logWarn(TAG, "updateOrShowNotification bundle is invalid");
            return;
        }
        String method = bundle.getString("method");
        ParentControlLogger.logInfo(TAG, "updateOrShowNotification  method:" + method);
        String packageName = bundle.getString("packageName");
        // The cancel list is checked before the time list, so a name placed in both arrays would
        // only ever run as a cancel command.
        if (Arrays.asList(cancelMethodNames).contains(method)) { // 新增前缀为cancel的方法，请在cancelMethodNames加入该方法
            executeCancelNotification(bundle, method, packageName);
            return;
        }
        if (Arrays.asList(timeMethodNames).contains(method)) { // 新增前缀为time相关的方法，请在timeMethodNames加入该方法
            executeTimeNotification(bundle, method, packageName);
            return;
        }
        // Only names in neither array reach this switch; any unmatched name is logged and ignored.
        switch (method) {
            case "sendAppInterceptedNotification": {
                int interceptType = bundle.getInt("interceptType");
                AlarmControllerLogic.getInstance().sendAppInterceptedNotification(packageName, interceptType);
            }
                break;
            case "dismissDeactivationDialog": {
                sendBedTimeAlarm(MyApplication.getInstance(), false);
            }
                break;
            case "showDeactivationDialog": {
                sendBedTimeAlarm(MyApplication.getInstance(), true);
            }
                break;
            case "unInit":
                AlarmControllerLogic.getInstance().uninit();
                break;
            case "updatePermanentNotification": {
                // Missing booleans read as false and a missing remainTime as 0.
                boolean isScreenTimeOpen = bundle.getBoolean("isScreenTimeOpen");
                boolean isDeactivationTimeRestricted = bundle.getBoolean("isDeactivationTimeRestricted");
                long remainTime = bundle.getLong("remainTime");
                AlarmControllerLogic.getInstance().updatePermanentNotification(MyApplication.getInstance(),
                                                                               isScreenTimeOpen,
                                                                               isDeactivationTimeRestricted,
                                                                               remainTime);
            }
                break;
            default:
                ParentControlLogger.logInfo(TAG, "unknown method, method:" + method);
                break;
        }
    }
}
