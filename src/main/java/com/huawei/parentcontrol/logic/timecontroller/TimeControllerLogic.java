/*
 * Tracks how long the device is used under parent-control rules and closes restricted apps once
 * the allowed time runs out or the clock leaves an allowed time section. init subscribes a
 * MessageManager handler to tick, status-update and rules-changed codes, then creates the usage
 * timer, alarms and the optional music controller before announcing itself. Status messages update
 * mNeedStartTimerActivityLogic and the music state, and decideTimerOn then starts or stops the
 * StatisticTimerHelper. The timer callbacks and every tick store elapsed seconds in DataManager,
 * measured from mStartingTime. When no time remains, a background thread force-stops every
 * restricted package and removes it from the recent-tasks list.
 */
package com.huawei.parentcontrol.logic.timecontroller;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.helper.StatisticTimerHelper;
import com.huawei.parentcontrol.helper.TasksOperationHelper;
import com.huawei.parentcontrol.helper.provider.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.rules.RulesHelper;
import com.huawei.parentcontrol.helper.rules.TemporaryTimeRulesHelper;
import com.huawei.parentcontrol.helper.rules.TimeSectionRulesHelper;
import com.huawei.parentcontrol.helper.rules.TotalTimeRulesHelper;
import com.huawei.parentcontrol.logic.AbsParentControlLogic;
import com.huawei.parentcontrol.logic.alarmcontroller.AlarmControllerLogic;
import com.huawei.parentcontrol.logic.musiccontroller.MusicController;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReflectionUtils;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Time controller logic.
 */
public class TimeControllerLogic extends AbsParentControlLogic {
    /**
     * Also the subscriber name passed to MessageManager in init.
     */
    private static final String TAG = "TimeControllerLogic";

    // array of subscribe message: time tick, status update, rules changed
    private static final Integer[] SUBCRIBED_MSG_ARRAY = new Integer[]{
            100002,
            1000,
            100001
    };

    /**
     * Wall-clock start, in milliseconds, of the usage interval not yet saved; 0 means the timer is
     * not running and no interval is open.
     */
    private long mStartingTime = 0;

    // Built once, as MessageManager keeps the first subscriber of a name for good.
    private final AlarmControllerLogic mAlarmControllerLogic = new AlarmControllerLogic();

    private MusicController mMusicController = null;

    private StatisticTimerHelper mStatisticTimerHelper = null;
    /**
     * Set to true by activity status reason 100 and to false by reasons 101 to 103; used both to
     * decide whether the timer runs and whether a time-out is handled silently.
     */
    private boolean mNeedStartTimerActivityLogic = false;

    private MessageHandler mMessageHandler = new MessageHandler();

    /**
     * Ties the timer helper to the usage store: a start opens an interval and a stop saves it,
     * closes it and notifies the own handler.
     */
    private StatisticTimerHelper.IStatisticTimer mStatisticTimerCallback =
            new StatisticTimerHelper.IStatisticTimer() {

                @Override
                public void onTimerStart() {
                    long time = System.currentTimeMillis();
                    setTimerStartingTime(time);
                    Logger.d(TAG, "start timer at " + time);
                }

                @Override
                public void onTimerStop() {
                    long time = System.currentTimeMillis();
                    // The interval must be saved before mStartingTime is reset below, because a
                    // zero start time makes both save paths skip or log an error.
                    saveOnceConsumedTime(time);
                    Logger.d(TAG, "stop timer at " + time);
                    setTimerStartingTime(0);
                    getHandler().sendMessage(getHandler().obtainMessage(100004));
                }
            };

    // execute kill task thread, kill restricted apps
    private KillRestrictedAppsThreads mTaskKiller = null;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this object; every pending remove-recent runnable lives here and stopRemoveRecentTimer
     * clears them all at once.
     */
    private Handler mRemoveRecentHandler = new Handler();
    private void setTimerStartingTime(long time) {
        mStartingTime = time;
    }

    /**
     * Picks how to count the interval ending at curTime: the temporary-rule path is used only when
     * such a rule exists and curTime lies inside its section.
     */
    private void saveOnceConsumedTime(long curTime) {
        // save time according to temporary time rule
        if (TemporaryTimeRulesHelper.hasTemporaryTimeRule() && TemporaryTimeRulesHelper.isInTemporaryTimeSection(curTime)) {
            saveConsumedTimeInTemporaryRule(curTime);
        } else {
            // save according to normal rules
            saveConsumedTime(curTime);
        }
    }

