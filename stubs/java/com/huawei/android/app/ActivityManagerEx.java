// Stand-in for the vendor's ActivityManagerEx; answers from android.app.ActivityManager and the current configuration.
package com.huawei.android.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.RemoteException;
import android.view.Display;

public class ActivityManagerEx {
    private static ActivityManager manager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static Configuration getConfiguration() throws RemoteException {
        Application app = ActivityThread.currentApplication();
        return app != null ? app.getResources().getConfiguration() : Resources.getSystem().getConfiguration();
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static void forceStopPackage(String packageName, int userId) throws RemoteException {
        ActivityManager am = manager();
        if (am != null) {
            am.killBackgroundProcesses(packageName);
        }
    }

    public static int getDisplayId(String packageName) {
        ActivityManager am = manager();
        if (am != null) {
            for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE)) {
                if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                    return task.displayId;
                }
            }
        }
        return Display.DEFAULT_DISPLAY;
    }
}
