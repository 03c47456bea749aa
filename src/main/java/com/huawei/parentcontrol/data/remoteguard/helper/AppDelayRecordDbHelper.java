/*
 * Keeps app delay request records in the app_delay_record table through the shared
 * content-provider base helper, as a lazily created singleton. Incoming AppDelayInfo lists are
 * turned into rows by transToTable, which reuses app names from today's stored rows or looks them
 * up in ParentAppNameDbHelper; insertAppDelayInfo then replaces the whole table with those rows in
 * one batch. updateAppDelayStatus updates or inserts a single record matched by student, package
 * and request time. Each query method returns only records whose request time falls on the current
 * month and day. Most reads and writes hold mLock, so they do not interleave with each other in
 * this process.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.AppDelayInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppNameTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ReplyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * app delay status record database helper
 *
 */
public class AppDelayRecordDbHelper extends ParentBaseDbHelper<AppDelayRecordInfoTable> {
    private static final String TAG = "AppDelayRecordDbHelper";

    /**
     * The column names here must stay identical to the keys written in makeInsertContentValues and
     * read in parseCursor. The _id column is never written by this helper, so the database assigns
     * it.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS app_delay_record (" + "_id INTEGER PRIMARY KEY," + "studentId TEXT," + "deviceId TEXT,"
            + "pkgName TEXT,"
            + "appName TEXT,"
            + "delayTimeFlag INTEGER,"
            + "requestTime INTEGER,"
            + "replyResult INTEGER "
            + ");";
    public static final String DELETE_TABLE_DATA = "DELETE FROM app_delay_record";
    /**
     * This is volatile so the double-checked locking in getInstance never hands out a reference to
     * a half-built helper.
     */
    private static volatile AppDelayRecordDbHelper sInstance;
    /**
     * This is a per-instance lock and is effectively global because there is only one instance. It
     * is shared by the batch replace, the upsert, the queries and clear.
     */
    private final Object mLock = new Object();

    private AppDelayRecordDbHelper() {}

