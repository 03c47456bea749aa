/*
 * Keeps per-package type values and launch-app records in step with package broadcasts.
 * actionPackageAdded ignores replacing installs and hands fresh ones to MyThreadPool, where
 * onPkgAdded may write type 1, may reset a navigation-whitelisted package to type 0, and then
 * inserts or updates the LaunchAppInfo with status 0, or 3 for an installation-free meta app.
 * actionPackageRemoved works on the caller's thread: for a replace it only checks the app-market
 * install restriction; for a true removal it drops the meta_app entry and any non-zero type and
 * may move the launch record to status 1 or 4. Both entry points notify HiMovieProcessor first.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.appsupplements.AppSupplementsRegistry;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.logic.himovie.HiMovieProcessor;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ContentRatingUtils;

/**
 * Keeps each package's type (getType/setType) and its launch-app record in step with package
 * install, replace and removal events.
 */
public class AppTypeData extends BaseData {
    private static final String TAG = "AppTypeData";

    /**
     * Compared in onPkgReplaced; only a replacement of this package can reapply the app-install
     * restriction.
     */
    private static final String APP_MARKET = "com.huawei.appmarket";

    /**
     * Shared store for per-package type values; in this class type 1 is written by onPkgAdded and
     * non-zero types are deleted on removal.
     */
    private AppTypeProviderHelper mHelper = AppTypeProviderHelper.getInstance();