    private void saveConsumedTime(long curTime) {
        // Counts only when a timer start is recorded and it is not in the future. Example: start
        // 10,000 ms, now 25,500 ms gives 15,500 ms, stored as 15 seconds; the start then moves to
        // now, so the leftover 500 ms is not carried forward.
        if ((mStartingTime <= curTime) && (0 != mStartingTime)) {
            long consumedTime = (curTime - mStartingTime);
            mStartingTime = curTime;

            if (0 != consumedTime) {
                DataManager.getInstance().addTimeUsage((int) (consumedTime / 1000L));
                Logger.d(TAG, "saveConsumedTime ->> this time consumed : "
                        + consumedTime / 1000L + " secends.");
            }
        } else {
            Logger.e(TAG,
                    "saveConsumedTime ->> There is an error. starting time = "
                            + mStartingTime + " later than current time = " + curTime);
        }
    }

    // save time for special temporary time rule
    private void saveConsumedTimeInTemporaryRule(long curTime) {
        // No open interval, so nothing to count.
        if (0 == mStartingTime) {
            return;
        }

        // initial time value
        long consumedTime = 0;

        // When the helper places the start after the temporary section or the current time before
        // it, the interval does not touch the section and is counted normally.
        if (TemporaryTimeRulesHelper.startTimeLaterTemporaryTimeSection(mStartingTime)
                || TemporaryTimeRulesHelper.startTimeEarlierTemporaryTimeSection(curTime)) {
            saveConsumedTime(curTime);
        } else {
            if (TemporaryTimeRulesHelper.startTimeEarlierTemporaryTimeSection(mStartingTime)) {
                if (TemporaryTimeRulesHelper.isInTemporaryTimeSection(curTime)) {
                    // Started before the section and still inside it: only the part up to the
                    // section start counts.
                    consumedTime = TemporaryTimeRulesHelper.getTemporaryTimeStartTime() - mStartingTime;
                } else if (TemporaryTimeRulesHelper.startTimeLaterTemporaryTimeSection(curTime)) {
                    // Spans the whole section, so its length is subtracted. Example: start 9:00,
                    // section 10:00 to 11:00, now 12:00 gives 3 h minus 1 h, i.e. 2 h counted.
                    consumedTime = curTime - mStartingTime
                            - TemporaryTimeRulesHelper.getTemporaryRuleTotalTimeInMillis();
                }
            } else if (TemporaryTimeRulesHelper.isInTemporaryTimeSection(mStartingTime)) {
                if (TemporaryTimeRulesHelper.isInTemporaryTimeSection(curTime)) {
                    // Time spent inside the temporary section is never counted.
                    consumedTime = 0;
                } else if (TemporaryTimeRulesHelper.startTimeLaterTemporaryTimeSection(curTime)) {
                    // Started inside the section and now past it: only the time after the section
                    // end counts.
                    consumedTime = curTime - TemporaryTimeRulesHelper.getTemporaryTimeEndTime();
                }
            }
        }

        // mStartingTime moves forward only when something was counted, so while inside the section
        // the next call still measures from the old start.
        if (0 != consumedTime) {
            mStartingTime = curTime;
            DataManager.getInstance().addTimeUsage((int) (consumedTime / 1000L));
        }

        Logger.i(TAG, "saveConsumedTimeInTemporaryRule ->> this time consumed : "
                + consumedTime / 1000L + " secends.");
    }

    /**
     * clearSilence true skips sending the user to the home screen; the timer stops and restricted
     * apps are killed either way.
     */
    private void timeExhaustedCallback(Context context, boolean clearSilence) {
        Logger.i(TAG, "timeExhaustedCallback ->> begin.");
        if (!clearSilence) {
            CommonUtils.launchHomeLauncher(context);
        }

        // stop timer
        stopTimer();

        // kill restricted apps
        killRestrictedApps(context);
    }

    private void timeTickCallback(Context context, Service service) {
        // check if there is time left, and update alarms
        checkLeftTimeAndUpdateAlarm(context, service);
    }

