/*
 * Reads and writes per-app time-limit rows in the app time table through DbProxy and the content
 * resolver, mapping each row to an AppTime keyed by package name. Limit settings arrive as
 * AppTimeJson and are written either one at a time (saveAppTimeJsonToDb) or as batched
 * ContentProviderOperations, while getAppTimeJsonList turns stored rows back into AppTimeJson.
 * getAppTime is the shared lookup for most single-app paths and inserts a default row when none
 * exists, so several read paths can create rows. The usage getters reset an AppTime's counters
 * when its usage date is not today and save that reset on MyThreadPool, and getTimeUsageType
 * relies on them. The cursor loops log caught failures and return whatever was read before the
 * failure.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.AppTimeTable;
import com.huawei.parentcontrol.data.DataManager.TimeUsageType;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo.AppTimeJson;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.helper.StrategyApplyHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.blacklist.BlackListHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 于应用使用时间有关的数据库操作工具类
 *
 */
public class AppTimeProviderHelper {
    private static final String TAG = "AppTimeProviderHelper";

    /**
     * Collects every row with status = 1 into a map keyed by package name. A null context or null
     * cursor gives an empty map, and a failure mid-loop keeps the rows already read. Unlike
     * queryAppTimesFromCursor, each AppTime here also carries real_time_usage and
     * real_background_time_usage, through putAppTimeFromCursor.
     */
    public static Map<String, AppTime> queryAppTimesOn(Context con) {
        Map<String, AppTime> oldAppTimes = new HashMap<>(0);
        if (con == null) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn -> get null context");
            return oldAppTimes;
        }

