/*
 * Schedules two exact RTC_WAKEUP alarms that start ControlService: one for the daily growth check
 * and one for the morning growth notice. Both PendingIntents share request code 0 and differ only
 * in action, which is enough for Android to treat them as separate, so each setter cancels and
 * replaces only its own alarm. When the context is null or the alarm service is unavailable,
 * mAlarmManager stays null and every public method logs and returns without scheduling.
 */
package com.huawei.parentcontrol.data.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.RemoteGuardUtils;

import java.util.Random;

/**
 * Growth alarm manager
 *
 */
public class GrowthAlarmManager {
    public static final String ACTION_REQUEST_GROWTH_ALARM =
        "intent.action.REQUEST_GROWTH_ALARM";
    public static final String ACTION_NOTICE_GROWTH_ALARM =
        "intent.action.NOTICE_GROWTH_ALARM";

    /**
     * the random time delay to check growth to avoid sending the request
     * at same time
     */
    private static final int CHECK_GROWTH_DELAY_TIME_LENGTH = 1000 * 7 * 60 * 60;

    /**
     * Day offset passed to getDayOffsetStartTime, so the check is based on the start of the
     * following day.
     */
    private static final int NEXT_DAY = 1;

    private static final String TAG = "GrowthAlarmManager";

    private Context mContext;

    private AlarmManager mAlarmManager;

    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not held
     * by this manager.
     */
    public GrowthAlarmManager(Context context) {
        if (context == null) {
            LogUtils.logWarn(TAG, "GrowthAlarmManager:invalid params");
            return;
        }
        mContext = context.getApplicationContext();
        Object alarmService = mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmService instanceof AlarmManager) {
            mAlarmManager = (AlarmManager) alarmService;
        }
    }

    /**
     * FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and makes a new one;
     * AlarmManager.cancel matches by intent equality, so the new object still removes an alarm set
     * with the old one.
     */
    private PendingIntent createCheckPendingIntent() {
        Intent intent = new Intent(mContext, ControlService.class);
        intent.setAction(ACTION_REQUEST_GROWTH_ALARM);
        // other type include FLAG_ONE_SHOT, FLAG_NO_CREATE,
        // FLAG_UPDATE_CURRENT
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createNoticePendingIntent() {
        Intent intent = new Intent(mContext, ControlService.class);
        intent.setAction(ACTION_NOTICE_GROWTH_ALARM);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * cancel all alarms
     */
    public void cancelAllAlarm() {
        LogUtils.logInfo(TAG, "cancelAllAlarm");
        if (mAlarmManager == null) {
            LogUtils.logWarn(TAG, "cancelAllAlarm:alarmManager is null");
            return;
        }
        PendingIntent checkPendingIntent = createCheckPendingIntent();
        mAlarmManager.cancel(checkPendingIntent);
        PendingIntent pendingIntent = createNoticePendingIntent();
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * set the setCheckAlarm
     */
    public void setCheckAlarm() {
        LogUtils.logInfo(TAG, "setCheckAlarm");
        if (mAlarmManager == null) {
            LogUtils.logWarn(TAG, "setCheckAlarm:alarmManager is null");
            return;
        }
        PendingIntent checkPendingIntent = createCheckPendingIntent();
        mAlarmManager.cancel(checkPendingIntent);
        long nextDayTime = RemoteGuardUtils.getDayOffsetStartTime(NEXT_DAY);
        // CHECK_GROWTH_DELAY_TIME_LENGTH is 7 × 3,600,000 = 25,200,000 ms, so nextInt yields 0 to
        // 25,199,999 ms; a draw of 5,400,000 fires the check 1.5 hours after the start time
        // returned for the next day.
        Random random = new Random();
        // delay for random time
        long delayTime = random.nextInt(CHECK_GROWTH_DELAY_TIME_LENGTH);
        LogUtils.logInfo(TAG, "setCheckAlarm:nextTime:" + nextDayTime + ";delayTime:" + delayTime);
        // set check growth schedule at a random time within 7 hours of the next day
        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, nextDayTime + delayTime,
            checkPendingIntent);
    }

    /**
     * show the growth notice now if its start time has passed, else schedule it
     */
    public void setNoticeAlarm() {
        LogUtils.logInfo(TAG, "setNoticeAlarm");
        if (mAlarmManager == null) {
            LogUtils.logWarn(TAG, "setNoticeAlarm:alarmManager is null");
            return;
        }
        PendingIntent pendingIntent = createNoticePendingIntent();
        mAlarmManager.cancel(pendingIntent);
        long startTime = RemoteGuardUtils.getMorningStartTime();
        long localTime = System.currentTimeMillis();
        // Example: if startTime is 8:00 and it is now 9:30, the notice is shown at once; at 6:00
        // an alarm is set for 8:00 instead. The cancel above means no earlier notice alarm remains
        // in either case.
        if (localTime >= startTime) {
            GrowthControllerLogic.showGrowthNotice();
        } else {
            LogUtils.logInfo(TAG,
                "handleFamilyRole:getGrowthStartTime " + startTime);
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime,
                pendingIntent);
        }
    }
}