    /**
     * get instance
     * 
     * @return instance of AppDelayRecordDbHelper
     */
    public static AppDelayRecordDbHelper getInstance() {
        // The first check skips locking once the instance exists; the second check stops two
        // racing threads from each creating one.
        if (sInstance == null) {
            synchronized (AppDelayRecordDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppDelayRecordDbHelper();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected Class<AppDelayRecordInfoTable> getTableClass() {
        return AppDelayRecordInfoTable.class;
    }

    /**
     * Insert interface
     *
     * @param dbDataList dbDataList
     * @return boolean
     */
    public boolean insertAppDelayInfo(List<AppDelayRecordInfoTable> dbDataList) {
        if (getUri() == null) {
            ParentControlLogger.logWarn(getTag(), "insertAppDelayInfo -> get null uri");
            return false;
        }
        if (CollectionUtils.isEmpty(dbDataList)) {
            ParentControlLogger.logError(getTag(), "insertAppDelayInfo -> get invalid params");
            return false;
        }
        // The size is kept so the batch result can be checked for one result per row.
        int dataListSize = dbDataList.size();
        // 创建一个新的ArrayList
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(dataListSize);

        // Yield is allowed on each insert, so the provider may let other work run between
        // operations in a long batch.
        for (AppDelayRecordInfoTable data : dbDataList) {
            ContentProviderOperation operation = ContentProviderOperation.newInsert(getUri())
                    .withValues(makeInsertContentValues(data))
                    .withYieldAllowed(true)
                    .build();
            operations.add(operation);
        }

        // deleteAll runs before the batch, so afterwards the table holds only this list. Holding
        // mLock keeps the other locked methods from seeing the emptied table between the delete
        // and the insert.
        synchronized (mLock) {
            super.deleteAll();
            // 执行批量插入操作
            ContentProviderResult[] result = applyBatch(operations);
            if (result.length == 0) {
                ParentControlLogger.logError(getTag(), "insertAppDelayInfo get empty result");
                return false;
            }
            // For example, sending 3 rows and getting 3 results returns true; getting 2 results is
            // logged and returns false.
            if (result.length == dataListSize) {
                return true;
            }
            ParentControlLogger.logError(getTag(), "insertAppDelayInfo -> data.size=" + dataListSize + ", result.len=" + result.length);
            return false;
        }
    }

    /**
     * @param appDelayInfos appDelayInfos
     * @return List
     */
    public List<AppDelayRecordInfoTable> transToTable(List<AppDelayInfo> appDelayInfos) {
        if (CollectionUtils.isEmpty(appDelayInfos)) {
            ParentControlLogger.logWarn(TAG, "trans to AppDelayRecordInfo -> infoList is empty");
            return new ArrayList<>();
        }
        List<AppDelayRecordInfoTable> dataList = new ArrayList<>();

        // Request credit is stored as delayTimeFlag and reply credit as replyResult; the app name
        // is filled in below.
        for (AppDelayInfo appDelayInfo : appDelayInfos) {
            AppDelayRecordInfoTable recordInfoTable = new AppDelayRecordInfoTable();
            recordInfoTable.setStudentId(appDelayInfo.getUserId());
            recordInfoTable.setDeviceId(appDelayInfo.getDeviceId());
            recordInfoTable.setPkgName(appDelayInfo.getPkgName());
            recordInfoTable.setRequestTime(appDelayInfo.getRequestTime());
            recordInfoTable.setDelayTimeFlag(appDelayInfo.getRequestCredit());
            recordInfoTable.setReplyResult(appDelayInfo.getReplyCredit());
            dataList.add(recordInfoTable);
        }
        // Only today's stored rows come back, so names can only be carried over from records made
        // today. When there are none, the converted rows are returned without an app name set.
        List<AppDelayRecordInfoTable> dbDataList = queryAllDelayRecord();
        if (CollectionUtils.isEmpty(dbDataList)) {
            ParentControlLogger.logError(TAG, "saveAppNameInfo: save invalid table");
            return dataList;
        }

        // Each incoming row is matched against the stored rows by isSameRecord. A matched stored
        // row is removed, so a second incoming row with the same key cannot reuse it and instead
        // looks its name up in the table.
        for (AppDelayRecordInfoTable data : dataList) {
            boolean isUpdateName = false;
            for (AppDelayRecordInfoTable dbData : dbDataList) {
                if (!isSameRecord(data, dbData)) {
                    continue;
                }
                String dbName = dbData.getAppName();
                // 数据库中同一个record已有有效应用名则沿用，否则从应用名表中查找;之后删除并退出循环
                if (TextUtils.isEmpty(dbName) || Objects.equals(dbName, data.getPkgName())) {
                    data.setAppName(getAppNameFromTable(data.getPkgName()));
                } else {
                    data.setAppName(dbData.getAppName());
                }
                isUpdateName = true;
                // The list is changed while it is being iterated, which is only safe because the
                // loop breaks immediately after the removal.
                dbDataList.remove(dbData);
                break;
            }
            // 如果dbDataList中遍历完都没有，从应用名表中查找应用名
            if (!isUpdateName) {
                data.setAppName(getAppNameFromTable(data.getPkgName()));
            }
        }
        return dataList;
    }

    /**
     * @param dataList dataList
     */
    public void updateAppDelayStatus(AppDelayRecordInfoTable dataList) {
        if (dataList == null) {
            ParentControlLogger.logWarn(TAG, "update: get null table");
            return;
        }
        // requestTime is matched as the decimal string of its long value, produced by
        // String.valueOf below.
        String selection = "studentId=? and pkgName=? and requestTime=?";
        String[] selectionArgs = new String[] {dataList.getStudentId(), dataList.getPkgName(), String.valueOf(dataList.getRequestTime())};
        // The query and the following write share one lock hold, so two callers cannot both find
        // no row and both insert the same record.
        synchronized (mLock) {
            List<AppDelayRecordInfoTable> queryList = super.query(selection, selectionArgs);
            // 找到时修改，找不到新增
            if (queryList.size() != 0) {
                boolean isSuccess = super.update(dataList, selection, selectionArgs);
                ParentControlLogger.logInfo(TAG, "update app delay status , isUpdateSuccess = " + isSuccess);
            } else {
                boolean isSuccess = super.insert(dataList);
                ParentControlLogger.logInfo(TAG, "insert new app delay record， isUpdateSuccess =" + isSuccess);
            }
        }
    }

    /**
     * query NO Reply AppDelayRecord
     * 
     * @return List
     */
    public List<AppDelayRecordInfoTable> queryNoReplyDelayRecord() {
        String selection = "replyResult=?";
        String[] selectionArgs = new String[] {String.valueOf(ReplyType.NO_REPLY.getValue())};
        // This empty list is replaced by the query result inside the lock.
        List<AppDelayRecordInfoTable> recordInfoTable = new ArrayList<>();
        synchronized (mLock) {
            recordInfoTable = super.query(selection, selectionArgs);
        }
        return filterCurrentDay(recordInfoTable);
    }

    /**
     * query AppDelayRecord
     * 
     * @return List
     */
    public List<AppDelayRecordInfoTable> queryAllDelayRecord() {
        ParentControlLogger.logInfo(TAG, "start query All delay record");
        List<AppDelayRecordInfoTable> recordInfoTable;
        synchronized (mLock) {
            // A null selection and null arguments select every row; the date filter is then
            // applied in memory.
            recordInfoTable = super.query(null, null);
        }
        return filterCurrentDay(recordInfoTable);
    }

    /**
     * query AppDelayRecord by studentId
     *
     * @param studentId student id
     * @return list
     */
    public List<AppDelayRecordInfoTable> queryByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularity: studentId is empty");
            return new ArrayList<>();
        }
        String selection = "studentId=?";
        String[] selectionArgs = new String[] {studentId};
        List<AppDelayRecordInfoTable> recordInfoTable = new ArrayList<>();
        synchronized (mLock) {
            recordInfoTable = super.query(selection, selectionArgs);
        }
        return filterCurrentDay(recordInfoTable);
    }

    /**
     * delete all records
     *
     */
    public boolean clear() {
        synchronized (mLock) {
            return super.deleteAll();
        }
    }

    /**
     * delete by studentId
     * 
     * @param studentId studentId
     */
    public void deleteDelayRecordByStudentId(String studentId) {
        // Unlike clear and the other writes, this delete does not take mLock.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteHistoryFlagByStudentId: studentId is empty");
            return;
        }
        super.delete("studentId=?", new String[] {studentId});
    }

