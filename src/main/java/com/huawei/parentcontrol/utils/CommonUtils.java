package com.huawei.parentcontrol.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.FindPasswordHelper;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * common utils.
 *
 */
public class CommonUtils {
    /**
     * Read once at class load; later changes to the property are not seen by this process.
     */
    private static final boolean MULTI_WINDOW_ENABLED =
            SystemPropertiesEx.getBoolean("ro.huawei.multiwindow", false);

    /**
     * check is debug version
     *
     * @param context context
     * @return true is debug version
     */
    public static boolean isDebugVersion(Context context) {
        return context.getResources().getBoolean(R.bool.isDebug);
    }

    /**
     * get current default launcher
     *
     * @return current default launcher
     */
    public static ComponentName getCurrentDefualtLaucher(final Context context) {
        Logger.i("CommonUtils", "getCurrentDefualtLaucher ->> begin.");
        // Returned unchanged when the package manager is missing, when no preferred home is found,
        // or when the preferred home belongs to the package excluded below.
        ComponentName curSystemLauncher = Constants.DEFAULT_HWLAUNCHER_CPN;
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.e("CommonUtils", " getCurrentDefualtLaucher null parameter.");
            return curSystemLauncher;
        }
        IntentFilter filterHome = new IntentFilter();
        filterHome.addAction(Intent.ACTION_MAIN);
        filterHome.addCategory(Intent.CATEGORY_HOME);

        // filterHome is not used for the query. It only serves to compare each preferred filter
        // against ACTION_MAIN plus CATEGORY_HOME.
        List<ResolveInfo> resolveInfoList = getLauncherApps(context);
        String preDefaultHomePackageName = null;
        String preDefaultHomeClassName = null;

