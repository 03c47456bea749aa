/*
 * Tracks how many calls are in progress in one process-wide counter, reached through
 * getInstance(), and can end the whole process when a call finishes. beginCall() raises the count
 * and endCall() lowers it, so callers pair them.
 */
package com.huawei.parentcontrol.service;

import android.os.Process;

import com.huawei.parentcontrol.utils.KillSwitch;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts calls in progress; when a call ends and the UI is not present, kills the process.
 */
public class CallingCounter {

    /**
     * Atomic so that begin and end calls arriving on different threads don't lose an update.
     */
    private final AtomicInteger callingCount = new AtomicInteger(0);

    private CallingCounter() {
    }

    public static CallingCounter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getCallingCount() {
        if (callingCount == null) {
            return 0;
        }
        return callingCount.get();
    }

    public void endCall() {
        callingCount.decrementAndGet();
        ParentControlLogger.logInfo("KillSelfService", "mCallingCount is " + callingCount.get());

        // The kill decision rests only on KillSwitch.isKillable(); the count just decremented is
        // logged but not tested here.
        if (KillSwitch.isKillable()) {
            ParentControlLogger.logInfo("KillSelfService", "not in UI Present kill ui process");
            Process.killProcess(Process.myPid());
        }
    }

    public void beginCall() {
        callingCount.incrementAndGet();
        ParentControlLogger.logInfo("KillSelfService", "mCallingCount is " + callingCount.get());
    }

    private static class SingletonHolder {
        /**
         * The JVM creates this on the first getInstance() call, and class initialisation runs only
         * once even with concurrent callers.
         */
        private static final CallingCounter INSTANCE = new CallingCounter();
    }
}
