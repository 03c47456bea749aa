/*
 * Builds, posts and cancels the parent-control notifications through a single shared instance. It
 * covers the permanent total-time notification (id 110), per-app limit notifications (ids 210 to
 * 219), group notifications (ids 320 to 329), delay-time notifications (180 plus position),
 * content-interception notifications (10000 and up) and one-off reminders. Posted notifications
 * are recorded in the NotificationInfoHelper store by id, package, group and type. That store is
 * how ids are reused, free ids are found and stale notifications are cancelled. Before comparing,
 * the code snapshots the texts of active notifications into shownTextById, so a notification whose
 * text has not changed is not posted again.
 */
package com.huawei.parentcontrol.logic.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.NotificationInfo;
import com.huawei.parentcontrol.helper.AppUsageCachedHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.NotificationInfoHelper;
import com.huawei.parentcontrol.notification.NotificationControlLogic;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.LimitType;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 弹出通知栏逻辑代码封装
 *
 */
public class AlarmControllerLogic {
    // 使用调用顺序作为通知id，每个包可以弹多条
    private static AtomicInteger notifyIdCounter = new AtomicInteger();

    /**
     * Maps notification id to the EXTRA_TEXT of notifications that are active right now. It is
     * rebuilt on every refreshActiveNotificationTexts call, so it must be read only after a
     * refresh in the same call.
     */
    private Map<Integer, String> shownTextById = new HashMap<>();

    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private AlarmControllerLogic() {
    }

    /**
     * 获取实例
     *
     * @return AlarmControllerLogic
     */
    public static AlarmControllerLogic getInstance() {
        // The holder class is initialised on first access, so the instance is created the first
        // time this method runs.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AlarmControllerLogic INSTANCE = new AlarmControllerLogic();
    }

    /**
     * 发送被限制App时长的通知栏
     *
     * @param content       消息内容
     * @param pkg           应用包名
     * @param notificationId 通知id
     * @param osdType       OSD控制类型
     */
    private void sendRestrictedNotification(String content, String pkg, int notificationId,
                                            LimitType osdType) {
        // Passes groupId -1 to mark the entry as not belonging to a group.
        // clearGroupRemainNotification skips such entries, so notifications sent here are never
        // cancelled as leftover group notifications.
        sendAppRestrictedNotification(content, pkg, notificationId, -1, osdType);
    }

    /**
     * 发送总时长提醒
     *
     * @param context Context
     */
    private void sendFirstAlarmNotify(Context context) {
        // This is the 10-minute warning. The count 10 is passed twice: once to pick the plural
        // form and once as the format argument. Event 1600 is reported before posting.
        String title = SafeResource.getString(context, R.string.title_app_use_notfy);
        ParentControlLogger.logInfo("AlarmControllerLogic", "sendFirstAlarmNotify:begin.");
        ReporterUtils.reportEvent(1600);
        NotificationFactory.sendDefaultReminderNotification(context, title,
                SafeResource.getString(context, R.string.total_time_alarm_title_1,
                        SafeResource.getQuantityString(context, R.plurals.min, 10, 10)));
    }

    /**
     * Same as the 10-minute warning, but for 1 minute, and it reports event 1601.
     */
    private void sendLastAlarmNotify(Context context) {
        String title = SafeResource.getString(context, R.string.title_app_use_notfy);
        ReporterUtils.reportEvent(1601);
        String content = SafeResource.getString(context, R.string.total_time_alarm_title_1,
                SafeResource.getQuantityString(context, R.plurals.min, 1, 1));
        ParentControlLogger.logInfo("AlarmControllerLogic", "sendLastAlarmNotify:begin. title:" + title);
        NotificationFactory.sendDefaultReminderNotification(context, title, content);
    }