    @Override
    protected ContentValues makeInsertContentValues(AppDelayRecordInfoTable recordInfoTable) {
        ContentValues contentValues = new ContentValues();
        if (recordInfoTable == null) {
            ParentControlLogger.logWarn(TAG, "recordInfoTable is null ");
            return contentValues;
        }
        contentValues.put("studentId", recordInfoTable.getStudentId());
        contentValues.put("deviceId", recordInfoTable.getDeviceId());
        contentValues.put("pkgName", recordInfoTable.getPkgName());
        contentValues.put("appName", recordInfoTable.getAppName());
        contentValues.put("delayTimeFlag", recordInfoTable.getDelayTimeFlag());
        contentValues.put("replyResult", recordInfoTable.getReplyResult());
        contentValues.put("requestTime", recordInfoTable.getRequestTime());

        return contentValues;
    }

    @Override
    protected ContentValues makeUpdateContentValues(AppDelayRecordInfoTable recordInfoTable) {
        ContentValues contentValues = new ContentValues();
        if (recordInfoTable == null) {
            ParentControlLogger.logWarn(TAG, "recordInfoTable is null ");
            return contentValues;
        }
        contentValues.put("studentId", recordInfoTable.getStudentId());
        contentValues.put("deviceId", recordInfoTable.getDeviceId());
        contentValues.put("pkgName", recordInfoTable.getPkgName());
        contentValues.put("appName", recordInfoTable.getAppName());
        contentValues.put("delayTimeFlag", recordInfoTable.getDelayTimeFlag());
        contentValues.put("replyResult", recordInfoTable.getReplyResult());
        contentValues.put("requestTime", recordInfoTable.getRequestTime());

        return contentValues;
    }

