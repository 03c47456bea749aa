/*
 * Schedules exact wake-up alarms that start OnTimeReminderService at the next alert time of each
 * location fence stored for a user. setAlarmsForFences passes each active fence to setAlarm.
 * setAlarm re-reads that fence by id, works out the next alert instant with getNextAlarmMillis and
 * replaces the pending alarm. cancelOldAlarms and cancelAlarm remove alarms. Setting and
 * cancelling both build their PendingIntent with buildAlarmIntent, so they match on the same fence
 * id. isLocationInFence separately tests whether a location lies inside a fence's radius.
 */
package com.huawei.parentcontrol.helper;

import static com.huawei.parentcontrol.utils.ParentControlLogger.logInfo;
import static com.huawei.parentcontrol.utils.ParentControlLogger.logWarn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.huawei.parentcontrol.data.gsonstructure.GeoFenceInfo;
import com.huawei.parentcontrol.helper.binding.GeoFenceDbHelper;
import com.huawei.parentcontrol.service.OnTimeReminderService;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.Collections;
import java.util.List;

/**
 * 时间围栏工具类
 */
public class OnTimeReminderHelper {
    private static final String TAG = "OnTimeReminderHelper";

    /**
     * apply fence info list
     *
     * @param context context
     * @param userId family user id
     */
    public static void setAlarmsForFences(final Context context, final String userId) {
        // Only fences with alert status 1 get an alarm. Other fences are skipped but not cancelled
        // here, so an alarm set for them earlier stays until cancelOldAlarms or cancelAlarm runs.
        logInfo(TAG, "applyGeoFenceInfoList -> setAlarm");
        GeoFenceDbHelper dbHelper = GeoFenceDbHelper.getInstance();
        List<GeoFenceInfo.Fence> fenceList = dbHelper.selectFenceList(userId);
        for (GeoFenceInfo.Fence fence : fenceList) {
            if (fence.getAlertStatus() != 1) {
                continue;
            }
            setAlarm(context, fence.getFenceId());
        }
    }

