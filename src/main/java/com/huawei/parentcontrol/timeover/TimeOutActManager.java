/*
 * Keeps one shared list of (package name, type) pairs, reached through a lazily created singleton.
 * addIntercept and removeIntercept wrap their arguments in a Pair and pass it to synchronized
 * helpers, so changes from different threads happen one at a time. An equal pair is never added
 * twice.
 */
package com.huawei.parentcontrol.timeover;

import androidx.core.util.Pair;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;

public class TimeOutActManager {
    private static final String TAG = "TimeOutActManager";
    /**
     * volatile lets other threads see a fully built instance once the field is non-null, which the
     * unlocked first check in getInstance relies on.
     */
    private static volatile TimeOutActManager sTimeOutActManager;
    private ArrayList<Pair<String, Integer>> mInterceptPairs = new ArrayList<>();

    private TimeOutActManager() {
    }

    /**
     * Returns false when an equal pair is already listed. Pair equality compares both elements, so
     * ("a", 1) and ("a", 2) can both be present.
     */
    private synchronized boolean addPair(Pair<String, Integer> pair) {
        if (this.mInterceptPairs.contains(pair)) {
            return false;
        }
        this.mInterceptPairs.add(pair);
        ParentControlLogger.logInfo(TAG, "intercept map:" + this.mInterceptPairs);
        return true;
    }

    public static TimeOutActManager getInstance() {
        if (sTimeOutActManager == null) {
            synchronized (TimeOutActManager.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check still create only one instance.
                if (sTimeOutActManager == null) {
                    sTimeOutActManager = new TimeOutActManager();
                }
            }
        }
        return sTimeOutActManager;
    }

    private synchronized void removePair(Pair<String, Integer> pair) {
        ParentControlLogger.logInfo(TAG, "remove intercept pair:" + pair);
        // Removes the first equal pair; a pair that is not listed leaves the list unchanged.
        this.mInterceptPairs.remove(pair);
        ParentControlLogger.logInfo(TAG, "after remove intercept map:" + this.mInterceptPairs);
    }

    public boolean addIntercept(String packageName, int type) {
        return sTimeOutActManager.addPair(new Pair<>(packageName, Integer.valueOf(type)));
    }

    public void removeIntercept(String packageName, int type) {
        sTimeOutActManager.removePair(new Pair<>(packageName, Integer.valueOf(type)));
    }
}
