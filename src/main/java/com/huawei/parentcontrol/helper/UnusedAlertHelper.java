/*
 * Schedules and cancels an exact wake-up alarm that starts UnusedAlertService once a configured
 * idle duration has passed. State lives in GeoFenceSpHelper under three keys,
 * unused_alert_duration, clock_time (when counting started) and trigger_time (when the alarm is
 * due), with -1 meaning unset. requestUnusedAlert asks MainService to fetch the strategy, and
 * saveUnusedAlertStrategy stores it and schedules the alarm only while the keyguard is locked.
 * startClocking and restartClocking set the trigger at now plus the duration, and stopClocking
 * cancels the alarm and clears both times.
 */
package com.huawei.parentcontrol.helper;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.parentcontrol.data.gsonstructure.UnusedAlertRule;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.service.UnusedAlertService;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.intent.SafeContext;

public class UnusedAlertHelper {
    /**
     * Builds the same intent each time, with request code 0. Because PendingIntent matching
     * ignores extras, the copy built with null extras in cancelAlarm matches the scheduled one,
     * and FLAG_UPDATE_CURRENT replaces the stored extras on each schedule.
     */
    private static PendingIntent createUnusedAlertIntent(Context context, Bundle extra) {
        Intent alarmIntent = new Intent(context, UnusedAlertService.class);
        alarmIntent.setAction("service.UnusedAlertService.unused_alert_notify");
        alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (extra != null) {
            alarmIntent.putExtras(extra);
        }
        return PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void cancelAlarm(Context context) {
        Logger.info("UnusedAlertHelper", "cancelAlarm");
        Object serviceObj = context.getSystemService(Context.ALARM_SERVICE);
        if (!(serviceObj instanceof AlarmManager)) {
            Logger.error("UnusedAlertHelper", "cancelAlarm failed. alarmManager is invalid");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) serviceObj;
        alarmManager.cancel(createUnusedAlertIntent(context, null));
    }

    private static void removeConfig(Context context, String key) {
        GeoFenceSpHelper.getInstance(context).deleteKey(key);
    }

    /**
     * Removing the duration as well as stopping the alarm makes later restartClocking calls return
     * without scheduling.
     */
    public static void disableUnusedAlert(Context context) {
        Logger.info("UnusedAlertHelper", "disableUnusedAlert");
        if (context == null) {
            Logger.error("UnusedAlertHelper", "disableUnusedAlert failed. context is null");
            return;
        }
        stopClocking(context);
        removeConfig(context, "unused_alert_duration");
    }

    /**
     * Returns -1 both when the key is absent and when the store yields null, so callers only need
     * to test for -1.
     */
    private static long getLongConfig(Context context, String key) {
        Long value = GeoFenceSpHelper.getInstance(context).getValue(key, -1L, Long.class);
        if (value != null) {
            return value;
        }
        return -1L;
    }

    private static boolean isUserLocked(Context context) {
        Object serviceObj = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!(serviceObj instanceof KeyguardManager)) {
            Logger.error("UnusedAlertHelper", "KeyguardManager is null");
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) serviceObj;
        return keyguardManager.isKeyguardLocked();
    }

    public static void requestUnusedAlert(Context context) {
        if (context == null) {
            Logger.error("UnusedAlertHelper", "request failed. context is null");
            return;
        }
        if (!NetworkState.getInstance().isNetworkConnected()) {
            Logger.warn("UnusedAlertHelper", "requestUnusedAlert ignore, network not available");
            return;
        }
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_query_strategy");
        intent.putExtra("strategyType", "unusedAlert");
        SafeContext.startServiceSafely(context, intent, "UnusedAlertHelper");
    }

    public static void saveUnusedAlertStrategy(Context context, UnusedAlertRule unusedAlertRule, boolean cover) {
        if (context == null || unusedAlertRule == null) {
            Logger.error("UnusedAlertHelper",
                    "saveUnusedAlertStrategy failed. context is null or unusedAlertRule is null");
            return;
        }
        int duration = unusedAlertRule.getUnusedAlertDuration();
        int status = unusedAlertRule.getUnusedAlertStatus();
        Logger.info("UnusedAlertHelper", "saveUnusedAlertStrategy duration: " + duration + " status: " + status);
        // A status of 0 turns the rule off: -1 is stored as the duration and nothing is scheduled.
        long durationLong = (status == 0) ? -1L : duration;
        putLongConfig(context, "unused_alert_duration", durationLong);
        if (durationLong == -1L) {
            Logger.error("UnusedAlertHelper", "apply unusedAlert failed. duration is invalid");
            return;
        }
        boolean isUserLock = isUserLocked(context);
        Logger.info("UnusedAlertHelper", "apply unusedAlert isUserLock: " + isUserLock + " isUpdate: " + cover);
        // Scheduling happens only while the keyguard is locked. Otherwise the stored duration
        // waits for a later startClocking or restartClocking call.
        if (!isUserLock) {
            return;
        }
        long triggerTime = getLongConfig(context, "trigger_time");
        // When cover is set or no trigger is stored, counting restarts from now and clock_time is
        // reset. Otherwise the existing trigger is kept.
        if (cover || triggerTime == -1L) {
            restartClocking(context, true);
            return;
        }
        long now = System.currentTimeMillis();
        // A trigger already in the past is moved to now so the alarm fires at once. For example, a
        // stored trigger of 10:00 read at 10:05 fires at 10:05.
        if (triggerTime < now) {
            triggerTime = now;
        }
        scheduleClocking(context, durationLong, triggerTime, null);
    }