        Cursor cursor = null;
        try {
            cursor = DbProxy.query(con, getAppTimeUri(), null, "status = 1", null, null);
            if (cursor == null) {
                return oldAppTimes;
            }
            while (cursor.moveToNext()) {
                putAppTimeFromCursor(cursor, oldAppTimes);
            }
        } catch (SQLException ex) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn -> Sql Exception");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException expt) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn -> Exception");
        } finally {
            // The finally block also runs after the early return inside the try, so the cursor
            // handling is the same on every path.
            CursorUtils.close(cursor);
        }
        return oldAppTimes;
    }

    /**
     * Returns null, not an empty map, for a null context, so callers must check for null. The
     * group id goes in as a string argument; for example, getAppTimeJsonList passes 0, which
     * becomes the selection argument "0".
     */
    public static Map<String, AppTime> queryAppTimesByGroupId(Context context, Integer group_id) {
        if (context == null) {
            ParentControlLogger.error(TAG, "queryAppTimesByGroupId -> get illegal params");
            return null;
        }
        String selection = "group_id =?";
        String[] args = new String[] {String.valueOf(group_id)};
        return queryAppTimesBySelection(context, selection, args);
    }

    /**
     * Cursor reading and closing are left to queryAppTimesFromCursor. A null selection with null
     * args selects every row, which is how getAllAppTimes reads the whole table.
     */
    public static Map<String, AppTime> queryAppTimesBySelection(Context context, String selection, String[] args) {
        if (context == null) {
            ParentControlLogger.error(TAG, "queryAll -> get null context");
            return new ArrayMap<>(0);
        }
        Cursor cursor = null;
        cursor = DbProxy.query(context, getAppTimeUri(), null, selection, args, null);
        return queryAppTimesFromCursor(cursor);
    }

    /**
     * Maps package name to time_usage only for rows whose usage is not zero; for example, a row
     * with time_usage 0 is left out. Returns null for a null context, whereas queryUsageTimes
     * returns an empty map.
     */
    public static Map<String, Integer> queryUsageTimeMap(Context context) {
        if (context == null) {
            return null;
        }
        String selection = "time_usage !=?";
        String[] args = new String[] {String.valueOf(0)};
        return queryUsageTimes(context, selection, args);
    }

    public static List<String> queryEnabledPackageNames(Context con) {
        String selection = "status = 1";
        return queryAppPackageNames(con, selection);
    }

    /**
     * Reads package_name and time_usage from each matching row. A later row with the same package
     * name overwrites the earlier entry in the map.
     */
    public static Map<String, Integer> queryUsageTimes(Context context, String selection, String[] args) {
        Map<String, Integer> allAppUsageTimes = new ArrayMap<>();
        if (context == null) {
            ParentControlLogger.error(TAG, "queryAll -> get null context");
            return allAppUsageTimes;
        }

        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getAppTimeUri(), null, selection, args, null);
            if (cursor == null) {
                return allAppUsageTimes;
            }

            // moveToFirst returns false on an empty cursor, so the do-while body never runs and
            // the map stays empty.
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    int usageTime = cursor.getInt(cursor.getColumnIndex("time_usage"));
                    allAppUsageTimes.put(packageName, usageTime);
                } while (cursor.moveToNext());
            }
        } catch (SQLException ex) {
            ParentControlLogger.error(TAG, "queryAll: sql exception");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "queryAll: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException expt) {
            ParentControlLogger.error(TAG, "queryUsageTimeMap -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.error(TAG, "queryUsageTimeMap -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return allAppUsageTimes;
    }

    /**
     * Zeroes the four usage counters on every row, since no selection is given. Limits, status,
     * group and usage date are left unchanged. A null context fails at the resolver call inside
     * the try, and the final catch logs it.
     */
    public static void resetAppTimeUsage(Context context) {
        ParentControlLogger.info(TAG, "resetAppTimeUsage -> start");
        ContentValues values = new ContentValues();
        values.put("time_usage", 0);
        values.put("background_time_usage", 0);
        values.put("real_time_usage", 0);
        values.put("real_background_time_usage", 0);
        try {
            context.getContentResolver().update(getAppTimeUri(), values, null, null);
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "resetAppTimeUsage -> SQLException");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "resetAppTimeUsage -> IllegalStateException");
        } catch (IllegalArgumentException illegaEx) {
            ParentControlLogger.error(TAG, "resetAppTimeUsage -> IllegalArgumentException");
        } catch (Exception ex) {
            ParentControlLogger.error(TAG, "resetAppTimeUsage -> Exception");
        }
    }

    /**
     * Applies one limit setting and needs a context, a valid AppTimeJson and a non-null usageMap.
     * The stored row is loaded through getAppTime, which may insert a default row. Its foreground
     * and background limits are overwritten, status is set from the JSON type, and the whole row
     * is written back.
     */
    public static void saveAppTimeJsonToDb(Context con, AppTimeJson appTimeJson, Map<String, Integer> usageMap) {
        if (con == null) {
            ParentControlLogger.error(TAG, "saveAppTimeJsonToDb -> get null context");
            return;
        }

        if (appTimeJson == null || appTimeJson.isInvalid()) {
            ParentControlLogger.error(TAG, "saveAppTimeJsonToDb -> get invalid app time json");
            return;
        }
        if (usageMap == null) {
            ParentControlLogger.error(TAG, "saveAppTimeJsonToDb -> get invalid usageMap");
            return;
        }

        String packageName = appTimeJson.getPackageName();
        int limitTime = appTimeJson.getLimitTime();
        int status = appTimeJson.getType();
        int backgroundLimitTime = appTimeJson.getBackgroundLimitTime();
        AppTime appTime = getAppTime(con, packageName);
        if (appTime == null) {
            appTime = new AppTime(packageName);
        }
        appTime.setTimeTotal(limitTime);
        appTime.setBackgroundTime(backgroundLimitTime);

        // Type 0 marks the app as restricted in the type table; usage is not taken from usageMap
        // and status keeps the default value of a new AppTime.
        if (status == 0) {
            AppTypeProviderHelper.getInstance().setType(con, packageName, status);
            appTime.setStatus(new AppTime(packageName).getStatus());
        } else {
            // Without this, the update would write time_usage from the stored row instead of the
            // usage already counted.
            if (usageMap.containsKey(packageName)) {
                appTime.setTimeUsage(usageMap.get(packageName));
            }
            appTime.setStatus(1);
        }
        // The update falls back to an insert, so the row exists afterwards even when getAppTime
        // returned an unsaved default object.
        updateAppTime(con, appTime);
    }

    /**
     * Rebuilds the table with default rows for every package it currently lists, minus the
     * white-listed apps from resources. Because the package names come from this same table, an
     * empty table ends the method before anything is deleted.
     */
    public static void updateAllAppTimeToDefault(Context con) {
        if (con == null) {
            ParentControlLogger.error(TAG, "updateAllAppTimeToDefault -> get null context");
            return;
        }

        List<String> allLaunchablePkgNames = queryAppPackageNames(con, null);
        if (allLaunchablePkgNames.isEmpty()) {
            ParentControlLogger.error(TAG, "get empty list");
            return;
        } else {
            // The set drops duplicate package names so that each app gets a single default row;
            // the list order is not kept.
            Set<String> pkgNameSet = new HashSet<>(allLaunchablePkgNames);
            String[] whiteApps = con.getResources().getStringArray(R.array.app_usage_visible_app_in_white_array);
            // 列入白名单内的监控APP默认一直是开的，所以将这些app从数据库中删除，如果存在的也移除
            AppTypeProviderHelper.getInstance().deleteAppsByArray(con, whiteApps);
            for (String appName : whiteApps) {
                ParentControlLogger.debug(TAG, "updateAllAppTimeToDefault -> remove white app");
                pkgNameSet.remove(appName);
            }
            allLaunchablePkgNames.clear();
            allLaunchablePkgNames.addAll(pkgNameSet);
        }

        // Deletes all rows at once with change notification on. The result decides below whether
        // each package still needs its own delete before its insert.
        boolean delSuc = deleteTimeLimitData(con);
        for (String pkgName : allLaunchablePkgNames) {
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            // 数据库删除成功时，插入数据的时候就不用去删除APP对应的数据了
            if (!delSuc) {
                deleteTimeLimit(con, pkgName);
            }

            ParentControlLogger.debug(TAG, "updateAllAppTimeToDefault -> init");
            // insertDefaultAppTime may skip the insert for white-listed system apps, but setType
            // to 1 still runs for them.
            insertDefaultAppTime(con, pkgName);
            AppTypeProviderHelper.getInstance().setType(con, pkgName, 1);
        }
    }

    /**
     * Rejects group ids of zero or below, so this method cannot move an app back into group 0, the
     * group that getAppTimeJsonList reads.
     */
    public static void updateAppGroupId(Context con, String packageName, int groupId) {
        if (con == null || TextUtils.isEmpty(packageName) || groupId <= 0) {
            ParentControlLogger.error(TAG, "updateAppGroupId -> get invalid params");
            return;
        }
        AppTime appTime = getAppTime(con, packageName);
        if (appTime == null) {
            appTime = new AppTime(packageName);
        }
        // Only group_id is changed on the stored AppTime, and updateAppTime writes every column,
        // so the row's other fields keep their stored values.
        appTime.setGroupId(groupId);
        updateAppTime(con, appTime);
    }

    /**
     * Same as updateAppTimeFrom with no from_db value.
     */
    public static void updateAppTime(Context con, AppTime appTime) {
        updateAppTimeFrom(con, appTime, null);
    }

    /**
     * Updates the row matched by package name with every column taken from appTime, and a
     * non-empty db string is also stored in from_db. SQLException and IllegalStateException are
     * logged; any other exception propagates to the caller.
     */
    public static void updateAppTimeFrom(Context context, AppTime appTime, String db) {
        if (context == null || appTime == null) {
            ParentControlLogger.error(TAG, "updateAppTime -> get null params");
            return;
        }
        String packageName = appTime.getPackageName();
        String selection = "package_name=?";
        String[] args = new String[] {packageName};

        try {
            int updateRow = -1;
            updateRow = DbProxy.update(context, getAppTimeUri(),
                    buildAppTimeValuesWithSource(appTime, db), selection, args);
            // An update count below 1 means no row matched, for example a package not yet in the
            // table, so the same values are inserted instead.
            if (updateRow < 1) {
                ParentControlLogger.warn(TAG, "updateAppTime update failed, insert it");
                DbProxy.insert(context, getAppTimeUri(), buildAppTimeValuesWithSource(appTime, db));
            }
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "updateAppTime get SQLException");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "updateAppTime get IllegalStateException");
        }
    }

    /**
     * Loads the whole table only to test whether one package is present, then inserts a default
     * row if it is absent. It uses the global app context instead of a caller context, and
     * insertDefaultAppTime may still skip white-listed system apps.
     */
    public static void addAppTimeIfNotExist(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.error(TAG, "addAppTimeIfNotExist packageName is empty");
            return;
        }

        ParentControlLogger.info(TAG, "addAppTimeIfNotExist packageName = " + packageName);

        Map<String, AppTime> containAppTimes = getAllAppTimes(GlobalContextHelper.getAppContext());
        if (containAppTimes.containsKey(packageName)) {
            ParentControlLogger.error(TAG, "addAppTimeIfNotExist packageName is in database");
            return;
        }

        insertDefaultAppTime(GlobalContextHelper.getAppContext(), packageName);
    }

    /**
     * Appends one insert or update per valid AppTimeJson to operations without applying them; the
     * caller applies the batch. Existing packages are found from a single table read before the
     * loop, so two JSON entries for the same new package both become inserts.
     */
    public static void buildApplyAppTimeOperations(List<ContentProviderOperation> operations,
            List<AppTimeJson> appTimeJsons) {
        if (operations == null) {
            ParentControlLogger.error(TAG, "buildApplyAppTimeOperations get invalid params");
            return;
        }
        if (appTimeJsons == null || appTimeJsons.size() == 0) {
            ParentControlLogger.warn(TAG, "buildApplyAppTimeOperations no appTime info");
            return;
        }

        Map<String, AppTime> containAppTimes = getAllAppTimes(MyApplication.getInstance());
        List<String> disabledRestrictedApps = new ArrayList<>();
        for (AppTimeJson appTimeJson : appTimeJsons) {
            if (appTimeJson == null || appTimeJson.isInvalid()) {
                continue;
            }
            ContentProviderOperation.Builder builder;
            String packageName = appTimeJson.getPackageName();

            if (containAppTimes.containsKey(packageName)) {
                builder = ContentProviderOperation.newUpdate(getAppTimeUri()).withSelection(
                        "package_name=?", new String[] {packageName});
            } else {
                // A new row starts from a default AppTime's values. The limits and status set
                // below replace those columns within the same operation.
                builder = ContentProviderOperation.newInsert(getAppTimeUri()).withValues(
                        buildAppTimeValues(new AppTime(packageName)));
            }

            // withValue adds to both kinds of builder, so an update changes only time_total,
            // background_time and status, and the stored usage counters stay as they are.
            builder.withValue("time_total", appTimeJson.getLimitTime());
            builder.withValue("background_time", appTimeJson.getBackgroundLimitTime());
            // 限制使用的，将对应的APP用时统计关闭
            int type = appTimeJson.getType();
            if (type == 0) {
                disabledRestrictedApps.add(packageName);
                builder.withValue("status", 0);
            } else {
                builder.withValue("status", 1);
            }
            operations.add(builder.build());
        }

        // 将限制使用的APP在其他表中都置为禁用状态,type为0时则存入集合，如果集合有值，设置值为禁用
        if (disabledRestrictedApps.size() > 0) {
            // StrategyApplyHelper turns the package names into the text of an SQL IN list.
            // Selection args are null because the values are written into the selection string
            // itself.
            String[] disapps = new String[disabledRestrictedApps.size()];
            disabledRestrictedApps.toArray(disapps);
            String inString = StrategyApplyHelper.convertStringArrayToSqliteOperationArgs(disapps);
            String inSelectionArgs = "key in " + inString;
            // This update is appended after all app rows, so it is the last operation in the
            // batch.
            operations.add(ContentProviderOperation.newUpdate(ParentControlUris.enabledRestrictedApp)
                    .withValue("value", 0)
                    .withSelection(inSelectionArgs, null).build());
        }
    }

    private static Uri getAppTimeUri() {
        return AppTimeTable.URI;
    }

    /**
     * Returns without deleting for a null context. The number of deleted rows is only logged and
     * is not returned.
     */
    public static void deleteTimeLimit(Context con, String packageName) {
        if (con == null) {
            ParentControlLogger.error(TAG, "delTimeLimit -> get null params");
            return;
        }
        String selection = "package_name=?";
        String[] args = new String[] {packageName};

        int count = DbProxy.delete(con, getAppTimeUri(), selection, args);
        ParentControlLogger.debug(TAG, "delTimeLimit -> deleted app count:" + count);
    }

    /**
     * Clears the whole table with change notification enabled.
     */
    public static boolean deleteTimeLimitData(Context con) {
        return deleteTimeLimitDataInDb(con, true);
    }

    /**
     * Deletes every row through DbProxy's system-authority delete and passes notify through. It
     * returns false only for a null context or an SQLiteException; other exceptions propagate. A
     * true result does not mean any row existed.
     */
    public static boolean deleteTimeLimitDataInDb(Context con, boolean notify) {
        if (con == null) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn -> get null context");
            return false;
        }
        try {
            DbProxy.deleteWithSystemAuthority(con, getAppTimeUri(), null, null, notify);
        } catch (SQLiteException ex) {
            ParentControlLogger.error(TAG, "delTimeLimitDataInDb -> SQLiteException");
            return false;
        }
        return true;
    }

    /**
     * Returns today's background usage in seconds, taking the larger of real_background_time_usage
     * converted from minutes and background_time_usage. For example, 3 real minutes and 150 stored
     * seconds give max(180, 150) = 180. If the stored date is empty or not today, both background
     * counters are reset on the given object, saved in the background, and 0 is returned.
     */
    public static int getTodayRealBackgroundTimeUsage(Context context, AppTime appTime) {
        if (context == null || appTime == null) {
            ParentControlLogger.error(TAG, "getTodayRealBackgroundTimeUsage -> get null params");
            return 0;
        }
        String usageDate = appTime.getUsageDate();
        String todayDate = TimeUtils.getTodayDate();
        if (TextUtils.isEmpty(usageDate) || !usageDate.equals(todayDate)) {
            appTime.setUsageDate(todayDate);
            appTime.setRealBackgroundTimeUsage(0);
            appTime.setBackgroundTimeUsage(0);
            // The write runs on MyThreadPool, so the caller gets 0 before the reset reaches the
            // database, while the caller's AppTime is already changed.
            MyThreadPool.getInstance().submit(() -> {
                updateAppTime(context, appTime);
                return null;
            }, null);
            return 0;
        }
        int timeUsage = appTime.getBackgroundTimeUsage(); // 表示秒数
        return Math.max(appTime.getRealBackgroundTimeUsage() * 60, timeUsage);
    }

    /**
     * Uses the same pattern for total usage: max(real_time_usage * 60, time_usage), so values of
     * 10 and 500 give 600. A stale date resets all four counters, not only the foreground ones, so
     * a later getTodayRealBackgroundTimeUsage on the same object sees today's date and zero
     * counters.
     */
    public static int getTodayRealTimeUsage(Context con, AppTime appTime) {
        if (con == null || appTime == null) {
            ParentControlLogger.error(TAG, "getTodayRealTimeUsage -> get null params");
            return 0;
        }
        String usageDate = appTime.getUsageDate();
        String todayDate = TimeUtils.getTodayDate();
        if (TextUtils.isEmpty(usageDate) || !usageDate.equals(todayDate)) {
            appTime.setUsageDate(todayDate);
            appTime.setRealTimeUsage(0);
            appTime.setTimeUsage(0);
            appTime.setRealBackgroundTimeUsage(0);
            appTime.setBackgroundTimeUsage(0);
            MyThreadPool.getInstance().submit(() -> {
                updateAppTime(con, appTime);
                return Optional.empty();
            }, null);
            return 0;
        }
        int timeUsage = appTime.getTimeUsage();
        return Math.max(appTime.getRealTimeUsage() * 60, timeUsage);
    }

    /**
     * Inserts every column of appTime without checking for an existing row.
     */
    private static void insertAppTime(Context con, AppTime appTime) {
        ContentValues initialValues = buildAppTimeValues(appTime);
        DbProxy.insert(con, getAppTimeUri(), initialValues);
    }

    /**
     * Builds a default AppTime and inserts it, unless the package is a system app listed in
     * system_white_app_array or, in student mode, a system app listed in not_show_white_app. The
     * default object is returned either way, so callers such as getAppTime can receive an AppTime
     * with no row behind it.
     */
    private static AppTime insertDefaultAppTime(Context con, String pkgName) {
        ParentControlLogger.info(TAG, "insertDefaultAppTime -> package name =" + pkgName);
        AppTime appTime = new AppTime(pkgName);

        // 白名单仅系统应用有效
        String[] systemWhiteApps = con.getResources().getStringArray(R.array.system_white_app_array);
        for (String whiteAppName : systemWhiteApps) {
            // Both the name match and the system-app check are needed, so a non-system app with a
            // listed name still gets a row.
            if (whiteAppName.equals(pkgName) && CommonUtils.isSystemApp(con, whiteAppName)) {
                ParentControlLogger.warn(TAG, "insertDefaultAppTime -> insert package is in system_white_app_array, pkgName : " + pkgName);
                return appTime;
            }
        }

        if (CommonUtils.isStudentMode(con)) {
            String[] notShowApp = SafeResource.getStringArray(con, R.array.not_show_white_app);
            for (String mNotShowApp : notShowApp) {
                if (mNotShowApp.equals(pkgName) && CommonUtils.isSystemApp(con, pkgName)) {
                    ParentControlLogger.debug(TAG, "insertDefaultAppTime -> system_white_app_array ");
                    return appTime;
                }
            }
        }

        insertAppTime(con, appTime);
        return appTime;
    }

    /**
     * Classifies today's usage against limits given in minutes, comparing in seconds. Null inputs
     * and status 0 give NORMAL. When the background limit is zero or less, total usage against
     * allTimeLimit alone decides ALL_RUN_OUT. Otherwise ALL_RUN_OUT is checked first, and then
     * foreground usage, which is total minus background, is compared against the foreground limit.
     */
    public static TimeUsageType getTimeUsageType(Context con, AppTime appTime) {
        if (con == null || appTime == null) {
            ParentControlLogger.error(TAG, "isAppEnable -> get null params");
            return TimeUsageType.NORMAL;
        }
        int timeTotal = appTime.getTimeTotal();
        int backgroundTimeTotal = appTime.getBackgroundTime();
        int allTimeLimit = (timeTotal + backgroundTimeTotal) * 60;

        int backgroundTimeTotalInt = backgroundTimeTotal * 60;
        // The total-usage call runs first and can reset every counter on a stale AppTime, so the
        // background call then sees today's date. On a new day both values are 0.
        int allTimeUsage = getTodayRealTimeUsage(con, appTime);
        int backTimeUsage = getTodayRealBackgroundTimeUsage(con, appTime);
        int frontTimeUsage = allTimeUsage - backTimeUsage;

        int status = appTime.getStatus();
        int timeTotalInt = timeTotal * 60;
        ParentControlLogger.info(TAG, "isAppEnabled -> status:" + status + ",allTimeLimit:" + allTimeLimit
                + ",allTimeUsage:" + allTimeUsage);
        if (status == 0) {
            return TimeUsageType.NORMAL;
        }
        // Example: timeTotal 30 and background 10 give allTimeLimit 2400 s and timeTotalInt 1800
        // s. A total of 2000 s with 100 s in the background leaves 1900 s in the foreground, which
        // is at least 1800, so the result is FRONTGROUND_RUN_OUT. A total of 2400 s gives
        // ALL_RUN_OUT.
        if (backgroundTimeTotalInt <= 0 && allTimeUsage >= allTimeLimit) {
            return TimeUsageType.ALL_RUN_OUT;
        } else if (backgroundTimeTotalInt <= 0 && allTimeUsage < allTimeLimit) {
            return TimeUsageType.NORMAL;
        } else if (allTimeUsage >= allTimeLimit) {
            return TimeUsageType.ALL_RUN_OUT;
        } else if (allTimeUsage < allTimeLimit && frontTimeUsage >= timeTotalInt) {
            return TimeUsageType.FRONTGROUND_RUN_OUT;
        } else if (allTimeUsage < allTimeLimit && frontTimeUsage < timeTotalInt) {
            return TimeUsageType.NORMAL;
        } else {
            return TimeUsageType.NORMAL;
        }
    }

    /**
     * getAppTime may insert a default row for an unknown package. A null result from it falls
     * through to NORMAL.
     */
    public static TimeUsageType getTimeUsageTypeOfPackage(Context con, String packageName) {
        AppTime appTime = getAppTime(con, packageName);
        return getTimeUsageType(con, appTime);
    }

    /**
     * The lookup goes through getAppTime, so checking an unknown package can insert its default
     * row.
     */
    public static boolean isAppForbidUse(Context con, String packageName) {
        if (con == null) {
            ParentControlLogger.warn(TAG, "isAppForbidUse -> get null context");
            return false;
        }
        AppTime appTime = getAppTime(con, packageName);
        return isAppForbidden(appTime);
    }

    /**
     * Counts as forbidden when isAppStatusOn is true and the foreground limit is 0 minutes. A null
     * AppTime counts as allowed.
     */
    public static boolean isAppForbidden(AppTime appTime) {
        return appTime != null && appTime.isAppStatusOn() && appTime.getTimeTotal() == 0;
    }

    /**
     * Holds every column written on insert and on a full update. from_db is added only by
     * buildAppTimeValuesWithSource.
     */
    private static ContentValues buildAppTimeValues(AppTime appTime) {
        ContentValues values = new ContentValues();
        values.put("package_name", appTime.getPackageName());
        values.put("usage_date", appTime.getUsageDate());
        values.put("time_usage", appTime.getTimeUsage());
        values.put("real_time_usage", appTime.getRealTimeUsage());
        values.put("day", appTime.getDay());
        values.put("time_total", appTime.getTimeTotal());
        values.put("status", appTime.getStatus());
        values.put("group_id", appTime.getGroupId());
        values.put("background_time", appTime.getBackgroundTime());
        values.put("background_time_usage", appTime.getBackgroundTimeUsage());
        values.put("real_background_time_usage", appTime.getRealBackgroundTimeUsage());
        return values;
    }

    private static ContentValues buildAppTimeValuesWithSource(AppTime appTime, String db) {
        ContentValues values = buildAppTimeValues(appTime);
        if (!TextUtils.isEmpty(db)) {
            values.put("from_db", db);
        }
        return values;
    }

    /**
     * Copies every stored column except package_name, which the caller already gave to the AppTime
     * constructor. It reads the cursor's current row, so the caller must move the cursor first.
     */
    private static void fillAppTimeFromCursor(Cursor cursor, AppTime appTime) {
        appTime.setUsageDate(cursor.getString(cursor.getColumnIndex("usage_date")));
        appTime.setTimeUsage(cursor.getInt(cursor.getColumnIndex("time_usage")));
        appTime.setRealTimeUsage(cursor.getInt(cursor.getColumnIndex("real_time_usage")));
        appTime.setBackgroundTimeUsage(cursor.getInt(cursor.getColumnIndex("background_time_usage")));
        appTime.setRealBackgroundTimeUsage(cursor.getInt(cursor.getColumnIndex("real_background_time_usage")));
        appTime.setDay(cursor.getString(cursor.getColumnIndex("day")));
        appTime.setTimeTotal(cursor.getInt(cursor.getColumnIndex("time_total")));
        appTime.setBackgroundTime(cursor.getInt(cursor.getColumnIndex("background_time")));
        appTime.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        appTime.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
    }

    /**
     * Turns each row into an AppTime keyed by package name, and a repeated package name replaces
     * the earlier entry. real_time_usage and real_background_time_usage are not read here, so
     * those fields keep the values a new AppTime starts with. A null cursor gives an empty
     * HashMap.
     */
    public static Map<String, AppTime> queryAppTimesFromCursor(Cursor cursor) {
        Map<String, AppTime> timeMap = new ArrayMap<>();
        if (cursor == null) {
            return new HashMap<>();
        }
        try {
            if (cursor == null) {
                return timeMap;
            }
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    AppTime appTime = new AppTime(packageName);
                    appTime.setUsageDate(cursor.getString(cursor.getColumnIndex("usage_date"))); // 返回String类型
                    appTime.setTimeUsage(cursor.getInt(cursor.getColumnIndex("time_usage")));
                    appTime.setBackgroundTime(cursor.getInt(cursor.getColumnIndex("background_time")));
                    appTime.setBackgroundTimeUsage(
                            cursor.getInt(cursor.getColumnIndex("background_time_usage")));
                    appTime.setDay(cursor.getString(cursor.getColumnIndex("day"))); // 返回String类型
                    appTime.setTimeTotal(cursor.getInt(cursor.getColumnIndex("time_total")));
                    appTime.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    appTime.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                    timeMap.put(packageName, appTime);
                } while (cursor.moveToNext());
            }
        } catch (SQLException ex) {
            ParentControlLogger.error(TAG, "queryAll: sql exception");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "queryAll: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException expt) {
            ParentControlLogger.error(TAG, "queryBySelection -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.error(TAG, "queryBySelection -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return timeMap;
    }

    /**
     * Reads every usage and limit column, including both real usage counters, for queryAppTimesOn.
     * A repeated package name replaces the earlier entry in the map.
     */
    private static void putAppTimeFromCursor(Cursor cursor, Map<String, AppTime> oldTimeMap) {
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        AppTime appTime = new AppTime(packageName);
        appTime.setUsageDate(cursor.getString(cursor.getColumnIndex("usage_date"))); // 返回String类型
        appTime.setTimeUsage(cursor.getInt(cursor.getColumnIndex("time_usage")));
        appTime.setRealTimeUsage(cursor.getInt(cursor.getColumnIndex("real_time_usage")));
        appTime.setDay(cursor.getString(cursor.getColumnIndex("day"))); // 返回String类型
        appTime.setTimeTotal(cursor.getInt(cursor.getColumnIndex("time_total")));
        appTime.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        appTime.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
        appTime.setBackgroundTime(cursor.getInt(cursor.getColumnIndex("background_time")));
        appTime.setBackgroundTimeUsage(cursor.getInt(cursor.getColumnIndex("background_time_usage")));
        appTime.setRealBackgroundTimeUsage(
                cursor.getInt(cursor.getColumnIndex("real_background_time_usage")));
        oldTimeMap.put(packageName, appTime);
    }

    /**
     * Exports group-0 rows as AppTimeJson, skipping black-listed packages and rows with type 1 and
     * status 0. The type comes from the type table, not from this table's status, so a restricted
     * app with type 0 is exported with its limits even when its status is 0.
     */
    public static List<AppTimeJson> getAppTimeJsonList(Context context) {
        List<AppTimeJson> appTimeJsons = new ArrayList<>();
        if (context == null) {
            ParentControlLogger.error(TAG, "parseSettingAppTimes -> get illegal params");
            return appTimeJsons;
        }
        Map<String, AppTime> appTimeMap = queryAppTimesByGroupId(context, 0);
        if (appTimeMap == null || appTimeMap.isEmpty()) {
            return appTimeJsons;
        }
        // 获取黑名单，黑名单内部的APP不需要保存
        Set<String> blackApps = BlackListHelper.getBlackApps(context);
        for (AppTime appTime : appTimeMap.values()) {
            if (appTime == null) {
                continue;
            }
            // 获取应用当前监控类型
            int type = AppTypeProviderHelper.getInstance().getType(context, appTime.getPackageName());
            int status = appTime.getStatus();
            if (type == 1 && status == 0) {
                continue;
            }

            String packageName = appTime.getPackageName();
            if (blackApps.contains(packageName)) { // 排除黑名单内的APP
                continue;
            }
            int timeTotal = appTime.getTimeTotal();
            int backgroundThreshold = appTime.getBackgroundTime();
            AppTimeJson appTimeJson = new AppTimeJson();
            appTimeJson.setPackageName(packageName);
            appTimeJson.setType(type);
            appTimeJson.setLimitTime(timeTotal);
            appTimeJson.setBackgroundLimitTime(backgroundThreshold);
            appTimeJsons.add(appTimeJson);
        }
        return appTimeJsons;
    }

    /**
     * Reads every row, and gives an empty map for a null context.
     */
    public static Map<String, AppTime> getAllAppTimes(Context con) {
        return queryAppTimesBySelection(con, null, null);
    }

    /**
     * Maps each package name to its group_id across all rows. A failure mid-loop keeps the entries
     * read so far.
     */
    public static Map<String, Integer> getAppGroupIds(Context con) {
        Map<String, Integer> allAppUsageTimes = new HashMap<>(0);
        if (con == null) {
            ParentControlLogger.error(TAG, "queryAllAppInGroup -> get null context");
            return allAppUsageTimes;
        }

        Cursor cursor = null;
        try {
            cursor = DbProxy.query(con, getAppTimeUri(), null, null, null, null);
            if (cursor == null) {
                return allAppUsageTimes;
            }

            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                    allAppUsageTimes.put(packageName, groupId);
                } while (cursor.moveToNext());
            }
        } catch (SQLException ex) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn: sql exception");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "queryAppTimeStatusOn: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException expt) {
            ParentControlLogger.error(TAG, "queryAllAppInGroup -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.error(TAG, "queryAllAppInGroup -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return allAppUsageTimes;
    }

    /**
     * Collects package_name from every row matching the selection. No selection args are passed,
     * so the selection must carry its own values, and a null selection reads all rows. It always
     * returns a list, which is empty for a null context, a null cursor or an immediate failure.
     */
    private static List<String> queryAppPackageNames(Context con, String selection) {
        List<String> allLaunchablePkgNames = new ArrayList<>(0);
        if (con == null) {
            ParentControlLogger.warn(TAG, "queryAppListSelected failed for con null");
            return allLaunchablePkgNames;
        }
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(con, getAppTimeUri(), null, selection, null, null);
            if (cursor == null) {
                ParentControlLogger.warn(TAG, "queryAppListSelected failed for cursor null");
                return allLaunchablePkgNames;
            }

            // The first row is read before the loop because moveToFirst has already positioned the
            // cursor on it. An empty cursor adds nothing.
            if (cursor.moveToFirst()) {
                allLaunchablePkgNames.add(cursor.getString(cursor.getColumnIndex("package_name")));
                while (cursor.moveToNext()) {
                    allLaunchablePkgNames.add(cursor.getString(cursor.getColumnIndex("package_name")));
                }
            }
        } catch (SQLException exception) {
            ParentControlLogger.error(TAG, "queryAppListSelected -> sql exception");
        } catch (IllegalStateException illegal_exception) {
            ParentControlLogger.error(TAG, "queryAppListSelected -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.error(TAG, "queryAppListSelected -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.error(TAG, "queryAppListSelected -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        ParentControlLogger.debug(TAG, "queryAppListSelected -> get list size:" + allLaunchablePkgNames.size());
        return allLaunchablePkgNames;
    }

    /**
     * 根据包名返回使用时长实体类
     * 数据库中未找到此包名直接插入
     * @param context 上下文
     * @param packageName 包名
     * @return 使用时长实体类
     */
    public static AppTime getAppTime(Context context, String packageName) {
        // Returns null for a null context or an empty package name. It also returns null after a
        // caught exception, because appTime is set only once a row has been read.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppTime appTime = null;
        Cursor cursor = null;
        String selection = "package_name=?";
        String[] args = new String[] {packageName};
        try {
            cursor = DbProxy.query(context, getAppTimeUri(), null, selection, args, null);
            // A null cursor is handled like no match: a default row is inserted unless the package
            // is white-listed, and that default AppTime is returned.
            if (cursor == null) {
                return insertDefaultAppTime(context, packageName);
            }
            int count = cursor.getCount();
            ParentControlLogger.info(TAG, "queryAppTime -> count: " + count);
            if (count == 0) {
                return insertDefaultAppTime(context, packageName);
            }

            // When several rows match, only the first one is used.
            cursor.moveToNext();
            appTime = new AppTime(packageName);
            fillAppTimeFromCursor(cursor, appTime);
        } catch (SQLException ex) {
            ParentControlLogger.error(TAG, "queryAppTime -> Sql Exception");
        } catch (IllegalStateException illegalEx) {
            ParentControlLogger.error(TAG, "queryAppTime -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException expt) {
            ParentControlLogger.error(TAG, "queryAppTime -> CursorIndexOutOfBoundsException");
        } catch (Exception exception) {
            ParentControlLogger.error(TAG, "queryAppTime -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return appTime;
    }
}
