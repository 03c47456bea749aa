/*
 * Builds the package-keyed app map that the parental-control screens and uploads work from, and
 * keeps each app's stored type in step with it through AppTypeProviderHelper. queryAllLaunchApps
 * starts every listing: it merges launcher activities, disabled packages, resource-forced packages
 * and meta-service bundles into one map. filterApplicationMap then removes system, blacklisted and
 * hidden entries from that same map in place. Callers turn the filtered map into AppInfo,
 * AppInstalledInfo or AppPackageInfo objects, reading stored types where an unknown package counts
 * as type 1 (restricted) and 0 means unrestricted. Names, pinyin and icons are filled in by the
 * separate load methods.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import app.parentcontrol.store.RuleStoreFactory;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppInstalledInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppPackageInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.logic.blacklist.BlackListHelper;
import com.huawei.parentcontrol.logic.himovie.HiMovieProcessor;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.ChineseToPinyin;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

/**
 * 负责管理应用业务的工具类
 *
 */
public class ManageAppHelper {
    private static final String TAG = "ManageAppHelper";

    /**
     * 查询已安装应用的类型，并清理已卸载应用的类型记录
     *
     * @param context 上下文环境
     * @return 排序后的应用信息列表
     */
    public static List<AppInfo> queryAppsTypes(Context context) {
        // Capacity 0 because the list may be returned empty straight away when context is null.
        List<AppInfo> appInfos = new ArrayList<>(0);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryAppsTypes -> null context");
            return appInfos;
        }
        // Collect first, then filter the same map in place, so only packages that survive
        // filtering get an AppInfo or a new type row.
        Map<String, ApplicationInfo> appInfoMap = getAllApps(context);
        filterApplications(context, appInfoMap);
        // Snapshot of every stored package-to-type row; it is read here and again below to find
        // uninstalled packages.
        Map<String, Integer> dbPkgNameTypeList = AppTypeProviderHelper.getInstance().queryAllTypes(context);
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, ApplicationInfo> entry : appInfoMap.entrySet()) {
            String packageName = entry.getKey();
            ApplicationInfo applicationInfo = entry.getValue();
            int type;
            // A package with no stored row defaults to type 1 and is written back at once, so the
            // next query finds it in the store.
            if (dbPkgNameTypeList.get(packageName) == null) {
                type = 1;
                AppTypeProviderHelper.getInstance().setType(context, packageName, type);
            } else {
                type = dbPkgNameTypeList.get(packageName);
            }
            appInfos.add(buildAppInfo(packageName, type, applicationInfo, pm));
        }

        // Set difference of stored packages minus shown packages. Example: stored {a, b, c}, shown
        // {a, b} gives {c}, which is then deleted unless its stored type is 0.
        Set<String> deletedApps = new HashSet<>(dbPkgNameTypeList.keySet());
        deletedApps.removeAll(appInfoMap.keySet());
        // 删除被卸载的应用
        // 类型为0的应用不删除
        deletedApps.removeIf(pkgName -> dbPkgNameTypeList.get(pkgName) == 0);
        AppTypeProviderHelper.getInstance().deleteApps(context, deletedApps);

        // Sorting relies on AppInfo's natural ordering, applied after all entries are built.
        Collections.sort(appInfos);
        return appInfos;
    }

    /**
     * 获取对应账号下的所有应用信息
     *
     * @param context         上下文环境
     * @param appRestrictions 受限应用列表
     * @return 所有应用信息
     */
    public static List<AppInfo> queryParentAllAppInfo(Context context, List<ParentAppListTable> appRestrictions) {
        // Types are stored per account, so an empty last-selected account makes the method return
        // an empty list.
        String accountName = SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
        if (context == null || appRestrictions == null || appRestrictions.isEmpty() || TextUtils.isEmpty(accountName)) {
            ParentControlLogger.logWarn(TAG, "queryParentAllAppInfo -> invalid param!");
            return new ArrayList<>();
        }
        // Packages in this resource array are left out of the parent's list even when they appear
        // in the tables.
        String[] visibleApps = SafeResource.getStringArray(context, R.array.app_usage_visible_app_in_white_array);
        Set<String> visibleAppSet = new TreeSet<>();
        for (String app : visibleApps) {
            visibleAppSet.add(app);
        }
        List<AppInfo> appInfoList = new ArrayList<>();
        // Gives the display name for each package; when a package appears in several tables, the
        // name from its first table is used.
        Map<String, String> appNames = mapPackageNamesByStudent(appRestrictions);
        if (appNames == null || appNames.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "queryParentAllAppInfo -> get empty map");
            return appInfoList;
        }
        ParentControlLogger.logInfo(TAG, "queryParentAllAppInfo -> get tables.size:" + appRestrictions.size());
        // Stored types for this account; at the lookup below, a package missing from this map gets
        // type 1.
        Map<String, Integer> appTypes = RuleStoreFactory.getRuleStore().queryAppsTypes(accountName);
        for (ParentAppListTable table : appRestrictions) {
            if (table == null || TextUtils.isEmpty(table.getPackageName())) {
                ParentControlLogger.logError(TAG, "queryParentAllAppInfo -> get illegal table");
                continue;
            }
            String pkgName = table.getPackageName();
            if (visibleAppSet.contains(pkgName)) {
                ParentControlLogger.logInfo(TAG, "queryParentAllAppInfo -> app in white list, invisible it");
                continue;
            }
            String name = appNames.get(pkgName);
            // Category comes from the table row, while type comes from the rule store, so the two
            // can differ for the same package.
            int category = table.getAppType();
            int type = !appTypes.containsKey(pkgName) ? 1 : appTypes.get(pkgName);
            AppInfo app = new AppInfo(pkgName, name, type, category);
            appInfoList.add(app);
        }
        // Icons are requested before sorting; the listener only logs once loading finishes.
        loadAppListIcons(context, appInfoList, new ParentAppListDbHelper.TimePickerListener(() -> ParentControlLogger.logInfo(TAG, "load finish.")));
        Collections.sort(appInfoList);
        return appInfoList;
    }

    /**
     * 重置所有应用的应用类型
     *
     * @param context 上下文信息
     * @return true表示重置成功,否则重置失败
     */
    public static boolean resetAllAppsType(Context context) {
        // A one-element array lets the callback lambda write the result, because captured locals
        // must be effectively final.
        boolean[] resultArr = new boolean[1];
        // Count of 1, released by the callback; the calling thread blocks on it below.
        CountDownLatch latch = new CountDownLatch(1);

        // The pooled job adds every always-allow package with a blank ApplicationInfo, so those
        // keys also go through the type update even when no launcher entry exists.
        MyThreadPool.getInstance().submit(() -> {
            Map<String, ApplicationInfo> appInfoMap = getAllApps(context);
            Set<String> alwaysAppPkgList = AppTypeProviderHelper.getInstance().getAlwaysAllowList(context);
            for (String pkg : alwaysAppPkgList) {
                appInfoMap.put(pkg, new ApplicationInfo());
            }
            return appInfoMap;
        }, appInfoMap -> {
            if (appInfoMap == null) {
                ParentControlLogger.logError(TAG, "resetAllAppsType() : onJobDone(): param is null");
                resultArr[0] = false;
            } else {
                // Filtering runs before the update, so removed system, blacklisted and hidden
                // packages keep their stored type.
                filterApplications(context, appInfoMap);
                Iterator<Map.Entry<String, ApplicationInfo>> iterator = appInfoMap.entrySet().iterator();
                try {
                    updateAppTypesInDb(context, iterator);
                    resultArr[0] = true;
                } catch (SQLiteException e) {
                    ParentControlLogger.logWarn(TAG, "resetAllAppsType -> SQLiteException");
                    resultArr[0] = false;
                }
            }
            // Reached on the null branch, on success and on a caught SQLiteException, so await
            // below returns in each of those cases.
            latch.countDown();
        });
        try {
            // The result is read only after the pooled job is done.
            latch.await();
        } catch (InterruptedException e) {
            // After an interrupt the method returns whatever the array holds: false unless the
            // callback had already set it to true.
            ParentControlLogger.logWarn(TAG, "resetAllAppsType -> InterruptedException");
        }
        return resultArr[0];
    }

    /**
     * Writes the alias entry into the caller's map from a pool thread, so the entry may appear
     * after collectLauncherApps has returned.
     */
    private static void addHimovieAppAsync(Map<String, ApplicationInfo> appInfoMap, LauncherActivityInfo appInfo) {
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (appInfoMap != null) {
                    appInfoMap.put("local.com.huawei.himovie", buildHimovieInfo(appInfo));
                }
            }
        });
    }

    /**
     * Only meta-service packages that PackageManager can resolve are returned; a
     * NameNotFoundException logs the package as skipped and the loop moves on.
     */
    private static Map<String, ApplicationInfo> addMetaServiceApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Map<String, ApplicationInfo> applicationInfoMap = new HashMap<>(0);
        for (String packageName : MetaServiceHelper.getAppPackageNames()) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                applicationInfoMap.put(packageName, info);
            } catch (PackageManager.NameNotFoundException e) {
                ParentControlLogger.logWarn(TAG, "addMetaServiceList NameNotFoundException");
            }
        }
        return applicationInfoMap;
    }

    /**
     * 根据传入的参数获取应用类型
     *
     * @param packageName   应用包名
     * @param type          应用类型
     * @param applicationInfo       应用信息
     * @return appInfo 应用信息
     */
    public static AppInfo buildAppInfo(String packageName, int type, ApplicationInfo applicationInfo, PackageManager pm) {
        // With a null applicationInfo the returned AppInfo is blank: neither package name nor type
        // is set.
        AppInfo appInfo = new AppInfo();
        if (applicationInfo != null) {
            appInfo.setPackageName(packageName);
            appInfo.setType(type);
        } else {
            ParentControlLogger.logError(TAG, "buildAppInfo -> info is null");
        }
        return appInfo;
    }

    /**
     * 查找输入学生编号的学生的app名单
     *
     * @param tables 当前用户所有表数据的列表
     * @return 应用map
     */
    public static Map<String, String> mapPackageNamesByStudent(List<ParentAppListTable> tables) {
        Map<String, String> pkgList = new HashMap<>();
        if (tables == null || tables.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "queryPkgNameMapByStuId: no data");
            return pkgList;
        }
        for (ParentAppListTable table : tables) {
            if (table == null || TextUtils.isEmpty(table.getPackageName())) {
                ParentControlLogger.logWarn(TAG, "queryPkgNameMapByStuId: invalid table");
                continue;
            }
            // First table wins. Example: rows (p, "A") then (p, "B") map p to "A".
            if (!pkgList.containsKey(table.getPackageName())) {
                pkgList.put(table.getPackageName(), table.getAppName());
            }
        }
        ParentControlLogger.logInfo(TAG, "queryPkgNameMapByStudentId: get pkg name map size:" + pkgList.size());
        return pkgList;
    }

    /**
     * Keyed by package name, so several launcher activities of one app collapse to a single entry;
     * a null LauncherApps service yields an empty map.
     */
    private static Map<String, ApplicationInfo> collectLauncherApps(Context context, boolean shouldAsync) {
        Map<String, ApplicationInfo> appInfoMap = new HashMap<>(0);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            return appInfoMap;
        }
        // A null package argument lists launcher activities of every package for the current user.
        for (LauncherActivityInfo appInfo : launcherApps.getActivityList(null, Process.myUserHandle())) {
            String packageName = appInfo.getApplicationInfo().packageName;
            appInfoMap.put(packageName, appInfo.getApplicationInfo());
            // For the package HiMovieProcessor recognises, an extra entry under the alias key is
            // added next to the real one.
            if (!HiMovieProcessor.isHiMoviePackage(packageName)) {
                continue;
            }
            // The async path lets the loop return before the alias entry exists; the sync path
            // adds it in order.
            if (shouldAsync) {
                addHimovieAppAsync(appInfoMap, appInfo);
            } else {
                appInfoMap.put("local.com.huawei.himovie", buildHimovieInfo(appInfo));
            }
        }
        return appInfoMap;
    }

    /**
     * 过滤App，去掉不用显示的程序
     * 过滤掉一些系统应用，如系统服务等
     *
     * @param context 上下文环境，用于获取应用程序
     * @param appInfoMap 获取的用户安装的所有应用程序
     */
    public static void filterApplications(Context context, Map<String, ApplicationInfo> appInfoMap) {
        // Passing true leaves the visible white set empty, so every listed system-whitelist
        // package that is a system app is removed.
        filterApplicationMap(context, appInfoMap, true);
    }

    /**
     * 过滤App，去掉不用显示的程序
     * 过滤掉一些系统应用，如系统服务等
     *
     * @param context 上下文环境，用于获取应用程序
     * @param appInfoMap 获取的用户安装的所有应用程序
     * @param shouldAddMeta 为false时保留可见白名单中的系统应用
     */
    public static void filterApplicationMap(Context context, Map<String, ApplicationInfo> appInfoMap,
                                            boolean shouldAddMeta) {
        // The map is changed in place; nothing is returned.
        if (context == null || appInfoMap == null) {
            ParentControlLogger.logWarn(TAG, "filterApplicationInfos -> get null params");
            return;
        }
        // 白名单应用
        Set<String> whiteAppSet = new TreeSet<>();
        // The visible white array is loaded only when shouldAddMeta is false; those packages are
        // then exempt from the system whitelist removal.
        if (!shouldAddMeta) {
            String[] whiteApps = context.getResources().getStringArray(R.array.app_usage_visible_app_in_white_array);
            for (String app : whiteApps) {
                whiteAppSet.add(app);
            }
        }
        // 过滤系统白名单
        String[] systemApps = context.getResources().getStringArray(R.array.system_white_app_array);
        // A package is removed only if it is a system app and not in the white set. Example: with
        // shouldAddMeta false, a system app listed in both arrays stays in the map.
        for (String app : systemApps) {
            boolean isSystem = CommonUtils.isSystemApp(context, app);
            if (whiteAppSet.contains(app)) {
                continue;
            }
            if (isSystem) {
                appInfoMap.remove(app);
            }
        }

        // 移除黑名单应用
        Set<String> blackList = BlackListHelper.getBlackApps(context);
        // Blacklisted and not-shown packages are removed unconditionally, whatever shouldAddMeta
        // is.
        for (String app : blackList) {
            appInfoMap.remove(app);
        }
        // 不显示的应用
        String[] notShowApp = context.getResources().getStringArray(R.array.not_show_app_array);
        for (String app : notShowApp) {
            appInfoMap.remove(app);
        }

        // In student mode, not_show_white_app entries that are system apps are removed as well; if
        // the resource is missing, the earlier removals still stand.
        if (CommonUtils.isStudentMode(context)) {
            try {
                String[] notShowWhiteApp = context.getResources().getStringArray(R.array.not_show_white_app);
                for (String app : notShowWhiteApp) {
                    boolean isSystemApp = CommonUtils.isSystemApp(context, app);
                    if (isSystemApp) {
                        ParentControlLogger.logInfo(TAG, "remove not show app" + app);
                        appInfoMap.remove(app);
                    }
                }
            } catch (Resources.NotFoundException exception) {
                ParentControlLogger.logWarn(TAG, "filterApplicationMap -> get not show white app NotFoundException");
            } catch (Exception e) {
                ParentControlLogger.logWarn(TAG, "filterApplicationMap exception");
            }
        }
    }

    /**
     * Copies the launcher entry's ApplicationInfo and changes only its package name to the alias
     * key; a null input returns null.
     */
    private static ApplicationInfo buildHimovieInfo(LauncherActivityInfo appInfo) {
        ApplicationInfo applicationInfo = null;
        if (appInfo != null) {
            applicationInfo = new ApplicationInfo(appInfo.getApplicationInfo());
            applicationInfo.packageName = "local.com.huawei.himovie";
        }
        return applicationInfo;
    }

    /**
     * 获取应用名的拼音名
     *
     * @param appName 应用名
     * @return 应用拼音名
     */
    public static String getPinyinFromName(CharSequence appName) {
        // A null name returns null, so callers can end up with a null pinyin.
        if (appName == null) {
            ParentControlLogger.logError(TAG, "getPinyinFromName -> name is null");
            return null;
        }
        ChineseToPinyin chineseToPinyin = ChineseToPinyin.getInstance();
        return chineseToPinyin.toPinyin(appName.toString());
    }

    /**
     * Drains the iterator. A stored type of -1 causes an insert of 1 and 0 causes an update to 1;
     * any other stored type is left as is.
     */
    private static void updateAppTypesInDb(Context context, Iterator<Map.Entry<String, ApplicationInfo>> iterator) {
        while (iterator.hasNext()) {
            String appPkgName = iterator.next().getKey();
            int type = AppTypeProviderHelper.getInstance().getType(context, appPkgName);
            // Both writes use the NoSource variants of the provider methods.
            if (type == -1) {
                ParentControlLogger.logInfo(TAG, "app is in white list,insertType type: " + type);
                AppTypeProviderHelper.getInstance().insertTypeNoSource(context, appPkgName, 1);
            } else if (type == 0) {
                ParentControlLogger.logInfo(TAG, "app is in white list,updateType type: " + type);
                AppTypeProviderHelper.getInstance().updateTypeNoSource(context, appPkgName, 1);
            } else {
                ParentControlLogger.logDebug(TAG, "app is in db, type: " + type);
            }
        }
    }

    /**
     * 初始化白名单
     *
     * @param context 当前上下文
     */
    public static void initWhiteApps(Context context) {
        // Only packages present in getAllApps are written, so listed but uninstalled apps get no
        // row.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "initWhiteApps ->> null params");
            return;
        }
        // Read once and reused for both the navigation list and the always-allow list.
        Map<String, ApplicationInfo> allApps = ManageAppHelper.getAllApps(context);
        String[] navigationApps = context.getResources().getStringArray(R.array.navigation_apps_white_list);
        // 非儿童手机时才把导航应用加入白名单
        if (!CommonUtils.isChildsPhone(context)) {
            ParentControlLogger.logInfo(TAG, "initWhiteApps ->> start init navigation apps");
            for (String pkgName : navigationApps) {
                if (allApps.containsKey(pkgName)) {
                    AppTypeProviderHelper.getInstance().setType(context, pkgName, 0);
                }
            }
        }

        // Always-allow packages get type 0 on every kind of phone, unlike the navigation apps
        // above.
        String[] alwaysAppPkgList = context.getResources().getStringArray(R.array.app_Always_Allow);
        ParentControlLogger.logInfo(TAG, "initWhiteApps ->> start init white apps");
        for (String pkg : alwaysAppPkgList) {
            if (allApps.containsKey(pkg)) {
                AppTypeProviderHelper.getInstance().setType(context, pkg, 0);
            }
        }
    }

    /**
     * 根据包名判断是否为真正的桌面应用
     *
     * @param pm 应用包管理器
     * @param pkgName 应用包名
     * @return true 是真的桌面，否则false
     */
    public static boolean isLauncherApp(PackageManager pm, String pkgName) {
        // Returns false for null arguments and when no activity matches.
        boolean isLauncher = false;
        if (pm == null || pkgName == null) {
            ParentControlLogger.logWarn(TAG, "isLauncherApp: pm is null or pkgName is null");
            return isLauncher;
        }
        // The intent is limited to one package, so any MAIN/LAUNCHER activity inside it counts.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null || infos.size() == 0) {
            return false;
        }
        isLauncher = true;
        // 当前是桌面应用，进行日志记录
        ParentControlLogger.logDebug(TAG, "isLauncherApp: it is launcherApp:" + pkgName);
        return isLauncher;
    }

    /**
     * 根据包名判断是否为壁纸应用
     *
     * @param pm 应用包管理器
     * @param pkgName 应用包名
     * @return true 是壁纸应用，否则false
     */
    public static boolean isWallPaperApp(PackageManager pm, String pkgName) {
        if (pm == null || pkgName == null) {
            ParentControlLogger.logWarn(TAG, "isWallPaperApp: pm is null or pkgName is null");
            return false;
        }
        // Queries every wallpaper service on the device, then scans linearly for one whose package
        // matches.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        List<ResolveInfo> wallpaperServiceList = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (wallpaperServiceList == null || wallpaperServiceList.size() == 0) {
            ParentControlLogger.logDebug(TAG, "isWallPaperApp: there is no wallpaperApp in this phone");
            return false;
        }
        // Null ResolveInfo or null serviceInfo entries are skipped rather than ending the scan.
        for (ResolveInfo info : wallpaperServiceList) {
            if (info == null) {
                continue;
            }
            ServiceInfo serviceInfo = info.serviceInfo;
            if (serviceInfo == null) {
                continue;
            }
            String packageName = serviceInfo.packageName;
            if (packageName != null && packageName.equals(pkgName)) {
                // 找到壁纸应用
                ParentControlLogger.logDebug(TAG, "isWallPaperApp: it is WallpaperApp");
                return true;
            }
        }
        return false;
    }

    /**
     * 为传入应用加载应用信息
     *
     * @param context 当前上下文环境
     * @param pm 当前包管理器
     * @param info 需要获取信息的应用
     */
    public static void loadAppNameAndIcon(Context context, PackageManager pm, AppInfo info) {
        // An empty or null package name makes the method return without touching info.
        if (pm == null || info == null || TextUtils.isEmpty(info.getPackageName())) {
            ParentControlLogger.logWarn(TAG, "loadAppNameAndIcon -> get invalid params");
            return;
        }
        // The alias key is resolved through the package-based loaders instead of
        // getApplicationInfo.
        if ("local.com.huawei.himovie".equals(info.getPackageName())) {
            String label = PackageUtils.loadAppLabelByPackage(context, "local.com.huawei.himovie", pm);
            info.setName(label);
            info.setPinyin(getPinyinFromName(label));
            Drawable drawable = PackageUtils.loadAppIconByPackage(context, "local.com.huawei.himovie", pm);
            info.setIcon(drawable);
            ParentControlLogger.logError(TAG, "loadAppNameAndIcon -> himovie");
        } else {
            try {
                // If the package is not found, info keeps its previous name, pinyin and icon.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(info.getPackageName(), 0);
                if (applicationInfo == null) {
                    ParentControlLogger.logError(TAG, "loadAppNameAndIcon -> gei application failed");
                    return;
                }
                String name = PackageUtils.loadAppLabel(context, applicationInfo, pm);
                info.setName(name);
                info.setPinyin(getPinyinFromName(name));
                Drawable drawable = PackageUtils.loadAppIcon(context, applicationInfo, pm);
                info.setIcon(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                ParentControlLogger.logError(TAG, "loadAppNameAndIcon -> PackageManager.NameNotFoundException");
            }
        }
    }

    /**
     * 为传入应用加载应用信息
     *
     * @param context 当前上下文环境
     * @param infoList 等待获取图标的应用列表
     */
    public static void loadAppsNameAndIcon(Context context, List<AppInfo> infoList) {
        // A single PackageManager is fetched once and shared across the loop; null elements are
        // skipped.
        if (context == null || infoList == null || infoList.size() == 0) {
            ParentControlLogger.logWarn(TAG, "loadAppNameAndIcon -> ge invalid params");
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (AppInfo info : infoList) {
            if (info == null) {
                continue;
            }
            loadAppNameAndIcon(context, pm, info);
        }
    }

    /**
     * 为传入应用批量加载应用图标
     *
     * @param context 当前上下文环境
     * @param infoList 等待获取图标的应用列表
     */
    public static void loadAppListIcons(Context context, List<AppInfo> infoList,
                                        ParentAppListDbHelper.TimePickerListener timePickerListener) {
        if (context == null || infoList == null || infoList.size() == 0 || timePickerListener == null) {
            ParentControlLogger.logWarn(TAG, "loadAppNameAndIcon -> get invalid params");
            return;
        }
        // An explicit iterator is used so the loop can tell when it has reached the last element.
        for (Iterator<AppInfo> iterator = infoList.iterator(); iterator.hasNext(); ) {
            AppInfo info = iterator.next();
            if (info == null) {
                continue;
            }
            // openSwitch runs once, just before loading the final element's icon; if the final
            // element is null, it is skipped.
            if (!iterator.hasNext()) {
                timePickerListener.openSwitch();
            }
            loadAppIcon(info, timePickerListener);
        }
    }

    /**
     * 为传入应用加载应用图标
     *
     * @param info 需要获取信息的应用
     */
    public static void loadAppIcon(AppInfo info,
                                   ParentAppListDbHelper.TimePickerListener timePickerListener) {
        // The icon load is skipped entirely when the listener is null.
        if (info == null || TextUtils.isEmpty(info.getPackageName()) || timePickerListener == null) {
            ParentControlLogger.logWarn(TAG, "loadAppNameAndIcon2 -> get invalid params");
            return;
        }
        // Pinyin is derived from the name already on info, which is set from the table in
        // queryParentAllAppInfo.
        info.setPinyin(getPinyinFromName(info.getName()));
        // A cached icon is used when present; otherwise resolveAppIcon is asked to resolve it with
        // the listener.
        Drawable drawable = ParentAppListDbHelper.getInstance().queryAppIcon(info.getPackageName());
        if (drawable != null) {
            info.setIcon(drawable);
        } else {
            // 缓存中没有图标时重新解析
            ParentAppListDbHelper.getInstance().resolveAppIcon(info, timePickerListener);
        }
    }

    /**
     * 把应用map转换为应用信息列表（包名、名称、拼音和已存的类型，未存类型时为1）
     *
     * @param context 上下文
     * @param appInfoMap 包名到应用信息的map
     * @return 应用信息列表
     */
    public static List<AppInfo> convertToAppInfos(Context context, Map<String, ApplicationInfo> appInfoMap) {
        // Unlike queryAppsTypes, this path never writes a default type back to the store.
        List<AppInfo> appInfos = new ArrayList<>(0);
        if (context == null || appInfoMap == null) {
            ParentControlLogger.logWarn(TAG, "convertToAppInfos -> get null params");
            return appInfos;
        }
        // One bulk read of all types, instead of one lookup per package.
        Map<String, Integer> types = AppTypeProviderHelper.getInstance().queryAllTypes(context);
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, ApplicationInfo> entry : appInfoMap.entrySet()) {
            // Example: a package with no stored row gets type 1; a stored 0 stays 0.
            Integer type = types.get(entry.getKey());
            AppInfo info = buildAppInfo(entry.getKey(), type == null ? 1 : type, entry.getValue(), pm);
            // The label and pinyin are loaded eagerly here, unlike queryAppsTypes, which leaves
            // names empty.
            String name = PackageUtils.loadAppLabel(context, entry.getValue(), pm);
            info.setName(name);
            info.setPinyin(getPinyinFromName(name));
            appInfos.add(info);
        }
        return appInfos;
    }

    /**
     * 保存应用的受限状态：选中为受限（类型1），否则为不受限（类型0）
     *
     * @param context 上下文
     * @param info 应用信息
     * @param isRestricted 是否受限
     */
    public static void notifyAppChangeDB(Context context, AppInfo info, boolean isRestricted) {
        if (context == null || info == null || TextUtils.isEmpty(info.getPackageName())) {
            ParentControlLogger.logWarn(TAG, "notifyAppChangeDB -> get invalid params");
            return;
        }
        // true stores type 1 (restricted) and false stores type 0.
        AppTypeProviderHelper.getInstance().setType(context, info.getPackageName(), isRestricted ? 1 : 0);
    }

    /**
     * 获取所有已安装应用的信息
     *
     * @param context 上下文
     */
    public static List<AppInstalledInfo> parseAppInstalledInfoList(Context context) {
        // A null context or PackageManager yields an empty list.
        List<AppInstalledInfo> appInstalledInfos = new ArrayList<>();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "parseAppInstalledInfoList -> get null context");
            return appInstalledInfos;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            ParentControlLogger.logWarn(TAG, "parseAppInstalledInfoList -> get null manager");
            return appInstalledInfos;
        }
        Map<String, ApplicationInfo> packageInfoMap = getAllApps(context);
        // false keeps system apps listed in the visible white array.
        filterApplicationMap(context, packageInfoMap, false);
        for (Map.Entry<String, ApplicationInfo> entry : packageInfoMap.entrySet()) {
            String pkgName = entry.getKey();
            ApplicationInfo applicationInfo = entry.getValue();
            if (pkgName == null || applicationInfo == null) {
                ParentControlLogger.logWarn(TAG, "parseAppInstalledInfoList -> get null entry key or value");
                continue;
            }
            // Package names over 255 characters are dropped. Example: a name of 256 characters is
            // skipped, while one of exactly 255 is kept.
            if (pkgName.length() > 255) {
                ParentControlLogger.logWarn(TAG, "parseAppInstalledInfoList -> package length error + " +
                    pkgName.length());
                continue;
            }
            String appName = PackageUtils.loadAppLabel(context, applicationInfo, pm);
            // A null label or one longer than 100 characters drops the app, even though the log
            // text mentions the package name.
            if (appName == null || appName.length() > 100) {
                ParentControlLogger.logWarn(TAG, "parseAppInstalledInfoList -> packageName length error");
                continue;
            }
            // The third field is always an empty string here.
            AppInstalledInfo info = new AppInstalledInfo(pkgName, appName, "");
            appInstalledInfos.add(info);
        }
        return appInstalledInfos;
    }

    /**
     * Same collection, filtering and length limits as parseAppInstalledInfoList, plus a flag that
     * is 1 when the package is a meta-service app and 0 otherwise.
     */
    public static List<AppPackageInfo> parseAppPackageInfoList(Context context) {
        List<AppPackageInfo> appPackageInfoList = new ArrayList<>();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "parseAppPackageInfoList -> get null context");
            return appPackageInfoList;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            ParentControlLogger.logWarn(TAG, "parseAppPackageInfoList -> get null manager");
            return appPackageInfoList;
        }
        Map<String, ApplicationInfo> packageInfoMap = getAllApps(context);
        // The meta-service set is fetched before filtering, but only packages that survive
        // filtering are checked against it.
        Set<String> metaAppPkgs = MetaServiceHelper.getAppPackageNames();
        filterApplicationMap(context, packageInfoMap, false);
        for (Map.Entry<String, ApplicationInfo> entry : packageInfoMap.entrySet()) {
            String pkgName = entry.getKey();
            ApplicationInfo applicationInfo = entry.getValue();
            if (pkgName == null || applicationInfo == null) {
                ParentControlLogger.logWarn(TAG, "parseAppPackageInfoList -> get null entry key or value");
                continue;
            }
            if (pkgName.length() > 255) {
                ParentControlLogger.logWarn(TAG,
                    "parseAppPackageInfoList -> package length error + " + pkgName.length());
                continue;
            }
            String appName = PackageUtils.loadAppLabel(context, applicationInfo, pm);
            if (appName == null || appName.length() > 100) {
                ParentControlLogger.logWarn(TAG, "parseAppPackageInfoList -> packageName length error");
                continue;
            }
            // Example: a package that is both installed and returned by getAppPackageNames gets 1.
            int isMetaService = metaAppPkgs.contains(pkgName) ? 1 : 0;
            AppPackageInfo info = new AppPackageInfo(pkgName, appName, "", isMetaService);
            appPackageInfoList.add(info);
        }
        return appPackageInfoList;
    }

    /**
     * 获取手机上的所有应用
     *
     * @param context 上下文信息
     * @return map 返回应用信息
     */
    public static Map<String, ApplicationInfo> getAllApps(Context context) {
        // Uses the synchronous path, so any alias entry is already present when the map is
        // returned.
        return queryAllLaunchApps(context, false);
    }

    /**
     * 查询所有app，包含 meta service
     */
    public static Map<String, ApplicationInfo> queryAllLaunchApps(Context context, boolean shouldAsync) {
        // Merge order decides which value a package key keeps. Launcher entries come first,
        // disabled apps only fill gaps, forced apps overwrite, and meta-service entries are merged
        // last and replace any earlier value.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryAllLaunchApp -> get null params");
            return new HashMap<>();
        }
        Map<String, ApplicationInfo> appInfoMap = collectLauncherApps(context, shouldAsync);
        // 把尚未收录的已禁用应用添加到appInfoMap里面
        PackageManager pm = context.getPackageManager();
        // Only disabled packages not already collected are added, so a launcher entry is never
        // replaced by this step.
        List<ApplicationInfo> sysAppInfos = pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS);
        for (ApplicationInfo sysAppInfo : sysAppInfos) {
            if (!sysAppInfo.enabled && !appInfoMap.containsKey(sysAppInfo.packageName)) {
                ParentControlLogger.logError(TAG, sysAppInfo.name + " is disabled");
                appInfoMap.put(sysAppInfo.packageName, sysAppInfo);
            }
        }
        // Each forced package found overwrites any existing entry with fresh info; missing ones
        // are logged and skipped.
        String[] forceShowApps = context.getResources().getStringArray(R.array.hide_apps_show_restrict);
        for (String item : forceShowApps) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(item, 0);
                appInfoMap.put(item, appInfo);
            } catch (PackageManager.NameNotFoundException exception) {
                ParentControlLogger.logWarn(TAG, "queryAllLaunchApp checkSpecialApp NameNotFoundException");
            }
        }
        // 将meta service类型的应用添加进去
        appInfoMap.putAll(addMetaServiceApps(context));
        return appInfoMap;
    }
}