    /**
     * Clears the snapshot first, so ids that are no longer shown drop out. If the manager or its
     * array is missing, the map stays empty. Every following comparison then sees the text as
     * changed and posts again.
     */
    private void refreshActiveNotificationTexts(Context context) {
        if (shownTextById == null) {
            shownTextById = new HashMap<>();
        } else {
            shownTextById.clear();
        }
        Object notificationObject = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(notificationObject instanceof NotificationManager)) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "object is not NotificationManager!");
            return;
        }
        NotificationManager manager = (NotificationManager) notificationObject;
        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
        if (activeNotifications == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "getActiveNotificationCount -> activeNotifications is null");
            return;
        }
        // Skips null entries and missing extras. Empty texts are not stored, so a lookup for that
        // id returns null.
        for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification == null || statusBarNotification.getNotification() == null) {
                continue;
            }
            Bundle extras = statusBarNotification.getNotification().extras;
            if (extras == null) {
                continue;
            }
            String text = extras.getString(Notification.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                shownTextById.put(statusBarNotification.getId(), text);
            }
        }
    }

    /**
     * 被限制App通知信息入库
     *
     * @param id       通知id
     * @param pkg      应用包名
     * @param groupId  应用组id
     * @param osdType  OSD控制类型
     */
    private void saveNotificationInfo(int id, String pkg, int groupId, LimitType osdType) {
        // Records the posted id with its package, group and type value. getNotifyId,
        // findGroupNotification, getFirstFreeId and the clear methods all work from these stored
        // entries.
        NotificationInfo nInfo = new NotificationInfo(id, pkg, groupId, osdType.getValue());
        NotificationInfoHelper.getInstance().setNotificationInfo(nInfo);
    }

    /**
     * Runs the usage query inside KillSelfLogic.runTracked. queryUsage hands the usage in
     * milliseconds to the callback. updateUsageNotification then caches that value and posts only
     * if its text differs from shownText.
     */
    private void scheduleUsageCacheUpdate(Context context, String shownText, String title) {
        KillSelfLogic.runTracked(() -> {
            AppUsageCachedHelper.getInstance().queryUsage(context,
                    usageMillis -> updateUsageNotification(
                            context, shownText, title, usageMillis));
            return null;
        });
    }

    /**
     * 返回被限制App时长通知提示文本，时长格式化为时分：x小时y分钟；若无小时部分则显示分钟部分，不足1分钟按1分钟处理
     *
     * @param context     Context
     * @param pkg      组内限制应用名
     * @param overallLeftTime 应用时长
     */
    private String getRestrictedAppUseContent(Context context, String pkg, int overallLeftTime) {
        // overallLeftTime is in seconds. Integer.MAX_VALUE means the app has no limit, and the
        // method returns null. A null pkg also gives null. Callers drop null content, or
        // sendAppRestrictedNotification rejects it as empty.
        String content = null;
        if (overallLeftTime == Integer.MAX_VALUE) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "getRestrictedAppUseContent -> " + pkg + " has no time limit.");
            return null;
        }
        // 把剩余时间格式化为整时，不足1分钟按1分钟处理
        int minute = overallLeftTime / 60; // 分钟数
        int second = overallLeftTime % 60; // 秒
        // Rounds up only below one minute. For example, 30 s becomes 1 minute, while 90 s stays 1
        // minute because the seconds are dropped.
        if (minute == 0 && second > 0) {
            minute = 1; // 不足1分钟按1分钟处理
        }
        int hour = 0;
        // Uses a strict greater-than, so exactly 60 minutes (3600 s) is shown as 60 minutes, not 1
        // hour. For 3725 s: 62 minutes and 5 seconds, giving hour 1 and minute 2, which uses the
        // hour-and-minute string.
        if (minute > 60) { // 是否有小时部分
            hour = minute / 60;
            minute = minute % 60;
        }
        if (pkg != null) {
            if (hour > 0 && minute > 0) {
                content = SafeResource.getString(context, R.string.content_app_use_notfy_3, pkg,
                        SafeResource.getQuantityString(context,R.plurals.simple_hour_2, hour, hour),
                        SafeResource.getQuantityString(context,R.plurals.simple_min, minute, minute));
            } else if (hour > 0 && minute == 0) {
                content = SafeResource.getString(context, R.string.content_app_use_notfy_2, pkg,
                        SafeResource.getQuantityString(context,R.plurals.simple_hour_2, hour, hour));
            } else {
                content = SafeResource.getString(context, R.string.content_app_use_notfy_2, pkg,
                        SafeResource.getQuantityString(context,R.plurals.simple_min, minute, minute));
            }
        }
        return content;
    }

    /**
     * 根据通知id取消通知
     *
     * @param context  Context
     * @param notifyId 通知id
     */
    private void cancelNotifyById(Context context, int notifyId) {
        // A null context is only logged; nothing is cancelled.
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "cancelNotifyById updateGroupLeftTimeNotificationMultiWindows context is null, id:"
                            + notifyId);
            return;
        }
        ParentControlLogger.logInfo("AlarmControllerLogic", "cancelNotifyById id:" + notifyId);
        NotificationFactory.cancelNotification(context, notifyId);
    }

    /**
     * 取消被限制App的单应用通知栏
     * @param pkg 应用包名
     */
    private void cancelSingleAppNotification(Context context, String pkg) {
        // Cancels only when the store holds a SINGLE_APP entry for this package; otherwise
        // getNotifyId returns -1 and nothing happens.
        int notifyId = getNotifyId(pkg, LimitType.SINGLE_APP);
        if (notifyId != -1) {
            cancelNotifyById(context, notifyId);
        }
    }

    /**
     * 清除过去残留的合并通知栏
     *
     * @param curNotifies 当次新增的通知list
     */
    private void clearGroupRemainNotification(Context context, Map<Integer, NotificationInfo> curNotifies) {
        // Cancels every stored notification that has a real group id (not -1) and was not posted
        // in the current pass. Passing an empty map cancels all grouped entries.
        if (context == null) {
            ParentControlLogger.logInfo("AlarmControllerLogic",
                    "clearGroupRemainNotification context is null!");
            return;
        }
        Map<Integer, NotificationInfo> notificationInfoMap;
        notificationInfoMap = NotificationInfoHelper.getInstance().getNotificationInfoMap();
        if (notificationInfoMap == null) {
            ParentControlLogger.logInfo("AlarmControllerLogic",
                    "clearGroupRemainNotification notificationInfoMap is null!");
            return;
        }
        // Iterates over a copy of the ids, so cancelling during the loop does not walk the live
        // key set.
        List<Integer> idList = new ArrayList<>(notificationInfoMap.keySet());
        for (Integer notificationId : idList) {
            // 第一步过滤掉这一次新增的
            if (curNotifies != null && curNotifies.get(notificationId) != null) {
                continue;
            }
            NotificationInfo notifyInfo = notificationInfoMap.get(notificationId);
            // 第二步按groupId拦截
            if (notifyInfo == null || notifyInfo.getGroupId() == -1) {
                continue;
            }
            ParentControlLogger.logInfo("AlarmControllerLogic",
                    "clearGroupRemainNotification  notificationId:"
                            + notifyInfo.getNotifycationId());
            cancelNotifyById(context, notificationId);
        }
    }

    /**
     * Returns null for a null context or package; otherwise returns the label that PackageUtils
     * resolves through the package manager.
     */
    public static String getApplicationName(Context context, String packageName) {
        if (context == null || packageName == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "getApplicationName context or packageName null");
            return null;
        }
        return PackageUtils.loadAppLabelByPackage(
                context, packageName, context.getPackageManager());
    }

    /**
     * Scans the ten ids from min to min + 9 and returns the first one with no stored entry. For
     * example, with min 210 and ids 210 and 211 stored, it returns 212. It returns 0 when the
     * store is null or all ten ids are taken.
     */
    private int getFirstFreeId(int min) {
        Map<Integer, NotificationInfo> notificationInfos =
                NotificationInfoHelper.getInstance().getNotificationInfoMap();
        if (notificationInfos == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "notificationInfos is null");
            return 0;
        }
        ParentControlLogger.logInfo("AlarmControllerLogic",
                "getFirstFreeId size:" + notificationInfos.size());
        for (int i = min; i < min + 10; i++) {
            NotificationInfo id = notificationInfos.get(i);
            if (id == null) {
                return i;
            }
        }
        ParentControlLogger.logInfo("AlarmControllerLogic",
                "id is used up, please check why?");
        return 0;
    }

    /**
     * Returns the first stored entry with the given group id, whatever its package or type. This
     * lets every app of one group share a single notification id.
     */
    private NotificationInfo findGroupNotification(Map<Integer, NotificationInfo> notificationInfos,
                                                   int groupId) {
        Collection<NotificationInfo> collection = notificationInfos.values();
        for (NotificationInfo nInfo : collection) {
            if (nInfo == null) {
                continue;
            }
            // 如果查找到groupId,则直接返回
            if (nInfo.getGroupId() == groupId) {
                return nInfo;
            }
        }
        return null;
    }

    /**
     * Looks for an entry whose non-empty package equals packageName and whose type value equals
     * limitType's value, and returns its id. It returns -1 when none matches or the store is null.
     */
    private int getNotifyId(String packageName, LimitType limitType) {
        Map<Integer, NotificationInfo> notificationInfos
                = NotificationInfoHelper.getInstance().getNotificationInfoMap();
        if (notificationInfos == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "getNotifyId notificationInfos is null");
            return -1;
        }
        Collection<NotificationInfo> collection = notificationInfos.values();
        for (NotificationInfo nInfo : collection) {
            if (nInfo == null) {
                continue;
            }
            String packageNameFromNotify = nInfo.getPackageName();
            if (TextUtils.isEmpty(packageNameFromNotify) ||
                    !TextUtils.equals(packageNameFromNotify, packageName)) {
                continue;
            }
            int typeFromNotify = nInfo.getType();
            if (typeFromNotify == limitType.getValue()) {
                return nInfo.getNotifycationId();
            }
        }
        return -1;
    }

    /**
     * 时长提醒通知栏时间转换
     *
     * @param leftTimeMs 剩余时间：ms
     * @return String 时分格式时间：x小时y分钟；分钟部分为0但有剩余秒数时按1分钟处理
     */
    private String getLeftTimeContent(Context context, long leftTimeMs) {
        // Converts milliseconds to whole seconds, splits the minutes into hours and minutes, then
        // rounds up only when the minute part is 0 and seconds remain. For example, 3,630,000 ms
        // is 3630 s, which gives 1 hour, 0 minutes, 30 seconds, shown as 1 hour 1 minute. Anything
        // under 1000 ms gives the timeout text.
        Resources res = context.getResources();
        long leftTimeS = leftTimeMs / 1000L;
        // 把剩余时间格式化为整时，不足1分钟按1分钟处理
        int minute = (int) (leftTimeS / 60L); // 分钟数
        int second = (int) (leftTimeS % 60L); // 秒
        // Unlike getRestrictedAppUseContent, hours are split off from 60 minutes upward here.
        int hour = minute / 60;
        minute = minute % 60;
        if (minute == 0 && second > 0) {
            minute = 1; // 不足1分钟按1分钟处理
        }
        if (hour == 0 && minute == 0) {
            return res.getString(R.string.total_time_timeout);
        } else {
            return res.getString(R.string.notify_enable_time_2, TimeUtils.formatHourMinuteText(context, hour, minute));
        }
    }

    /**
     * 获取被限制App时长的通知内容
     *
     * @return content 通知内容
     */
    private String getRestrictedAppContent(Context context, String pkg, int overallLeftTime) {
        // Resolves the app label first. A null label makes getRestrictedAppUseContent return null,
        // so no notification is built.
        String pkgName = getApplicationName(context, pkg);
        return getRestrictedAppUseContent(context, pkgName, overallLeftTime);
    }

    /**
     * Returns an empty string when context is null, so callers never format a null text.
     */
    private String getAlreadyUsedTimeContent(Context context, long usedTime) {
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "context is null");
            return "";
        }
        return (SafeResource.getString(context, R.string.new_already_use_time,
                TimeUtils.formatMillisDuration(context, usedTime)));
    }

    /**
     * Saves the fresh usage under total_time_cache, so the next updatePermanentNotification can
     * show it immediately. It then posts only if the new text differs from the one passed in.
     */
    private void updateUsageNotification(Context context, String lastShowContentText,
                                         String title, long usedTime) {
        if (context == null) {
            ParentControlLogger.logError("AlarmControllerLogic", "AppUsageCachedHelper.load context is null!");
            return;
        }
        SharedPreferencesUtils.setLongValue(GlobalContextHelper.getAppContext(), "total_time_cache", usedTime);
        String notify = getAlreadyUsedTimeContent(context, usedTime);
        ParentControlLogger.logInfo("AlarmControllerLogic", "AppUsageCachedHelper.load -> updatePermanentNotification notify: " + notify + ", lastShowContentText: " + lastShowContentText);
        if (!TextUtils.equals(notify, lastShowContentText)) {
            NotificationFactory.sendTotalTimeNotification(context, title, notify);
        }
    }

    /**
     * The notification id is 180 plus position, the item's position among the non-null bundles in the
     * list. The same package can therefore get a different id if the list order changes.
     */
    private void notifyAppDelayTime(String packageName, int position, int appType, boolean hasDelayTime,
                                    int leftDelayTimeSeconds) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "notifyAppDelayTime context is null");
            return;
        }
        // 如果应用设置为允许使用，则不做延长时间有效性判定，不发送延长时间通知。
        if (appType == 0) {
            ParentControlLogger.logInfo("AlarmControllerLogic",
                    "notifyAppDelayTime -> packageName:" + packageName + "is white application, cancel notification");
            cancelNotifyById(context, position + 180);
            return;
        }
        // 延长时间剩余不为0时弹出通知
        if (hasDelayTime) {
            if(leftDelayTimeSeconds <= 0) {
                ParentControlLogger.logInfo("AlarmControllerLogic",
                        "notifyAppDelayTime -> packageName:" + packageName + "has no delay time, cancel notification");
                cancelNotifyById(context, position + 180);
            } else {
                ParentControlLogger.logInfo("AlarmControllerLogic",
                        "notifyAppDelayTime -> packageName:" + packageName + "has delay time, make notification");
                String applicationName = getApplicationName(context, packageName);
                String leftTimesFormat;
                // Rounds partial minutes up. For example, 61 s becomes 2 minutes, while 120 s
                // stays 2 minutes.
                int leftTimeMinutes = leftDelayTimeSeconds / 60;
                if (leftDelayTimeSeconds % 60 > 0) {
                    leftTimeMinutes++;
                }
                leftTimesFormat =
                    context.getResources().getQuantityString(R.plurals.simple_min,
                            leftTimeMinutes, leftTimeMinutes);
                String content;
                // The two branches differ only in which string resource wraps the app name and the
                // minutes.
                if (CommonUtils.isMyPhone(context)) {
                    content = SafeResource.getString(context, R.string.app_delay_reminder, applicationName,
                            leftTimesFormat);
                } else {
                    content = SafeResource.getString(context, R.string.delay_use_time_remaining,
                            applicationName,leftTimesFormat);
                }
                sendRestrictedNotification(content, packageName,
                        position + 180, LimitType.DELAY_TIME);
                // The delay notification replaces the per-app limit notification for the same
                // package, so that one is cancelled.
                cancelSingleAppNotification(context, packageName);
            }
        } else { // 未设置延长时间，取消延长时间可正常使用通知
            ParentControlLogger.logInfo("AlarmControllerLogic",
                    "notifyAppDelayTime -> packageName:" + packageName + "can open normal, cancel notification");
            cancelNotifyById(context, position + 180);
        }
    }

    /**
     * Checks context, content and package, then compares the content with the active text for the
     * id. It posts and records the entry only when the text differs; identical text is only
     * logged.
     */
    private void sendAppRestrictedNotification(String content, String pkg, int notificationId,
                                               int groupId, LimitType osdType) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "context is null");
            return;
        }
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(pkg)) {
            ParentControlLogger.logError("AlarmControllerLogic",
                    "sendAppRestrictedNotification invalid parameter.");
            return;
        }
        // When getTodayNotificationShowState reports the flag for this id, the stored entry is
        // deleted and the flag is reset to false. Execution then continues, so the notification
        // can still be posted below.
        if (NotificationControlLogic.getTodayNotificationShowState(context,
                String.valueOf(notificationId))) {
            ParentControlLogger.logError("AlarmControllerLogic",
                    "app restriction notification is closed:" + notificationId);
            NotificationInfoHelper.getInstance().deleteNotifyInfo(notificationId);
            NotificationControlLogic.setTodayNotificationShowState(context,
                    String.valueOf(notificationId), false);
        }
        // Refreshes the snapshot right before the comparison, so it reflects notifications as they
        // are at this moment.
        refreshActiveNotificationTexts(context);
        if (!TextUtils.equals(content, shownTextById.get(notificationId))) {
            ParentControlLogger.logError("AlarmControllerLogic",
                    "sendAppRestrictedNotification send notifyId:" + notificationId + ",packageName:" + pkg);
            NotificationFactory.sendAppRestrictedNotification(context, content, notificationId);
            saveNotificationInfo(notificationId, pkg, groupId, osdType);
        } else {
            ParentControlLogger.logError("AlarmControllerLogic",
                    "notification not change! notifyId:" + notificationId + ",packageName:" + pkg);
        }
    }

    /**
     * 卸载时取消所有家长控制通知
     */
    public void uninit() {
        // Cancels everything through NotificationFactory in a single call; the id store is not
        // touched here.
        ParentControlLogger.logInfo("AlarmControllerLogic", "uninit ->> begin.");
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "uninit context is null!");
            return;
        }
        NotificationFactory.cancelAllParentControlNotifications(context);
    }

    /**
     * 更新时长提醒通知栏
     *
     * @param alarmTime 时长提醒时间
     */
    public void updateAlarms(long alarmTime) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "updateAlarms context is null!");
            return;
        }
        // Only exactly 10 and 1 post a reminder; every other value is only logged.
        if (alarmTime == 10L) {
            sendFirstAlarmNotify(context);
        } else if (alarmTime == 1L) {
            sendLastAlarmNotify(context);
        } else {
            ParentControlLogger.logInfo("AlarmControllerLogic", "updateAlarms -> don't need send alarm,");
        }
    }

    /**
     * 更新组剩余时间通知栏
     *
     */
    public void updateGroupLeftTimeNotificationMultiWindows(List<Bundle> appInfos) {
        // Each bundle supplies leftTime, packageName, groupId and isNeedNotification. Bundles with
        // zero time, an empty package or no need for a notification are skipped. A skipped
        // bundle's id is not added to curNotifies, so its group notification is cancelled at the
        // end of the method.
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "updateGroupLeftTimeNotificationMultiWindows context is null");
            return;
        }
        if (appInfos == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "updateGroupLeftTimeNotificationMultiWindows params is null");
            return;
        }
        // 记录这一次弹出的通知，方便后续干掉过去残留的通知
        Map<Integer, NotificationInfo> curNotifies = new HashMap<>();
        NotificationInfo nInfo;
        for (Bundle bundle : appInfos) {
            if (bundle == null) {
                continue;
            }
            int appLeftTime = bundle.getInt("leftTime");
            // 应用时间剩余为0时，取消对应的通知
            String packageName = bundle.getString("packageName");
            if (appLeftTime == 0 || TextUtils.isEmpty(packageName)) {
                ParentControlLogger.logInfo("AlarmControllerLogic",
                        "updateGroupLeftTimeNotificationMultiWindows: appLeftTime is 0 or packageName is empty!" + " packageName:" + packageName);
                continue;
            }
            int groupId = bundle.getInt("groupId");
            boolean needNotifications = bundle.getBoolean("isNeedNotification");
            ParentControlLogger.logInfo("AlarmControllerLogic", "updateGroupLeftTimeNotificationMultiWindows:" + packageName + ", isNeedNotification:" + needNotifications);
            if (!needNotifications) {
                continue;
            }
            Map<Integer, NotificationInfo> notificationInfos =
                    NotificationInfoHelper.getInstance().getNotificationInfoMap();
            // Reuses the id of the stored entry for this group, if one exists. Otherwise it takes
            // the first free id from 320 to 329. A new entry is stored only if
            // sendAppRestrictedNotification actually posts it.
            NotificationInfo getNotify = findGroupNotification(notificationInfos, groupId);

            // 如果可以从已存的通知中获取NotificationInfo,使用它的notifycationId
            if (getNotify != null) {
                nInfo = getNotify;
            } else {
                int currentId = getFirstFreeId(320);
                nInfo = new NotificationInfo(currentId, packageName,
                        groupId, LimitType.GROUP_APP.getValue());
            }
            ParentControlLogger.logInfo("AlarmControllerLogic", "updateGroupLeftTimeNotificationMultiWindows " + nInfo);
            // The app label is wrapped in the group title string before the time is appended.
            String groupAppName = context.getString(R.string.new_group_title, getApplicationName(context, packageName));
            String content = getRestrictedAppUseContent(context, groupAppName, appLeftTime);

            sendAppRestrictedNotification(content, packageName,
                    nInfo.getNotifycationId(), groupId, LimitType.GROUP_APP);
            // Records the id as posted in this pass, even when the text was unchanged, so
            // clearGroupRemainNotification keeps it.
            curNotifies.put(nInfo.getNotifycationId(), nInfo);
            // 取消单独的那个通知
            cancelSingleAppNotification(context, packageName);
        }
        // 清空过去残留的组通知栏
        clearGroupRemainNotification(context, curNotifies);
    }

    /**
     * 更新永久通知栏提示
     *
     * @param context    Context
     * @param isOpen     是否开启时长提醒
     * @param isLock     锁屏状态
     * @param leftTimeMs 应用剩余时间
     */
    public void updatePermanentNotification(Context context, boolean isOpen, boolean isLock, long leftTimeMs) {
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "updatePermanentNotification context is null");
            return;
        }
        // This must run before any read of shownTextById below. sendAppRestrictedNotification
        // takes its own snapshot right before it compares.
        refreshActiveNotificationTexts(context);

        // If the total-time notification is flagged for today, the stored entry 110 is deleted and
        // nothing is posted.
        if (NotificationControlLogic.getTodayNotificationTotalTimeShowState(context)) {
            ParentControlLogger.logError("AlarmControllerLogic", "updatePermanentNotification -> total time notification is closed today");
            NotificationInfoHelper.getInstance().deleteNotifyInfo(110);
            return;
        }
        String title = SafeResource.getString(context, R.string.title_in_settings);
        // Id 110 is the permanent total-time notification; its active text is used to skip
        // reposting the same content.
        String lastShowContentText = shownTextById.get(110);
        ParentControlLogger.logError("AlarmControllerLogic", "updatePermanentNotification last show :" + lastShowContentText);

        // The long leftTimeMs is compared with Integer.MAX_VALUE, the no-limit value. In this
        // branch the cached usage is shown at once, and then a fresh usage query is scheduled.
        if (!isOpen || leftTimeMs == Integer.MAX_VALUE) {
            // 未开启时长提醒或无时长限制时：展示已使用时间
            long usedTime = SharedPreferencesUtils.getLongValue(GlobalContextHelper.getAppContext(),
                    "total_time_cache", 0L);
            title = SafeResource.getString(context, R.string.usage_statistics);
            String notify = getAlreadyUsedTimeContent(context, usedTime);
            ParentControlLogger.logInfo("AlarmControllerLogic", "updatePermanentNotification isScreenTimeOpen close now show:" + notify + ", lastShowContentText: " + lastShowContentText);
            if (!TextUtils.equals(notify, lastShowContentText)) {
                NotificationFactory.sendTotalTimeNotification(context, title, notify);
                // Passes along the text now displayed, so the scheduled callback posts only if the
                // queried usage formats differently.
                lastShowContentText = notify;
            }
            scheduleUsageCacheUpdate(context, lastShowContentText, title);
        } else {
            String notify;
            // When locked, the text is the deactivation end time from DeactivationTimeHelper
            // instead of the remaining time.
            if (isLock) {
                title = SafeResource.getString(context, R.string.title_app_use_notfy);
                notify = DeactivationTimeHelper.getAlarmDeactEndTime(context);
            } else {
                title = SafeResource.getString(context, R.string.main_setting_time_title);
                notify = getLeftTimeContent(context, leftTimeMs);
            }
            ParentControlLogger.logInfo("AlarmControllerLogic", "updatePermanentNotification notify now show:" + notify + ", lastShowContentText: " + lastShowContentText);
            if (!TextUtils.equals(notify, lastShowContentText)) {
                NotificationFactory.sendTotalTimeNotification(context, title, notify);
            }
        }
    }

    /**
     * 更新时长被限制App时间提醒通知
     *
     * @param packageInfos 需弹框的相关的应用信息
     */
    public void updateRestrictedAppAlarmNotify(List<Bundle> packageInfos) {
        // The remaining seconds are read from the leftDelayTimeSeconds key. Every package with a
        // nonzero time and a name goes into pkgList, even when its content is null.
        // clearAppNotification then cancels per-app notifications for packages that are not in
        // that list.
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "context is null");
            return;
        }
        if (packageInfos == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "updateRestrictedAppAlarmNotify packageInfos is null");
            return;
        }
        List<String> pkgList = new ArrayList<>();
        ParentControlLogger.logInfo("AlarmControllerLogic", "updateRestrictedAppAlarmNotify ->> packageInfos size:" + packageInfos.size());
        for (int i = 0; i < packageInfos.size(); i++) {
            Bundle bundle = packageInfos.get(i);
            if (bundle == null) {
                continue;
            }
            int totalLeftTime = bundle.getInt("leftDelayTimeSeconds");
            String packageName = bundle.getString("packageName");
            if (totalLeftTime == 0 || TextUtils.isEmpty(packageName)) {
                continue;
            }
            pkgList.add(packageName);

            String content = getRestrictedAppContent(context, packageName, totalLeftTime);
            if (content != null) {
                LimitType osdType = LimitType.SINGLE_APP;
                // Reuses the package's existing SINGLE_APP id if it has one; otherwise it takes
                // the first free id from 210 to 219.
                int notificationId = getNotifyId(packageName, osdType);
                if (notificationId == -1) {
                    notificationId = getFirstFreeId(210);
                }
                sendRestrictedNotification(content, packageName, notificationId, osdType);
            }
        }
        clearAppNotification(context, pkgList);
    }

    /**
     * 取消所有时间限制通知
     *
     * @param packageList 当前所有的restrict和forbidden应用
     */
    public void cancelAllScreenTimeNotifications(List<String> packageList) {
        // Per-app notifications of packages outside packageList are cancelled. Then every stored
        // grouped entry is cancelled, because an empty map is passed. Then a fixed set of ids is
        // cancelled directly.
        Context context = MyApplication.getInstance();
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "cancelAllScreenTimeNotifications context is null!");
            return;
        }
        clearAppNotification(context, packageList);
        clearGroupRemainNotification(context, new HashMap<>());
        // 延长时间通知
        cancelNotifyById(context, 180);
        // 组剩余时间通知
        cancelNotifyById(context, 320);
        // 组时长提醒通知
        cancelNotifyById(context, 310);
        cancelNotifyById(context, 190);
        cancelNotifyById(context, 170);
        cancelNotifyById(context, 120);
        ParentControlLogger.logInfo("AlarmControllerLogic", "cancelAllScreenTimeNotifications !");
    }

    /**
     * 根据包名细粒度取消内容限制的通知
     *
     * @param pkgName 包名
     */
    public void cancelInterceptedNotification(String pkgName) {
        // Cancels only when the stored CONTENT_LIMIT id for the package is 10000 or above, the
        // range that sendAppInterceptedNotification assigns.
        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "cancelInterceptedNotification pkgName is empty!");
            return;
        }
        int notificationId = getNotifyId(pkgName, LimitType.CONTENT_LIMIT);
        if (notificationId == -1) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "cancelInterceptedNotification notificationId is null");
        } else {
            if (notificationId >= 10000) {
                cancelNotifyById(MyApplication.getInstance(), notificationId);
            }
        }
    }

    /**
     * 清除不在列表中的单应用通知栏
     *
     * @param appInfos 正在通知的应用list
     */
    public void clearAppNotification(Context context, List<String> appInfos) {
        // A null list does nothing. An empty list cancels every stored SINGLE_APP notification.
        if (appInfos == null) {
            return;
        }
        List<NotificationInfo> singleAppInfos = NotificationInfoHelper
                .getInstance().getNotifyInfosByType(LimitType.SINGLE_APP);
        // Iterates over a copy of the helper's list, so cancellations do not change the list being
        // walked.
        List<NotificationInfo> notifyInfos = new ArrayList<>(singleAppInfos); // 避免并发处理引起异常
        for (NotificationInfo notifyInfo : notifyInfos) {
            if(notifyInfo == null) {
                continue;
            }
            if (appInfos.contains(notifyInfo.getPackageName())) {
                continue;
            }
            ParentControlLogger.logInfo("AlarmControllerLogic", "clearAppNotification:" + notifyInfo.getNotifycationId());
            cancelNotifyById(context, notifyInfo.getNotifycationId());
        }
    }

    /**
     * 发提示信息，定时时长
     *
     * @param pkg 包名
     * @param leftTimeMinute 剩余的时间 (Min)
     * @param notifyId 发提示信息的id
     */
    public void handleAppTime(String pkg, int leftTimeMinute, int notifyId) {
        // When the child is under remote guard, a delay-apply notification carrying the package is
        // sent. Otherwise an app reminder is sent with the 60000L argument. Both use the caller's
        // notifyId.
        Context context = MyApplication.getInstance();
        if (context == null || TextUtils.isEmpty(pkg)) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "handleAppTime packageName is null!");
            return;
        }
        String title = context.getResources().getString(R.string.title_app_use_notfy);
        // 时间格式化
        String applicationName = getApplicationName(context, pkg);
        String lefttime = context.getResources().getQuantityString(R.plurals.min, leftTimeMinute, leftTimeMinute);

        String content;
        if (CommonUtils.isChildInRemoteGuard()) {
            content = SafeResource.getString(context, R.string.new_app_restriction_reminder,
                    applicationName, lefttime);
            NotificationFactory.sendDelayApplyNotification(MyApplication.getInstance(),
                    content,
                    pkg,
                    notifyId);
        } else {
            content = SafeResource.getString(context, R.string.app_restriction_reminder,
                    applicationName, lefttime);
            NotificationFactory.sendAppReminderNotification(MyApplication.getInstance(),
                    title,
                    content,
                    60000L,
                    notifyId);
        }
        // Exactly 10 minutes reports event 1620; every other value reports 1621.
        if (leftTimeMinute == 10) {
            ReporterUtils.reportEventField(1620, "pkg", pkg);
        } else {
            ReporterUtils.reportEventField(1621, "pkg", pkg);
        }
    }

    /**
     * 发提示信息，定时时长
     *
     * @param pkg 包
     * @param leftTimeMinute 还剩的时间分钟
     */
    public void handleGroupTime(String pkg, int leftTimeMinute) {
        // Always posts with id 310, so each group reminder replaces the previous one.
        Context context = MyApplication.getInstance();
        if (context == null || TextUtils.isEmpty(pkg)) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "handleGroupTime error!");
            return;
        }
        String title = context.getResources().getString(R.string.title_app_use_notfy);
        // 时间格式化
        String strTimeLeft = context.getResources().getQuantityString(
                R.plurals.min, leftTimeMinute, leftTimeMinute);

        NotificationFactory.sendGroupNotification(context,
                title,
                context.getString(R.string.app_restriction_reminder,
                        context.getString(R.string.new_group_title, getApplicationName(context, pkg)),
                        strTimeLeft),
                310,
                60000L);
    }

    /**
     * App延长时间、无需时间提醒展示
     *
     * @param context     context
     * @param packageInfos 需要延长时间的应用数据
     */
    public void notifyAppDelayTimes(Context context, List<Bundle> packageInfos) {
        if (context == null) {
            ParentControlLogger.logWarn("AlarmControllerLogic", "notifyAppDelayTime context is null");
            return;
        }
        // i advances only for non-null bundles. Bundle.getInt returns 0 for a missing key, so a
        // bundle without appType takes the cancel branch in notifyAppDelayTime.
        int i = 0;
        if (packageInfos != null) {
            for (Bundle appRestrictInfo : packageInfos) {
                if (appRestrictInfo == null) {
                    continue;
                }
                // 延长时间提醒
                String packageName = appRestrictInfo.getString("packageName");
                // 应用类型，0表示允许使用
                int appType = appRestrictInfo.getInt("appType");
                boolean hasDelayTime = appRestrictInfo.getBoolean("hasDelayTime");
                int leftDelayTimeSeconds = appRestrictInfo.getInt("leftDelayTimeSeconds");
                notifyAppDelayTime(packageName, i, appType, hasDelayTime, leftDelayTimeSeconds);
                i++;
            }
        }
    }

    /**
     * 对内容限制类App发送提醒信息
     *
     * @param pkg 包名
     */
    public void sendAppInterceptedNotification(String pkg, int forbidReason) {
        // A forbidReason of 3 selects the deactivation-time text and 5 selects the forbidden-app
        // text. Any other value uses the timeout text.
        if (TextUtils.isEmpty(pkg)) {
            ParentControlLogger.logWarn("AlarmControllerLogic",
                    "sendAppInterceptedNotification pkgName is empty!");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        String applicationName = PackageUtils.loadAppLabelByPackage(
                context, pkg, context.getPackageManager());
        String title;
        String text;
        if (forbidReason == 3) {
            title = SafeResource.getString(context, R.string.new_deactivation_time_title);
            text = context.getResources().getString(R.string.new_deactivation_time_limit_app_msg,
                    applicationName);
        } else if (forbidReason == 5) {
            // 禁止的应用拦截提示
            title = SafeResource.getString(context, R.string.title_app_use_notfy);
            text = context.getResources().getString(R.string.new_app_forbid_intercept_msg,
                    applicationName);
        } else {
            title = SafeResource.getString(context, R.string.title_app_use_notfy);
            text = context.getResources().getString(R.string.content_timeout_one_app_1,
                    applicationName);
        }

        LimitType osdType = LimitType.CONTENT_LIMIT;
        // A package keeps its stored CONTENT_LIMIT id. New packages get the counter value plus
        // 10000; the counter is static, starts at 0 and exists only in memory.
        int notificationId = getNotifyId(pkg, osdType);
        // 内容限制通知id从10000起按调用顺序递增分配
        if (notificationId == -1) {
            notificationId = notifyIdCounter.getAndIncrement() + 10000;
        }
        NotificationFactory.sendTypedReminderNotification(
                context, title, text, notificationId);
        // 被限制App通知入库
        saveNotificationInfo(notificationId, pkg, -1, osdType);
    }
}