    public AppTypeData(Handler handler, Context context) {
        super(handler, context);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Changes at this Uri are observed through BaseData but need no action, since types are read
     * from mHelper each time they are needed.
     */
    @Override
    public void onProviderChange(boolean isSelfChange) {
    }

    @Override
    public Uri getUri() {
        return mHelper.getUri();
    }

    /**
     * HiMovieProcessor hears about every add, replacing or not, but the type and launch-record
     * work runs only for fresh installs and is queued on MyThreadPool, so the broadcast thread
     * does not wait on provider queries or the 500 ms sleep in onPkgAdded.
     */
    public void actionPackageAdded(Context context, final String packageName, final boolean isCovered,
            final boolean isReplacing) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "actionPackageAdded context is null or packageName is empty");
            return;
        }

        HiMovieProcessor.onPackageAddedOrRemoved(packageName);
        if (!isReplacing) {
            MyThreadPool.getInstance().submit(() -> runPkgAdded(packageName, context, isCovered));
        } else {
            ParentControlLogger.logInfo(TAG, "ACTION_PACKAGE_ADDED isReplacing, do nothing");
        }
    }

    private void runPkgAdded(String packageName, Context context, boolean isCovered) {
        onPkgAdded(packageName, context, isCovered);
    }

    /**
     * Upserts the launch record. An existing record only gets its status changed, 3 for a meta app
     * and 0 otherwise, and keeps its stored name; a missing one is inserted with the label
     * PackageManager reports. The meta_app registry entry is added before the lookup, so it stays
     * even when the package is not found and no record is inserted.
     */
    private void handleAppAdded(Context context, String packageName, boolean isMetaApp) {
        if (packageName == null) {
            ParentControlLogger.logWarn(TAG, "pkgName == null");
            return;
        }
        if (isMetaApp) {
            AppSupplementsRegistry.getSupplements("meta_app").addApp(packageName);
        }
        LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(context, packageName);
        if (launchAppInfo != null) {
            if (isMetaApp) {
                launchAppInfo.setAppStatus(3);
            } else {
                launchAppInfo.setAppStatus(0);
            }
            LaunchAppProviderHelper.updateLaunchAppInfo(context, launchAppInfo);
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                String appName = PackageUtils.loadAppLabel(context, applicationInfo, packageManager);
                ParentControlLogger.logError(TAG, "Added appName: " + appName);
                if (isMetaApp) {
                    LaunchAppProviderHelper.insertLaunchAppInfo(
                        context, new LaunchAppInfo(packageName, appName, 3));
                } else {
                    LaunchAppProviderHelper.insertLaunchAppInfo(
                        context, new LaunchAppInfo(packageName, appName, 0));
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ParentControlLogger.logWarn(TAG, packageName + " PackageManager.NameNotFoundException");
            }
        }
    }

    /**
     * Checks exemptions in order: the system whitelist array (a case-insensitive name match that
     * is also a system app), the not_show_white_app array in student mode only, then wallpaper
     * apps that are not launchers. Any match returns false. Otherwise the result is whether the
     * stored type is non-zero, so a package stored as type 0 is left as is. Null input returns
     * true, which makes the caller restrict.
     */
    private boolean needSetPkgToRestrictedType(Context context, String packageName) {
        if (context == null || packageName == null) {
            ParentControlLogger.logWarn(TAG,
                    "needSetPkgToRestrictedType null context, null packageName");
            return true;
        }

        String[] systemWhiteAppArray;
        systemWhiteAppArray = context.getResources().getStringArray(R.array.system_white_app_array);
        for (String item : systemWhiteAppArray) {
            if (item.equalsIgnoreCase(packageName) && CommonUtils.isSystemApp(context, item)) {
                return false;
            }
        }

        // A missing array or any other failure here is only logged, and the check falls through to
        // the wallpaper test.
        if (CommonUtils.isStudentMode(context)) {
            try {
                String[] notShowWhiteApp = context.getResources().getStringArray(R.array.not_show_white_app);
                for (String iNt : notShowWhiteApp) {
                    if (iNt.equalsIgnoreCase(packageName) && CommonUtils.isSystemApp(context, packageName)) {
                        ParentControlLogger.logInfo(TAG,
                                "needSetPkgToRestrictedType it's studentMode, should not to be restricted");
                        return false;
                    }
                }
            } catch (Resources.NotFoundException ex) {
                ParentControlLogger.logWarn(TAG, "get not_show_white_app NotFoundException");
            } catch (Exception e) {
                ParentControlLogger.logWarn(TAG, "get not_show_white_app exception");
            }
        }

        PackageManager packageManager = context.getPackageManager();
        // A package that is both a launcher and a wallpaper app gets no exemption here and goes on
        // to the stored-type check.
        if (!ManageAppHelper.isLauncherApp(packageManager, packageName)
            && ManageAppHelper.isWallPaperApp(packageManager, packageName)) {
            ParentControlLogger.logDebug(TAG,
                    "needSetPkgToRestrictedType: it's wallpaperApp, should not to be restricted");
            return false;
        }
        return mHelper.getType(getContext(), packageName) != 0;
    }

    /**
     * Runs on a pool thread. The combined-mode status only picks the log message; every branch
     * goes on to the same steps.
     */
    private void onPkgAdded(final String pkgName, final Context context, final boolean isCovered) {
        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "onPkgAdded() packageName is empty.");
            return;
        }

        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        final int combineModeStatus = providerSettingsHelper.getCombinedModeStatus(getContext());
        if (combineModeStatus == 1) {
            ParentControlLogger.logWarn(TAG, "onPkgAdded() but parentcontrol enabled! pkg: " + pkgName);
        } else if (combineModeStatus == 0) {
            ParentControlLogger.logWarn(TAG,
                    "onPkgAdded() should not receive when parentcontrol disabled! pkg: " + pkgName);
        } else {
            ParentControlLogger.logInfo(TAG, "onPkgAdded() pkg: " + pkgName);
        }

        if (needSetPkgToRestrictedType(context, pkgName)) {
            mHelper.setType(getContext(), pkgName, 1);
        } else {
            ParentControlLogger.logError(TAG, "onPkgAdded() pkg: " + pkgName + " not set to restricted app.");
        }

        // Runs after the restriction step, so on a phone that is not a child's it turns a type 1
        // just written back to 0 for navigation-whitelisted packages.
        if (!CommonUtils.isChildsPhone(context) && CommonUtils.isPkgInNavigationWhiteList(context, pkgName)) {
            mHelper.setType(getContext(), pkgName, 0);
        }

        // Without ability control every package counts as a normal app. With it, the thread sleeps
        // 500 ms, asks MetaServiceHelper whether the package is installation-free, and that answer
        // picks status 3 or 0 in handleAppAdded.
        if (!ContentRatingUtils.isAbilityControlSupported()) {
            handleAppAdded(context, pkgName, false);
        } else {
            SystemClock.sleep(500);
            boolean metaApp = MetaServiceHelper.isInstallationFree(pkgName);
            MetaServiceHelper.handleMetaService(context, pkgName, metaApp, isCovered);
            handleAppAdded(context, pkgName, metaApp);
        }
    }

    /**
     * The meta_app entry is removed whether or not it was ever added, and the type is deleted only
     * when getType reports non-zero.
     */
    private void onPkgRemoved(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "onPkgRemoved() packageName return null.");
            return;
        }
        ParentControlLogger.logInfo(TAG, "onPkgRemoved() pkg: " + packageName);
        AppSupplementsRegistry.getSupplements("meta_app").removeApp(packageName);
        if (mHelper.getType(getContext(), packageName) != 0) {
            mHelper.deleteAppType(getContext(), packageName);
        }
    }

    /**
     * Restriction is reapplied only when APP_MARKET is replaced, isHwAppMarketInstalled reports
     * false and the install setting reads 1; any other replacement is only logged.
     */
    private void onPkgReplaced(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "onPkgReplaced() packageName return null.");
            return;
        }
        if (APP_MARKET.equals(packageName) && !ContentRatingUtils.isHwAppMarketInstalled(context)) {
            if (ContentRatingUtils.getAppInstallSettings(context) == 1) {
                ContentRatingUtils.restrictAppInstall(context);
            }
        } else {
            ParentControlLogger.logWarn(TAG,
                    "onPkgReplaced() packageName is not APP_MARKET or context isHwAppMarketSupportRating.");
        }
    }

    /**
     * An existing launch record is marked as removed by status: 3 becomes 4, any other value
     * becomes 1. A package with no record gets no new one.
     */
    private void updateLaunchAppStatus(String pukName, Context context) {
        if (TextUtils.isEmpty(pukName)) {
            ParentControlLogger.logWarn(TAG, "updateLaunchAppStatus intent.getData return null.");
            return;
        }
        if (!PackageUtils.isPkgInstalled(context, pukName)) {
            ParentControlLogger.logWarn(TAG, "updateLaunchAppStatus pkg is not really uninstalled");
            return;
        }
        UsageStatsFacade.getInstance().onAppUsed(pukName);

        LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(context, pukName);
        if (launchAppInfo != null) {
            ParentControlLogger.logError(TAG, "updateLaunchAppStatus to removed, info.getAppName: "
                    + launchAppInfo.getAppName());
            if (launchAppInfo.getAppStatus() == 3) {
                launchAppInfo.setAppStatus(4);
            } else {
                launchAppInfo.setAppStatus(1);
            }
            LaunchAppProviderHelper.updateLaunchAppInfo(context, launchAppInfo);
        }
    }

    /**
     * A removal that is part of a replace goes only to onPkgReplaced. A true removal clears the
     * type and meta-app entry before updating the launch record. Unlike adds, this work runs on
     * the caller's thread.
     */
    public void actionPackageRemoved(Context context, final boolean isReplacing, final String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "actionPackageRemoved context is null or packageName is empty");
            return;
        }

        HiMovieProcessor.onPackageAddedOrRemoved(packageName);
        if (isReplacing) {
            ParentControlLogger.logDebug(TAG, "ACTION_PACKAGE_REMOVED replacing.");
            onPkgReplaced(context, packageName);
        } else {
            onPkgRemoved(packageName);
            updateLaunchAppStatus(packageName, context);
        }
    }
}
