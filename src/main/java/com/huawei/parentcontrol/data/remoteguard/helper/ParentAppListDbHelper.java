/*
 * Stores each student's app list in the app_list table and keeps an in-memory map from package
 * name to icon, filled from the local PackageManager or, for apps not installed here, from
 * AppInfoManager.fetchAppIcon. Writes replace a student's rows with a delete followed by a bulk
 * insert under mLock, and queryAppList takes the same lock for reads. Icon loading is counted by
 * TimePickerListener: each remote fetch raises its counter and each onFinish lowers it and checks
 * again. openSwitch or startCheck arms the listener, and its callback fires once the count reaches
 * zero or, for OnLoadFinished only, after a 3 second main-thread delay. Rows keep
 * AppListInfo.getPackageId in packageName, AppListInfo.getPackageName in appName, and an icon URL
 * in packageDesc.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.DrawableResponseListener;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.manager.AppInfoManager;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * ParentAppListDbHelper database operation implementation class
 */
public class ParentAppListDbHelper extends ParentBaseDbHelper<ParentAppListTable> {
    /**
     * create app list table sql
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS app_list ("
            + "_id INTEGER PRIMARY KEY,"
            + "studentId TEXT,"
            + "deviceId TEXT,"
            + "packageName TEXT,"
            + "appName TEXT,"
            + "appType INTEGER,"
            + "packageDesc TEXT"
            + " );";
    private static final String TAG = "ParentAppListDbHelper";

    /**
     * Returned by queryAppTypeByPackageName when the arguments are empty or no row matches.
     */
    private static final int DEFAULT_APP_TYPE = -1;
    /**
     * Delay in milliseconds (3000) before openSwitch's posted task lets delayTask fire the
     * OnLoadFinished callback, even while fetches are still counted as pending.
     */
    private static final int APP_LIST_DELAY_TIME = 3 * 1000;
    /**
     * Volatile so the unlocked first null check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile ParentAppListDbHelper sInstance = null;

    /**
     * Two-way alias map: mapChangePkg stores each pair in both directions, so initIconCache can
     * fall back from either name to the other.
     */
    private static Map<String, String> packageNameChange = new HashMap<>();
    /**
     * Guards bulkInsertApps' delete-then-insert and every queryAppList read, so a query through
     * queryAppList never runs between the delete and the insert.
     */
    private final Object mLock = new Object();
    // app包名和应用图标的map，其中包名相同应用图标相同
    private Map<String, Drawable> mIconCache = new HashMap<>();

    static {
        // After these four calls the map holds eight entries; for example both
        // get("com.android.mediacenter") → "com.huawei.music" and get("com.huawei.music") →
        // "com.android.mediacenter" hold.
        mapChangePkg("com.android.mediacenter", "com.huawei.music");
        mapChangePkg("com.android.gallery3d", "com.huawei.photos");
        mapChangePkg("com.android.soundrecorder", "com.huawei.soundrecorder");
        mapChangePkg("com.android.deskclock", "com.huawei.deskclock");
    }

