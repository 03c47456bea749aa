/*
 * Stores label and value pairs in a user-profile table under a fixed content authority. It
 * overrides the BaseDao hooks for authority, table class, column mapping and cursor parsing, and
 * uses BaseDao's insert, update and query. saveLabel is the entry point: it looks the label up by
 * name, updates the row when found and inserts a new one otherwise. Every insert and update stamps
 * update_time with the current time in milliseconds.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.UserProfileTable;
import com.huawei.parentcontrol.database.BaseDao;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;

public class UserProfileDbHelper extends BaseDao<UserProfileTable> {
    private static final String TAG = "UserProfileDbHelper";
    private static final String AUTHORITY = "com.huawei.parentcontrol.geofence";
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile UserProfileDbHelper instance = null;

    private UserProfileDbHelper() {
    }

    /**
     * 获取UserProfileDbHelper类的单例对象
     *
     * @return 返回UserProfileDbHelper的单例
     */
    public static UserProfileDbHelper getInstance() {
        if (instance == null) {
            synchronized (UserProfileDbHelper.class) {
                if (instance == null) {
                    instance = new UserProfileDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 插入label数据
     *
     * @param labelName label名称
     * @param labelValue label值
     * @return 是否插入成功
     */
    private boolean insertLabel(String labelName, String labelValue) {
        ParentControlLogger.logInfo(TAG, "insert label labelName: " + labelName);
        UserProfileTable userProfileTable = new UserProfileTable();
        userProfileTable.setLabelName(labelName);
        userProfileTable.setUriValue(labelValue);
        // Returns the base class's insert result; update_time is filled in by buildContentValues.
        return super.insert(userProfileTable);
    }

    private boolean labelExists(String labelName) {
        UserProfileTable userProfileTable = findByLabelName(labelName);
        return userProfileTable != null;
    }

    @Override
    protected ContentValues makeInsertContentValues(UserProfileTable userProfileTable) {
        // Insert and update share one mapping, so every write also rewrites label_name and
        // refreshes update_time.
        return buildContentValues(userProfileTable);
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    protected ContentValues makeUpdateContentValues(UserProfileTable userProfileTable) {
        return buildContentValues(userProfileTable);
    }

    private ContentValues buildContentValues(UserProfileTable table) {
        ContentValues values = new ContentValues();
        values.put("label_name", table.getLabelName());
        values.put("uri_value", table.getUriValue());
        // Wall-clock milliseconds at the moment the values are built, not when the row is stored.
        values.put("update_time", System.currentTimeMillis());
        return values;
    }

    @Override
    protected Class<UserProfileTable> getTableClass() {
        return UserProfileTable.class;
    }

    @Override
    protected UserProfileTable parseCursor(Cursor cursor) {
        // The id column is only ever read; buildContentValues never writes it.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String labelName = cursor.getString(cursor.getColumnIndex("label_name"));
        String labelValue = cursor.getString(cursor.getColumnIndex("uri_value"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        UserProfileTable table = new UserProfileTable();
        table.setId(id);
        table.setLabelName(labelName);
        table.setUriValue(labelValue);
        table.setUpdateTime(updateTime);
        return table;
    }

    /**
     * 保存label
     *
     * @param labelName label名称
     * @param labelValue label值
     * @return 是否保存成功
     */
    public boolean saveLabel(String labelName, String labelValue) {
        // An empty label name is rejected, but only a null value is; an empty value string is
        // saved.
        if (TextUtils.isEmpty(labelName) || labelValue == null) {
            ParentControlLogger.logWarn(TAG, "insert failed. null parameters");
            return false;
        }

        // The lookup decides the operation, so saving an existing label changes that row instead
        // of adding a second row for the same label.
        if (labelExists(labelName)) {
            return updateLabel(labelName, labelValue);
        } else {
            return insertLabel(labelName, labelValue);
        }
    }

    private boolean updateLabel(String labelName, String labelValue) {
        ParentControlLogger.logInfo(TAG, "update label labelName: " + labelName);
        String[] whereArgs = new String[]{labelName};
        UserProfileTable userProfileTable = new UserProfileTable();
        userProfileTable.setLabelName(labelName);
        userProfileTable.setUriValue(labelValue);
        // The where clause matches every row with this label name, not just the one
        // findByLabelName returned.
        return super.update(userProfileTable, "label_name=?", whereArgs);
    }

    /**
     * 查询label
     *
     * @param labelName label名称
     * @return 返回查询到的label的值
     */
    public UserProfileTable findByLabelName(String labelName) {
        if (TextUtils.isEmpty(labelName)) {
            ParentControlLogger.logWarn(TAG, "select failed. labelName is empty");
            return null;
        }
        // Filters by label name alone. When several rows share the name, only the first one the
        // query returns is used.
        List<UserProfileTable> result = super.query("label_name=?",
                new String[]{labelName});
        if (CollectionUtils.isEmpty(result)) {
            return null;
        }
        return result.get(0);
    }
}
