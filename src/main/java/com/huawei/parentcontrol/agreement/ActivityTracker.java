/*
 * Once register is called, this app-wide singleton receives every activity lifecycle event of the
 * application. It tracks three things: the activities created but not yet destroyed, a count of
 * started activities for foreground checks, and the most recently created, started or resumed
 * activity. Pause and resume events are passed on to the listener lists, and finishActivities
 * closes tracked activities by class name.
 */
package com.huawei.parentcontrol.agreement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final ActivityTracker INSTANCE = new ActivityTracker();

    private Activity currentActivity;
    private List<ActivityResumeListener> resumeListeners = new ArrayList<>();
    private List<ActivityPauseListener> pauseListeners = new ArrayList<>();
    private List<Activity> activities = new ArrayList<>();
    private int startedCount = 0;

    private ActivityTracker() {
    }

    /**
     * Matches on the fully qualified runtime class name; a null or empty name list finishes
     * nothing.
     */
    public void finishActivities(List<String> clsNames) {
        if (clsNames == null || clsNames.isEmpty()) {
            return;
        }
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity act = it.next();
            if (!clsNames.contains(act.getClass().getName())) {
                continue;
            }
            // Removing through the iterator keeps the loop valid, and the later removal in
            // onActivityDestroyed then finds nothing to remove.
            it.remove();
            act.finish();
        }
    }

    public void register(Application app) {
        if (app == null) {
            ParentControlLogger.logWarn("ActivityMgr", "init app null");
            return;
        }
        app.registerActivityLifecycleCallbacks(this);
    }

    public boolean isInForeground() {
        // Each start adds one and each stop subtracts one, so the count stays positive while any
        // activity is started; e.g. A started, B started, A stopped leaves 1.
        return startedCount > 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Iterates a copy so that changes to pauseListeners made during a callback don't disturb
        // this pass.
        final List<ActivityPauseListener> listeners = new ArrayList<>(pauseListeners);
        int count = listeners.size();
        for (int index = 0; index < count; ++index) {
            listeners.get(index).onPaused(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Clears currentActivity only if the destroyed activity is still the recorded one, since a
        // newer activity may already have replaced it.
        if (activity != currentActivity) {
            return;
        }
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Same snapshot approach as for pause listeners, taken after currentActivity is updated so
        // listeners run with it already set.
        final List<ActivityResumeListener> listeners = new ArrayList<>(resumeListeners);
        int count = listeners.size();
        for (int index = 0; index < count; ++index) {
            listeners.get(index).onResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }
}
