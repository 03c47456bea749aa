// Stand-in for the timekeeper library's failure counter with timed lockout (not available from any registry).
package com.huawei.timekeeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeKeeper {
    private static final String KEY_COUNT = "error_count";
    private static final String KEY_LOCK_UNTIL = "lock_until";
    private static final Map<String, TimeKeeper> INSTANCES = new HashMap<>();

    private final SharedPreferences mPrefs;
    private final Rule mRule = new LockSettingsRule(0);
    private final List<TimeObserver> mObservers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;

    private TimeKeeper(Context context, String name, int mode) {
        mPrefs = context.getApplicationContext().getSharedPreferences(name, mode);
    }

    public static synchronized TimeKeeper getInstance(Context context, String name, int mode) {
        TimeKeeper keeper = INSTANCES.get(name);
        if (keeper == null) {
            keeper = new TimeKeeper(context, name, mode);
            INSTANCES.put(name, keeper);
        }
        return keeper;
    }

    public int getErrorCount() {
        return mPrefs.getInt(KEY_COUNT, 0);
    }

    /** Counts one failure, starts the lockout the rule gives for it, returns the chances left. */
    public int addErrorCount() {
        int count = getErrorCount() + 1;
        long lockMs = mRule.getLockingTime(count);
        SharedPreferences.Editor editor = mPrefs.edit().putInt(KEY_COUNT, count);
        if (lockMs > 0) {
            editor.putLong(KEY_LOCK_UNTIL, System.currentTimeMillis() + lockMs);
        }
        editor.apply();
        if (lockMs > 0) {
            tick();
        }
        return mRule.getRemainingChance(count);
    }

    public void resetErrorCount(Context context) {
        boolean wasLocked = remainingMs() > 0;
        mPrefs.edit().putInt(KEY_COUNT, 0).putLong(KEY_LOCK_UNTIL, 0).apply();
        if (wasLocked) {
            tick();
        }
    }

    public void registerObserver(TimeObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        if (remainingMs() > 0) {
            tick();
        }
    }

    public void unregisterObserver(TimeObserver observer) {
        mObservers.remove(observer);
        if (mObservers.isEmpty()) {
            mHandler.removeCallbacks(mTick);
        }
    }

    public boolean isObserverRegistered(TimeObserver observer) {
        return mObservers.contains(observer);
    }

    private long remainingMs() {
        return mPrefs.getLong(KEY_LOCK_UNTIL, 0) - System.currentTimeMillis();
    }

    private void tick() {
        mHandler.removeCallbacks(mTick);
        long left = remainingMs();
        for (TimeObserver observer : new ArrayList<>(mObservers)) {
            if (left > 0) {
                observer.onTimeTick(new TimeTickInfo(left));
            } else {
                observer.onTimeFinish();
            }
        }
        if (left > 0 && !mObservers.isEmpty()) {
            mHandler.postDelayed(mTick, Math.min(1000, left));
        }
    }
}
