package com.huawei.parentcontrol.logic.alarmcontroller;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.helper.rules.RulesHelper;
import com.huawei.parentcontrol.helper.rules.TimeSectionRulesHelper;
import com.huawei.parentcontrol.helper.rules.TotalTimeRulesHelper;
import com.huawei.parentcontrol.logic.AbsParentControlLogic;
import com.huawei.parentcontrol.ui.dialog.TimeRestrictAlertDialog;
import com.huawei.parentcontrol.ui.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shows the remaining-time alarms and keeps the permanent notification up to date.
 */
public class AlarmControllerLogic extends AbsParentControlLogic {
    /**
     * Flags and alarm windows below decide when each alarm fires; the permanent notification is
     * rebuilt separately on every update and on subscribed messages.
     */
    private static final String TAG = "AlarmControllerLogic";

    private static final String SETTINGS = "settings";
    private static final String FIRST_NOTIFY_SHOWED_FLAG = "first_notify_showed_flag";
    /**
     * Both flags live in the "settings" preferences and survive restarts, so an alarm already
     * shown in its window is not shown again after the service restarts.
     */
    private static final String LAST_DIALOG_SHOWED_FLAG = "last_dialog_showed_flag";

    /** remaining time at which the first alarm is shown, in ms */
    private static final long FIRST_ALARM = 300000L;
    /** remaining time at which the last alarm is shown, in ms */
    private static final long LAST_ALARM = 60000L;
    /** tolerance around an alarm time point, in ms */
    private static final long ALARM_DURATION = 15000L;

    /**
     * The alert notification is cancelled by this ID in checkAlertNotification.
     */
    private static final int ALERT_NOTIFICATION_ID = 102;

    private static final Integer[] SUBCRIBED_MSG_ARRAY = {
            100001,
            100004};

    private MessageHandler mMessageHandler = new MessageHandler();

    /**
     * Subscribes first, then draws the permanent notification once so it is visible before the
     * first message or update arrives.
     */
    @Override
    protected void init(final Context context, final Handler handler) {
        Logger.i(TAG, "init ->> begin.");
        // subscribe messages
        MessageManager.getInstance().subscribeMessages(
                TAG, mMessageHandler, SUBCRIBED_MSG_ARRAY);
        updatePermanentNotification(getContext(), getService());
    }

    /**
     * Resetting both flags lets the alarms fire again after the next init, even if they were shown
     * before this uninit.
     */
    @Override
    protected void uninit() {
        Logger.i(TAG, "uninit ->> begin.");
        NotificationFactory.cancelAllNotifications(getContext());
        resetAlarmShowedFlags(getContext());
    }

    /**
     * Update first and last alarm states
     *
     * @param context : context
     * @param service : Service
     * @param curTime : Current time mills seconds
     */
    public void updateAlarms(final Context context, Service service, final long curTime) {
        // Order matters: flags are cleared before the send checks, so a flag left from an earlier
        // pass through a window does not block the alarm on a later pass.
        long remainingTime = RulesHelper.getTodayRemainingTime(curTime);
        // update permanent notification
        updatePermanentAlarmNotfy(context, service, remainingTime);
        // update stored showed flag
        updateAlarmShowedFlags(context, remainingTime);
        //send alarm
        if (isNeedSendFirstAlarm(context, remainingTime)) {
            // The first window is 285000..315000 ms and the last is 45000..75000 ms. They never
            // overlap, so the else-if sends at most one alarm per call.
            sendFirstAlarmNotfy(context);
            setAlarmShowedFlag(context, true, FIRST_NOTIFY_SHOWED_FLAG);
        } else if (isNeedSendLastAlarm(context, remainingTime)) {
            sendLastAlarmNotfy(context, remainingTime);
            setAlarmShowedFlag(context, true, LAST_DIALOG_SHOWED_FLAG);
        }
        checkAlertNotification(context, remainingTime);
    }

    /**
     * Update alarm showed flag
     *
     * @param context    : context
     * @param remainTime : Remain time
     */
    private void updateAlarmShowedFlags(final Context context, final long remainTime) {
        // update first
        updateAlarmShowedFlag(context, remainTime, FIRST_ALARM, FIRST_NOTIFY_SHOWED_FLAG);
        // update last
        updateAlarmShowedFlag(context, remainTime, LAST_ALARM, LAST_DIALOG_SHOWED_FLAG);
    }

    /**
     * Update alarm showed flag if it is not in alarm time section and was showed
     *
     * @param context       : context
     * @param remainTime    : remain time
     * @param alarmTimePoint : select alarm time
     * @param storeTag      : store tag
     */
    private void updateAlarmShowedFlag(final Context context,
                                         final long remainTime,
                                         final long alarmTimePoint,
                                         final String storeTag) {
        // if not in alarm time section, update showed flag to false
        if (!isInAlarmTimeSection(alarmTimePoint, remainTime) && isAlarmShowed(context, storeTag)) {
            // A flag is cleared only outside its window. While remaining time stays inside the
            // window, repeated calls keep the flag set and the alarm is not repeated.
            setAlarmShowedFlag(context, false, storeTag);
        }
    }

