/*
 * Process-wide singleton that builds app lists for the callback-based AppInfoSource lookup. It
 * keeps two caches guarded by lock: appList holds local apps with types and time limits from
 * ManageAppHelper and AppTimeProviderHelper. parentAppList holds rule-store rows for the account
 * id stored under "my_last_selected_account"; these feed ManageAppHelper.queryParentAllAppInfo,
 * and their limits come from the rule store. getAppInfoByTypeList picks a loader from the codes in
 * the type list and delivers a copy of the result, or onError when nothing is found.
 * addToDataTypeAll, removePackage and updateAppTime keep appList in step once it has been loaded.
 */
package com.huawei.parentcontrol.app.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.parentcontrol.store.RuleStoreFactory;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInfoDataSource implements AppInfoSource {
    private static final String TAG = "GetAppInfoDataSource";
    /**
     * Volatile so a new instance is visible across threads; clearInstance drops it, and the next
     * getInstance starts with both caches empty.
     */
    private static volatile AppInfoDataSource instance = null;
    /**
     * Null until first loaded; the update methods do nothing while it is null.
     */
    private List<AppInfo> appList;
    private final Object lock = new Object();
    /**
     * Null means not loaded yet, which triggers loadParentAppList on the lazy paths.
     */
    private List<ParentAppListTable> parentAppList;

    private AppInfoDataSource() {
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Always queries fresh and never touches the appList cache. Stored type 1 answers request code
     * 3, stored type 2 answers code 2, and every other stored type answers code 1. Groups are
     * appended in list order: [3, 1] gives the type-1 apps, then the rest. A code listed twice
     * adds its group twice, and unknown codes are only logged.
     */
    private List<AppInfo> getAppsByTypes(List<Integer> list, Context context) {
        List<AppInfo> parentCtrlApp;
        synchronized (this.lock) {
            parentCtrlApp = ManageAppHelper.queryAppsTypes(context);
            ManageAppHelper.loadAppsNameAndIcon(context, parentCtrlApp);
            queryAppTotalTime(context, parentCtrlApp);
        }
        List<AppInfo> ret = new ArrayList<>(0);
        List<AppInfo> persAppList = new ArrayList<>(0);
        List<AppInfo> filterAppList = new ArrayList<>(0);
        List<AppInfo> controlAppList = new ArrayList<>(0);
        for (AppInfo appInfo : parentCtrlApp) {
            int appType = appInfo.getType();
            if (appType == 1) {
                controlAppList.add(appInfo);
            } else if (appType == 2) {
                filterAppList.add(appInfo);
            } else {
                persAppList.add(appInfo);
            }
        }
        for (Integer num : list) {
            int type = num.intValue();
            if (type == 1) {
                ret.addAll(persAppList);
            } else if (type == 2) {
                ret.addAll(filterAppList);
            } else if (type == 3) {
                ret.addAll(controlAppList);
            } else {
                ParentControlLogger.logError(TAG, "type not illegal");
            }
        }
        return ret;
    }

    /**
     * The synchronized method and the inner block both lock the AppInfoDataSource class monitor.
     */
    public static synchronized AppInfoDataSource getInstance() {
        AppInfoDataSource appInfoDataSource;
        synchronized (AppInfoDataSource.class) {
            if (instance == null) {
                instance = new AppInfoDataSource();
            }
            appInfoDataSource = instance;
        }
        return appInfoDataSource;
    }

    /**
     * Loads parentAppList if needed, builds the parent app list and fills its limits under the
     * lock. A null or empty result becomes an immutable empty list.
     */
    private List<AppInfo> getParentAppsWithoutWhitelist(Context context) {
        List<AppInfo> parentApps;
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getParentAppsWithoutWhitelist -> context is null");
            return Collections.emptyList();
        }
        synchronized (this.lock) {
            if (this.parentAppList == null) {
                loadParentAppList();
            }
            parentApps = ManageAppHelper.queryParentAllAppInfo(context, this.parentAppList);
            queryParentAppTotalTime(context, parentApps);
        }
        if (parentApps == null || parentApps.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "getParentAppsWithoutWhitelist -> appList is null");
            return Collections.emptyList();
        }
        // Type-0 entries are dropped after the query, outside the lock.
        parentApps.removeIf(info -> info.getType() == 0);
        return parentApps;
    }

    /**
     * Only fills appList when it is still null; it is run on the thread pool by initAppTimeData.
     */
    private void initAppTimeTable(Context context) {
        synchronized (this.lock) {
            if (this.appList == null) {
                ParentControlLogger.logInfo(TAG, "initAppTimeTable begin");
                this.appList = ManageAppHelper.queryAppsTypes(context);
                ManageAppHelper.loadAppsNameAndIcon(context, this.appList);
                queryAppTotalTime(context, this.appList);
                ParentControlLogger.logInfo(TAG, "initAppTimeTable end");
            } else {
                ParentControlLogger.logError(TAG, "initAppTimeTable -> already init.");
            }
        }
    }

    /**
     * Copies the total time, background time and on/off status into each app; apps with no AppTime
     * record keep their current values.
     */
    private void queryAppTotalTime(Context context, List<AppInfo> apps) {
        if (apps != null && !apps.isEmpty()) {
            for (AppInfo appInfo : apps) {
                AppTime queryAppTime = AppTimeProviderHelper.getAppTime(context, appInfo.getPackageName());
                if (queryAppTime == null) {
                    ParentControlLogger.logWarn(TAG, "queryAppTotalTime -> queryAppTime is null");
                } else {
                    appInfo.setRestrictedTimeMin(queryAppTime.getTimeTotal());
                    appInfo.setRestrictedBackgroundTimeMin(queryAppTime.getBackgroundTime());
                    appInfo.setRestrictedTimeEnabled(queryAppTime.isAppStatusOn());
                }
            }
        }
    }

    /**
     * Limits are looked up per package for the stored account id; with no id stored, every app
     * keeps its current values.
     */
    private void queryParentAppTotalTime(Context context, List<AppInfo> apps) {
        if (context == null || apps == null || apps.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "queryParentAppTotalTime -> context is null or appList is null");
            return;
        }
        String studentId = SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryParentAppTotalTime -> studentId is null");
            return;
        }
        for (AppInfo appInfo : apps) {
            ParentAppTimeTable queryAppTime = RuleStoreFactory.getRuleStore().queryAppTimeByPackageName(appInfo.getPackageName(), studentId);
            if (queryAppTime == null) {
                ParentControlLogger.logWarn(TAG, "queryParentAppTotalTime -> queryAppTime is null");
            } else {
                appInfo.setRestrictedTimeMin(queryAppTime.getTimeTotal());
                appInfo.setRestrictedBackgroundTimeMin(queryAppTime.getBackgroundTime());
                appInfo.setRestrictedTimeEnabled(queryAppTime.isAppStatusOn());
            }
        }
    }

    /**
     * Branches are checked in order, and the first match wins. Example: [1, 0] takes code 0 and
     * returns the cached appList. [2, 3] takes the parent list without type-0 apps. [1, 2] falls
     * to getAppsByTypes. The callback gets a new ArrayList, so the caller's changes do not alter
     * the cache.
     */
    @Override
    public void getAppInfoByTypeList(List<Integer> typeList, Context context, AppInfoSource.AppInfoCallback callback) {
        if (callback == null) {
            ParentControlLogger.logWarn(TAG, "getAppInfoByTypeList -> callback is null!");
        } else if (context == null) {
            ParentControlLogger.logWarn(TAG, "getAppInfoByTypeList -> context is null!");
            callback.onError();
        } else if (CollectionUtils.isEmpty(typeList)) {
            ParentControlLogger.logWarn(TAG, "getAppInfoByTypeList -> typeList is null!");
            callback.onError();
        } else {
            List<AppInfo> result = null;
            if (typeList.contains(0)) {
                // Code 0 reuses a loaded appList, while code 4 passes a nonzero type and forces a
                // reload.
                result = getAppInfoByType(context, 0);
            } else if (typeList.contains(4)) {
                result = getAppInfoByType(context, 4);
            } else if (typeList.contains(5)) {
                result = getAllAppInfo(context);
            } else if (typeList.contains(3) && typeList.contains(2)) {
                result = getParentAppsWithoutWhitelist(context);
            } else {
                result = getAppsByTypes(typeList, context);
            }
            if (CollectionUtils.isEmpty(result)) {
                callback.onError();
            } else {
                callback.onAppInfoLoaded(new ArrayList(result));
            }
        }
    }

    /**
     * Only acts when appList is loaded. Any nonzero provider type is stored as 1 and written back
     * to the provider, and only type-1 apps get time limits. A package the PackageManager cannot
     * find is logged and skipped.
     */
    public void addToDataTypeAll(Context context, String packageName) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "addToDataTypeAll null context");
        } else if (packageName == null) {
            ParentControlLogger.logWarn(TAG, "addToDataTypeAll null package name");
        } else {
            synchronized (this.lock) {
                if (this.appList != null) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                        int type = AppTypeProviderHelper.getInstance().getType(context, packageName);
                        if (type != 0) {
                            type = 1;
                        }
                        AppInfo item = ManageAppHelper.buildAppInfo(packageName, type, applicationInfo, context.getPackageManager());
                        ManageAppHelper.loadAppNameAndIcon(context, pm, item);
                        if (type == 1) {
                            AppTypeProviderHelper.getInstance().setType(context, packageName, 1);
                            AppTime queryAppTime = AppTimeProviderHelper.getAppTime(context, packageName);
                            if (queryAppTime != null) {
                                item.setRestrictedTimeMin(queryAppTime.getTimeTotal());
                                item.setRestrictedBackgroundTimeMin(queryAppTime.getBackgroundTime());
                                item.setRestrictedTimeEnabled(queryAppTime.isAppStatusOn());
                            }
                        }
                        this.appList.add(item);
                    } catch (PackageManager.NameNotFoundException e) {
                        ParentControlLogger.logWarn(TAG, "name not found exception");
                    }
                }
            }
        }
    }

    /**
     * An empty list is not null, so the lazy paths do not reload it until loadParentAppList is
     * called.
     */
    public void resetParentAppList() {
        this.parentAppList = new ArrayList();
    }

    /**
     * With a null context the cache is returned as is and may be null. Type 0 reuses a loaded
     * cache, and any other type reloads it. The returned reference is the cache itself, not a
     * copy.
     */
    public List<AppInfo> getAppInfoByType(Context context, int type) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getAppInfoByTypeList -> context is null!");
            return this.appList;
        }
        synchronized (this.lock) {
            if (this.appList == null || type != 0) {
                this.appList = ManageAppHelper.queryAppsTypes(context);
                ManageAppHelper.loadAppsNameAndIcon(context, this.appList);
                queryAppTotalTime(context, this.appList);
            } else {
                ParentControlLogger.logError(TAG, "data for tyep all had get");
            }
        }
        return this.appList;
    }

    /**
     * Returns an empty list for a null context; otherwise loads parentAppList if needed and fills
     * the parent apps' limits from the rule store.
     */
    public List<AppInfo> getAllAppInfo(Context context) {
        List<AppInfo> parentAppAllAppList = new ArrayList<>();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getAllAppInfo -> context is null!");
            return parentAppAllAppList;
        }
        synchronized (this.lock) {
            if (this.parentAppList == null) {
                loadParentAppList();
            }
            parentAppAllAppList = ManageAppHelper.queryParentAllAppInfo(context, this.parentAppList);
            queryParentAppTotalTime(context, parentAppAllAppList);
        }
        return parentAppAllAppList;
    }

    /**
     * Returns at once; appList is filled later on a MyThreadPool thread, and only if it is still
     * null then.
     */
    public void initAppTimeData(final Context appContext) {
        MyThreadPool.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                Context context = appContext;
                if (context != null) {
                    AppInfoDataSource.this.initAppTimeTable(context);
                } else {
                    ParentControlLogger.logError(AppInfoDataSource.TAG, "initAppTimeData -> get null context");
                }
            }
        });
    }

    public void refreshParentAppTimes() {
        List<AppInfo> parentAppAllAppList = ManageAppHelper.queryParentAllAppInfo(GlobalContextHelper.getAppContext(), this.parentAppList);
        queryParentAppTotalTime(GlobalContextHelper.getAppContext(), parentAppAllAppList);
    }

    /**
     * Removes only the first entry whose package name matches case-insensitively; a null name or
     * an unloaded cache does nothing.
     */
    public void removePackage(String packageName) {
        synchronized (this.lock) {
            if (packageName != null) {
                if (this.appList != null) {
                    int sz = this.appList.size();
                    for (int i = 0; i < sz; i++) {
                        if (packageName.equalsIgnoreCase(this.appList.get(i).getPackageName())) {
                            this.appList.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the stored account id through the global app context and replaces parentAppList with
     * that account's rule-store rows.
     */
    public void loadParentAppList() {
        String studentId = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(), "my_last_selected_account");
        this.parentAppList = RuleStoreFactory.getRuleStore().getParentAppListTableList(studentId);
    }

    /**
     * Returns false for null arguments or when no cached entry matches case-insensitively. Returns
     * true when the cache is not loaded, or when the first match has its limits updated and its
     * type re-read from the provider.
     */
    public boolean updateAppTime(Context context, AppTime appTime) {
        if (context == null || appTime == null) {
            ParentControlLogger.logWarn(TAG, "updateData failed for con or pkg null");
            return false;
        }
        synchronized (this.lock) {
            if (this.appList == null) {
                ParentControlLogger.logDebug(TAG, "not need to refresh");
                return true;
            }
            String pkg = appTime.getPackageName();
            for (AppInfo appInfo : this.appList) {
                if (appInfo.getPackageName().equalsIgnoreCase(pkg)) {
                    appInfo.setRestrictedTimeMin(appTime.getTimeTotal());
                    appInfo.setRestrictedBackgroundTimeMin(appTime.getBackgroundTime());
                    appInfo.setRestrictedTimeEnabled(appTime.isAppStatusOn());
                    appInfo.setType(AppTypeProviderHelper.getInstance().getType(context, pkg));
                    return true;
                }
            }
            return false;
        }
    }
}
