/*
 * Resolves icons, labels and trust checks for installed packages through PackageManager. The
 * pseudo package name local.com.huawei.himovie is redirected to the package returned by
 * HiMovieProcessor.getPackageName, and getLocalVideoLabel wraps that package's label in the
 * hw_new_video_local string. Icon loaders fall back to the system default app icon, and label
 * loaders fall back to an empty string, on bad input or unknown packages. isAllowedPackage accepts
 * system apps and apps signed like com.huawei.parentcontrol or com.huawei.homevision.settings.
 */
package com.huawei.parentcontrol.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.himovie.HiMovieProcessor;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.List;

/**
 * 应用包名信息获取工具类
 *
 */
public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * 获取默认icon
     *
     * @param context 上下文
     * @return App默认icon Drawable对象
     */
    public static Drawable getDefaultIcon(Context context) {
        // With no context no default icon can be loaded, so this returns null, and the icon
        // loaders pass that null through when they fall back here.
        if (context == null) {
            ParentControlLogger.logError(TAG, "getDefaultIcon -> get null context");
            return null;
        }
        return context.getDrawable(android.R.drawable.sym_def_app_icon);
    }

    /**
     * 加载App Icon
     *
     * @param context 上下文
     * @param appInfo ApplicationInfo
     * @param pm PackageManager
     * @return App Icon Drawable对象
     */
    public static Drawable loadAppIcon(Context context, ApplicationInfo appInfo, PackageManager pm) {
        if ((appInfo == null) || (pm == null)) {
            ParentControlLogger.logError(TAG, "loadAppIcon -> get invalid params");
            return getDefaultIcon(context);
        }
        // The pseudo package has no icon of its own, so the real package's icon is loaded instead;
        // a missing real package falls back to the default icon.
        if ("local.com.huawei.himovie".equals(appInfo.packageName)) {
            // 加载himovie图标
            try {
                return pm.getApplicationInfo(HiMovieProcessor.getPackageName(), 0).loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                ParentControlLogger.logWarn(TAG, "loadAppIcon -> load himovie NameNotFoundException");
                return getDefaultIcon(context);
            }
        }
        // A null drawable from loadIcon also falls back to the default icon.
        Drawable drawable = appInfo.loadIcon(pm);
        if (drawable != null) {
            return drawable;
        } else {
            return getDefaultIcon(context);
        }
    }

    /**
     * 加载App Icon
     *
     * @param context 上下文
     * @param packageName String
     * @param pm PackageManager
     * @return App Icon Drawable对象
     */
    public static Drawable loadAppIconByPackage(Context context, String packageName, PackageManager pm) {
        if ((TextUtils.isEmpty(packageName)) || (pm == null)) {
            ParentControlLogger.logError(TAG, "loadAppIcon -> get invalid params");
            return getDefaultIcon(context);
        }
        Drawable drawable = null;
        try {
            // Both branches look up the package with flags 0. An unknown package leaves drawable
            // null, which leads to the default icon below.
            drawable = "local.com.huawei.himovie".equals(packageName)
                    ? pm.getApplicationInfo(HiMovieProcessor.getPackageName(), 0).loadIcon(pm)
                    : pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "loadAppIcon -> load himovie NameNotFoundException");
        }
        if (drawable != null) {
            return drawable;
        } else {
            return getDefaultIcon(context);
        }
    }

    private static String getLocalVideoLabel(PackageManager pm, Context context) {
        // 返回“本地视频(himovie)”
        String appName = "";
        try {
            // The lookup is for the real package, whose label then fills the hw_new_video_local
            // string.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(HiMovieProcessor.getPackageName(), 0);
            if (applicationInfo == null) {
                return appName;
            }
            CharSequence appNameCs = pm.getApplicationLabel(applicationInfo);
            // Only a plain String label is used. Any other CharSequence type, or a null label,
            // leaves the empty string.
            if (appNameCs instanceof String) {
                appName = SafeResource.getString(context, R.string.hw_new_video_local,
                        (String) appNameCs);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logError(TAG, "applicationInfo is null");
        }
        return appName;
    }

    /**
     * 加载App 名称
     *
     * @param context 上下文
     * @param appInfo ApplicationInfo
     * @param pm PackageManager
     * @return App 名称
     */
    public static String loadAppLabel(Context context, ApplicationInfo appInfo, PackageManager pm) {
        if ((appInfo == null) || (pm == null)) {
            ParentControlLogger.logError(TAG, "loadAppLabel -> get invalid params");
            return "";
        }
        if ("local.com.huawei.himovie".equals(appInfo.packageName)) {
            // A null context cannot resolve the string resource, so the pseudo package then gets
            // an empty label.
            return (context != null) ? getLocalVideoLabel(pm, context) : "";
        }
        return appInfo.loadLabel(pm).toString();
    }

    /**
     * 加载App 名称
     *
     * @param context 上下文
     * @param packageName String
     * @param pm PackageManager
     * @return App 名称
     */
    public static String loadAppLabelByPackage(Context context, String packageName, PackageManager pm) {
        if ((TextUtils.isEmpty(packageName)) || (pm == null)) {
            ParentControlLogger.logError(TAG, "loadAppLabel -> get invalid params");
            return "";
        }
        if ("local.com.huawei.himovie".equals(packageName)) {
            // 返回“本地视频(himovie)”
            return (context != null) ? getLocalVideoLabel(pm, context) : "";
        }

        String appName;
        try {
            // An unknown package gives an empty string instead of an exception.
            appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = "";
            ParentControlLogger.logWarn(TAG, "loadAppLabel -> NameNotFoundException");
        }
        return appName;
    }

    /**
     * Check package whether allowed.
     *
     * @param packageName String
     * @return true：allowed; or false
     */
    public static boolean isAllowedPackage(String packageName) {
        // An empty or null name, a missing context and a missing PackageManager all give false
        // before any lookup.
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "Empty package: " + packageName);
            return false;
        }
        final Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context null: " + packageName);
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            ParentControlLogger.logWarn(TAG, "packageManager null: " + packageName);
            return false;
        }
        // Checks stop at the first rule that passes: system flag, then the same signers as
        // com.huawei.parentcontrol, then the same signers as com.huawei.homevision.settings.
        if (isSystemApp(pm, packageName)) {
            ParentControlLogger.logInfo(TAG, "System app: " + packageName);
            return true;
        }
        if (hasSameSignature(pm, "com.huawei.parentcontrol", packageName)) {
            ParentControlLogger.logInfo(TAG, "Same signature with parent control: " + packageName);
            return true;
        }
        if (hasSameSignature(pm, "com.huawei.homevision.settings", packageName)) {
            ParentControlLogger.logInfo(TAG, "Platform signature: " + packageName);
            return true;
        }
        ParentControlLogger.logInfo(TAG, "Illegal package: " + packageName);
        return false;
    }

    private static boolean isSystemApp(PackageManager pm, String packageName) {
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "Not found app info: " + packageName);
            return false;
        }
        // FLAG_SYSTEM is bit 0 with value 1, so comparing the masked flags with 1 is the same as
        // testing that bit.
        return (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
    }

    private static boolean hasSameSignature(PackageManager pm, String app1, String app2) {
        // Unknown packages or different signers give other values.
        return pm.checkSignatures(app1, app2) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * 判断给定包名是否安装
     *
     * @param context 上下文
     * @param packageName 包名
     * @return true：未找到该包的启动Activity
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        if ((context == null) || (TextUtils.isEmpty(packageName))) {
            ParentControlLogger.logWarn(TAG, "isPkgInstalled get invalid params");
            return false;
        }
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            ParentControlLogger.logWarn(TAG, "isPkgInstalled get null LauncherApps");
            return false;
        }
        // Only launcher activities for the calling process's own user are considered, so a package
        // present only in another profile is not seen here.
        List<LauncherActivityInfo> activityList = launcherApps
                .getActivityList(packageName, android.os.Process.myUserHandle());
        return (activityList == null) || (activityList.isEmpty());
    }
}
