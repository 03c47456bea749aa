package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class for database operation of app time is provided in this module.
 *
 */
public class ParentAppTimeDbHelper extends ParentBaseDbHelper<ParentAppTimeTable> {
    /**
     * Rows are keyed in practice by packageName plus studentId. The column defaults match the
     * constants below: type 1 (DEFAULT_TYPE), groupId 0 (DEFAULT_GROUP) and backgroundTime 0.
     * usageDate defaults to the local date of the insert.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS app_time (_id INTEGER PRIMARY KEY,"
            + "studentId TEXT,"
            + "deviceId TEXT,"
            + "packageName TEXT,"
            + "appType INTEGER NOT NULL,"
            + "usageDate TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) ,"
            + "timeUsage INTEGER,"
            + "day TEXT,"
            + "timeTotal INTEGER,"
            + "backgroundTime INTEGER NOT NULL DEFAULT 0 ,"
            + "status INTEGER,"
            + "type INTEGER DEFAULT 1 ,"
            + "groupId INTEGER NOT NULL DEFAULT 0  );";

    private static final String TAG = "ParentAppTimeDbHelper";

    private static final int DEFAULT_STATUS = 0;

    private static final int DEFAULT_TYPE = 1;

    private static final int DEFAULT_GROUP = 0;

    /**
     * map to save the alias that needs to be changed.
     * initialize a group of value that needs to be maped.
     * com.android.deskclock correspond to com.huawei.deskclock
     */
    private static Map<String, String> mPackageNameChange = new HashMap<>();

    static {
        mapChangePkg("com.android.deskclock", "com.huawei.deskclock");
    }

    /**
     * volatile makes the instance set in getInstance visible to other threads only once it is
     * fully built.
     */
    private static volatile ParentAppTimeDbHelper sInstance;

