/*
 * Keeps a table of package names and app names, filled from AppListInfo objects whose package id
 * is stored as packageName and whose package name is stored as appName. saveAppNameInfo loads
 * every stored row, keeps only the input apps whose package id is not stored yet, and passes them
 * to bulkInsertAppNames. Existing names are not rewritten by that path. queryByPackageName expects
 * exactly one row per package; on any other count it deletes that package's rows and returns null.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppNameTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ParentAppNameDbHelper database operation implementation class
 */
public class ParentAppNameDbHelper extends ParentBaseDbHelper<ParentAppNameTable> {

    /**
     * create appName information table sql
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS app_name ("
            + "_id INTEGER PRIMARY KEY,"
            + "packageName TEXT,"
            + "appName TEXT"
            + " );";
    private static final String TAG = "ParentAppNameDbHelper";
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile ParentAppNameDbHelper sInstance = null;

    /**
     * get the instance of ParentAppNameDbHelper. Be call to function when use this class must you use this function.
     *
     * @return instance is ParentAppNameDbHelper
     */
    public static ParentAppNameDbHelper getInstance() {
        // Double-checked locking creates one shared instance across threads.
        if (sInstance == null) {
            synchronized (ParentAppNameDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentAppNameDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Delete the records of a specific Package name.
     *
     * @param packageName A specific Package name.
     * @return boolean
     */
    private boolean deleteByPackageName(String packageName) {
        // Deletes every row with this package name; queryByPackageName uses it to clear
        // duplicates.
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "deleteByPackageName: invalid params");
            return false;
        }
        String where = "packageName=?";
        String[] whereArgs = {packageName};
        return super.delete(where, whereArgs);
    }

    /**
     * insert or update appName information
     *
     * @param record app list info
     * @return true if insert or update successfully
     */
    private boolean insertOrUpdate(AppListInfo record) {
        // Insert or update is decided by queryByPackageName. If two rows exist, that query deletes
        // both and returns null, so a single fresh row is inserted; with exactly one row, that row
        // is rewritten.
        if (record == null) {
            ParentControlLogger.logWarn(TAG, "insertOrUpdate: null table");
            return false;
        }
        ParentAppNameTable ParentAppNameTable = new ParentAppNameTable();
        String packageName = record.getPackageId();
        ParentAppNameTable.setPackageName(packageName);
        ParentAppNameTable.setAppName(record.getPackageName());
        ParentAppNameTable queryResult = queryByPackageName(packageName);
        if (queryResult == null) {
            return super.insert(ParentAppNameTable);
        } else {
            return update(ParentAppNameTable);
        }
    }

    /**
     * Same column mapping as insertOrUpdate: package id goes to packageName and package name to
     * appName.
     */
    private ContentValues makeContentValues(AppListInfo record) {
        ContentValues values = new ContentValues();
        values.put("packageName", record.getPackageId());
        values.put("appName", record.getPackageName());
        return values;
    }

    /**
     * Matches on packageName alone, so every row of that package is overwritten.
     */
    private boolean update(ParentAppNameTable record) {
        if (record == null) {
            ParentControlLogger.logWarn(TAG, "update: get null table");
            return false;
        }
        String selection = "packageName=?";
        String[] selectionArgs = new String[]{record.getPackageName()};
        return super.update(record, selection, selectionArgs);
    }

    /**
     * bulk insert ParentAppNameTable
     *
     * @param appList app information list
     * @return true if any record was inserted
     */
    public synchronized boolean bulkInsertAppNames(List<AppListInfo> appList) {
        // Inserts without checking for stored packages or duplicates in the list; an empty list
        // returns false, which saveAppNameInfo ignores.
        if (appList == null || appList.isEmpty()) {
            ParentControlLogger.logError(TAG, "bulkInsertApps error -> appInfos is null");
            return false;
        }
        ContentValues[] contentValues = new ContentValues[appList.size()];
        int size = appList.size();
        for (int i = 0; i < size; i++) {
            AppListInfo appInfo = appList.get(i);
            contentValues[i] = makeContentValues(appInfo);
        }
        int addCount =
                DbProxy.bulkInsert(GlobalContextHelper.getAppContext(), getUri(), contentValues);
        return addCount > 0;
    }

    @Override
    protected Class getTableClass() {
        return ParentAppNameTable.class;
    }

    /**
     * Get the app names from a specific package.
     *
     * @param packageName A specific package id.
     * @return app names
     */
    public ParentAppNameTable queryByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryByPackageName: invalid parameter");
            return null;
        }
        // One matching row is returned. Zero rows call a delete that removes nothing and return
        // null; two or more rows are all deleted.
        String selection = "packageName=?";
        String[] selectionArgs = {packageName};
        List<ParentAppNameTable> appNameList = super.query(selection, selectionArgs);
        if (appNameList.size() != 1) {
            // Repeatedly query wrong data, delete it
            deleteByPackageName(packageName);
            return null;
        }
        return appNameList.get(0);
    }

    /**
     * Save app information to ParentAppNameTable
     *
     * @param appList new app list
     */
    public void saveAppNameInfo(List<AppListInfo> appList) {
        if (CollectionUtils.isEmpty(appList)) {
            ParentControlLogger.logWarn(TAG, "saveAppNameInfo: invalid appList");
            return;
        }
        // Null selection and arguments load every stored row.
        List<ParentAppNameTable> appNameTableList = super.query(null, null);
        List<AppListInfo> newAppList = new ArrayList<>();
        for (AppListInfo table : appList) {
            // Input items are skipped when their app name is empty, while matching below uses the
            // package id.
            if (table == null || TextUtils.isEmpty(table.getPackageName())) {
                ParentControlLogger.logError(TAG, "saveAppNameInfo: save invalid table");
                continue;
            }
            boolean isUpdate = false;
            for (ParentAppNameTable appInfoTable : appNameTableList) {
                if (appInfoTable == null || TextUtils.isEmpty(appInfoTable.getPackageName())) {
                    ParentControlLogger.logError(TAG, "saveAppNameInfo: save invalid table");
                    continue;
                }
                // A matched stored row is removed so it cannot match a later input item, and the
                // break stops iteration right after the removal. For stored [x] and input [x, x,
                // y], the first x matches, while the second x and y are queued for insertion, so x
                // is stored twice.
                if (Objects.equals(appInfoTable.getPackageName(), table.getPackageId())) {
                    isUpdate = true;
                    appNameTableList.remove(appInfoTable);
                    break;
                }
            }
            if (!isUpdate) {
                newAppList.add(table);
                continue;
            }
        }
        ParentControlLogger.logInfo(TAG, "start insertAppNames " + "newAppList size =" + newAppList.size());
        bulkInsertAppNames(newAppList);
    }

    @Override
    protected ParentAppNameTable parseCursor(Cursor cursor) {
        // Reads both columns by name; _id is not copied.
        ParentAppNameTable year = new ParentAppNameTable();
        String packageName = cursor.getString(
                cursor.getColumnIndex("packageName"));
        String appName = cursor.getString(
                cursor.getColumnIndex("appName"));
        year.setPackageName(packageName);
        year.setAppName(appName);
        return year;
    }
}
