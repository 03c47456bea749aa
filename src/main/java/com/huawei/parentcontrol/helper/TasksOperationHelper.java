/*
 * Removes selected packages' tasks from the recent-tasks list. removeIllegalRecentTasks builds the
 * package list: the fixed projectmenu package always, plus com.android.settings when a settings
 * task has DevelopmentSettingsActivity on top. removePackagesFromRecentList maps those names to
 * task ids from up to 24 recent tasks, and removeTasks calls ActivityManager.removeTask by
 * reflection. The reflective signature depends on the SDK level read once into sdkVersion.
 */
package com.huawei.parentcontrol.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TasksOperationHelper {
    /**
     * Read once when the class loads and used to pick the removeTask signature.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Scans up to 24 running tasks and skips those whose base activity is not in
     * com.android.settings. The first settings task decides the result: true if its top activity
     * class name contains DevelopmentSettingsActivity, false otherwise.
     */
    private boolean isNeedRemoveSettingsTask(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("TasksOperationHelper", "isNeedRemoveSettingsTask null context");
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(24);
        if (runningTasks == null) {
            ParentControlLogger.logWarn("TasksOperationHelper", "isNeedRemoveSettingsTask null runningtakslist");
            return false;
        }
        for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
            if (taskInfo != null) {
                ComponentName component = taskInfo.baseActivity;
                if (component == null || !"com.android.settings".equals(component.getPackageName())) {
                    continue;
                } else {
                    ComponentName topActivity = taskInfo.topActivity;
                    // A null top activity, like a non-matching class name below, ends the scan
                    // with false, so later settings tasks are never examined.
                    if (topActivity == null) {
                        return false;
                    }
                    String className = topActivity.getClassName();
                    if (TextUtils.isEmpty(className) || !className.contains("DevelopmentSettingsActivity")) {
                        break;
                    }
                    ParentControlLogger.logDebug("TasksOperationHelper",
                            "isNeedRemoveSettingsTask runningtasks contains develop_opt, begin to remove it");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Up to LOLLIPOP, removeTask(int, int) is called with flags; above it, removeTask(int) is
     * called and flags are ignored. Any reflection failure is logged and ends the loop, so ids
     * after the failing one are not removed. An empty list looks up the method but invokes
     * nothing.
     */
    public final void removeTasks(ActivityManager activityManager, List<Integer> taskIds, int flags) {
        ParentControlLogger.logError("TasksOperationHelper", "doRemoveTasks flags = " + flags + ", taskIds = " + taskIds);
        if (activityManager == null || taskIds == null) {
            ParentControlLogger.logWarn("TasksOperationHelper",
                    "removeTask is not be executed because ActivityManager or taskIds is NULL");
            return;
        }
        try {
            if (sdkVersion <= Build.VERSION_CODES.LOLLIPOP) {
                Method removeTask = activityManager.getClass().getMethod("removeTask", Integer.TYPE, Integer.TYPE);
                for (Integer taskId : taskIds) {
                    removeTask.invoke(activityManager, taskId.intValue(), flags);
                }
                return;
            }
            Method removeTask = activityManager.getClass().getMethod("removeTask", Integer.TYPE);
            for (Integer taskId : taskIds) {
                removeTask.invoke(activityManager, taskId.intValue());
            }
        } catch (NoSuchMethodException noSuchMethodException) {
            ParentControlLogger.logWarn("TasksOperationHelper",
                    "Android API = " + sdkVersion + " and no such method exception in doRemoveTasks");
        } catch (IllegalAccessException illegalAccessException) {
            ParentControlLogger.logWarn("TasksOperationHelper",
                    "Android API = " + sdkVersion + " and illegal access exception in doRemoveTasks");
        } catch (IllegalArgumentException illegalArgumentException) {
            ParentControlLogger.logWarn("TasksOperationHelper",
                    "Android API = " + sdkVersion + " and illegal args exception in doRemoveTasks");
        } catch (InvocationTargetException invocationTargetException) {
            ParentControlLogger.logWarn("TasksOperationHelper",
                    "Android API = " + sdkVersion + " and invocation target exception in doRemoveTasks");
        } catch (SecurityException securityException) {
            ParentControlLogger.logWarn("TasksOperationHelper",
                    "Android API = " + sdkVersion + " and security exception in setRemoveTask");
        }
    }

    public void removeIllegalRecentTasks(Context context) {
        // Returns early when the context is null or ParentControlLogger.isLogEnabled() is true.
        if (context == null || ParentControlLogger.isLogEnabled()) {
            ParentControlLogger.logWarn("TasksOperationHelper", "removeIllegalRecentTasks context is null or it's in test mode");
            return;
        }
        // Settings is added only when its top activity is the development settings screen; the
        // projectmenu package is always added.
        List<String> illegalRecentTaskPkgNames = new ArrayList<>(0);
        if (isNeedRemoveSettingsTask(context)) {
            illegalRecentTaskPkgNames.add("com.android.settings");
        }
        illegalRecentTaskPkgNames.add("com.huawei.android.projectmenu");
        removePackagesFromRecentList(context, illegalRecentTaskPkgNames);
    }

    public void removePackagesFromRecentList(Context context, List<String> pkNames) {
        if (context == null || pkNames == null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        // At most 24 recent tasks, excluding unavailable ones, are fetched, so only those can be
        // matched.
        List<ActivityManager.RecentTaskInfo> recentTaskInfoList = activityManager.getRecentTasks(24, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        if (recentTaskInfoList == null || recentTaskInfoList.size() <= 0) {
            ParentControlLogger.logError("TasksOperationHelper", "no recent task, could not remove packages from recent list.");
            return;
        }
        List<Integer> taskIds = new ArrayList<>(0);
        for (ActivityManager.RecentTaskInfo info : recentTaskInfoList) {
            if (info != null) {
                Intent baseIntent = info.baseIntent;
                if (baseIntent != null) {
                    ComponentName componentName = baseIntent.getComponent();
                    // Tasks are matched by the package of their base intent's component; entries
                    // without an intent or component are skipped.
                    if (componentName != null && pkNames.contains(componentName.getPackageName())) {
                        ParentControlLogger.logDebug("TasksOperationHelper", "removePackagesFromRecentList");
                        taskIds.add(Integer.valueOf(info.persistentId));
                    }
                }
            }
        }
        // Flags value 1 is passed, which only the LOLLIPOP-and-below path uses.
        removeTasks(activityManager, taskIds, 1);
    }
}