    private static void setAlarm(Context context, long triggerTime, PendingIntent pendingIntent) {
        Object serviceObj = context.getSystemService(Context.ALARM_SERVICE);
        if (!(serviceObj instanceof AlarmManager)) {
            Logger.error("UnusedAlertHelper", "setAlarm failed. alarmManager is invalid");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) serviceObj;
        // Any earlier alarm for the same intent is cancelled before the new exact alarm is set,
        // and that alarm may fire during Doze. A trigger of -1 schedules nothing.
        if (triggerTime != -1L) {
            alarmManager.cancel(pendingIntent);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    private static void putLongConfig(Context context, String key, long value) {
        GeoFenceSpHelper.getInstance(context).setValue(key, value);
    }

    /**
     * Does nothing on platforms that fail the support check. It falls back to now when no
     * clock_time is stored and passes clock_time and the duration to the service as extras. It
     * saves trigger_time before setting the alarm so saveUnusedAlertStrategy can reuse it later.
     */
    private static void scheduleClocking(Context context, long duration, long clockTime, Bundle extra) {
        if (!CommonUtils.isEmui27OrLaterWithOptb()) {
            Logger.warn("UnusedAlertHelper", "startClocking failed. not support");
            return;
        }
        long lastClockTime = getLongConfig(context, "clock_time");
        if (lastClockTime == -1L) {
            lastClockTime = System.currentTimeMillis();
        }
        if (extra == null) {
            extra = new Bundle();
        }
        extra.putLong("clock_time", lastClockTime);
        extra.putLong("unused_alert_duration", duration);
        PendingIntent pendingIntent = createUnusedAlertIntent(context, extra);
        Logger.info("UnusedAlertHelper", "startClocking clockTime: " + lastClockTime + " triggerTime: " + clockTime + " duration: " + duration);
        putLongConfig(context, "trigger_time", clockTime);
        setAlarm(context, clockTime, pendingIntent);
    }

    /**
     * With detectClock set, the start time becomes the new clock_time. The trigger is the start
     * plus the duration, both in milliseconds, so a start of 1,000,000 and a duration of 600,000
     * give 1,600,000.
     */
    private static void startClockingWithDuration(Context context, long startTime, long duration, boolean detectClock, Bundle extra) {
        if (detectClock) {
            putLongConfig(context, "clock_time", startTime);
        }
        long triggerTime = startTime + duration;
        scheduleClocking(context, duration, triggerTime, extra);
    }

    public static void startClocking(Context context, long duration, boolean detectClock, Bundle extra) {
        if (context == null) {
            Logger.error("UnusedAlertHelper", "startClocking failed. context is null");
            return;
        }
        if (duration == -1L) {
            Logger.warn("UnusedAlertHelper", "duration is invalid");
            return;
        }
        long startTime = System.currentTimeMillis();
        startClockingWithDuration(context, startTime, duration, detectClock, extra);
    }

    /**
     * Reads the stored duration and starts a new count from now. A missing duration (-1) leaves
     * any existing alarm in place.
     */
    public static void restartClocking(Context context, boolean changeStrategy) {
        if (context == null) {
            Logger.error("UnusedAlertHelper", "startClocking failed. context is null");
            return;
        }
        long startTime = System.currentTimeMillis();
        long duration = getLongConfig(context, "unused_alert_duration");
        if (duration == -1L) {
            Logger.warn("UnusedAlertHelper", "duration is invalid");
            return;
        }
        startClockingWithDuration(context, startTime, duration, changeStrategy, null);
    }

    /**
     * Clearing trigger_time makes the next locked saveUnusedAlertStrategy call restart counting
     * from now instead of reusing an old trigger.
     */
    public static void stopClocking(Context context) {
        if (context == null) {
            Logger.error("UnusedAlertHelper", "stopClocking failed. context is null");
            return;
        }
        cancelAlarm(context);
        removeConfig(context, "clock_time");
        removeConfig(context, "trigger_time");
    }
}