    /**
     * The order matters: usage is saved first, so the remaining-time query below already includes
     * the interval that just ended.
     */
    private void checkLeftTimeAndUpdateAlarm(Context context, Service service) {
        long currentTime = System.currentTimeMillis();

        // calc the consumed time if necessary
        saveOnceConsumedTime(currentTime);

        // update alarms
        mAlarmControllerLogic.updateAlarms(context, service, currentTime);

        // check left time
        long remainingTime = RulesHelper.getTodayRemainingTime(currentTime);
        checkLeftTime(context, remainingTime, needSilenceCheck(context));
    }

    /**
     * Returns true, meaning a time-out is handled without launching home, in multi-window mode,
     * while the keyguard is locked, or when activity status does not ask for the timer.
     */
    private boolean needSilenceCheck(Context context) {
        boolean retVal = false;

        if (CommonUtils.isInMultiWindowMode(context)) {
            // in multi-window mode, run silence checking directly
            return true;
        }

        if (CommonUtils.isKeyguardLocked(getContext()) || !mNeedStartTimerActivityLogic) {
            retVal = true;
        }

        return retVal;
    }

    // 判断是否需要关闭应用, 在跑表的过程中, 每秒都不断的判断
    private void checkLeftTime(Context context, long remainingTime, boolean clearSilence) {
        if (needForceCloseCurrentApp(context, remainingTime)) {
            timeExhaustedCallback(context, clearSilence);
        }
    }

    // 没有剩余时间/当前时间属于限制使用时间段, 需要关闭应用
    private boolean needForceCloseCurrentApp(Context context, long remainingTime) {
        // Closing is needed when today's allowance is used up; only if time remains is the
        // time-section rule checked as well.
        boolean retVal = !RulesHelper.hasAvailableTimeToday(context, remainingTime);

        if (!retVal) {
            retVal = TimeSectionRulesHelper.isOutTimeSecitonsNow();
        }

        return retVal;
    }

    /**
     * At most one killer thread runs at a time; a request that arrives while it is alive is
     * dropped rather than queued.
     */
    private void killRestrictedApps(Context context) {
        // start task killer
        if (null == mTaskKiller || !mTaskKiller.isAlive()) {
            mTaskKiller = new KillRestrictedAppsThreads(context);
            mTaskKiller.start();
        }
    }

    private void stopTimer() {
        if (null != mStatisticTimerHelper) {
            mStatisticTimerHelper.stopTimer();
        }
    }

    private void startTimer(Context context, Handler handler) {
        if (null != mStatisticTimerHelper) {
            mStatisticTimerHelper.startTimer(context, handler);
        }
    }

    /**
     * Sends the top-activity check to the handler passed in and a music status change (1002,
     * reason 11) to the own handler, so the timer state gets evaluated once setup is done.
     */
    private void onLogicInitedFinished(Handler handler) {
        // Only check after logic inited completedly
        ControlLogicUtils.sendCheckTopActivityMsg(handler);

        // notify the app status manager
        ControlLogicUtils.sendStatusChangeMsg(getHandler(),
                1002,
                11);
    }

    // 处理规则改变事件
    private void hanldeRulesChangedMsg() {
        // Rechecks at once against the new rules, always silently, so no home launch happens from
        // here.
        checkLeftTime(getContext(), RulesHelper.getTodayRemainingTime(System.currentTimeMillis()), true);

        // update timer behavior
        ControlLogicUtils.sendStatusChangeMsg(getHandler(),
                1002, 11);
    }

    private void handleStatusUpadteMsg(Message msg) {
        // The result is ignored, so the timer is re-evaluated even for a message without data or
        // with an unknown event.
        updateStatusByMsg(msg);
        updateTimerStatus();
    }

    // update status by message, return true is updated reality, else false.
    private boolean updateStatusByMsg(Message msg) {
        boolean retVal = true;
        Bundle data = msg.getData();

        if (null == data) {
            Logger.w(TAG, "updateStatusByMsg ->> get null data message.");
            return false;
        }

        int statusEvent = data.getInt("status_update_key");
        int reason = data.getInt("status_update_reason_key");
        Logger.i(TAG, "statusEvent = " + statusEvent + ", reason = " + reason);

        // 1001 carries activity status; 1002 carries music status, and with reason 12 also
        // triggers a silent remaining-time check unless the top activity is whitelisted.
        if (1001 == statusEvent) {
            updateActivityStatus(data);
        } else if (1002 == statusEvent) {
            updateMusicStatus(data);

            // check left time when the top activity is not in the white list
            Context context = getContext();
            if (12 == reason
                    && !topTaskActivityInWhiteList(context)) {
                checkLeftTime(context, RulesHelper.getTodayRemainingTime(System.currentTimeMillis()), true);
            }
        } else {
            retVal = false;
            Logger.w(TAG, "updateStatusByMsg ->> get unkown status event: " + statusEvent);
        }

        return retVal;
    }