    /**
     * get the instance of ParentAppListDbHelper. Be call to function when use this class must you use this function.
     *
     * @return instance
     */
    public static ParentAppListDbHelper getInstance() {
        // Double-checked locking: the second null check inside the lock stops two threads that
        // both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (ParentAppListDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentAppListDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns empty for an empty name, a null manager, or a package the manager cannot find, so
     * callers only need isPresent instead of catching NameNotFoundException.
     */
    private Optional<ApplicationInfo> getApplicationInfo(String packageName,
                                                         PackageManager packageManager) {
        if (TextUtils.isEmpty(packageName) || packageManager == null) {
            return Optional.ofNullable(null);
        }
        ApplicationInfo info;
        try {
            // The entry "local.com.huawei.himovie" is looked up under "com.huawei.himovie"; every
            // other name is passed through unchanged.
            if ("local.com.huawei.himovie".equals(packageName)) {
                info = packageManager.getApplicationInfo("com.huawei.himovie", 0);
            } else {
                info = packageManager.getApplicationInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "getApplicationInfo: packageManager get invalid params");
            return Optional.ofNullable(null);
        }
        return Optional.ofNullable(info);
    }

    /**
     * load app icon through the package manager and cache it
     *
     * @param packageName application package name
     * @return drawable
     */
    private Drawable loadAppIconByPm(String packageName) {
        // Unlike initIconCache this skips the cache lookup and the alias map, and only caches a
        // non-null icon. A null result tells resolveAppIcon to fall back to a remote fetch.
        PackageManager pm = GlobalContextHelper.getAppContext().getPackageManager();
        if (pm == null) {
            ParentControlLogger.logWarn(TAG, "pm is null");
            return null;
        }
        Drawable bitmap = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            bitmap = info.loadIcon(pm);
            if (bitmap != null) {
                mIconCache.put(packageName, bitmap);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logError(TAG, "loadAppIconByPm NameNotFoundException");
        }
        return bitmap;
    }

    /**
     * Only studentId, packageName, appName and appType are written; deviceId and packageDesc stay
     * unset, so a freshly bulk-inserted row has no icon URL until saveAppIconUrl writes one.
     */
    private ContentValues makeContentValues(AppListInfo info) {
        ContentValues values = new ContentValues();
        values.put("studentId", info.getStudentId());
        values.put("packageName", info.getPackageId());
        values.put("appName", info.getPackageName());
        values.put("appType", info.getAppType());
        return values;
    }

    private static void mapChangePkg(String sysApp, String huaweiApp) {
        packageNameChange.put(sysApp, huaweiApp);
        packageNameChange.put(huaweiApp, sysApp);
    }

    /**
     * Every query in this class goes through here so that it holds mLock and cannot interleave
     * with bulkInsertApps.
     */
    private List<ParentAppListTable> queryAppList(String sqlStatement, String[] selection) {
        synchronized (mLock) {
            return super.query(sqlStatement, selection);
        }
    }

    /**
     * The counter is raised before the fetch starts, so check cannot see zero while this fetch is
     * outstanding; it only comes back down when onFinish runs. A successful response is cached
     * under the requested name, and an error leaves the cache untouched.
     */
    private void requestAppIconUrl(String pkgName, TimePickerListener listener) {
        listener.addIconLoadTask();
        AppInfoManager.getInstance()
                .fetchAppIcon(pkgName, new DrawableResponseListener() {
                    @Override
                    public void onError(int errorCode) {
                        ParentControlLogger.logWarn(TAG, "reqAppIconUrl errorCode:" + errorCode);
                    }

                    @Override
                    public void onResponse(Drawable drawable) {
                        // 更新结果
                        mIconCache.put(pkgName, drawable);
                    }

                    @Override
                    public void onFinish() {
                        if (listener == null) {
                            return;
                        }
                        listener.finishOneTask();
                        ParentControlLogger.logInfo(TAG, "reqAppIconUrl finish, num:"
                                + listener.mOnLoadingIconNumber);
                    }
                });
    }

    /**
     * Matches on studentId and packageName, so the record is written over every row of that
     * student and package.
     */
    private boolean update(ParentAppListTable record) {
        if (record == null) {
            ParentControlLogger.logWarn(TAG, "update: get null table");
            return false;
        }
        String selection = "studentId=? and packageName=?";
        String[] selectionArgs =
                new String[]{record.getStudentId(), record.getPackageName()};
        ParentControlLogger.logInfo(TAG, "update package icon url");
        return super.update(record, selection, selectionArgs);
    }

    /**
     * bulkInsert AppList，if the app usage already existed, the operation will delete old
     * item , insert new item.
     *
     * @param studentId student id
     * @param appInfos  App Info
     * @return is update success
     */
    public synchronized boolean bulkInsertApps(String studentId, List<AppListInfo> appInfos) {
        // An empty studentId or empty list returns false before anything is deleted.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "bulkInsertApps error -> userId is null");
            return false;
        }
        if (appInfos == null || appInfos.isEmpty()) {
            ParentControlLogger.logError(TAG, "bulkInsertApps error -> appInfos is null");
            return false;
        }
        int addCount;
        // All of the student's existing rows are deleted first, then the whole list is inserted.
        // The input is not de-duplicated here (see removeDuplicateApp), and the delete stands even
        // if the insert then adds no rows.
        synchronized (mLock) {
            String whereClause = "studentId=?";
            String[] whereArgs = new String[]{studentId};
            DbProxy.delete(GlobalContextHelper.getAppContext(), getUri(), whereClause, whereArgs);
            ContentValues[] contentValues = new ContentValues[appInfos.size()];
            int size = appInfos.size();
            for (int i = 0; i < size; i++) {
                AppListInfo appInfo = appInfos.get(i);
                // Writes studentId into each caller-supplied AppListInfo before building its
                // values, so the passed objects are changed.
                appInfo.setStudentId(studentId);
                contentValues[i] = makeContentValues(appInfo);
            }
            addCount = DbProxy.bulkInsert(GlobalContextHelper.getAppContext(), getUri(),
                    contentValues);
        }
        ParentControlLogger.logInfo(TAG, "bulkInsertApps addCount:" + addCount);
        // True when the provider reports at least one inserted row; for example three apps yield
        // three ContentValues, addCount 3 and true.
        return addCount > 0;
    }