    /**
     * get the instance of database operation of app time
     *
     * @return the instance of database operation of app time
     */
    public static ParentAppTimeDbHelper getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (sInstance == null) {
            synchronized (ParentAppTimeDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentAppTimeDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the pair both ways, so looking up either name gives the other, e.g.
     * "com.huawei.deskclock" maps to "com.android.deskclock".
     */
    private static void mapChangePkg(String key, String value) {
        mPackageNameChange.put(key, value);
        mPackageNameChange.put(value, key);
    }

    /**
     * insert a app time information to database, with the app type taken from the app list.
     *
     * @param packageName name of the package to insert
     * @param studentId   student account id
     * @return table of the app time information
     */
    private ParentAppTimeTable insertDefaultAppTime(String packageName, String studentId) {
        // With an empty package or student id nothing is written, and a blank table is returned
        // instead of null.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "insertDefaultAppTime: invalid params");
            return new ParentAppTimeTable();
        }
        ParentControlLogger.logInfo(TAG, "insertDefaultAppTime -> package name: " + packageName);
        // The app type comes from the app list table, so a new row shares its type with that list.
        int appType = ParentAppListDbHelper.getInstance().queryAppTypeByPackageName(studentId, packageName);
        ParentAppTimeTable parentAppTime = new ParentAppTimeTable(packageName, studentId);
        parentAppTime.setAppType(appType);
        super.insert(parentAppTime);
        return parentAppTime;
    }

    /**
     * insert a app time information to database
     *
     * @param packageName name of the package to insert
     * @param studentId   student account id
     * @param appType     type of the app to insert
     * @return table of the app time information
     */
    public ParentAppTimeTable insertDefaultAppTime(String packageName, String studentId, int appType) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "insertDefaultAppTime: invalid params");
            return new ParentAppTimeTable();
        }
        ParentControlLogger.logInfo(TAG, "insertDefaultAppTime -> package name: " + packageName);
        ParentAppTimeTable appTimeTable = new ParentAppTimeTable(packageName, studentId, appType);
        insertAppTime(appTimeTable);
        return appTimeTable;
    }

    /**
     * insert a app time information to database
     *
     * @param app app time information to insert
     */
    private void insertAppTime(ParentAppTimeTable app) {
        super.insert(app);
    }

    /**
     * Delete the use time limit information of the specified package name.
     *
     * @param packageName package name
     * @param studentId   student account id
     */
    public void delTimeLimit(String packageName, String studentId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "delTimeLimit -> get null params");
            return;
        }
        // Removes every row for this package and student.
        String[] args = new String[]{packageName, studentId};
        super.delete("packageName=? and studentId=?", args);
    }

    /**
     * Delete all app time data for one kid
     *
     * @param studentId student account id
     * @return delete result of data, true is successful, false is failed.
     */
    public boolean delTimeLimitDataInDb(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAppTimeStatusOn -> get null context or studentId");
            return false;
        }
        String[] args = {studentId};
        // The return value is the base delete result, which updateAllAppTimeToDefault uses to
        // decide whether to delete per package.
        return super.delete("studentId = ?", args);
    }

    /**
     * update a app time information to database, inserting it if no record was updated
     *
     * @param app         app time information to insert
     * @param studentZoneId student account id
     */
    public void updateAppTime(ParentAppTimeTable app, String studentZoneId) {
        if (app == null || TextUtils.isEmpty(studentZoneId)) {
            ParentControlLogger.logWarn(TAG, "updateAppTime -> get null params");
            return;
        }

        // The id is set on the object first, so a row inserted after a failed update carries the
        // same student id as the where clause.
        app.setStudentId(studentZoneId);
        String whereClause = "packageName=? and studentId =?";
        String[] whereArgs = new String[]{app.getPackageName(), studentZoneId};
        // Acts as an upsert. When no row matched the package and student, a new row is inserted.
        if (!super.update(app, whereClause, whereArgs)) {
            super.insert(app);
        }
    }

    /**
     * Gets the package names of the kid's apps whose type is 0.
     *
     * @param studentId student account id
     * @return application list
     */
    public ArrayList<String> getAppLimit(String studentId) {
        // An empty id is only logged. The query still runs with it.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "getAvailableApp -> studentId is empty");
        }
        String selection = "type=? and studentId =?";
        String[] selectionArgs = new String[]{String.valueOf(0), studentId};
        List<ParentAppTimeTable> list = super.query(selection, selectionArgs);
        ArrayList<String> result = new ArrayList<>();
        for (ParentAppTimeTable item : list) {
            result.add(item.getPackageName());
        }
        return result;
    }

    /**
     * Update the app limit type to normal
     *
     * @param studentId student account id
     */
    public void resetAppLimit(String studentId) {
        // An empty id is only logged. The query still runs with it.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logInfo(TAG, "resetAppLimit -> studentId is empty");
        }
        String selection = "type=? and studentId =?";
        String[] selectionArgs = new String[]{String.valueOf(0), studentId};
        List<ParentAppTimeTable> list = super.query(selection, selectionArgs);
        for (ParentAppTimeTable item : list) {
            // Each row is written back through updateAppTime, which matches by package and
            // student.
            item.setType(DEFAULT_TYPE);
            updateAppTime(item, studentId);
        }
    }

    /**
     * save the app time setting to database
     *
     * @param timeJson app time setting json
     * @param studentId  student account id
     */
    public void saveAppTimeJsonToDb(AppLimitInfo.AppTimeJson timeJson, String studentId) {
        // An empty id is only logged. The json is still checked, but nothing is saved further
        // down.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveAppTimeJsonToDb -> studentId is empty");
        }
        if (timeJson == null || timeJson.isInvalid()) {
            ParentControlLogger.logWarn(TAG, "saveAppTimeJsonToDb -> get invalid app time json");
            return;
        }
        String packageName = timeJson.getPackageName();
        int timeLimit = timeJson.getLimitTime();
        int backgroundTime = timeJson.getBackgroundLimitTime();
        int type = timeJson.getType();
        // queryAppTime inserts a default row when none exists, so the update below normally finds
        // a row. With an empty studentId, queryAppTime returns a blank table and updateAppTime
        // returns early, so nothing is stored.
        ParentAppTimeTable app = queryAppTime(packageName, studentId);
        app.setTimeTotal(timeLimit);
        app.setBackgroundTime(backgroundTime);
        // Type 0 is stored as given. Any other type leaves the stored type unchanged and sets
        // status to 1. A row that has type 0 goes back to type 1 only through resetAppLimit or
        // updateAllAppTimeToDefault.
        if (type == 0) {
            app.setType(type);
        } else {
            app.setStatus(1);
        }
        updateAppTime(app, studentId);
    }

    public void updateAppGroupId(String packageName, int groupId, String studentId) {
        // Only positive group ids are accepted, so this method cannot move an app back to the
        // default group 0. An empty studentId writes nothing, for the same reason as in
        // saveAppTimeJsonToDb.
        if (TextUtils.isEmpty(packageName) || groupId <= 0) {
            ParentControlLogger.logWarn(TAG, "saveGroupToDb -> get invalid params");
            return;
        }
        ParentAppTimeTable app = queryAppTime(packageName, studentId);
        app.setGroupId(groupId);
        updateAppTime(app, studentId);
    }

    /**
     * Queries the usage time information of the specified package.
     *
     * @param packageName name of the package to query
     * @param studentId   student account id
     * @return table of the usage time information
     */
    public ParentAppTimeTable queryAppTime(String packageName, String studentId) {
        // The private insertDefaultAppTime does not insert when an argument is empty. It returns a
        // blank table, so this method never returns null.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            return insertDefaultAppTime(packageName, studentId);
        }

        String selection = "packageName=? and studentId =?";
        String[] selectionArgs = new String[]{packageName, studentId};
        List<ParentAppTimeTable> list = super.query(selection, selectionArgs);
        if (list == null || list.isEmpty()) {
            return insertDefaultAppTime(packageName, studentId);
        } else {
            // If several rows share the package and student, the first one returned by the query
            // is used.
            return list.get(0);
        }
    }

    /**
     * Queries the usage time information of the specified package.
     * In this method, we need to use app type when we insert a new record
     *
     * @param packageName name of the package to query
     * @param studentId   student account id
     * @param appType     type of the app to query
     * @return table of the usage time information
     */
    public ParentAppTimeTable queryAppTime(String packageName, String studentId, int appType) {
        // Unlike the two-argument overload, empty arguments return a blank table directly, without
        // a lookup.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAppTime: invalid params");
            return new ParentAppTimeTable();
        }

        String selection = "packageName=? and studentId =?";
        String[] selectionArgs = new String[]{packageName, studentId};
        List<ParentAppTimeTable> list = super.query(selection, selectionArgs);
        if (list == null || list.isEmpty()) {
            return insertDefaultAppTime(packageName, studentId, appType);
        } else {
            return list.get(0);
        }
    }


    /**
     * query last app time and return it
     *
     * @param packageName Name of the package to query
     * @param studentId   student account id
     * @return table of the app time information
     */
    public ParentAppTimeTable queryAppTimeByPackageName(String packageName, String studentId) {
        ParentAppTimeTable parentAppTimeTable = new ParentAppTimeTable();
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAppTimeByPackageName -> get null params");
            return parentAppTimeTable;
        }

        String selection = "packageName=? and studentId =?";
        String[] selectionArgs = new String[]{packageName, studentId};
        // Keeps the last matching row, while queryAppTime keeps the first. With no match, the
        // blank table is returned.
        for (ParentAppTimeTable item : super.query(selection, selectionArgs)) {
            parentAppTimeTable = item;
        }
        return parentAppTimeTable;
    }

    /**
     * Delete all app time data for one student
     *
     * @param studentId student account id
     */
    public void clearAllAppTime(final String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "updateAppTime -> get null params");
            return;
        }
        String[] deleteArgs = {studentId};
        super.delete("studentId=?", deleteArgs);
    }

    /**
     * Query all package name and app type by student id.
     *
     * @param studentId student account id
     * @return map about package name and app type
     */
    public Map<String, Integer> queryAppsTypes(String studentId) {
        Map<String, Integer> packageNamesToTypes = new HashMap<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAppsTypes -> null context or empty student id.");
            return packageNamesToTypes;
        }
        String selection = "studentId =?";
        String[] args = {studentId};
        for (ParentAppTimeTable item : super.query(selection, args)) {
            // A package that appears in several rows keeps the type of the last one.
            packageNamesToTypes.put(item.getPackageName(), item.getType());
        }
        return packageNamesToTypes;
    }

    /**
     * Query all app time rows of a student.
     *
     * @param studentId student account id
     * @return list of app time information
     */
    public List<ParentAppTimeTable> queryAppTimeListByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            return Collections.emptyList();
        }
        return super.query("studentId =?", new String[]{studentId});
    }

    /**
     * Gets a list of apps and their group IDs that need to be changed.
     *
     * @param studentId student account id
     * @return Map with key - package name, value -group ID
     */
    public Map<String, Integer> queryAllAppInGroup(String studentId) {
        Map<String, Integer> packageNamesToGroupId = new HashMap<>(0);
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAllAppInGroup -> get null context or empty student id");
            return packageNamesToGroupId;
        }
        List<ParentAppTimeTable> appTimeTables = super.query("studentId =?", new String[]{studentId});
        if (appTimeTables == null || appTimeTables.isEmpty()) {
            return packageNamesToGroupId;
        }
        for (ParentAppTimeTable appTimeInfo : appTimeTables) {
            packageNamesToGroupId.put(appTimeInfo.getPackageName(), appTimeInfo.getGroupId());
        }
        return packageNamesToGroupId;
    }

    /**
     * Copies the given usage time information into a map.
     *
     * @param appTimeTableList usage time information list
     * @return Map of the usage time information with key being the package name
     */
    public Map<String, ParentAppTimeTable> queryBySelection(List<ParentAppTimeTable> appTimeTableList) {
        // Each value is a new object, so changing it does not touch the objects in the given list.
        // deviceId is not part of the copy. A package that appears twice keeps its last entry.
        Map<String, ParentAppTimeTable> map = new ArrayMap<>();
        if (appTimeTableList == null) {
            ParentControlLogger.logWarn(TAG, "queryBySelection -> get null param");
            return map;
        }
        for (ParentAppTimeTable item : appTimeTableList) {
            String packageName = item.getPackageName();
            String studentId = item.getStudentId();
            ParentAppTimeTable tmp = new ParentAppTimeTable(packageName, studentId);
            tmp.setUsageDate(item.getUsageDate());
            tmp.setTimeUsage(item.getTimeUsage());
            tmp.setDay(item.getDay());
            tmp.setTimeTotal(item.getTimeTotal());
            tmp.setStatus(item.getStatus());
            tmp.setGroupId(item.getGroupId());
            tmp.setType(item.getType());
            tmp.setBackgroundTime(item.getBackgroundTime());
            tmp.setAppType(item.getAppType());
            map.put(packageName, tmp);
        }
        return map;
    }

    /**
     * query meta service that needs to be limited
     *
     * @param studentId student account id
     * @param appType   app type to query
     * @return meta service that needs to be limited
     */
    public Set<String> queryMetaServiceList(String studentId, int appType) {
        Set<String> metaServiceSet = new HashSet<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryMetaServiceList: invalid params");
            return metaServiceSet;
        }
        // Filters on appType, the app category column, not on type.
        String selection = "appType=? and studentId =?";
        String[] selectionArgs = new String[]{String.valueOf(appType), studentId};
        List<ParentAppTimeTable> appTimes = super.query(selection, selectionArgs);
        if (appTimes == null) {
            return metaServiceSet;
        }
        for (ParentAppTimeTable item : appTimes) {
            metaServiceSet.add(item.getPackageName());
        }
        return metaServiceSet;
    }


    /**
     * query app time information by group id
     *
     * @param groupId   group id
     * @param studentId student account id
     * @return list of table about app time information
     */
    public List<ParentAppTimeTable> queryAppsByGroupId(int groupId, String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAppsByGroupId -> get null context or null student id");
            return Collections.emptyList();
        }

        String selection = "groupId=? and studentId =?";
        String[] selectionArgs = new String[]{String.valueOf(groupId), studentId};
        return super.query(selection, selectionArgs);
    }

    /**
     * query app time information by group id
     *
     * @param groupId   group id
     * @param studentId student account id
     * @return map about app time information
     */
    public Map<String, ParentAppTimeTable> queryAppTimesByGroupId(int groupId, String studentId) {
        // An empty id returns a HashMap. The normal path returns an ArrayMap from
        // queryBySelection.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryAppTimesByGroupId -> get illegal params");
            return new HashMap<>();
        }
        List<ParentAppTimeTable> timeTableList = queryAppsByGroupId(groupId, studentId);
        return queryBySelection(timeTableList);
    }

    /**
     * parse list of app time that the parent setting
     *
     * @param studentId student account id
     * @return list of app time information
     */
    public List<AppLimitInfo.AppTimeJson> parseSettingAppTimes(String studentId) {
        List<AppLimitInfo.AppTimeJson> jsonList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "parseSettingAppTimes -> get illegal params");
            return jsonList;
        }
        // Only apps in the default group 0 are exported.
        Map<String, ParentAppTimeTable> map = queryAppTimesByGroupId(DEFAULT_GROUP, studentId);
        if (map == null || map.isEmpty()) {
            return jsonList;
        }

        for (ParentAppTimeTable item : map.values()) {
            if (item == null) {
                continue;
            }
            int type = item.getType();
            int status = item.getStatus();
            // Rows still at the defaults (type 1, status 0) are skipped. For example, type 0 with
            // status 0, or type 1 with status 1, is exported.
            if (type == DEFAULT_TYPE && status == DEFAULT_STATUS) {
                continue;
            }
            String packageName = item.getPackageName();
            int backgroundTime = item.getBackgroundTime();
            int limitTime = item.getTimeTotal();
            AppLimitInfo.AppTimeJson appTimeJson = new AppLimitInfo.AppTimeJson();
            appTimeJson.setPackageName(packageName);
            appTimeJson.setType(type);
            appTimeJson.setLimitTime(limitTime);
            appTimeJson.setBackgroundLimitTime(backgroundTime);
            jsonList.add(appTimeJson);
        }
        return jsonList;
    }

    /**
     * Update all records to default
     *
     * @param studentId student account id
     */
    public void updateAllAppTimeToDefault(final String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "updateAllAppTimeToDefault -> get null context or studentId");
            return;
        }
        String[] query = new String[]{studentId};
        Map<String, Integer> map = new HashMap<>();
        // The package and appType pairs are collected before the rows are deleted, because appType
        // is the only value the reinserted rows keep. Duplicate packages collapse to one entry, so
        // each package gets a single new row.
        for (ParentAppTimeTable appTimeTable : super.query("studentId =?", query)) {
            map.put(appTimeTable.getPackageName(), appTimeTable.getAppType());
        }
        if (map.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "updateAllAppTimeToDefault -> get empty list");
            return;
        }
        Set<Map.Entry<String, Integer>> entries = map.entrySet();
        ParentControlLogger.logWarn(TAG, "updateAllAppTimeToDefault -> get list size:" + entries.size());
        // All rows of the student are deleted first. If that delete reports failure, each package
        // is deleted one by one below before it is reinserted, so no old row remains next to the
        // new default row.
        boolean ret = delTimeLimitDataInDb(studentId);
        for (Map.Entry<String, Integer> entry : entries) {
            // Rows with an empty package name are not reinserted. If the bulk delete succeeded,
            // they are simply gone.
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (!ret) {
                delTimeLimit(entry.getKey(), studentId);
            }
            int value = entry.getValue();
            // The reinserted row has the defaults from the schema and the constructor, plus the
            // app type it had before.
            insertDefaultAppTime(entry.getKey(), studentId, value);
        }
    }

    @Override
    protected Class getTableClass() {
        return ParentAppTimeTable.class;
    }

    @Override
    protected ParentAppTimeTable parseCursor(Cursor cursor) {
        // A null cursor gives a blank table. The _id column is not read into the table.
        ParentAppTimeTable table = new ParentAppTimeTable();
        if (cursor == null) {
            return table;
        }
        table.setStudentId(cursor.getString(cursor.getColumnIndex("studentId")));
        table.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        table.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        table.setAppType(cursor.getInt(cursor.getColumnIndex("appType")));
        table.setUsageDate(cursor.getString(cursor.getColumnIndex("usageDate")));
        table.setTimeUsage(cursor.getInt(cursor.getColumnIndex("timeUsage")));
        table.setDay(cursor.getString(cursor.getColumnIndex("day")));
        table.setTimeTotal(cursor.getInt(cursor.getColumnIndex("timeTotal")));
        table.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        table.setType(cursor.getInt(cursor.getColumnIndex("type")));
        table.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
        table.setBackgroundTime(cursor.getInt(cursor.getColumnIndex("backgroundTime")));
        return table;
    }

    /**
     * Returns the shared static map itself, not a copy.
     */
    public Map<String, String> getPackageNameChange() {
        return mPackageNameChange;
    }
}