    private void updateActivityStatus(Bundle data) {
        int causeReason = data.getInt("status_update_reason_key");
        Logger.i(TAG, "updateActivityStatus ->> get status event reason: " + causeReason);

        // Reasons 100 to 103 only change the flag; the timer is started or stopped afterwards by
        // updateTimerStatus. Reason 104 kills or schedules a kill, and 105 cancels a scheduled
        // one.
        switch (causeReason) {
            case 100:
                mNeedStartTimerActivityLogic = true;

                break;
            case 101:
            case 102:
            case 103:
                mNeedStartTimerActivityLogic = false;
                break;
            case 104:
                    removeRecentIfOutOfTime();
                break;
            case 105:
                    // stop the remove-recent timer
                    stopRemoveRecentTimer();
                break;
            default:
                Logger.w(TAG, "updateActivityStatus ->> get unkown status event reason: " + causeReason);
                break;
        }
    }

    private void updateMusicStatus(Bundle data) {
        if (null != mMusicController) {
            mMusicController.updateMusicControllerStatus();
        }
    }

    // 跑表是否开启的判断在这里
    private void updateTimerStatus() {
        if (decideTimerOn()) {
            startTimer(getContext(), getHandler());
        } else {
            stopTimer();
        }
    }

    // 判断跑表是否开启
    private boolean decideTimerOn() {
        // Music playback that wants timing takes precedence, even over a locked keyguard;
        // otherwise a locked screen keeps the timer off and the activity flag decides.
        if (null != mMusicController && mMusicController.getMusicTimerStartFlag()) {
            Logger.d(TAG, "decideTimerOn ->> Music controller need start timer.");
            return true;
        } else {
            if (CommonUtils.isKeyguardLocked(getContext())) {
                return false;
            }

            return mNeedStartTimerActivityLogic;
        }
    }

    @Override
    protected void init(Context context, Handler handler) {
        Logger.i(TAG, "init ->> begin.");

        // Subscription happens first, so messages can arrive before the timer helper and
        // controllers below exist; the stop and start helpers check for null for this reason.
        MessageManager.getInstance().subscribeMessages(TAG, mMessageHandler, SUBCRIBED_MSG_ARRAY);

        mStatisticTimerHelper = new StatisticTimerHelper();
        mStatisticTimerHelper.setCallback(mStatisticTimerCallback);

        // Alarms are initialised before onLogicInitedFinished sends the first status messages.
        mAlarmControllerLogic.initialize(context, handler, getService());

        initMusicController(context, handler);

        onLogicInitedFinished(handler);
    }

    private void initMusicController(Context context, Handler handler) {
        // Without framework support mMusicController stays null, and every music-related path
        // falls back to activity status alone.
        if (CommonUtils.isFwkSupportMusicStatusWatch()) {
            mMusicController = new MusicController();
            mMusicController.initialize(context, handler, getService());
        } else {
            Logger.w(TAG, "initMusicController -> Init music controller failed.");
        }
    }

    @Override
    protected void uninit() {
        Logger.i(TAG, "uninit ->> begin.");

        // Stops usage timing and cancels pending remove-recent kills before the controllers are
        // released.
        stopTimer();
        stopRemoveRecentTimer();

        mAlarmControllerLogic.uninitialize();

        if (null != mMusicController) {
            mMusicController.uninitialize();
            mMusicController = null;
        }
    }