        List<ComponentName> outActivities = new ArrayList<ComponentName>();
        List<IntentFilter> outFilters = new ArrayList<IntentFilter>();
        int infoSize = resolveInfoList.size();
        // The outer loop never breaks, so if several launchers hold a matching preferred entry,
        // the last one in query order wins.
        for (int j = 0; j < infoSize; j++) {
            ResolveInfo info = resolveInfoList.get(j);
            outActivities.clear();
            outFilters.clear();
            // Both lists are filled in parallel, so index i of outFilters belongs to index i of
            // outActivities. Clearing them first keeps one package's entries from mixing with the
            // previous package's.
            pm.getPreferredActivities(outFilters, outActivities, info.activityInfo.packageName);

            int size = outFilters.size();
            for (int i = 0; i < size; i++) {
                if (info.activityInfo.packageName.equals(outActivities.get(i).getPackageName())
                        && info.activityInfo.name.equals(outActivities.get(i).getClassName())
                        && isFilterMatch(filterHome, outFilters.get(i))) {
                    preDefaultHomePackageName = info.activityInfo.packageName;
                    preDefaultHomeClassName = info.activityInfo.name;
                    break;
                }
            }
        }
        if (preDefaultHomePackageName != null && preDefaultHomeClassName != null) {
            Logger.i("CommonUtils", " getTheDefualtLauncher the PKG="
                      + preDefaultHomePackageName + ", ACTIVITY_NAME=" + preDefaultHomeClassName
                      + ".");
            // A preferred home in this package is not taken as the launcher; the default component
            // is kept.
            if (!preDefaultHomePackageName.equals("com.huawei.android.internal.app")) {
                curSystemLauncher =
                        new ComponentName(preDefaultHomePackageName, preDefaultHomeClassName);
            }
        }
        Logger.i("CommonUtils", "getCurrentDefualtLaucher ->> end.");
        return curSystemLauncher;
    }

    /**
     * Only data schemes and the first data type are compared; actions and categories are not.
     * Schemes are compared position by position, and only when both filters have the same nonzero
     * count. So {http} still matches {} and also {http, https}.
     */
    private static boolean isFilterMatch(IntentFilter first, IntentFilter second) {
        boolean dataMatch = true;
        int firstSchemeCount = first.countDataSchemes();
        int secondSchemeCount = second.countDataSchemes();
        if (firstSchemeCount > 0 && secondSchemeCount > 0 && firstSchemeCount == secondSchemeCount) {
            for (int i = 0; i < firstSchemeCount; i++) {
                if (first.getDataScheme(i) == null || second.getDataScheme(i) == null) {
                    dataMatch = false;
                    break;
                }
                if (!first.getDataScheme(i).equals(second.getDataScheme(i))) {
                    dataMatch = false;
                    break;
                }
            }
        }
        if (dataMatch) {
            if (first.countDataTypes() > 0 && second.countDataTypes() > 0) {
                // The type comparison ignores case and is skipped when either first type is empty,
                // e.g. "text/HTML" matches "text/html".
                if (!TextUtils.isEmpty(first.getDataType(0)) && !TextUtils.isEmpty(second
                        .getDataType(0))) {
                    dataMatch =
                            (first.getDataType(0).equalsIgnoreCase(second.getDataType(0))) ? true
                                                                                           : false;
                }
            }
        }
        return dataMatch;
    }

    /**
     * get launcher app list
     *
     * @param pContext context
     * @return the launcher app list
     */
    public static List<ResolveInfo> getLauncherApps(final Context pContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Flags 0 returns every activity handling the HOME intent, not only the default one.
        return pContext.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * launch default home app
     *
     * @param context context
     */
    public static void launchHomeLauncher(Context context) {
        ComponentName currentLauncherCpn = CommonUtils.getCurrentDefualtLaucher(context);
        Intent intent = new Intent();
        Logger.d("CommonUtils", "launchHomeLauncher ->> cpn: " + currentLauncherCpn);
        // Only the package is pinned, so the system resolves the HOME activity inside it; the
        // component's class name is not used.
        intent.setPackage(currentLauncherCpn.getPackageName());
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            // Any start failure is logged, not thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("CommonUtils", "launchhomeLauncher ->> get exception: " + e.toString());
        }
    }

    /**
     * check is pin locked
     *
     * @param context context
     * @param userId user Id
     * @return true is pin locked
     */
    public static boolean isPinLocked(Context context, int userId) {
        // LockPatternUtils is not part of the public SDK, so its class, constructor and method are
        // reached by reflection, for the given user id.
        Class clz = ReflectionUtils.loadClassByName("com.android.internal.widget.LockPatternUtils");
        Method getActivePasswordQuality =
                ReflectionUtils.getMethodOf(clz, "getActivePasswordQuality", int.class);
        Constructor constructor = ReflectionUtils.getConstructorOf(clz, Context.class);
        Object utils = ReflectionUtils.newInstanceOf(constructor, context);
        int quality =
                (Integer) ReflectionUtils.invokeMethod(getActivePasswordQuality, utils, userId);
        // numeric or numeric complex password quality
        return quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                || quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX;
    }

    /**
     * replace intent to need start theme
     *
     * @param context context
     * @return intent
     */
    public static Intent getConfirmPasswordIntentWithExtraAction(Context context, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("target_activity_theme", "activity_theme");
        bundle.putString("target_action", action);
        // The action travels as the "target_action" extra, not as the intent's own action.
        Intent intent = new Intent(context, ConfirmPasswordActivity.ConfirmPasswordFullScreenActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * remove apps which are not installed from the map
     *
     * @param context context
     * @param allAppsPkgAndStatus key: package name
     * @return invalid package name set
     */
    public static Set<String> filterInvalidApps(final Context context,
                                               HashMap<String, Integer> allAppsPkgAndStatus) {
        // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so such
        // packages are not treated as invalid.
        List<PackageInfo> installedAppList = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Set<String> invalidAppSet = new HashSet<String>();

        Set<String> installedAppSet = new HashSet<String>();
        int size = installedAppList.size();
        for (int i = 0; i < size; i++) {
            PackageInfo packageInfo = installedAppList.get(i);
            installedAppSet.add(packageInfo.packageName);
        }
        // The caller's map is edited in place. Removal goes through the iterator, because removing
        // through the map while iterating would throw ConcurrentModificationException. Example: a
        // map {a, b} with only a installed returns {b} and is left as {a}.
        Iterator<Map.Entry<String, Integer>> iter = allAppsPkgAndStatus.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            String key = entry.getKey();
            if (!installedAppSet.contains(key)) {
                invalidAppSet.add(key);
                iter.remove();
            }
        }
        return invalidAppSet;
    }

    /**
     * get top task apk name
     *
     * @param am activity management
     * @return top task name
     */
    public static String getTopTaskApkName(ActivityManager am) {
        String pkgNameTop = null;
        ComponentName topActivityCpn = getTopTaskActivityCpn(am);
        if (topActivityCpn != null) {
            pkgNameTop = topActivityCpn.getPackageName();
            Logger.i("CommonUtils", "getTopTaskApkName ->> top app name = " + pkgNameTop);
        }
        return pkgNameTop;
    }

    /**
     * get top task activity name
     *
     * @param am activity management
     * @return top task activity name
     */
    public static String getTopTaskActivityShortName(ActivityManager am) {
        String topActivityName = null;
        ComponentName topActivityCpn = getTopTaskActivityCpn(am);
        if (topActivityCpn != null) {
            topActivityName = topActivityCpn.getShortClassName();
            Logger.i("CommonUtils",
                    "getTopTaskActivityShortName ->> top activity short name = " + topActivityName);
        }
        return topActivityName;
    }

    /**
     * Returns null for a null manager, an empty task list, or a task without a top activity.
     */
    private static ComponentName getTopTaskActivityCpn(ActivityManager am) {
        List<ActivityManager.RunningTaskInfo> runningTasks;
        ComponentName topActivityCpn = null;
        if (am == null) {
            Logger.e("CommonUtils", "getTopTaskActivityCpn ->> get null parameter.");
            return null;
        }
        try {
            // Asking for one task returns only the most recent, whose top activity is taken as the
            // foreground one. Any exception here yields null rather than propagating.
            runningTasks = am.getRunningTasks(1);
        } catch (Exception e) {
            Logger.e("CommonUtils", "getTopTaskActivityCpn ->> catch excepiton = " + e);
            runningTasks = null;
        }
        if ((runningTasks != null) && (runningTasks.size() > 0)) {
            ActivityManager.RunningTaskInfo curRunningTaskInfo = runningTasks.get(0);
            if (curRunningTaskInfo != null && curRunningTaskInfo.topActivity != null) {
                topActivityCpn = curRunningTaskInfo.topActivity;
            }
        }
        return topActivityCpn;
    }

    /**
     * get top task id
     *
     * @param am activity management
     * @return top task id
     */
    public static int getTopTaskId(ActivityManager am) {
        if (am == null) {
            Logger.e("CommonUtils", "getTopTaskId ->> get null parameter.");
            return -1;
        }
        List<ActivityManager.RunningTaskInfo> runningTasks = null;
        try {
            // Only SecurityException is caught here; the -1 below means no usable top task.
            runningTasks = am.getRunningTasks(1);
        } catch (SecurityException e) {
            Logger.e("CommonUtils", "getTopTaskId ->> catch excepiton = " + e);
        }
        int taskId = -1;
        if ((runningTasks != null) && (runningTasks.size() > 0)) {
            ActivityManager.RunningTaskInfo curRunningTaskInfo = runningTasks.get(0);
            if (curRunningTaskInfo != null && curRunningTaskInfo.topActivity != null) {
                taskId = curRunningTaskInfo.id;
            }
        }
        return taskId;
    }

    /**
     * check is key guard lock
     *
     * @param mContext context
     * @return true is key guard lock
     */
    public static boolean isKeyguardLocked(Context mContext) {
        KeyguardManager keyguardManager =
                (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return false;
        }
        boolean ret = keyguardManager.isKeyguardLocked();
        Logger.i("CommonUtils", "isKeyguardLocked ->> is key guard = " + ret);
        return ret;
    }

    /**
     * show or hide keyboard
     *
     * @param context context
     * @param v view
     * @param isShow true is show keyboard, false is hide keyboard
     */
    public static void showOrHideKeyboard(Context context, View v, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            Logger.e("CommonUtils", "hideKeyboard can't get inputMethodManager.");
            return;
        }
        // A window token exists only while the view is attached to a window; without one, neither
        // showing nor hiding is attempted.
        if (v == null || v.getWindowToken() == null) {
            Logger.e("CommonUtils", "Can't get hide KeyBoard as no focus view or no token." + v);
            return;
        }
        if (isShow) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * get current in multi window mode or not.
     *
     * @param mContext context.
     * @return true if in multi window mode
     */
    public static boolean isInMultiWindowMode(final Context mContext) {
        if (!getSystemMultiWindowCapability()) {
            return false;
        }
        List<String> apks = getApkNamesInMultiWindow(mContext);
        if (apks != null && apks.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * check whether system support multi window or not.
     *
     * @return true if system support multi window.
     */
    public static boolean getSystemMultiWindowCapability() {
        return MULTI_WINDOW_ENABLED;
    }

    /**
     * get apk names in multi window mode.
     *
     * @param mContext context.
     * @return apk names set.
     */
    public static List<String> getApkNamesInMultiWindow(final Context mContext) {
        // Returns an empty list when multi window is unsupported or any reflective step fails.
        // Otherwise it returns whatever getResumedPackages gives, which callers must null-check,
        // as isInMultiWindowMode does.
        List<String> ret = new ArrayList<String>();
        if (!getSystemMultiWindowCapability()) {
            return ret;
        }

        try {
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMethod =
                    serviceManagerClazz.getMethod("getService", new Class[] {String.class});

            Class<?> cStub = Class.forName("android.os.IMultiWinService$Stub");
            Method asInterface = cStub.getMethod("asInterface", new Class[] {IBinder.class});
            // getService is static, so the receiver passed to invoke is ignored.
            Object multiWinService = asInterface.invoke(null,
                    new Object[] {getServiceMethod.invoke(serviceManagerClazz,
                    new Object[] {"multiwin"})});

            if (multiWinService != null) {
                @SuppressWarnings("rawtypes")
                Class clazz = multiWinService.getClass();
                Method getPkgMethod = clazz.getDeclaredMethod("getResumedPackages",
                        (Class[]) null);
                ret = (List<String>) getPkgMethod.invoke(multiWinService, (Object[]) null);
            }

        } catch (ClassNotFoundException e) {
            Logger.e("CommonUtils", "getMultiWindowApkName failed:" + e.toString());
        } catch (NoSuchMethodException e) {
            Logger.e("CommonUtils", "getMultiWindowApkName failed:" + e.toString());
        } catch (IllegalAccessException e) {
            Logger.e("CommonUtils", "getMultiWindowApkName failed:" + e.toString());
        } catch (IllegalArgumentException e) {
            Logger.e("CommonUtils", "getMultiWindowApkName failed:" + e.toString());
        } catch (InvocationTargetException e) {
            Logger.e("CommonUtils", "getMultiWindowApkName failed:" + e.toString());
        } catch (Exception e) {
            Logger.e("CommonUtils", "getMultiWindowApkName failed:" + e.toString());
        }

        Logger.i("CommonUtils", "getMultiWindowApkName ->> return apks = " + ret);
        return ret;
    }

    /**
     * is framework support MusicStatus Watch.
     *
     * @return true for support MusicStatus Watch.
     */
    public static boolean isFwkSupportMusicStatusWatch() {
        boolean retVal = true;

        // Every class and method below must be present; any missing one ends in a catch and yields
        // false.
        try {
            // check method:
            // android.hsm.MediaTransactWrapper.playingMusicUidSet()
            Class<?> mediaTransactWrapperClazz = Class.forName("android.hsm.MediaTransactWrapper");
            if (mediaTransactWrapperClazz == null) {
                Logger.w("CommonUtils", "There is no 'android.hsm.MediaTransactWrapper'");
                return false;
            } else {
                mediaTransactWrapperClazz.getMethod("playingMusicUidSet");
                Logger.d("CommonUtils", "find method playingMusicUidSet.");
            }

            // check class: com.huawei.hsm.IHsmMusicWatch
            Class<?> IHsmMusicWatchClazz = Class.forName("com.huawei.hsm.IHsmMusicWatch");
            if (IHsmMusicWatchClazz == null) {
                Logger.w("CommonUtils", "There is no 'com.huawei.hsm.IHsmMusicWatch'");
                return false;
            }

            // check method:
            // com.huawei.hsm.MediaTransactWrapperEx.registerMusicObserver(IHsmMusicWatch)
            Class<?> mediaTransactWrapperExClazz = Class
                    .forName("com.huawei.hsm.MediaTransactWrapperEx");
            if (mediaTransactWrapperExClazz == null) {
                Logger.w("CommonUtils", "There is no 'MediaTransactWrapperEx'");
                return false;
            } else {
                mediaTransactWrapperExClazz.getMethod("registerMusicObserver", IHsmMusicWatchClazz);
                Logger.d("CommonUtils", "find method registerMusicObserver.");
            }

            // check method:
            // com.huawei.hsm.MediaTransactWrapperEx.unregisterMusicObserver()
            mediaTransactWrapperExClazz.getMethod("unregisterMusicObserver");
            Logger.d("CommonUtils", "find method unregisterMusicObserver.");
        } catch (ClassNotFoundException e) {
            retVal = false;
            Logger.e("CommonUtils", "isFwkSupportMusicStatusWatch failed:" + e.toString());
        } catch (NoSuchMethodException e) {
            retVal = false;
            Logger.e("CommonUtils", "isFwkSupportMusicStatusWatch failed:" + e.toString());
        } catch (IllegalArgumentException e) {
            retVal = false;
            Logger.e("CommonUtils", "isFwkSupportMusicStatusWatch failed:" + e.toString());
        } catch (Exception e) {
            retVal = false;
            Logger.e("CommonUtils", "isFwkSupportMusicStatusWatch failed:" + e.toString());
        }

        Logger.d("CommonUtils", "isFwkSupportMusicStatusWatch ->> return: " + retVal);
        return retVal;
    }

    /**
     * get apk version code.
     *
     * @param context context.
     * @param pkgName package name.
     * @return app version code
     */
    public static int getAppVerCode(final Context context, final String pkgName) {
        // Returns -1 when the package is not installed, whereas getPackageVersionCode below
        // returns 0 in that case.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            Logger.d("CommonUtils", "app versionCode is:" + pi.versionCode);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("CommonUtils", "getAppVerCode catch Exception.", e);
        }
        return -1;
    }

    /**
     * get wake Lock to screen on.
     *
     * @param context context.
     * @param wakeTime wake time
     * @return true if success
     */
    public static boolean acquireWakeLock(final Context context, final long wakeTime) {
        if (context == null || wakeTime < 0) {
            Logger.w("CommonUtils", "acquireWakeLock ->> get invalid parameter. wake time: "
                + wakeTime);
            return false;
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            Logger.e("CommonUtils", "System service: POWER_SERVICE is null");
            return false;
        }
        // A fresh lock is created on each call and no reference to it is kept, so it ends only by
        // the timeout passed to acquire. The lock turns the screen on and keeps it bright.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CommonUtils");
        wakeLock.setReferenceCounted(false);
        Logger.d("CommonUtils", "acquireWakeLock ->> get acquire time: " + wakeTime + "ms.");
        wakeLock.acquire(wakeTime);
        return true;
    }

    /**
     * is parent control ui present.
     *
     * @param context context.
     * @return true if parent control Activity is top
     */
    public static boolean isParentControlUIPresent(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final String topApkName = CommonUtils.getTopTaskApkName(am);
        Logger.d("CommonUtils", "isParentControlUIPresent ->> Top activity is: " + topApkName);
        // Case-insensitive match on the package only; a null top package gives false.
        return "com.huawei.parentcontrol".equalsIgnoreCase(topApkName);
    }

    /**
     * is parent control enable.
     *
     * @param context context.
     * @return true if parent control is enabled
     */
    public static boolean isParentControlEnabled(final Context context) {
        int status =
                new BaseProviderHelper().getParentControlStatus(context);
        Logger.d("CommonUtils", "isParentControlEnabled ->> parent isEnable: "
                + status);
        // Both status 1 and status 2 count as enabled; any other value from the helper counts as
        // disabled.
        return status == 1
                || status == 2;
    }

    /**
     * check and kill self if need.
     *
     * @param context context.
     * @return true if parent control is enabled
     */
    public static boolean checkAndKillSelfIfNeed(final Context context) {
        boolean enabled = isParentControlEnabled(context);
        // The process stays alive while this app's UI is in front, even when control is disabled.
        // When the kill happens, the caller never receives the return value.
        if (!enabled && !isParentControlUIPresent(context)) {
            Logger.i("CommonUtils", "checkAndKillSelfIfNeed ->> kill current process.");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return enabled;
    }

    /**
     * linked HuaweiId requires logout receiver.
     *
     * @param mContext mContext
     */
    public static void linkedHwID(final Context mContext, final int prio) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.parentcontrol",
                "com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity");
        // The callbacks only log; a failed registration is not reported to the caller.
        CloudAccount.setLogoutIntent(mContext, intent, prio, new CloudRequestHandler() {
            @Override
            public void onFinish(Bundle bundle) {
                if (bundle != null) {
                    boolean result = bundle.getBoolean("isSuccess");
                    Logger.d("CommonUtils", "stopMainService----setLogoutIntent: " + result);
                }
            }

            @Override
            public void onError(ErrorStatus error) {
                Logger.e("CommonUtils", "error.getErrorReason()---->" + error.getErrorReason());
            }
        });
    }

    /**
     * create Icon
     *
     * @param resources resources
     * @param bitmap icon bitmap
     * @return Drawable round icon
     */
    public static Drawable createRoundPhotoDrawable(Context context, Resources resources,
            Bitmap bitmap) {
        if (resources == null || bitmap == null) {
            return null;
        }
        RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(resources, scaleBitmap(context, bitmap));
        drawable.setAntiAlias(true);
        // The radius uses the original bitmap's larger side, not the scaled one. Example at
        // density 3: a 200x100 photo is drawn as 120x120 with a radius of 200.
        int lWidth = bitmap.getWidth();
        int lHeight = bitmap.getHeight();
        int size;
        if (lHeight > lWidth) {
            size = lHeight;
        } else {
            size = lWidth;
        }
        drawable.setCornerRadius(size / 1.0F);
        return drawable;
    }

    private static Bitmap scaleBitmap(Context context, Bitmap bm) {
        // Density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2. The output is a
        // 40*density px square whatever the source shape. Width and height scale separately, so
        // the aspect ratio is not kept: 200x100 at density 3 scales by 0.6 and 1.2.
        int density = (int) context.getResources().getDisplayMetrics().density;
        int width = bm.getWidth();
        int height = bm.getHeight();
        final int intDeviate = 40;
        int newWidth = intDeviate * density;
        int newHeight = intDeviate * density;
        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return newbm;
    }

    /**
     * transfer Week List CheckBox select array to Calendar.DAY_OF_WEEK.
     *
     * @param option Week List option index (0--6)
     * @return Calendar.Day_OF_WEEK (1--7)
     */
    public static int option2DayID(int option) {
        // Only 0 is remapped; 1 to 6 pass through unchanged, and values outside 0..6 are not
        // checked.
        if (option == 0) {
            return 7;
        }
        return option;
    }

    /**
     * update MarginLayoutParams for View.
     *
     * @param v view
     * @param leftM left margin
     * @param topM top margin
     * @param rightM right margin
     * @param bottomM bottom margin
     * @return MarginLayoutParams
     */
    public static ViewGroup.MarginLayoutParams updateMarginLayoutParamsForView(final View v,
            final int leftM, final int topM, final int rightM, final int bottomM) {
        if (v == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // This also rejects null layout params, since instanceof is false for null.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            Logger.w("CommonUtils", " updateMarginLayoutParamsForView:unsupported LayoutParams["
                    + lp + "]");
            return null;
        }
        ViewGroup.MarginLayoutParams mLp = (ViewGroup.MarginLayoutParams) lp;
        // A negative argument keeps the current margin; initLayoutMargin passes -1 for that.
        mLp.leftMargin = (leftM >= 0) ? leftM : mLp.leftMargin;
        mLp.topMargin = (topM >= 0) ? topM : mLp.topMargin;
        mLp.rightMargin = (rightM >= 0) ? rightM : mLp.rightMargin;
        mLp.bottomMargin = (bottomM >= 0) ? bottomM : mLp.bottomMargin;
        // Reassigning the params requests a new layout with the changed margins.
        v.setLayoutParams(mLp);
        return mLp;
    }

    /**
     * get app version name.
     *
     * @param context context.
     * @return apk version name
     */
    public static String getVersionName(final Context context) {
        // An empty string is returned when the package info is missing or its version name is
        // empty.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            String ver = pi.versionName;
            if (!TextUtils.isEmpty(ver)) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("CommonUtils", "Exception ->" + e.toString());
        }
        return versionName;
    }

    /**
     * change drawable to bitmap
     *
     * @param drawable drawable object
     * @return bitmap
     */
    public static Bitmap drawableToBitMap(Drawable drawable) {
        // The drawable must report a positive intrinsic width and height, because
        // Bitmap.createBitmap rejects zero or negative sizes. Bounds are set because draw renders
        // into the drawable's bounds.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * change drawable to icon
     *
     * @param drawable drawable object
     * @return icon
     */
    public static Icon drawableToIcon(Drawable drawable) {
        Bitmap bitmap = CommonUtils.drawableToBitMap(drawable);
        return Icon.createWithBitmap(bitmap);
    }

    /**
     * set layout linear height as resolution
     *
     * @param activity Activity
     * @param v LinearLayout layout
     * @param ratio ratio of linear layout height to resolution height
     */
    public static void initLayoutMargin(final Activity activity, final LinearLayout v,
            final float ratio) {
        try {
            // Waits for the first layout pass so the action bar height and the visible display
            // frame are already measured.
            v.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                // The listener removes itself on the first call so the margin is
                                // applied once; if removal fails, the margin is still applied.
                                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (IllegalStateException e) {
                                Logger.e("CommonUtils", "IllegalStateException ->> " + e.toString());
                            }

                            // The computed height is used as the top margin only; -1 keeps the
                            // other margins.
                            CommonUtils.updateMarginLayoutParamsForView(v, -1,
                                    setWindowHeight(activity, v, ratio), -1, -1);
                        }
                    });
        } catch (IllegalStateException e) {
            Logger.e("CommonUtils", "IllegalStateException ->> " + e.toString());
        }

    }

    /**
     * set layout linear height as resolution
     *
     * @param activity Activity
     * @param v LinearLayout layout
     * @param ratio ratio of linear layout height to resolution height
     */
    public static int setWindowHeight(final Activity activity, final LinearLayout v,
            final float ratio) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();
        display.getRealSize(size);
        // The real size includes the system bar areas. Example: 2340 px tall with ratio 0.3 gives
        // 702; minus a 168 px action bar and a 96 px status bar, 438 is returned.
        int height = (int) (size.y * ratio);

        int actionBarHeight = 0;
        if (activity.getActionBar() != null) {
            actionBarHeight = activity.getActionBar().getHeight();
        }

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the visible frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        int result = height - actionBarHeight - statusBarHeight;
        Logger.d("CommonUtils", "result ->>" + result);
        return result;
    }

    /**
     * get package version code
     *
     * @param context for context
     * @param packageName for packageName
     * @return 0 for invalid parameters or package not found, otherwise package version code
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        // 0 covers both invalid arguments and a missing package.
        if (context == null || packageName == null || TextUtils.isEmpty(packageName)) {
            Logger.e("CommonUtils", "getPackageVersionCode get invalid parameters.");
            return 0;
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                int versionCode = packageInfo.versionCode;
                return versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("CommonUtils", "getAppVerCode catch Exception: " + e.toString());
            }
        }
        return 0;
    }

    /**
     * is PWD or PIN has been set.
     *
     * @param mContext context
     * @return true if PIN has been set
     */
    public static boolean isHasPasswd(Context mContext) {
        // Short-circuits: the system PIN check and the database check run only when find password
        // is set, and then either of them suffices.
        return (FindPasswordHelper.isFindPswSet(mContext) // if find password is not set,
                                                          // no password
                && (CommonUtils.isPinLocked(mContext, 2147483646) // if pin set in
                                                                  // system
                        || PwdUtils.isPwdSet(mContext))); // if pin set in app db
    }

    /**
     * change config status.
     *
     * @param context context
     * @param isConfigChanged isConfigChanged
     */
    public static void changeConfig(final Context context, final boolean isConfigChanged) {
        if (context == null) {
            return;
        }
        // changeConfig and isConfigChanged share this key.
        SharedPreferencesUtils.setBooleanValue(context, "config_change", isConfigChanged);
    }

    /**
     * check config status.
     *
     * @param context context
     * @return isConfigChanged
     */
    public static boolean isConfigChanged(final Context context) {
        if (context == null) {
            return false;
        }
        return SharedPreferencesUtils.getBooleanValue(context, "config_change");
    }

    /**
     * start MainService.
     *
     * @param mContext context
     * @param action action
     * @param extra user id extra
     */
    public static void startMainService(final Context mContext, final String action,
            final String extra) {
        Intent intent = new Intent(mContext, MainService.class);
        intent.setAction(action);
        // The user id travels as a String extra under "userId".
        intent.putExtra("userId", extra);
        mContext.startService(intent);
    }

    /**
     * deal LayoutParams  for different dpi
     *
     * @param view view
     */
    public static void dealLayoutParams(View view, final boolean reset) {
        if (view == null) {
            Logger.w("CommonUtils", "view is null,return");
            return;
        }
        // 160 is used when the property is unset. The size is rescaled by the ratio of that
        // density to the current one.
        final int srcDpi = SystemPropertiesEx.getInt("ro.sf.lcd_density", 160);
        int realDpi = view.getResources().getDisplayMetrics().densityDpi;
        if (srcDpi == realDpi || realDpi == 0 || srcDpi == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision. Example: srcDpi 480, realDpi 420
        // and height 96 give 109; reset gives 96*420/480 = 84. Because of truncation a round trip
        // need not restore the value (109 reset gives 95). Each call scales again, so repeated
        // calls are not idempotent.
        int newHeight = params.height * srcDpi / realDpi;
        if (reset) {
            newHeight = params.height * realDpi / srcDpi;
        }
        params.height = newHeight;
        // Width is set to the new height, making the view square.
        params.width = newHeight;
        view.setLayoutParams(params);
    }

    /**
     * set scroll bar as invisible
     *
     * @param view view
     */
    public static void setScrollBarUnable(View view) {
        if (view == null) {
            return;
        }
        // Only a ListView with id android.R.id.list inside view is affected; anything else is a
        // silent no-op.
        View lv = view.findViewById(android.R.id.list);
        if (lv == null || !(lv instanceof ListView)) {
            return;
        }
        lv.setVerticalScrollBarEnabled(false);
    }

    /**
     * set ListView divider as none
     *
     * @param view view
     */
    public static void setDividerNull(View view) {
        if (view == null) {
            return;
        }
        View lv = view.findViewById(android.R.id.list);
        if (lv == null || !(lv instanceof ListView)) {
            return;
        }
        ((ListView) lv).setDivider(null);
    }

    /**
     * get html path for Android Assets
     *
     * @param context for context
     * @param fileName name of html file
     * @param isFullPath return full path
     * @return path
     */
    public static String getAssetPath(final Context context, final String fileName,
            boolean isFullPath) {
        String folderName = "";
        if (context == null || TextUtils.isEmpty(fileName)) {
            return folderName;
        }
        AssetManager am = context.getAssets();
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
        String oldCountry = country;
        // Lookup order, shown for es_MX: "es_mx", then "es"; the country is then remapped to US,
        // so "es_us" and "es" are tried; then the bare language; finally "en". The first folder
        // that holds fileName wins.
        folderName = getAssetFolderName(am, language, country, fileName);

        if (TextUtils.isEmpty(folderName)) {
            if ("es".equals(language)) {
                // The country was lowercased above, so these upper-case codes have to be compared
                // with equalsIgnoreCase.
                if ("GQ".equalsIgnoreCase(country) || "PH".equalsIgnoreCase(country)) {
                    country = "ES";
                } else {
                    country = "US";
                }
            } else if ("pt".equals(language)) {
                if (!"BR".equalsIgnoreCase(country)) {
                    country = "PT";
                }
            } else if ("zh".equals(language)) {
                if ("SG".equalsIgnoreCase(country)) {
                    country = "CN";
                } else if ("MO".equalsIgnoreCase(country)) {
                    country = "HK";
                }
            }

            // Skips a second lookup when no remap happened, since it would exactly repeat the
            // first one.
            if (!oldCountry.equalsIgnoreCase(country)) {
                folderName = getAssetFolderName(am, language, country, fileName);
            }
        }

        // Language-only folder, e.g. "pt" for pt_AO after "pt_pt" failed.
        if (TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(country)) {
            folderName = getAssetFolderName(am, language, "", fileName);
        }
        if (TextUtils.isEmpty(folderName)) {
            // The English folder is the last resort; if it lacks the file too, folderName stays
            // empty.
            folderName = getAssetFolderName(am, "en", "", fileName);
        }

        String assetPath;
        if (isFullPath) {
            assetPath = "file:///android_asset/html/" + folderName + "/" + fileName;
        } else {
            assetPath = "html/" + folderName + "/" + fileName;
        }
        Logger.d("CommonUtils", "getAssetPath:" + assetPath);
        return assetPath;
    }

    /**
     * get String from html format file in Android Asset.
     *
     * @param context for context
     * @param filePath filePath
     * @return String from html format file
     */
    public static String getStringFromHtmlFile(final Context context, String filePath) {
        // An empty string is returned for null arguments and on any read failure. Content read
        // before a failure is discarded.
        String result = "";
        if (context == null || filePath == null) {
            return result;
        }
        InputStream stream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            stream = context.getAssets().open(filePath);
            streamReader = new InputStreamReader(stream, "utf-8");
            reader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are dropped from one containing "<style" up to, but not including, the next
            // line containing "</style"; that closing line itself is kept. Each kept line gets
            // "\n" appended, so a file without a trailing newline gains one.
            boolean readCurrentLine = true;
            while ((line = reader.readLine()) != null) {
                if (line.contains("<style")) {
                    readCurrentLine = false;
                } else if (line.contains("</style")) {
                    readCurrentLine = true;
                }
                if (readCurrentLine) {
                    builder.append(line);
                    builder.append("\n");
                }
            }
            result = builder.toString();
        } catch (FileNotFoundException e) {
            Logger.e("CommonUtils", e.toString());
        } catch (Exception e) {
            Logger.e("CommonUtils", e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.e("CommonUtils", e.toString());
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    Logger.e("CommonUtils", e.toString());
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.e("CommonUtils", e.toString());
                }
            }
        }
        return result;
    }

    /**
     * get folder name for language in Android Assets
     *
     * @param am AssetManager
     * @param country language name, e.g. zh, en
     * @param local country name, e.g. ES, US
     * @param fileName assets file name
     * @return folder name, empty if not found
     */
    public static String getAssetFolderName(final AssetManager am, final String country,
            final String local, final String fileName) {
        // Despite the names, country holds the language code and local the country code. local is
        // lowercased, so ("zh", "HK") tries "zh_hk" first, then "zh".
        String folderName = "";
        String countryStr = "";
        if (!TextUtils.isEmpty(local)) {
            countryStr = "_" + local.toLowerCase(Locale.US);
        }
        String langCountry = country + countryStr;

        if (isFileExist(am, langCountry, fileName)) {
            folderName = langCountry;
        } else if (!country.equalsIgnoreCase(langCountry) && isFileExist(am, country, fileName)) {
            folderName = country;
        }
        return folderName;
    }

    /**
     * find is file exist in Android Assets
     *
     * @param am AssetManager
     * @param folderName folder name, e.g. zh, zh-US
     * @param fileName file name
     * @return is file exist or not
     */
    public static boolean isFileExist(final AssetManager am, final String folderName,
            final String fileName) {
        if (am == null || TextUtils.isEmpty(folderName) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            // Matches only names directly inside "html/<folderName>", case-sensitively.
            String[] files = am.list("html/" + folderName);
            int size = files.length;
            for (int i = 0; i < size; i++) {
                if (fileName.equals(files[i])) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.e("CommonUtils", "isFileExist -> " + e);
        }
        return false;
    }

    /**
     * change the cliable characters to span clickable check the url link group be found
     * change the nonclickable characters to span unclickable check the url link group be found
     *
     * @param html the html which needs format
     * @return the spanned html
     */
    public static CharSequence resetClickableHtml(String html, final boolean clickable) {
        // the html null
        if (html == null) {
            Logger.w("CommonUtils", "the argument is illegal!");
            // Null html returns empty text, not null.
            return "";
        }

        // get the spanned json without clickable checking
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        final int length = spannedHtml.length();
        // Every URLSpan receives a ClickableSpan over the same range with the same flags; the
        // URLSpan itself stays in place.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, length, URLSpan.class);
        if (urls == null) {
            return clickableHtmlBuilder;
        }

        // check the text span is the URL type
        int size = urls.length;
        for (int i = 0; i < size; i++) {
            setLinkClickable(clickableHtmlBuilder, urls[i], clickable);
        }
        return clickableHtmlBuilder;
    }

    /**
     * format the spanned string for clickable or unclickable as your wish.
     *
     * @param clickableHtmlBuilder SpannableStringBuilder for builder
     * @param urlSpan URLSpan for URL
     * @param clickable check clickable or not
     */
    private static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
            final URLSpan urlSpan, final boolean clickable) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        String url = urlSpan.getURL();
        final Uri uri = Uri.parse(urlSpan.getURL());
        ClickableSpan huaweiSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // clickable is checked at click time, so a non-clickable link keeps its span but
                // does nothing.
                if (!clickable) {
                    return;
                }

                // An href of exactly "#" opens the settings privacy activity instead of being
                // treated as a URI.
                if ("#".equals(url)) {
                    Intent intent = new Intent("com.android.settings.HuaweiPrivacyPolicyActivity");
                    intent.setPackage("com.android.settings");
                    try {
                        widget.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Logger.e("CommonUtils", "Exception ->>" + e.toString());
                    }
                } else {
                    CommonUtils.startDefaultApp(widget, uri);
                }
            }
        };
        clickableHtmlBuilder.setSpan(huaweiSpan, start, end, flags);
    }

    /**
     * jump to defautl application app
     *
     * @param widget View for content
     * @param uri Uri for uri
     */
    private static void startDefaultApp(View widget, Uri uri) {
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The scheme comparison is case-sensitive. Browser and email are pinned only when
        // installed and enabled; otherwise the system picks a handler.
        if ((TextUtils.equals("http", uri.getScheme())
                || TextUtils.equals("https", uri.getScheme()))
                && CommonUtils.isPackageEnabled(context, "com.android.browser")) {
            intent.setPackage("com.android.browser");
        }

        if (TextUtils.equals("mailto", uri.getScheme())
                && CommonUtils.isPackageEnabled(context, "com.android.email")) {
            intent.setPackage("com.android.email");
        }

        intent.setData(uri);
        // Only ActivityNotFoundException is caught here.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("CommonUtils", "Actvity was not found for intent, " + intent.toString());
        }
    }

    /**
     * judge whether the given package is enable or not
     *
     * @param context context for context
     * @param packageName String for package name
     * @return Whether the package is enable or not
     */
    public static boolean isPackageEnabled(final Context context, final String packageName) {
        try {
            // A package that is not installed counts as disabled.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("CommonUtils", "NameNotFoundException=" + e.toString());
        }
        return false;
    }
}
