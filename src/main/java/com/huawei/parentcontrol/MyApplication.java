/*
 * Sets up the application process at startup and tracks activity lifecycles to decide when the UI
 * process should end itself. onCreate installs a replacement Instrumentation and bundle handling
 * through reflection, records whether this is the main process, and initialises shared helpers and
 * notification channels. Only in the main process does it register the lifecycle callbacks and the
 * kill timer. The callbacks keep a started-activity counter plus three activity collections; when
 * the counter drops to zero, a delayed runnable is posted that kills the process if KillSwitch
 * allows it.
 */
package com.huawei.parentcontrol;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.os.BuildEx;
import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.parentcontrol.agreement.ActivityTracker;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.blacklist.BlackListHelper;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.appsupplements.AppSupplementsRegistry;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.KillSwitch;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ReflectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.startup.StartupHelper;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance and getContext return null before that.
     */
    private static MyApplication sInstance;

    /**
     * On Android N and later, logs each exception's class and returns true for any whose text
     * contains DeadSystemException; a true return from onException tells the framework the error
     * is handled, so it is not rethrown. Other cases fall through to the default handling.
     */
    private static class DeadSystemInstrumentation extends Instrumentation {
        @Override // android.app.Instrumentation
        public boolean onException(Object obj, Throwable e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ParentControlLogger.logWarn("MyApplication", "onException ExceptionClass is " + e.getClass());
                if (e.toString().contains("DeadSystemException")) {
                    return true;
                }
            }
            return super.onException(obj, e);
        }
    }

    private Handler handler;

    /**
     * Starts true and is replaced in onCreate; attachBaseContext runs before that and so always
     * sees true.
     */
    private boolean isMainProcess = true;

    private Runnable killSelfRunnable;

    /**
     * Live instances of the time-over activities, added on create and removed on destroy.
     */
    private ArrayList<Activity> whiteActivities;

    /**
     * Activities started while the combined mode status is 1; each is removed on stop, and all are
     * finished in bulk when any activity resumes with another status.
     */
    private ArrayList<Activity> foregroundActivities;

    private String[] limitActivityNames = {"com.huawei.parentcontrol.ui.activity.SetTimeLimitActivity", "com.huawei.parentcontrol.ui.activity.ContentLimitActivity", "com.huawei.parentcontrol.ui.activity.LimitAppsSearchActivity"};

    /**
     * Started minus stopped activities; reaching zero is treated as the app going to the
     * background.
     */
    private int startedCount = 0;

    private String[] timeoverActivityNames = {"com.huawei.parentcontrol.timeover.SetBackgroundTextActivity"};

    private HashSet<Activity> resumedActivities = new HashSet<>();

    /**
     * Selects a 60000 ms kill delay instead of 2000 ms.
     */
    private boolean useLongKillDelay = false;

    private void handleActivityStarted(Activity activity, ProviderSettingsHelper providerSettingsHelper, ArrayList<String> arrayList) {
        if (activity == null || providerSettingsHelper == null) {
            ParentControlLogger.logWarn("MyApplication", "onActivityStarted activity null");
            return;
        }
        // Recorded before the count changes, so onActivityResumed can finish the activity later if
        // the status is no longer 1.
        if (providerSettingsHelper.getCombinedModeStatus(this) == 1) {
            foregroundActivities.add(activity);
        }
        // The first started activity being a limit activity means the app came back to the foreground.
        if (this.startedCount == 0) {
            if (arrayList != null && arrayList.contains(activity.getClass().getName())) {
                ParentControlLogger.logInfo("MyApplication", "app foreground");
                if (activity instanceof BaseActivity && CommonUtils.isForegroundCheckEnabled(getApplicationContext())) {
                    ((BaseActivity) activity).startVerifyActivity();
                }
            }
        }
        // Counted whether or not the activity is tracked, so every non-null start pairs with the
        // decrement in handleActivityStopped.
        this.startedCount++;
        ParentControlLogger.logInfo("MyApplication", String.format(Locale.ENGLISH, "KillSelf-Activity start: %s, count: %d %b.", activity.getClass().getName(), Integer.valueOf(this.startedCount), Boolean.valueOf(CommonUtils.isParentControlUIPresent(getApplicationContext()))));
    }

    private void handleActivityStopped(Activity activity) {
        if (activity == null) {
            ParentControlLogger.logWarn("MyApplication", "onActivityStopped -> activity is null");
            return;
        }
        // Example: after two starts the count is 2; one stop gives 1 and nothing more happens,
        // while the second stop gives 0, clears the fragment busy flag and posts the kill timer.
        this.startedCount--;
        // Removing the activity from both collections keeps a stopped activity from being finished
        // or reported as resumed later.
        this.foregroundActivities.remove(activity);
        this.resumedActivities.remove(activity);
        ParentControlLogger.logInfo("MyApplication", String.format(Locale.ENGLISH, "KillSelf-Activity stop: %s, count: %d %b.", activity.getClass().getName(), Integer.valueOf(this.startedCount), Boolean.valueOf(CommonUtils.isParentControlUIPresent(getApplicationContext()))));
        if (this.startedCount == 0) {
            ParentControlLogger.logInfo("MyApplication", "app background");
            FragmentUtils.setFragmentBusy(false);
            scheduleKillSelf();
        }
    }

    private void registerLifecycleCallbacks() {
        // Class names are compared as strings: tmpList holds the time-over names for
        // whiteActivities, and activityNameList holds the limit names checked on start.
        ArrayList<String> tmpList = new ArrayList<>(0);
        ArrayList<String> activityNameList = new ArrayList<>(0);
        Collections.addAll(tmpList, this.timeoverActivityNames);
        Collections.addAll(activityNameList, this.limitActivityNames);
        // Both lists are created only here, so outside the main process they stay null and
        // getForegroundActivities returns null.
        this.foregroundActivities = new ArrayList<>(0);
        this.whiteActivities = new ArrayList<>(0);
        // One helper instance is shared by the start and resume callbacks for reading the combined
        // mode status.
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity != null && tmpList.contains(activity.getClass().getName())) {
                    MyApplication.this.whiteActivities.add(activity);
                }
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityDestroyed(Activity activity) {
                MyApplication.this.whiteActivities.remove(activity);
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityPaused(Activity activity) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityResumed(Activity activity) {
                // Any resume while the status is not 1 finishes every tracked activity that was
                // started while it was 1 and has not yet stopped.
                if (providerSettingsHelper.getCombinedModeStatus(MyApplication.this) != 1) {
                    finishActivities(MyApplication.this.foregroundActivities);
                }
                if (activity != null) {
                    // Activities leave this set only in handleActivityStopped, not on pause.
                    MyApplication.this.resumedActivities.add(activity);
                }
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStarted(Activity activity) {
                handleActivityStarted(activity, providerSettingsHelper, activityNameList);
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStopped(Activity activity) {
                handleActivityStopped(activity);
            }
        });
    }

    private void createNotificationChannels() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // The channel type is set through reflection because setChannelType is not public API.
        NotificationChannel reminderChannel = new NotificationChannel("reminder_channel_id", getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_HIGH);
        NotificationChannel notifyChannel = new NotificationChannel("notify_channel_id", getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_LOW);
        // Only the low-importance channel gets the setChannelType call, with the argument 3.
        ReflectionUtils.invokeMethod(ReflectionUtils.getMethodOf(NotificationChannel.class, "setChannelType", Integer.TYPE), notifyChannel, 3);
        if (notificationManager != null) {
            // The old channel and group keyed by the package name are removed before the two
            // current channels are created.
            notificationManager.deleteNotificationChannel("com.huawei.parentcontrol");
            notificationManager.deleteNotificationChannelGroup("com.huawei.parentcontrol");
            notificationManager.createNotificationChannel(reminderChannel);
            notificationManager.createNotificationChannel(notifyChannel);
        }
    }

    private void finishActivities(List<Activity> list) {
        for (Activity activity : list) {
            // Activities already destroyed or finishing are skipped so finish is not called on
            // them again.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Scans the running processes for this pid and returns its name; the last match wins, and an
     * empty string comes back if none match or the ActivityManager is missing.
     */
    private static String getProcessName(Context context) {
        String processName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == myPid) {
                    processName = runningAppProcessInfo.processName;
                }
            }
        }
        return processName;
    }

    private void initMainProcess() {
        ParentControlLogger.logError("MyApplication", "init main process : " + android.os.Process.myPid());
        registerLifecycleCallbacks();
        this.handler = new Handler();
        // KillSwitch is consulted when the timer fires, not when it is posted, so its answer at
        // that moment decides whether the process ends.
        this.killSelfRunnable = () -> {
            if (KillSwitch.shouldKillUi()) {
                ParentControlLogger.logError("MyApplication", "KillSelf-Kill UI process");
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                ParentControlLogger.logError("MyApplication", "KillSelf-not kill UI process for some reason");
            }
        };
        ActivityTracker.INSTANCE.register(this);
    }

    private boolean checkMainProcess(Context context) {
        // Only a process whose name equals the package name counts as main; a process with a
        // suffixed name gets false, as does an empty name from getProcessName.
        return context.getPackageName().equals(getProcessName(context));
    }

    private void scheduleKillSelf() {
        // Does nothing outside the main process or before initMainProcess has created the handler
        // and the runnable.
        if (this.isMainProcess) {
            if (this.handler == null || this.killSelfRunnable == null) {
                return;
            }
            // Clearing every pending message first means only the latest background event's timer
            // survives; for example, with the 2000 ms delay, two backgroundings 1 s apart kill the
            // process 2 s after the second, not the first.
            this.handler.removeCallbacksAndMessages(null);
            int delay = this.useLongKillDelay ? 60000 : 2000;
            this.handler.postDelayed(this.killSelfRunnable, delay);
        }
    }

    private static void setInstance(MyApplication myApplication) {
        sInstance = myApplication;
    }

    private void setInstrumentation() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread returns the running ActivityThread, whose private
            // mInstrumentation field is overwritten so that activity exceptions reach
            // DeadSystemInstrumentation.onException.
            Method declaredMethod = activityThreadClass.getDeclaredMethod("currentActivityThread", new Class[0]);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field declaredField = activityThread.getClass().getDeclaredField("mInstrumentation");
            declaredField.setAccessible(true);
            declaredField.set(activityThread, new DeadSystemInstrumentation());
        } catch (ClassNotFoundException e) {
            ParentControlLogger.logWarn("MyApplication", "ClassNotFoundException in setInstrumentation");
        } catch (NoSuchMethodException e) {
            ParentControlLogger.logWarn("MyApplication", "NoSuchMethodException in setInstrumentation");
        } catch (NoSuchFieldException e) {
            ParentControlLogger.logWarn("MyApplication", "NoSuchFieldException in setInstrumentation");
        } catch (InvocationTargetException e) {
            ParentControlLogger.logWarn("MyApplication", "InvocationTargetException in setInstrumentation");
        } catch (IllegalAccessException e) {
            ParentControlLogger.logWarn("MyApplication", "IllegalAccessException in setInstrumentation");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("MyApplication", "IllegalArgumentException in setInstrumentation");
        }
    }

    private void setBundleShouldDefuse() {
        ParentControlLogger.logDebug("MyApplication", "setShouldDefuse");
        try {
            Class<?> cls = Class.forName("android.os.BaseBundle");
            // setShouldDefuse is static, so the receiver passed to invoke is ignored; any failure
            // is logged and startup continues.
            cls.getMethod("setShouldDefuse", Boolean.TYPE).invoke(cls, true);
        } catch (ClassNotFoundException e) {
            ParentControlLogger.logWarn("MyApplication", "ClassNotFoundException in setShouldDefuse");
        } catch (NoSuchMethodException e) {
            ParentControlLogger.logWarn("MyApplication", "NoSuchMethodException in setShouldDefuse");
        } catch (InvocationTargetException e) {
            ParentControlLogger.logWarn("MyApplication", "InvocationTargetException in setShouldDefuse");
        } catch (IllegalAccessException e) {
            ParentControlLogger.logWarn("MyApplication", "IllegalAccessException in setShouldDefuse");
        } catch (Exception e) {
            ParentControlLogger.logWarn("MyApplication", "setShouldDefuse ExceptionClass is " + e.getClass());
        }
    }

    @Override // android.content.ContextWrapper
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Logging and the global context are set up here, before onCreate, so code that runs
        // during attach can use them.
        ParentControlLogger.initialize(context);
        GlobalContextHelper.setAppContext(context);
        // The feature loader is attached only when the BuildEx SDK level is at least 17 and
        // CommonUtils.isOptbEnabled() returns true.
        if (isMainProcess && BuildEx.VERSION.EMUI_SDK_INT >= 17 && CommonUtils.isOptbEnabled()) {
            ParentControlLogger.logInfo("MyApplication", "begin init HwMapFeature. emui_sdk_level:" + BuildEx.VERSION.EMUI_SDK_INT);
            FeatureLoader.attachBaseContext(this);
            FeatureLoader.init(this);
        }
        UsageStatsFacade.getInstance().init(this);
    }

    public void finishWhiteActivities() {
        // whiteActivities is null outside the main process, and this check covers that case along
        // with the empty list.
        ArrayList<Activity> arrayList = this.whiteActivities;
        if (arrayList == null || arrayList.isEmpty()) {
            ParentControlLogger.logDebug("MyApplication", "finishWhiteActivities -> empty list");
            return;
        }
        for (Activity activity : this.whiteActivities) {
            if (activity != null && !activity.isFinishing()) {
                ParentControlLogger.logDebug("MyApplication", "finishWhiteActivities -> finish white activity");
                activity.finish();
            }
        }
    }

    /**
     * Returns the live set, not a copy, so callers see later lifecycle changes.
     */
    public HashSet<Activity> getResumedActivities() {
        return this.resumedActivities;
    }

    public ArrayList<Activity> getForegroundActivities() {
        return this.foregroundActivities;
    }

    @Override // android.app.Application
    public void onCreate() {
        ParentControlLogger.logInfo("MyApplication", "onCreate");
        // The Instrumentation is replaced first in onCreate so it is in place before any activity
        // starts.
        setInstrumentation();
        setInstance(this);
        // Must be set before the branch below and before any activity stop reaches
        // scheduleKillSelf.
        this.isMainProcess = checkMainProcess(this);
        setBundleShouldDefuse();
        super.onCreate();
        GlobalContextHelper.setAppContext(this);
        StartupHelper.init(this);
        BlackListHelper.init(this);
        if (this.isMainProcess) {
            initMainProcess();
        }
        // Channels are created in every process, not only the main one.
        createNotificationChannels();
        // Registers MetaServiceHelper::getAppPackageNames as the package-list source for the
        // meta_app supplement.
        AppSupplementsRegistry.getSupplements("meta_app").setListSource(MetaServiceHelper::getAppPackageNames);
    }

    public boolean isLongKillDelay() {
        return this.useLongKillDelay;
    }
}