    /**
     * Send first alarm notification
     *
     * @param context : context
     */
    private void sendFirstAlarmNotfy(final Context context) {
        Logger.i(TAG, "sendFirstAlarmNotfy ->> begin.");
        // The title always shows FIRST_ALARM in minutes (300000 ms gives 5), not the exact
        // remaining time passed to updateAlarms.
        long remainTime = FIRST_ALARM;
        String title = String.format(context.getResources().getString(R.string.first_alarm_notify_title),
                TimeUnit.MILLISECONDS.toMinutes(remainTime));
        NotificationFactory.makeAlertNotification(
                context,
                title,
                null);
    }

    /**
     * Send last alarm notification
     *
     * @param context    : context
     * @param remainTime : remain time
     */
    private void sendLastAlarmNotfy(final Context context, final long remainTime) {
        Logger.i(TAG, "sendLastAlarmNotfy ->> begin.");
        TimeRestrictAlertDialog.showOneMinAlertDialog(context, remainTime);
    }

    /**
     * Cancel the alert notification once less than the first alarm time remains
     *
     * @param context       : context
     * @param remainingTime : remaining time
     */
    private void checkAlertNotification(final Context context, final long remainingTime) {
        // FIRST_ALARM / 60 / 1000 is 5, so the cancel runs when time[0] is 0 and time[1] is at
        // most 3.
        long[] time = new long[3];
        TimeUtils.getHourAndMin(remainingTime, time);
        if (0 == time[0] && (time[1] + 1) < FIRST_ALARM / 60 / 1000) {
            Logger.i(TAG, "checkAlertNotification ->> is alert notification id = "
                    + ALERT_NOTIFICATION_ID);
            NotificationFactory.cancelNotification(context, ALERT_NOTIFICATION_ID);
        }
    }