    /**
     * delete AppList.
     *
     * @param studentId user id
     * @return is delete success
     */
    public boolean deleteByStudentId(String studentId) {
        // Removes every row of the student; unlike bulkInsertApps this delete does not take mLock.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "delByStuId: invalid params");
            return false;
        }
        String where = "studentId=?";
        String[] whereArgs = {studentId};
        return super.delete(where, whereArgs);
    }

    @Override
    protected Class getTableClass() {
        return ParentAppListTable.class;
    }

    /**
     * 预先缓存绑定过的应用列表图标
     *
     * @param packageList Package list
     * @param timePickerListener listener waiting for the icon requests
     */
    public void initIconCache(List<String> packageList,
                              TimePickerListener timePickerListener) {
        // Each package is resolved locally, first under its own name and then under its alias; if
        // neither name resolves, its icon is fetched remotely and counted on the listener.
        if (packageList == null || packageList.isEmpty() || timePickerListener == null) {
            ParentControlLogger.logWarn(TAG, "initIconCache: invalid params");
            return;
        }
        Iterator<String> pkgIt = packageList.iterator();
        PackageManager packageManager = GlobalContextHelper.getAppContext().getPackageManager();
        if (packageManager == null) {
            ParentControlLogger.logWarn(TAG, "initIconCache: packageManager is null");
            return;
        }
        while (pkgIt.hasNext()) {
            String pkgName = pkgIt.next();
            // The switch is opened when the last package is reached, before that package is
            // handled and even if it is already cached. For [a, b, c], openSwitch runs as c is
            // read, so a fetch started for c is counted after the listener is armed.
            if (!pkgIt.hasNext()) {
                ParentControlLogger.logInfo(TAG, "initIconCache: no app next, open switch");
                timePickerListener.openSwitch();
            }
            // Packages already cached are skipped, so repeated calls do not reload icons.
            if (mIconCache.containsKey(pkgName)) {
                continue;
            }
            ApplicationInfo info = null;
            Optional<ApplicationInfo> applicationInfo = getApplicationInfo(pkgName, packageManager);
            // Fallback through packageNameChange: for example, if "com.android.gallery3d" is not
            // installed, "com.huawei.photos" is tried instead.
            if (!applicationInfo.isPresent()) {
                // 系统应用查不到可能是由于位于其他包名的相同图标，通过mapChangePkg转发获取info
                String changePkgName = packageNameChange.get(pkgName);
                if (!TextUtils.isEmpty(changePkgName)) {
                    applicationInfo = getApplicationInfo(changePkgName, packageManager);
                }
                if (applicationInfo.isPresent()) {
                    info = applicationInfo.get();
                }
            } else {
                info = applicationInfo.get();
            }
            // Neither the name nor its alias resolved, so the icon is requested remotely and the
            // listener's pending count goes up by one.
            if (info == null) {
                ParentControlLogger.logError(TAG, "initIconCache -> get NameNotFoundException");
                // 本地未安装，请求获取应用图标
                requestAppIconUrl(pkgName, timePickerListener);
                continue;
            }
            // A locally found icon is cached under the requested name even when it came from the
            // alias. No listener task is added for it, so if every icon is local only the delayed
            // task from openSwitch ends the wait.
            Drawable drawable = info.loadIcon(packageManager);
            if (drawable != null) {
                mIconCache.put(pkgName, drawable);
            }
        }
    }

    /**
     * load app icon from app info table by student id
     *
     * @param studentId student id
     */
    public void loadAppIcon(String studentId) {
        // Loads icons for the distinct package names of the student's rows; the listener created
        // here only logs when loading finishes.
        Map<String, String> pkgNameMap = queryPkgNameMapByStudentId(studentId);
        if (pkgNameMap == null || pkgNameMap.isEmpty()) {
            return;
        }
        TimePickerListener timePickerListener =
                new TimePickerListener(() -> ParentControlLogger.logInfo(
                        TAG, "initIconCache finish."));
        List<String> packageList = new ArrayList<>(pkgNameMap.keySet());
        initIconCache(packageList, timePickerListener);
    }

    /**
     * queryAppIcon
     *
     * @param appPackage application package name
     * @return Drawable
     */
    public Drawable queryAppIcon(String appPackage) {
        // Reads the cache only: a miss returns null and does not start a load, so initIconCache,
        // loadAppIcon or resolveAppIcon must have run for the package first.
        if (TextUtils.isEmpty(appPackage)) {
            return null;
        }
        if (mIconCache != null && mIconCache.containsKey(appPackage)) {
            return mIconCache.get(appPackage);
        }
        return null;
    }

    /**
     * query the app type by studentId and packageName in the app list table
     *
     * @param studentId   student id
     * @param packageName the package name for apk
     * @return application type
     */
    public int queryAppTypeByPackageName(String studentId, String packageName) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG,
                    "queryByIdPackage: Invalid parameter");
            return DEFAULT_APP_TYPE;
        }
        int appType = DEFAULT_APP_TYPE;
        String selection = "studentId=? and packageName=?";
        String[] selectionArgs = {studentId, packageName};
        List<ParentAppListTable> commands = queryAppList(selection, selectionArgs);
        // If several rows match, the last row's type wins; with no rows the result stays -1.
        for (ParentAppListTable record : commands) {
            appType = record.getAppType();
        }
        return appType;
    }

    /**
     * query the app list table parentAppListTable by studentId and packageName
     * in the app list table
     *
     * @param studentId   student id
     * @param packageName the package name for apk
     * @return the parentAppListTable list is studentId and packageName
     */
    public List<ParentAppListTable> queryByIdPackage(String studentId,
                                                     String packageName) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG,
                    "queryByIdPackage: Invalid parameter");
            return new ArrayList<>();
        }
        String selection = "studentId=? and packageName=?";
        String[] selectionArgs = {studentId, packageName};
        return queryAppList(selection, selectionArgs);
    }

    /**
     * query the app list table by package name
     *
     * @param packageName the package name for app
     * @return the list for parentAppListTable
     */
    public List<ParentAppListTable> queryByPackage(String packageName) {
        // Not filtered by student, so rows of every student that share the package are returned.
        String selection = "packageName=?";
        String[] selectionArgs = new String[]{packageName};
        return queryAppList(selection, selectionArgs);
    }

    /**
     * query application list by student id
     *
     * @param studentId student id
     * @return application list
     */
    public List<ParentAppListTable> queryByStudentId(String studentId) {
        List<ParentAppListTable> appList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "queryByStudentId: Invalid parameter");
            return appList;
        }
        // Only an anonymized form of the id is logged.
        ParentControlLogger.logInfo(TAG, "queryByStudentId: query stuId:" + ReporterUtils.anonymizeId(studentId));
        String[] selectionArgs = new String[]{studentId};
        String sqlStatement = "studentId=?";
        final List<ParentAppListTable> result = queryAppList(sqlStatement, selectionArgs);
        ParentControlLogger.logInfo(TAG, "queryByStuId: query result.size:" + result.size());
        return result;
    }

    /**
     * query package name map by student Id
     *
     * @param studentId user Id
     * @return <packageName,appName> appInfo map
     */
    public Map<String, String> queryPkgNameMapByStudentId(String studentId) {
        Map<String, String> pkgNameMap = new HashMap<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryPkgNameMapByStudentId: Invalid parameter");
            return pkgNameMap;
        }
        List<ParentAppListTable> tables = queryByStudentId(studentId);
        if (tables == null || tables.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "queryPkgNameMapByStuId: no data");
            return pkgNameMap;
        }
        // Rows that are null or have an empty package name are skipped. For a repeated package
        // name the first row's app name is kept.
        for (ParentAppListTable table : tables) {
            if (table == null || TextUtils.isEmpty(table.getPackageName())) {
                ParentControlLogger.logWarn(TAG, "queryPkgNameMapByStuId: invalid table");
                continue;
            }
            if (!pkgNameMap.containsKey(table.getPackageName())) {
                pkgNameMap.put(table.getPackageName(), table.getAppName());
            }
        }
        ParentControlLogger.logInfo(TAG,
                "queryPkgNameMapByStudentId: get pkg name map size:" + pkgNameMap.size());
        return pkgNameMap;
    }

    /**
     * query applications icon URL address
     *
     * @param packageName application package name
     * @return application icon URL address
     */
    public String queryUrlByPackage(String packageName) {
        // Searches the package's rows across all students and returns the last non-empty
        // packageDesc; it returns "" for an empty name, for no rows, or when no row has a URL.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        List<ParentAppListTable> appList = queryByPackage(packageName);
        if (appList == null || appList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "query no data about package:" + packageName);
            return "";
        }
        String url = "";
        for (ParentAppListTable record : appList) {
            if (record == null || TextUtils.isEmpty(record.getPackageDesc())) {
                continue;
            }
            url = record.getPackageDesc();
        }
        return url;
    }

    /**
     * Only keep one appInfo for same package id
     *
     * @param list List<AppListInfo>, app list
     * @return List<AppListInfo> without duplicate package ids
     */
    public List<AppListInfo> removeDuplicateApp(List<AppListInfo> list) {
        // An empty input gives an immutable empty list.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        // 去除包名相同的items
        return list.stream().collect(
                Collectors.collectingAndThen(
                        Collectors.toCollection(
                                () -> new TreeSet<>(Comparator.comparing(AppListInfo::getPackageId))
                        ), ArrayList::new)
        );
    }

    /**
     * resolve application icon
     *
     * @param appInfo appInfo
     * @param timePickerListener timePickerListener
     */
    public void resolveAppIcon(AppInfo appInfo,
                               com.huawei.parentcontrol.data.remoteguard.helper
                                       .ParentAppListDbHelper.TimePickerListener timePickerListener) {
        // Tries the locally installed icon first; only if that yields null is the icon fetched
        // remotely and counted on the listener.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())
                || timePickerListener == null) {
            return;
        }
        Drawable icon = loadAppIconByPm(appInfo.getPackageName());
        if (icon != null) {
            appInfo.setIcon(icon);
            return;
        }
        requestAppIconUrl(appInfo, timePickerListener);
    }

    /**
     * save App Icon Url
     *
     * @param packageName application package name
     * @param iconUrl application icon url
     */
    public void saveAppIconUrl(String packageName, String iconUrl) {
        // Writes the URL into packageDesc of every row with this package, across all students,
        // with one update per row; a failed row is logged and the loop continues.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(iconUrl)) {
            ParentControlLogger.logWarn(TAG, "saveAppIconUrl empty params");
            return;
        }
        List<ParentAppListTable> appList = queryByPackage(packageName);
        if (appList == null || appList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "saveAppIconUrl no data");
            return;
        }
        for (ParentAppListTable record : appList) {
            if (record == null) {
                continue;
            }
            record.setPackageDesc(iconUrl);
            if (!update(record)) {
                ParentControlLogger.logWarn(TAG, "update fail, package:" + packageName);
            }
        }
    }

    @Override
    protected ParentAppListTable parseCursor(Cursor cursor) {
        // A null cursor gives an empty record. Columns are read by name and _id is not copied.
        ParentAppListTable year = new ParentAppListTable();
        if (cursor == null) {
            return year;
        }
        String studentId = cursor.getString(
                cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(
                cursor.getColumnIndex("deviceId"));
        String packageName = cursor.getString(
                cursor.getColumnIndex("packageName"));
        String appName = cursor.getString(
                cursor.getColumnIndex("appName"));
        int appType = cursor.getInt(
                cursor.getColumnIndex("appType"));
        String packageDesc = cursor.getString(
                cursor.getColumnIndex("packageDesc"));
        year.setStudentId(studentId);
        year.setDeviceId(deviceId);
        year.setPackageName(packageName);
        year.setAppName(appName);
        year.setAppType(appType);
        year.setPackageDesc(packageDesc);
        return year;
    }

    /**
     * Same counting as the package-name overload, but it also sets the icon on appInfo. On error
     * the default icon is set on appInfo but not cached, so queryAppIcon still returns null for
     * that package.
     */
    private void requestAppIconUrl(AppInfo appInfo, TimePickerListener timePickerListener) {
        if (appInfo == null || timePickerListener == null) {
            ParentControlLogger.logWarn(TAG, "requestAppIconUrl empty params.");
            return;
        }
        String pkgName = appInfo.getPackageName();
        timePickerListener.addIconLoadTask();
        AppInfoManager.getInstance()
                .fetchAppIcon(pkgName, new DrawableResponseListener() {
                    @Override
                    public void onError(int errorCode) {
                        ParentControlLogger.logWarn(TAG, "requestAppIconUrl err:" + errorCode);
                        appInfo.setIcon(GlobalContextHelper.getAppContext()
                                .getDrawable(R.drawable.default_app_icon));
                    }

                    @Override
                    public void onResponse(Drawable drawable) {
                        appInfo.setIcon(drawable);
                        mIconCache.put(pkgName, drawable);
                    }

                    @Override
                    public void onFinish() {
                        if (timePickerListener == null) {
                            return;
                        }
                        timePickerListener.finishOneTask();
                    }
                });
    }

    /**
     * define interface to get load finished
     */
    public interface OnLoadFinished {
        /**
         * load finished
         */
        void onLoadFinish();
    }

    /**
     * define interface to get load finished
     */
    public interface OnUsageLoadFinished {
        /**
         * load usage finished
         *
         * @param studentId student id
         * @param appUsageInfoList all app usage data list
         */
        void onUsageLoadFinish(String studentId, List<AppUsageInfo> appUsageInfoList);
    }

    /**
     * define interface to get load finished
     */
    public interface OnUsageLoadFinishedWithDate {
        /**
         * load usage finished with date index
         *
         * @param studentId student id
         * @param dateIndex  date index
         * @param appUsageInfoList app app usage data list
         */
        void onUsageLoadFinish(String studentId, int dateIndex,
                               List<AppUsageInfo> appUsageInfoList);
    }

    /**
     * 多任务等待，用于监控图标请求
     */
    public static class TimePickerListener {
        /**
         * Number of remote icon fetches started but not yet finished; addIconLoadTask raises it
         * and finishOneTask lowers it.
         */
        private int mOnLoadingIconNumber = 0;
        /**
         * Set by openSwitch or startCheck and cleared when a callback fires, so one arming
         * triggers at most one completion, whether from check or from delayTask.
         */
        private volatile boolean mIsSwitch = false;

        /**
         * mUserId, mAppUsageInfoList and mDateIndex are handed to the usage callbacks, so they
         * must be set before the count can reach zero while armed.
         */
        private String mUserId;
        private List<AppUsageInfo> mAppUsageInfoList;
        private int mDateIndex;
        private OnLoadFinished mCallback;
        private OnUsageLoadFinished mUsageCallback;
        private OnUsageLoadFinishedWithDate mUsageCallbackWithDate;

        /**
         * Each constructor sets one of the three callbacks and leaves the other two null; check
         * calls whichever is non-null.
         */
        public TimePickerListener(OnLoadFinished onLoadFinished) {
            mCallback = onLoadFinished;
        }

        public TimePickerListener(OnUsageLoadFinished onLoadFinished) {
            mUsageCallback = onLoadFinished;
        }

        public TimePickerListener(OnUsageLoadFinishedWithDate onLoadFinished) {
            mUsageCallbackWithDate = onLoadFinished;
        }

        private void onDelayElapsed() {
            delayTask();
        }

        /**
         * 图标请求检测完成,执行缓存获取完成指令
         */
        private void check() {
            // Fires only when no fetch is pending and the listener is armed. For example, with two
            // fetches and openSwitch already called, the first finish leaves 1 and does nothing;
            // the second leaves 0 and fires the callback.
            if (mOnLoadingIconNumber <= 0 && mIsSwitch) {
                ParentControlLogger.logInfo(TAG, "check: finish load");
                mIsSwitch = false;
                if (mCallback != null) {
                    mCallback.onLoadFinish();
                }
                if (mUsageCallback != null) {
                    mUsageCallback.onUsageLoadFinish(mUserId, mAppUsageInfoList);
                }
                if (mUsageCallbackWithDate != null) {
                    mUsageCallbackWithDate.onUsageLoadFinish(mUserId, mDateIndex,
                            mAppUsageInfoList);
                }
            }
        }

        private void delayTask() {
            // Only the OnLoadFinished callback can fire here; if check already fired, mIsSwitch is
            // false and nothing happens, so the callback does not run twice for one arming.
            if (mCallback == null || !mIsSwitch) {
                return;
            }
            ParentControlLogger.logInfo(TAG, "delayTask: finish load");
            mIsSwitch = false;
            mCallback.onLoadFinish();
        }

        /**
         * 添加一个图标请求
         */
        public void addIconLoadTask() {
            mOnLoadingIconNumber++;
        }

        /**
         * finish Load task
         */
        public void finishOneTask() {
            // Every finished fetch triggers a check, so the last one to finish after the listener
            // is armed fires the callback.
            mOnLoadingIconNumber--;
            check();
        }

        /**
         * 检测是否开始图标请求:由于可能图标全为默认无需请求状况,3s延迟执行该步骤
         */
        public void openSwitch() {
            // Arms the listener and posts delayTask to the main looper after 3000 ms, so
            // completion is reported even when no fetch is ever started; each call posts another
            // delayed task.
            ParentControlLogger.logError(TAG, "openSwitch: start delay task");
            mIsSwitch = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> onDelayElapsed(), APP_LIST_DELAY_TIME);
        }

        /**
         * set all app usage data list
         *
         * @param appUsageInfoList app app usage data list
         */
        public void setAppUsageInfoList(List<AppUsageInfo> appUsageInfoList) {
            this.mAppUsageInfoList = appUsageInfoList;
        }

        /**
         * set usage data date index
         *
         * @param dateIndex date index
         */
        public void setDateIndex(int dateIndex) {
            this.mDateIndex = dateIndex;
        }

        /**
         * user id
         *
         * @param userId user id
         */
        public void setUserId(String userId) {
            this.mUserId = userId;
        }

        /**
         * start check
         */
        public void startCheck() {
            // Arms and checks at once: with no pending fetches the callback fires immediately,
            // otherwise the last finishOneTask fires it.
            mIsSwitch = true;
            check();
        }

    }

}
