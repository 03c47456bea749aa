/*
 * Maintains the family_group_info table so that it holds the current family group. insertOrUpdate
 * looks up the given groupId and then either inserts or updates. updateAll writes the given group
 * and then deletes every row with a different groupId, and a groupId of "-1" makes it clear the
 * table instead. The single instance comes from a holder class that is created on the first
 * getInstance call.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyGroupInfoTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.List;

/**
 * 家庭群组表DbHelper，获取、更新、删除数据.
 */
public class ParentFamilyGroupInfoDbHelper extends ParentBaseDbHelper<ParentFamilyGroupInfoTable> {
    /**
     * 建表语句.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
        + "family_group_info ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "groupId TEXT,"
        + "managerId TEXT,"
        + "createTime TEXT,"
        + "memberNum INTEGER );";

    /**
     * 删表语句.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS family_group_info";

    /**
     * 日志标记.
     */
    private static final String TAG = "ParentFamilyGroupInfoTable";

    /**
     * Appended to a column name to build selections such as "groupId =?".
     */
    private static final String EQUAL_CHECK = " =?";

    public static final ParentFamilyGroupInfoDbHelper getInstance() {
        // The JVM initialises SingletonHolder lazily and under its class-init lock, so the first
        // call builds the instance exactly once without explicit locking.
        return ParentFamilyGroupInfoDbHelper.SingletonHolder.INSTANCE;
    }

    /**
     * 根据 groupId 删除表中的数据.
     *
     * @param groupId 群组 id
     * @return 是否成功
     */
    public boolean deleteByGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.w(TAG, "deleteByGroupId: invalid params");
            return false;
        }
        String selection = "groupId" + EQUAL_CHECK;
        String[] selectionArgs = new String[] {groupId};
        // Removes every row that has this groupId.
        return super.delete(selection, selectionArgs);
    }

    /**
     * 删除家庭群表所有的数据.
     *
     * @return 是否成功
     */
    public boolean deleteGroupInfo() {
        ParentControlLogger.i(TAG, "start clear group info.");
        // Reads the whole table first so that an empty table returns true without a delete. A
        // successful delete returns deleteAll's result.
        List<ParentFamilyGroupInfoTable> list = super.query(null, null);
        if (list == null || list.isEmpty()) {
            ParentControlLogger.i(TAG, "family group info table is empty.");
            return true;
        }
        return super.deleteAll();
    }

    @Override
    protected Class getTableClass() {
        return ParentFamilyGroupInfoTable.class;
    }

    /**
     * 插入或更新数据.
     *
     * @param table 群组信息
     * @return 是否成功
     */
    public boolean insertOrUpdate(ParentFamilyGroupInfoTable table) {
        if (table == null || TextUtils.isEmpty(table.getGroupId())) {
            ParentControlLogger.w(TAG, "params invalid.");
            return false;
        }
        // The lookup returns a blank object rather than null when nothing matches, so an empty
        // groupId is what marks a missing row and triggers the insert.
        ParentFamilyGroupInfoTable groupFamilyInfoTable = queryFamilyGroupInfoByGroupId(table.getGroupId());
        if (groupFamilyInfoTable == null || TextUtils.isEmpty(groupFamilyInfoTable.getGroupId())) {
            ParentControlLogger.e(TAG, "data not in database, insert it");
            return super.insert(table);
        }
        String selection = "groupId" + EQUAL_CHECK;
        String[] selectionArgs = new String[]{table.getGroupId()};
        // Overwrites every row that has the same groupId.
        return super.update(table, selection, selectionArgs);
    }

    /**
     * 查找家庭群表中数据.
     *
     * @return 家庭群表中所有数据
     */
    public List<ParentFamilyGroupInfoTable> queryFamilyGroupInfo() {
        ParentControlLogger.i(TAG, "query family group info start.");
        return super.query(null, null);
    }

    /**
     * 根据 groupId 查找数据库.
     *
     * @param groupId 群 id
     * @return ParentFamilyGroupInfoTable
     */
    public ParentFamilyGroupInfoTable queryFamilyGroupInfoByGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.w(TAG, "queryFamilyGroupInfo: groupId null.");
            // Never returns null: empty input or no match both give a new blank object. With
            // several matches only the first in query order is returned.
            return new ParentFamilyGroupInfoTable();
        }
        String selection = "groupId" + EQUAL_CHECK;
        String[] selectionArgs = new String[]{groupId};
        List<ParentFamilyGroupInfoTable> list = super.query(selection, selectionArgs);
        if (list.size() == 0) {
            return new ParentFamilyGroupInfoTable();
        }
        return list.get(0);
    }

    /**
     * update all family group info.
     *
     * @param groupInfo groupInfo
     * @return true or false
     */
    public boolean updateAll(ParentFamilyGroupInfoTable groupInfo) {
        if (groupInfo == null) {
            ParentControlLogger.w(TAG, "updateAll -> groupInfo is null.");
            return false;
        }
        // "-1" means there is no real group. For example, updateAll on a group with id "-1"
        // empties the table and writes nothing.
        if ("-1".equals(groupInfo.getGroupId())) {
            ParentControlLogger.e(TAG, "updateAll -> current group id is default id");
            return deleteGroupInfo();
        }
        // On failure, returns false before any extra rows are removed.
        if (!insertOrUpdate(groupInfo)) {
            ParentControlLogger.w(TAG, "updateAll -> insertOrUpdate fail.");
            return false;
        }
        List<ParentFamilyGroupInfoTable> groupFamilyInfoList = queryFamilyGroupInfo();
        // The row was just written, so an empty read leads to a second insertOrUpdate, whose
        // result becomes the return value.
        if (groupFamilyInfoList == null || groupFamilyInfoList.isEmpty()) {
            ParentControlLogger.i(TAG, "updateAll -> groupList null, insert or update table.");
            return insertOrUpdate(groupInfo);
        }
        for (ParentFamilyGroupInfoTable groupFamilyInfoTable : groupFamilyInfoList) {
            // Keeps only rows with the new groupId. For example, stored ids "a" and "b" with new
            // id "b" delete "a". Delete results are ignored, and the method still returns true.
            if (!groupFamilyInfoTable.getGroupId().equals(groupInfo.getGroupId())) {
                ParentControlLogger.i(TAG, "updateAll -> clear extra group info.");
                deleteByGroupId(groupFamilyInfoTable.getGroupId());
            }
        }
        return true;
    }

    @Override
    protected ParentFamilyGroupInfoTable parseCursor(Cursor cursor) {
        // _id is not read into the returned object.
        ParentFamilyGroupInfoTable table = new ParentFamilyGroupInfoTable();
        if (cursor == null) {
            return table;
        }
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String managerId = cursor.getString(cursor.getColumnIndex("managerId"));
        String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
        int memberNum = cursor.getInt(cursor.getColumnIndex("memberNum"));
        table.setGroupId(groupId);
        table.setManagerId(managerId);
        table.setCreateTime(createTime);
        table.setMemberNum(memberNum);
        return table;
    }

    private ParentFamilyGroupInfoDbHelper() {
    }

    /**
     * Holds the instance so that it is only built when getInstance first touches this class.
     */
    private static class SingletonHolder {
        static final ParentFamilyGroupInfoDbHelper INSTANCE = new ParentFamilyGroupInfoDbHelper();
    }
}