    private boolean topTaskActivityInWhiteList(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        String topApkName = CommonUtils.getTopTaskApkName(am);

        if (null != topApkName) {
            Logger.d(TAG, "top task package -> " + topApkName);

            // Only packages whose type in DataManager is 1 are checked; their top activity counts
            // as whitelisted when its short name equals an entry of the white_activity_array
            // resource.
            if (1 == DataManager.getInstance().getAppType(topApkName)) {
                String topTaskActivityShortName = CommonUtils.getTopTaskActivityShortName(am);
                Logger.d(TAG, "top task activity -> " + topTaskActivityShortName);
                if (topTaskActivityShortName == null) {
                    return false;
                }
                String[] dataList = getContext().getResources().getStringArray(R.array.white_activity_array);
                for(String info : dataList){
                    if(topTaskActivityShortName.equals(info)){return true;}
                }
            }
        }
        return false;
    }
    /**
     * Outside the allowed time sections the kill happens now; otherwise it is scheduled for when
     * the current section ends.
     */
    public void removeRecentIfOutOfTime(){
        if(TimeSectionRulesHelper.isOutTimeSecitonsNow()){
            Logger.d(TAG,"removeRecentIfOutOfTime --> begin killRestrictedApps");
            killRestrictedApps(getContext());
        }else{
            startRemoveRecentTimer();
        }
    }
    private void startRemoveRecentTimer(){
        int selectionEndMin = TimeSectionRulesHelper.getCurrentTimeSelectionEndTime();
        int currentTimeMin = TimeUtils.getCurrentTimeMin();
        // delay until the minute after the current time section ends
        long timeNeedRemoveRecentDelay =((selectionEndMin - currentTimeMin +1)*60L - System.currentTimeMillis()/1000L%60L)*1000L;
        // A negative section end together with a positive total-time limit leaves nothing to
        // schedule, and nothing is killed.
        if(selectionEndMin < 0 && TotalTimeRulesHelper.getTotalTimeRestrictLimitTime() > 0){return;}
        if(timeNeedRemoveRecentDelay > 0){
            mRemoveRecentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG,"startRemoveRecentTimer --> begin killRestrictedApps");
                    killRestrictedApps(getContext());
                }
            },timeNeedRemoveRecentDelay);
            Logger.d(TAG,"startRemoveRecentTimer --> delay:"+timeNeedRemoveRecentDelay);
        }else{
            killRestrictedApps(getContext());
        }
    }
    private void stopRemoveRecentTimer(){
        // Passing null removes every runnable and message queued on this handler.
        if(mRemoveRecentHandler != null){mRemoveRecentHandler.removeCallbacksAndMessages(null);}
    }
    // message handler
    private class MessageHandler implements MessageManager.IHandleMessage {
        @Override
        public boolean handleMessage(Message msg) {
            boolean retVal = true;
            Logger.i(TAG, "handleMessage ->> get msg : " + msg.what);

            switch (msg.what) {
                case 100002:
                    // Ticks carry no Service, so the alarm update receives null for it.
                    timeTickCallback(getContext(), null);
                    break;

                case 100001:
                    hanldeRulesChangedMsg();
                    break;

                case 1000:
                    handleStatusUpadteMsg(msg);
                    break;

                default:
                    retVal = false;
                    Logger.w(TAG, "handleMessage ->> get unkown msg : " + msg.what);
                    break;
            }

            return retVal;
        }
    }

    /**
     * Runs off the handler thread because it force-stops each restricted package through the
     * hidden ActivityManager.forceStopPackage method, looked up by reflection.
     */
    private static class KillRestrictedAppsThreads extends Thread {
        private Context mContext = null;

        public KillRestrictedAppsThreads(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            Context context = mContext;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Map<String, Integer> limitedApps = AppTypeProviderHelper.getInstance().getRestrictedAppList(mContext);

            // Collects every restricted package so they can be removed from the recent list in one
            // call after all of them have been stopped.
            ArrayList<String> pkgList = new ArrayList<String>();
            Iterator<String> iter = limitedApps.keySet().iterator();

            while (iter.hasNext()) {
                String apkName = iter.next();
                pkgList.add(apkName);

                Method forceStopPackage = ReflectionUtils.getMethodOf(ActivityManager.class, "forceStopPackage", String.class);
                ReflectionUtils.invokeMethod(forceStopPackage, activityManager, apkName);
            }

            // remove apk task from recent list.
            TasksOperationHelper tasksOperationHelper = new TasksOperationHelper();
            tasksOperationHelper.removePackagesFromRecentList(mContext, pkgList);
        }
    }
}
