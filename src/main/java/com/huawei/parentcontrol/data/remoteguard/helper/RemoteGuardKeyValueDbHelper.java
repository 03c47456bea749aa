/*
 * Stores a small set of remote guard settings as key/value string rows in the
 * remote_guard_key_value table, reached through DbProxy calls on this DAO's content URI rather
 * than a direct database handle. The public setters go through setValue, which first reads the
 * current value with getValue to choose between an insert and an update. The getters read through
 * getValue and query, which turn cursor rows into RemoteGuardKeyValueTable objects. All callers
 * share the one instance from getInstance, and every call uses the application context from
 * GlobalContextHelper. The delete helpers remove one key or the whole table and report success by
 * the affected row count.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.database.BaseDao;
import com.huawei.parentcontrol.data.remoteguard.data.RemoteGuardKeyValueTable;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorColumnUtils;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

public class RemoteGuardKeyValueDbHelper extends BaseDao<RemoteGuardKeyValueTable> {
    /**
     * 建表语句
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS remote_guard_key_value " +
            "(key TEXT PRIMARY KEY," +
            "value TEXT " + ");";
    /**
     * 删表语句
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS remote_guard_key_value";

    /**
     * 登录用户ID
     */
    private static final String LOGIN_USERID = "login_userid";
    /**
     * 家庭远程通行状态
     */
    private static final String FAMILY_REMOTE_GUARD_STATUS = "family_remote_guard_status";
    /**
     * 父母通知
     */
    private static final String PARENT_NOTICE = "parentcontrol_parent_notice";
    /**
     * 子女通知
     */
    private static final String CHILD_NOTICE = "parentcontrol_child_notice";
    /**
     * 日志标签
     */
    private static final String TAG = "RemoteGuardKeyValueDbHelper";

    /**
     * 操作失败的返回码
     */
    private static final int FAIL_CODE = 0;

    /**
     * Private so that the holder class below creates the only instance.
     */
    private RemoteGuardKeyValueDbHelper() {
        super();
    }

    /**
     * The holder class is loaded and INSTANCE built on the first call, and Java class
     * initialization runs that creation once even with concurrent callers.
     */
    public static RemoteGuardKeyValueDbHelper getInstance() {
        return RemoteGuardKeyValueDbHelperHolder.INSTANCE;
    }

    @Override
    protected Class getTableClass() {
        return RemoteGuardKeyValueTable.class;
    }

    @Override
    protected RemoteGuardKeyValueTable parseCursor(Cursor cursor) {
        String key = CursorColumnUtils.getStringByColumn(cursor, "key");
        String value = CursorColumnUtils.getStringByColumn(cursor, "value");
        RemoteGuardKeyValueTable remoteGuardKeyValueTable = new RemoteGuardKeyValueTable();
        remoteGuardKeyValueTable.setKey(key);
        remoteGuardKeyValueTable.setValue(value);
        return remoteGuardKeyValueTable;
    }

    @Override
    protected String getAuthority() {
        // Returns the base application authority, not the remote guard authority returned by
        // ParentBaseDbHelper and declared as AUTH in ParentContentProvider.
        return "com.huawei.parentcontrol";
    }

    /**
     * Lazy holder: INSTANCE is not created until getInstance first touches this class.
     */
    private static class RemoteGuardKeyValueDbHelperHolder {
        private static final RemoteGuardKeyValueDbHelper INSTANCE = new RemoteGuardKeyValueDbHelper();
    }

    /**
     * 设置登录用户ID
     *
     * @param userId 登录用户ID
     */
    public void setLoginUserId(String userId) {
        // The result is only logged; a null or empty userId makes setValue return false without
        // writing.
        boolean result = setValue(LOGIN_USERID, userId);
        ParentControlLogger.logInfo(TAG, "setLoginUserId result=" + result);
    }

    /**
     * 设置子女通知
     *
     * @param notice 子女通知
     */
    public void setChildNotice(int notice) {
        // Stored as decimal text, for example 2 becomes "2", which getChildNotice parses back.
        boolean result = setValue(CHILD_NOTICE, String.valueOf(notice));
        ParentControlLogger.logInfo(TAG, "setChildNotice result=" + result);
    }

    /**
     * 设置父母通知
     *
     * @param nickName 昵称
     */
    public void setParentNotice(String nickName) {
        // Rejects empty names here with a specific warning; setValue would also refuse them, but
        // only with its generic warning.
        if (TextUtils.isEmpty(nickName)) {
            ParentControlLogger.logWarn(TAG, "setParentNotice nickName is null");
            return;
        }
        boolean result = setValue(PARENT_NOTICE, nickName);
        ParentControlLogger.logInfo(TAG, "setParentNotice result=" + result);
    }

    /**
     * 设置家庭远程通行状态
     *
     * @param status 家庭远程通行状态
     */
    public void setFamilyRemoteGuardStatus(String status) {
        // A null or empty status is refused by setValue, so this cannot be used to clear a stored
        // status.
        boolean result = setValue(FAMILY_REMOTE_GUARD_STATUS, status);
        ParentControlLogger.logInfo(TAG, "setFamilyRemoteGuardStatus result=" + result);
    }

    /**
     * 获取登录用户ID
     *
     * @return 登录用户ID
     */
    public String getLoginUserId() {
        // Returns an empty string when no row exists for the key.
        return getValue(LOGIN_USERID);
    }

    /**
     * 获取父母的通知
     *
     * @return 通知
     */
    public String getParentNotice() {
        return getValue(PARENT_NOTICE);
    }

    /**
     * 获取子女的通知
     *
     * @return 通知
     */
    public int getChildNotice() {
        // -1 means nothing usable is stored: "3" yields 3, an empty value skips parsing, and "abc"
        // throws NumberFormatException, which is logged and leaves -1.
        int ret = -1;
        try {
            if (!TextUtils.isEmpty(getValue(CHILD_NOTICE))) {
                ret = Integer.parseInt(getValue(CHILD_NOTICE));
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "getChildNotice:numberFormatException");
        }

        return ret;

    }

    /**
     * 获取家庭远程通行状态
     *
     * @return 家庭远程通行状态
     */
    public String getFamilyRemoteGuardStatus() {
        return getValue(FAMILY_REMOTE_GUARD_STATUS);
    }

    /**
     * 删除子女的通知
     *
     * @return 删除是否成功
     */
    public boolean delChildNoticeElement() {
        boolean result = true;
        String[] selectionArgs = {CHILD_NOTICE};
        // The key is bound through the ?-placeholder; if no child notice row exists the count is 0
        // and the method returns false.
        if (DbProxy.delete(GlobalContextHelper.getAppContext(), getUri(), "key" + "=?", selectionArgs) == FAIL_CODE) {
            result = false;
        }
        return result;
    }

    /**
     * 删除父母的通知
     *
     * @return 删除是否成功
     */
    public boolean delParentNoticeElement() {
        boolean result = true;
        String[] selectionArgs = {PARENT_NOTICE};
        // Same pattern as delChildNoticeElement, keyed on the parent notice.
        if (DbProxy.delete(GlobalContextHelper.getAppContext(), getUri(), "key" + "=?", selectionArgs) == FAIL_CODE) {
            result = false;
        }
        return result;
    }

    /**
     * 清空远程通行保存的数据
     *
     * @return 清空是否成功
     */
    public boolean clear() {
        boolean result = true;
        // A null selection deletes every row; an already empty table gives a count of 0 and so
        // returns false.
        if (DbProxy.delete(GlobalContextHelper.getAppContext(), getUri(), null, null) == FAIL_CODE) {
            result = false;
        }
        return result;
    }

    /**
     * Acts as an upsert: an empty key or value is refused with false, a key whose current value
     * reads as empty is inserted, and any other key is updated in place with key=? bound to it. An
     * insert fails when DbProxy.insert returns a null Uri, and an update fails when its row count
     * is 0.
     */
    private boolean setValue(String key, String value) {
        boolean result = true;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            ParentControlLogger.logWarn(TAG, "setValue:invalid params");
            return false;
        } else if (TextUtils.isEmpty(getValue(key))) {
            if (DbProxy.insert(GlobalContextHelper.getAppContext(), getUri(), makeInsertContentValues((new RemoteGuardKeyValueTable(key, value)))) == null) {
                result = false;
            }
        } else if (DbProxy.update(GlobalContextHelper.getAppContext(), getUri(), makeInsertContentValues(new RemoteGuardKeyValueTable(key, value)),
                "key" + "=?", new String[]{key}) == FAIL_CODE) {
            result = false;
        }
        return result;
    }

    /**
     * 获取key、value的值
     *
     * @param key key
     * @return value
     */
    private String getValue(String key) {
        // Returns an empty string both for an empty key and when no row matches, so callers treat
        // empty as absent.
        if (TextUtils.isEmpty(key)) {
            ParentControlLogger.logWarn(TAG, "key is empty");
            return "";
        }
        String[] selectionArgs = {key};
        List<RemoteGuardKeyValueTable> remoteGuardKeyValueTables = query(
                GlobalContextHelper.getAppContext(), "key" + "=?", selectionArgs);
        // key is the primary key, so at most one row is expected and only the first is read.
        return !remoteGuardKeyValueTables.isEmpty() ? remoteGuardKeyValueTables.get(0).getValue() : "";
    }

    /**
     * 查询remote_guard_key_value表内容
     *
     * @param context       上下文
     * @param selection     查询条件
     * @param selectionArgs 查询参数
     * @return 结果集
     */
    private List<RemoteGuardKeyValueTable> query(Context context, String selection, String[] selectionArgs) {
        // Returns an empty list, never null, when the URI is missing, the cursor is null or empty,
        // or any exception is thrown; the finally block closes the cursor in every case.
        List<RemoteGuardKeyValueTable> tables = new ArrayList<>(0);
        if (getUri() == null) {
            ParentControlLogger.logWarn(TAG, "query -> get null uri");
            return tables;
        }
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getUri(), null, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String key = CursorColumnUtils.getStringByColumn(cursor, "key");
                    String value = CursorColumnUtils.getStringByColumn(cursor, "value");
                    // Rows with a null key or value are skipped; continue inside a do-while still
                    // evaluates moveToNext, so the loop keeps advancing.
                    if (key == null || value == null) {
                        ParentControlLogger.logInfo(TAG, "query -> get key or value is null");
                        continue;
                    }
                    RemoteGuardKeyValueTable remoteGuardKeyValueTable = new RemoteGuardKeyValueTable();
                    remoteGuardKeyValueTable.setKey(key);
                    remoteGuardKeyValueTable.setValue(value);
                    tables.add(remoteGuardKeyValueTable);
                } while (cursor.moveToNext());
            } else {
                ParentControlLogger.logWarn(TAG, "query -> cursor is null or moveToFirst is false");
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(getTag(), "query -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(getTag(), "query -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(getTag(), "query -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return tables;
    }
}