    /**
     * is need send first alarm
     *
     * @param context    : context
     * @param remainTime : remains time
     * @return result
     */
    private boolean isNeedSendFirstAlarm(final Context context, final long remainTime) {
        // True only inside the 285000..315000 ms window and only while the first flag is unset.
        boolean retVal = false;
        if (isInAlarmTimeSection(FIRST_ALARM, remainTime)
                && !isAlarmShowed(context, FIRST_NOTIFY_SHOWED_FLAG)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * is need send last alarm
     *
     * @param context    : context
     * @param remainTime : remains time
     * @return result
     */
    private boolean isNeedSendLastAlarm(final Context context, final long remainTime) {
        // True only inside the 45000..75000 ms window and only while the last flag is unset.
        boolean retVal = false;
        if (isInAlarmTimeSection(LAST_ALARM, remainTime)
                && !isAlarmShowed(context, LAST_DIALOG_SHOWED_FLAG)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Is it in alarm time section
     *
     * @param alarmTimePoint : alarm time point
     * @param remainTime       : remain time
     * @return true if it is in alarm time section
     */
    private boolean isInAlarmTimeSection(long alarmTimePoint, final long remainTime) {
        // Both bounds are inclusive. For LAST_ALARM, 45000 and 75000 both count as inside the
        // window.
        return remainTime >= (alarmTimePoint - ALARM_DURATION) &&
                remainTime <= (alarmTimePoint + ALARM_DURATION);
    }

    /* ========== Some helper functions for operates SharedPreferences. ========== */

    /**
     * Is alarm showed
     *
     * @param context : context
     * @param storeTag: store tag
     * @return showed or not
     */
    private boolean isAlarmShowed(final Context context, final String storeTag) {
        // A missing key reads as false, so an alarm counts as not shown until its flag is first
        // written.
        SharedPreferences preferences = context.getSharedPreferences(
                SETTINGS, Context.MODE_PRIVATE);
        boolean retVal = preferences.getBoolean(
                storeTag, false);
        Logger.i(TAG, "isAlarmShowed ->> isShowed = " + retVal);
        return retVal;
    }

    /**
     * Reset first/last alarm showed flags.
     *
     * @param context : context
     */
    private void resetAlarmShowedFlags(final Context context) {
        setAlarmShowedFlag(context, false, FIRST_NOTIFY_SHOWED_FLAG);
        setAlarmShowedFlag(context, false, LAST_DIALOG_SHOWED_FLAG);
    }

    /**
     * Set alarm showed flag
     *
     * @param context  : context
     * @param showed   : alarm showed or not
     * @param storeTag : store tag
     */
    private void setAlarmShowedFlag(final Context context, final boolean showed, final String storeTag) {
        SharedPreferences preferences = context.getSharedPreferences(
                SETTINGS, Context.MODE_PRIVATE);
        // apply() writes asynchronously. The in-memory preferences already hold the new value, so
        // the next isAlarmShowed call sees it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(storeTag, showed);
        editor.apply();
    }

    /* ========== Permanent notification ========== */

    /**
     * Update permanent notification
     *
     * @param context : context
     * @param service : Service
     */
    private void updatePermanentNotification(final Context context, Service service) {
        // get today remain time
        long remainingTime = RulesHelper.getTodayRemainingTime(System.currentTimeMillis());
        // update permanent notification
        updatePermanentAlarmNotfy(context, service, remainingTime);
    }

    /**
     * Update permanent alarm notification
     *
     * @param context    : context
     * @param remainTime : remain time
     * @return update result
     */
    private boolean updatePermanentAlarmNotfy(final Context context, Service service, final long remainTime) {
        // Always returns true. The title comes from the total-time rule, not from remainTime.
        Logger.i(TAG, "updatePermanentAlarmNotfy ->> begin. remainTime = "
                + remainTime);
        final String title = getPermanentNotifyTitle(context);
        final String secondLineMsg = getPermanentNotifySecondMsg(context, remainTime);
        NotificationFactory.makePermanentNotification(
                context,
                service,
                title,
                secondLineMsg);
        return true;
    }

    private String getPermanentNotifySecondMsg(final Context context, final long remainTime) {

        // With no rules the second line is null, and the notification gets no second-line text.
        ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
        if (rules.size() == 0) {
            Logger.w(TAG, "getPermanentNotifySecondMsg ->> rule is empty.");
            return null;
        }
        final int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
        // -1 means today has no time-section rule, so the second line says the whole day is
        // available.
        final int timeSectionPosition = TimeSectionRulesHelper.getTimeSectionRestrictRulesIndex(rules, dayOfWeek);

        String secondLinesMsg;
        // get time section info lines message
        if (-1 != timeSectionPosition) {
            secondLinesMsg = TimeSectionRulesHelper.getTimeSectionsByDay(context, rules, dayOfWeek);
        } else {
            secondLinesMsg = context.getResources().getString(R.string.time_all_day_available_tip);
        }
        final String secondLineMsg = String.format(
                context.getResources().getString(
                        R.string.permanent_notify_second_line_msg),
                secondLinesMsg);
        return secondLineMsg;
    }

    private String getPermanentNotifyTitle(final Context context) {

        final Resources res = context.getResources();
        long todayRemainTime = getTodayRemainingTimeByConsumedTime();
        // Whole minutes and leftover seconds. For example, 125000 ms gives 2 min 5 s and shows
        // "2". 59000 ms gives 0 min 59 s and shows the less-than-one-minute text.
        int remainTimeInMins = (int) (todayRemainTime / 1000 / 60);
        int remainTimeInSeconds = (int) (todayRemainTime / 1000 % 60);

        String remainTimeString;
        // Exactly 0 ms shows "0". Any nonzero part of a minute is shown as less than 1 minute.
        if (0 == remainTimeInMins && 0 != remainTimeInSeconds) {
            remainTimeString = String.format(res.getString(R.string.permanent_notify_less_one_min), 1);
        } else {
            remainTimeString = Integer.toString(remainTimeInMins);
        }
        final int totalTime = TotalTimeRulesHelper.getTodayTotalTimeInMin();
        final String totalTimeString = res.getQuantityString(R.plurals.simple_min, totalTime, totalTime);
        final String title = String.format(
                res.getString(R.string.permanent_notify_title),
                remainTimeString, totalTimeString);
        return title;
    }

    /**
     * Get Today Remaining Time by statistics consumed time
     *
     * @return today remaining time in ms, 0 if there is no total time rule today.
     */
    private long getTodayRemainingTimeByConsumedTime() {
        // Integer.MAX_VALUE marks that no total-time rule applies today. It becomes 0 so the title
        // shows 0 rather than a huge number.
        long retVal = TotalTimeRulesHelper.getTotalTimeRestrictLimitTime();
        if (Integer.MAX_VALUE == retVal) {// default value
            Logger.e(TAG,
                    "getTodayRemainingTimeByConsumedTime ->> There is not Total time rule today.");
            retVal = 0;
        }
        // The limit is in seconds; 1000L keeps the multiply in long. For example, 1800 s gives
        // 1800000 ms.
        retVal = retVal * 1000L;
        Logger.i(TAG,
                "getTodayRemainingTimeByConsumedTime ->> Today remain time is : "
                        + retVal
                        + " ms.");
        return retVal;
    }

    /**
     * Message handler
     */
    private class MessageHandler implements MessageManager.IHandleMessage {

        /**
         * Returns false for any message not handled here, so the manager can tell it was not
         * consumed.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean retVal = true;
            final int MSGWHAT = msg.what;
            Logger.i(TAG, "handleMessage ->> get message : " + MSGWHAT);
            switch (MSGWHAT) {
                case 100001:
                case 100004:
                    // update permanent notification
                    updatePermanentNotification(getContext(), getService());
                    break;
                default:
                    Logger.i(TAG, "handleMessage ->> message : " + MSGWHAT + " unhandled.");
                    // do nothing
                    retVal = false;
                    break;
            }
            return retVal;
        }

    }
}