    /**
     * setAlarm and cancelAlarm both build their PendingIntent here, so a cancel matches an alarm
     * only when it passes the same fence id.
     */
    private static PendingIntent buildAlarmIntent(final Context context, final String fenceId) {
        Intent intent = new Intent(context, OnTimeReminderService.class);
        intent.setAction("service.OnTimeReminderService.request_location_and_set_alarm");
        intent.putExtra("alarm_fenceId", fenceId);
        // The data URI carries the fence id so that each fence gets its own PendingIntent.
        intent.setData(Uri.fromParts("fence", String.valueOf(fenceId), null));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Extras are not part of PendingIntent identity, but the data URI is, so alarms of different
        // fences stay apart; FLAG_UPDATE_CURRENT rewrites the extra on that fence's PendingIntent.
        return PendingIntent.getService(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelAlarm(Context context, String fenceId) {
        logInfo(TAG, "cancelAlarm");
        if (context == null) {
            logWarn(TAG, "cancelAlarm failed. context is null");
            return;
        }

        // getSystemService may return something other than an AlarmManager, null included, and the
        // instanceof test covers both before the cast.
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (!(systemService instanceof AlarmManager)) {
            logWarn(TAG, "cancelAlarm failed. alarmManager is invalid");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) systemService;
        alarmManager.cancel(buildAlarmIntent(context, fenceId));
    }

    /**
     * Cancels the alarm of every fence of the user, whatever its alert status, by rebuilding each
     * fence's PendingIntent.
     */
    public static void cancelOldAlarms(final Context context, final String userId) {
        logInfo(TAG, "cancelOldAlarm");
        GeoFenceDbHelper dbHelper = GeoFenceDbHelper.getInstance();
        List<GeoFenceInfo.Fence> fenceList = dbHelper.selectFenceList(userId);
        for (GeoFenceInfo.Fence fence : fenceList) {
            cancelAlarm(context, fence.getFenceId());
        }
    }

    /**
     * Returns epoch millis, or -1 when the fence is null or has no alert days. getAlertTime is
     * minutes after the start of today. The result is today at that time if today is an alert day
     * and the time has not passed yet. Otherwise it is the same clock time on the next alert day,
     * searching the later days of this week first and then wrapping to the smallest day.
     */
    private static long getNextAlarmMillis(final GeoFenceInfo.Fence fence) {
        if (fence == null) {
            logWarn(TAG, "getNextAlarmMills -> fence is null");
            return -1L;
        }
        List<Integer> days = fence.getDaySection(fence.getAlertDays()).getDays();
        if (days == null || days.size() == 0) {
            logWarn(TAG, "getNextAlarmMills -> alertRule's daySection is null");
            return -1L;
        }
        final int lastDayOfWeek = 7;
        final int maxDaysOfWeek = 7;
        int index = TimeUtils.getWeekDayIndex();
        // Example: an alert time of 480 gives the start of today plus 480 × 60000 ms, which is
        // 08:00 today.
        long expectedTimeInMills = TimeUtils.getStartOfToday()
            + fence.getAlertTime() * DateUtils.MINUTE_IN_MILLIS;
        if (days.contains(index) && expectedTimeInMills >= System.currentTimeMillis()) {
            return expectedTimeInMills;
        }
        // 在本周剩余日期中查找提醒日，找不到时置为0
        int tomorrow = index + 1;
        // Scans from index+1 up to 7 for an alert day; going past 7 sets tomorrow to 0, meaning
        // none was found this week. Example: index 3 with days [1, 5] stops at 5.
        while (true) {
            if (tomorrow > lastDayOfWeek) {
                tomorrow = 0;
                break;
            }
            if (days.contains(tomorrow)) {
                break;
            }
            ++tomorrow;
        }

        // Sorted so that days.get(0) is the earliest day for the wrap case; Collections.sort
        // reorders the list that getDays returned in place.
        Collections.sort(days);
        int firstDay = tomorrow == 0 ? days.get(0) : tomorrow;
        // A day not after today moves into next week by adding 7. Examples: index 3 with days [1,
        // 5] gives 5, so +2 days; index 6 with days [1, 5] wraps to 1, becomes 8, so +2 days;
        // index 3 with days [3] after the alert time wraps to 3, becomes 10, so +7 days.
        int nextDay = firstDay > index ? firstDay : firstDay + maxDaysOfWeek;
        expectedTimeInMills += (nextDay - index) * DateUtils.DAY_IN_MILLIS;
        return expectedTimeInMills;
    }

    /**
     * 判断距离是否小于围栏的半径
     *
     * @param lon 当前位置经度
     * @param lat 当前位置纬度
     * @param centerLon 圆心经度
     * @param centerLat 圆心纬度
     * @param radius 半径
     * @return boolean
     */
    private static boolean isInRadius(double lon, double lat, double centerLon, double centerLat, final double radius) {
        // The test is strictly less than, so a point exactly on the radius counts as outside;
        // distance and radius must use the same unit.
        return PermissionUtils.calculateDistance(lon, lat, centerLon, centerLat) < radius;
    }

    /**
     * 判断当前位置是否在围栏范围内
     *
     * @param location 当前位置
     * @param fence 围栏
     * @return boolean
     */
    public static boolean isLocationInFence(Location location, GeoFenceInfo.Fence fence) {
        // A missing location or fence is reported as outside the fence.
        if (location == null || fence == null) {
            logWarn(TAG, "get isInFence failed. location is null or fence is null");
            return false;
        }
        boolean isInFence = isInRadius(location.getLongitude(), location.getLatitude(), fence.getCenterLongitude(),
                fence.getCenterLatitude(), fence.getFenceRadius());
        logInfo(TAG, "isInFence fenceId: " + fence.getFenceId() + " isInFence: " + isInFence);
        return isInFence;
    }

    /**
     * set new alarm
     * @param context context
     * @param fenceId fence id
     */
    public static void setAlarm(final Context context, String fenceId) {
        // An empty fence id or a null context returns without touching any alarm.
        if (TextUtils.isEmpty(fenceId) || context == null) {
            logWarn(TAG, "setAlarm failed. fenceId or context is null");
            return;
        }
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (!(systemService instanceof AlarmManager)) {
            logWarn(TAG, "setAlarm failed. alarmManager is invalid");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) systemService;
        // Rows whose next time is -1 get no alarm. All rows with this id share one PendingIntent,
        // so the last row that can be scheduled decides the alarm time.
        List<GeoFenceInfo.Fence> fences = GeoFenceDbHelper.getInstance().selectFenceListByFenceId(fenceId);
        for (GeoFenceInfo.Fence fence : fences) {
            long nextAlarmMillis = getNextAlarmMillis(fence);
            if (nextAlarmMillis == -1L) {
                continue;
            }
            PendingIntent pendingIntent = buildAlarmIntent(context, fenceId);
            alarmManager.cancel(pendingIntent);
            // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even in Doze
            // and wakes the device. It fires once, so the following alert needs another setAlarm
            // call.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    nextAlarmMillis, pendingIntent);
        }
    }
}
