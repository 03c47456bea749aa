/*
 * Decides when this process may stop itself after it has gone idle. Work is bracketed by
 * runTracked or by beginCall/endCall, which count calls in flight and stamp the last activity
 * time. startKillSelfCheck posts a KillSelfCheckTask on the handler given to setHandler. The task
 * re-posts itself every minute while anything still needs the process; otherwise it asks the
 * control service handler to stop, or kills the process. setHandler must be called before
 * startKillSelfCheck.
 */
package com.huawei.parentcontrol.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class KillSelfLogic {
    private static final String TAG = "KillSelfLogic";

    /**
     * Wait between checks: 60000 ms, one minute.
     */
    private static final int KILL_CHECK_DELAY = 60000;

    /**
     * The task goes further only after 30000 ms have passed since lastActiveTime.
     */
    private static final int ACTIVE_TIME_DELYA_KILL = 30 * 1000;

    /**
     * Stamped by endCall, touch and scheduleCheck, and read by the task; volatile makes each stamp
     * visible across threads.
     */
    private volatile long lastActiveTime = System.currentTimeMillis();

    // 当前访问次数统计
    private AtomicInteger callCount = new AtomicInteger(0);

    private Handler handler = null;

    /**
     * When set, the final step sends a stop message here instead of killing the process.
     */
    private Handler controlServiceHandler = null;

    private volatile boolean inChildCheck = false;

    /**
     * True from scheduling until the task reaches its final branch, so only one chain of checks is
     * started at a time.
     */
    private volatile boolean checkPending = false;

    class KillSelfCheckTask implements Runnable {

        public KillSelfCheckTask() {
        }

        /**
         * Runs once run has found the process idle. Each blocking condition re-posts this same
         * task and ends the pass. callCount is read again because a call may have begun after run
         * looked.
         */
        private void checkAndKill(Context context) {
            if (CommonUtils.isParentControlUIPresent(context)) {
                handler.postDelayed(this, KILL_CHECK_DELAY);
                return;
            }
            HashSet<Activity> resumedActivities = MyApplication.getInstance().getResumedActivities();
            if (resumedActivities != null && resumedActivities.size() != 0) {
                ParentControlLogger.logError(TAG, "has activity is alive!");
                handler.postDelayed(this, KILL_CHECK_DELAY);
                return;
            }
            if (callCount.get() != 0) {
                ParentControlLogger.logError(TAG, "send recheck before kill process because some call in");
                handler.postDelayed(this, KILL_CHECK_DELAY);
                return;
            }
            if (inChildCheck) {
                ParentControlLogger.logError(TAG, "is in child check remote guard not killSelf");
                handler.postDelayed(this, KILL_CHECK_DELAY);
                return;
            }
            // Child and elder phones keep re-posting, so checkPending stays true and further
            // starts are ignored.
            if (CommonUtils.isChildsPhone(context) ||
                    CommonUtils.isEldersPhone(context)) {
                ParentControlLogger.logInfo(TAG, "is children or elders phone service is not kill");
                handler.postDelayed(this, KILL_CHECK_DELAY);
            } else {
                if (controlServiceHandler != null) {
                    ParentControlLogger.logError(TAG, "send message to ControlService to stop control service");
                    controlServiceHandler.sendMessage(controlServiceHandler.obtainMessage(110000));
                } else {
                    ParentControlLogger.logInfo(TAG, "mControlServiceHandler is null, controlservice destoryed, process kill");
                    Process.killProcess(Process.myPid());
                }
                // Cleared only here, so a later startKillSelfCheck can begin a new chain.
                checkPending = false;
            }
        }

        @Override
        public void run() {
            Context context = GlobalContextHelper.getAppContext();
            if (context == null) {
                ParentControlLogger.logWarn(TAG, "context is null");
                handler.postDelayed(this, KILL_CHECK_DELAY);
                return;
            }
            // Example: with lastActiveTime at t and this run at t+20000, 20000 < 30000, so the
            // task re-posts. At t+60000, with no call in flight, it continues.
            if (callCount.get() == 0 && System.currentTimeMillis() - lastActiveTime >= ACTIVE_TIME_DELYA_KILL) {
                ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
                int status = providerSettingsHelper.getAudioCareSwitch(context);
                // Switch values 1 and 2 keep the process alive; any other value moves on to the
                // next check.
                if (status != 1 && status != 2) {
                    // With the setting at 1 the check is re-posted, so it runs again once the
                    // setting is switched off.
                    if (getSwitchStatus(context) == 1) {
                        ParentControlLogger.logWarn(TAG, "swing status from setting is open");
                        handler.postDelayed(this, KILL_CHECK_DELAY);
                    } else {
                        checkAndKill(context);
                    }
                } else {
                    handler.postDelayed(this, KILL_CHECK_DELAY);
                }
            } else {
                ParentControlLogger.logError(TAG, "send recheck, some call in:" + (System.currentTimeMillis() - lastActiveTime));
                handler.postDelayed(this, KILL_CHECK_DELAY);
            }
        }
    }

    private static class InstanceHolder {
        private static final KillSelfLogic INSTANCE = new KillSelfLogic();
    }

    private KillSelfLogic() {
    }

    public static KillSelfLogic getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns -1 when the setting is absent, so only a stored 1 counts as on.
     */
    private int getSwitchStatus(Context context) {
        int status = -1;
        try {
            status = Settings.Secure.getInt(context.getContentResolver(), "KidsSmartEyeProtection_Status");
        } catch (Settings.SettingNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "Settings getSwitchStatus SettingNotFoundException");
        }
        return status;
    }

    /**
     * endCall runs in finally, which keeps callCount balanced when action throws and restarts the
     * idle window at the end of the call. A null action returns null but is still counted.
     */
    public static <T> T runTracked(Supplier<T> action) {
        KillSelfLogic.getInstance().beginCall();
        try {
            return action == null ? null : action.get();
        } finally {
            KillSelfLogic.getInstance().endCall();
        }
    }

    public boolean isInChildCheck() {
        return inChildCheck;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setControlServiceHandler(Handler handler) {
        this.controlServiceHandler = handler;
    }

    /**
     * Must be paired with endCall; while the count stays above zero, every check re-posts.
     */
    public void beginCall() {
        callCount.incrementAndGet();
    }

    /**
     * Restarts the idle window without counting a call.
     */
    public void touch() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    public void enterChildCheck() {
        inChildCheck = true;
    }

    public void exitChildCheck() {
        inChildCheck = false;
    }

    /**
     * Stamping before the decrement means a check that sees the count at zero also sees the new
     * time.
     */
    public void endCall() {
        lastActiveTime = System.currentTimeMillis();
        callCount.decrementAndGet();
    }

    /**
     * The stamp makes the first check, a minute later, measure idleness from now.
     */
    private void scheduleCheck() {
        lastActiveTime = System.currentTimeMillis();
        handler.postDelayed(new KillSelfCheckTask(), KILL_CHECK_DELAY);
    }

    /**
     * Returns without scheduling when no handler is set, a chain is pending or the setting reads
     * 1. checkPending is set only after the task is posted.
     */
    public void startKillSelfCheck(Context context) {
        if (handler == null) {
            ParentControlLogger.logWarn(TAG, "mHandler is null");
            return;
        }
        if (checkPending) {
            ParentControlLogger.logWarn(TAG, "startCheckAndKillSelf is kill self in check");
            return;
        }
        if (getSwitchStatus(context) == 1) {
            return;
        }
        scheduleCheck();
        checkPending = true;
    }
}
