/*
 * Schedules and cancels a repeating wall-clock alarm that starts MainService with the
 * remote-install-support action, firing first at once and then every six hours. setAlarm and
 * cancelAlarm each rebuild an equal PendingIntent, so both act on the same alarm.
 */
package com.huawei.parentcontrol.data.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.service.MainService;

/**
 * remote install alarm manager
 *
 */
public class RemoteInstallAlarmManager {
    public static final String ACTION_REQUEST_REMOTE_INSTALL_SUPPORT_ALARM =
        "intent.action.REQUEST_REMOTE_INSTALL_SUPPORT_ALARM";

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms between repeats.
     */
    private static final Long SIXTH_HOURS = 6L * 60 * 60 * 1000;

    private final Context mContext;

    private AlarmManager mAlarmManager;

    /**
     * remote install alarm manager
     *
     */
    public RemoteInstallAlarmManager(Context context) {
        this.mContext = context;
        if (context.getSystemService(Context.ALARM_SERVICE) instanceof AlarmManager) {
            // Left null when the system service is not an AlarmManager.
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }

    /**
     * 创建 PendingIntent
     *
     * @return PendingIntent
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(mContext, MainService.class);
        intent.setAction(ACTION_REQUEST_REMOTE_INSTALL_SUPPORT_ALARM);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for an equal intent before making
        // this one. The alarm service matches alarms by an equal intent (same component and
        // action), so the new object still identifies an alarm set earlier.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 取消定时
     */
    public void cancelAlarm() {
        PendingIntent pendingIntent = createPendingIntent();
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * 设置定时器
     */
    public void setAlarm() {
        PendingIntent pendingIntent = createPendingIntent();
        // Cancelling first keeps a single repeating schedule and restarts the six-hour cycle from
        // the current time.
        mAlarmManager.cancel(pendingIntent);
        mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), SIXTH_HOURS, pendingIntent);
    }

}
