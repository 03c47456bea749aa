package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.os.Handler;

import com.huawei.parentcontrol.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * this class is a timer utils for handle statistic timer data
 */
public class StatisticTimerHelper {
    private Timer mTimer = null;

    private Handler mHander = null;

    private StatisticTimerTask mTimerTask = null;

    private IStatisticTimer mStatisticTimer = null;

    /**
     * this interface callback timer status
     */
    public interface IStatisticTimer {
        /**
         * callback when start timer
         */
        public void onTimerStart();

        /**
         * callback when stop timer
         */
        public void onTimerStop();
    }

    /**
     * start timer to calculate application statistic data
     * @param context context
     * @param handler handler
     */
    public void startTimer(Context context, Handler handler) {
        // A non-null mTimerTask means the timer is running. A second start is ignored and keeps
        // the earlier handler.
        if (null == mTimerTask) {
            mHander = handler;
            if (null != mStatisticTimer) {
                mStatisticTimer.onTimerStart();
            }
            mTimer = new Timer("statistic_timer");
            mTimerTask = new StatisticTimerTask();
            // The first tick fires immediately, then every 15000 ms on the timer's own thread.
            mTimer.schedule(mTimerTask, 0, 15000L);
        } else {
            Logger.i("StatisticTimerHelper", "startTimer ->> "
                    + "try to start timer which is already running.");
        }
    }

    /**
     * stop timer for finish calculate data
     */
    public void stopTimer() {
        if (null != mTimerTask) {
            if (null != mStatisticTimer) {
                mStatisticTimer.onTimerStop();
            }
            clearTimerData();
        } else {
            Logger.i("StatisticTimerHelper", "stopTimer ->> "
                    + "try to stop timer when timer is already stoped.");
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled. Both fields are nulled so the next startTimer
     * creates fresh ones.
     */
    private void clearTimerData() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private class StatisticTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer thread and hands the tick to the handler's thread.
            mHander.sendMessage(mHander.obtainMessage(100002));
        }
    }

    /**
     * set statistic timer callback
     * @param callback timer status callback
     */
    public void setCallback(IStatisticTimer callback) {
        // The callback fires only on start and stop transitions, so it must be set before
        // startTimer to receive onTimerStart.
        mStatisticTimer = callback;
    }
}
