/*
 * Keeps per-student rating and content-switch settings in the rating_info table. insertOrUpdate
 * looks for an existing row by studentId and then either inserts a row or updates every row of
 * that student. queryRatingStatus and getRatingInfo each return the first matching row or null.
 * getIntelligentValue reads one of two intelligent-rating fields for a student and parent pair.
 * Rows are removed either per student or all at once, and a single shared instance comes from
 * getInstance.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.LogUtils;

import java.util.List;

/**
 * 功能描述: 分级开关数据库
 *
 */
public class ParentRatingDbHelper extends ParentBaseDbHelper<ParentRatingTable> {
    /**
     * intelligentRating is the only INTEGER setting column; parseCursor reads it with getInt,
     * while every other rating column is text.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS rating_info (" + "_id INTEGER PRIMARY KEY," + "parentId TEXT," + "studentId TEXT," + "deviceId TEXT," + "marketRating TEXT," + "videoRating TEXT," + "installRating TEXT," + "readerRating TEXT," + "musicRating TEXT," + "intelligentRating INTEGER," + "serviceRating TEXT," + "marketSupportRating TEXT," + "videoSupportRating TEXT," + "musicSupportRating TEXT," + "readerSupportRating TEXT," + "intelligentSupportRating TEXT," + "serviceSupportRating TEXT," + "webListSwitch TEXT );";

    private static final String TAG = "ParentRatingDbHelper";

    /**
     * The argument order is studentId first, then parentId; getIntelligentValue binds homeId in
     * the studentId position.
     */
    private static final String WHERE = "studentId=? and parentId=?";

    private static volatile ParentRatingDbHelper sInstance;

    public static ParentRatingDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParentRatingDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentRatingDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据学生id删除
     *
     * @param studentId 学生的id
     * @return 是否删除成功
     */
    public boolean clearDataByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "clearDataByStudentId: invalid params");
            return false;
        }
        return super.delete("studentId=?", new String[]{studentId});
    }

    /**
     * 删除所有记录
     *
     * @param data 数据
     * @return 删除成功or失败
     */
    public boolean deleteRatingDb(ParentRatingTable data) {
        // The argument is only null-checked; its contents do not narrow the delete.
        if (data == null) {
            LogUtils.logError(TAG, "deleteRatingDb data is null");
            return false;
        }
        try {
            // A null selection deletes every row in the table, for all students.
            return super.delete(null, null);
        } catch (SQLiteException exception) {
            // SQLite and illegal-state errors are swallowed here, and the method returns false
            // instead of propagating them.
            LogUtils.logWarn(TAG, "deleteRatingDb -> SQLiteException");
        } catch (IllegalStateException exception) {
            LogUtils.logWarn(TAG, "deleteRatingDb -> IllegalStateException");
        }
        return false;
    }

    @Override
    protected Class getTableClass() {
        return ParentRatingTable.class;
    }

    /**
     * Existence is looked up by studentId alone. The update then matches studentId alone as well.
     */
    public boolean insertOrUpdate(ParentRatingTable table) {
        if (table == null) {
            LogUtils.logWarn(TAG, "insertOrUpdate:invalid params");
            return false;
        }
        final ParentRatingTable queryResult = queryRatingStatus(table.getStudentId());
        if (queryResult == null) {
            // getRatingInfo is called only to build this log message, so each insert runs an extra
            // query over the whole table.
            LogUtils.logError(TAG, "insert(data) " + getRatingInfo());
            return super.insert(table);
        } else {
            LogUtils.logError(TAG, "updateAll(data)");
            return super.update(table, "studentId=?", new String[]{table.getStudentId()});
        }
    }

    public ParentRatingTable queryRatingStatus(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "query rating status -> parentId or studentId is null");
            return null;
        }
        final List<ParentRatingTable> tables = super.query("studentId = ?", new String[]{studentId});
        // If several rows share the studentId, only the first one returned is used.
        return tables.isEmpty() ? null : tables.get(0);
    }

    @Override
    protected ParentRatingTable parseCursor(Cursor cursor) {
        final ParentRatingTable tmp = new ParentRatingTable();
        // A null cursor yields an empty table object rather than null, so callers always get a
        // non-null result.
        if (cursor == null) {
            LogUtils.logError(TAG, "parseCursor -> query not found");
            return tmp;
        }
        tmp.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
        tmp.setStudentId(cursor.getString(cursor.getColumnIndex("studentId")));
        tmp.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        tmp.setHwMarketRatingStatus(cursor.getString(cursor.getColumnIndex("marketRating")));
        tmp.setVideoRatingStatus(cursor.getString(cursor.getColumnIndex("videoRating")));
        tmp.setAppRatingStatus(cursor.getString(cursor.getColumnIndex("installRating")));
        tmp.setReaderRatingStatus(cursor.getString(cursor.getColumnIndex("readerRating")));
        tmp.setMusicRatingStatus(cursor.getString(cursor.getColumnIndex("musicRating")));
        tmp.setIntelligentRating(cursor.getInt(cursor.getColumnIndex("intelligentRating")));
        tmp.setServiceRating(cursor.getString(cursor.getColumnIndex("serviceRating")));
        tmp.setIsSupportMarketRating(cursor.getString(cursor.getColumnIndex("marketSupportRating")));
        tmp.setIsSupportVideoRating(cursor.getString(cursor.getColumnIndex("videoSupportRating")));
        tmp.setIsSupportMusicRating(cursor.getString(cursor.getColumnIndex("musicSupportRating")));
        tmp.setIsSupportReaderRating(cursor.getString(cursor.getColumnIndex("readerSupportRating")));
        tmp.setIsIntelligentSupportRating(cursor.getString(cursor.getColumnIndex("intelligentSupportRating")));
        tmp.setIsServiceSupportRating(cursor.getString(cursor.getColumnIndex("serviceSupportRating")));
        tmp.setWebListSwitch(cursor.getString(cursor.getColumnIndex("webListSwitch")));
        return tmp;
    }

    /**
     * With no selection, this returns the first row of the whole table regardless of student, or
     * null when the table is empty.
     */
    public ParentRatingTable getRatingInfo() {
        final List<ParentRatingTable> list = super.query(null, null);
        if (list == null || list.isEmpty()) {
            LogUtils.logError(TAG, "getRatingInfo -> query not exist data");
            return null;
        }
        return list.get(0);
    }

    public String getIntelligentValue(String filed, String parentId, String homeId) {
        if (TextUtils.isEmpty(filed) || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(homeId)) {
            LogUtils.logWarn(TAG, "getIntelligentValue - > data is empty,return string empty ");
            return "";
        }

        final List<ParentRatingTable> list = super.query(WHERE, new String[]{homeId, parentId});
        if (list == null || list.size() == 0) {
            return "";
        }

        // The field name picks what to return. For "intelligentRating", a stored 2 becomes "2";
        // for "intelligentSupportRating", the stored text is returned as is; any other name, like
        // a missing row, gives an empty string.
        switch(filed) {
            case "intelligentRating":
                return String.valueOf(list.get(0).getIntelligentRating());
            case "intelligentSupportRating":
                return list.get(0).getIntelligentSupportRating();
            default:
                return "";
        }
    }

}