    @Override
    protected AppDelayRecordInfoTable parseCursor(Cursor cursor) {
        int idVal = cursor.getInt(cursor.getColumnIndex("_id"));
        String studentIdVal = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceIdVal = cursor.getString(cursor.getColumnIndex("deviceId"));
        String pkgNameVal = cursor.getString(cursor.getColumnIndex("pkgName"));
        String appNameVal = cursor.getString(cursor.getColumnIndex("appName"));
        int delayTimeFlagVal = cursor.getInt(cursor.getColumnIndex("delayTimeFlag"));
        long requestTimeVal = cursor.getLong(cursor.getColumnIndex("requestTime"));
        int replyResultVal = cursor.getInt(cursor.getColumnIndex("replyResult"));

        AppDelayRecordInfoTable recordInfoTable = new AppDelayRecordInfoTable();
        recordInfoTable.setId(idVal);
        recordInfoTable.setStudentId(studentIdVal);
        recordInfoTable.setDeviceId(deviceIdVal);
        recordInfoTable.setPkgName(pkgNameVal);
        recordInfoTable.setAppName(appNameVal);
        recordInfoTable.setDelayTimeFlag(delayTimeFlagVal);
        recordInfoTable.setRequestTime(requestTimeVal);
        recordInfoTable.setReplyResult(replyResultVal);
        return recordInfoTable;
    }

    /**
     * Rows match when device, package and request time are equal; studentId is not compared. For
     * example, two rows for the same package at the same millisecond on the same device match even
     * when their students differ.
     */
    private boolean isSameRecord(AppDelayRecordInfoTable table1, AppDelayRecordInfoTable table2) {
        return Objects.equals(table1.getDeviceId(), table2.getDeviceId()) && Objects.equals(table1.getPkgName(), table2.getPkgName())
                && Objects.equals(table1.getRequestTime(), table2.getRequestTime());
    }

    /**
     * When the name table has no row or an empty name for the package, the package name itself is
     * returned and used as the app name.
     */
    private String getAppNameFromTable(String pkgName) {
        ParentAppNameTable appNameTable = ParentAppNameDbHelper.getInstance().queryByPackageName(pkgName);
        if (appNameTable != null && !TextUtils.isEmpty(appNameTable.getAppName())) {
            return appNameTable.getAppName();
        }
        ParentControlLogger.logInfo(TAG, "no delay appName, use packageName");
        return pkgName;
    }

    /**
     * Rows whose request time formats to the same month-day string as the current time are kept,
     * and null items are dropped. A null or empty input gives a new empty list, so callers never
     * receive null.
     */
    private List<AppDelayRecordInfoTable> filterCurrentDay(List<AppDelayRecordInfoTable> recordInfoTable) {
        List<AppDelayRecordInfoTable> delayRecordList = new ArrayList<>();
        // return an empty list when there is no data
        if (recordInfoTable == null || recordInfoTable.isEmpty()) {
            return delayRecordList;
        }
        return recordInfoTable.stream().filter(item -> item != null && TimeUtils.formatMonthDay(item.getRequestTime()).equals(TimeUtils.formatMonthDay(System.currentTimeMillis())))
                .collect(Collectors.toList());
    }

}
