/*
 * Stores family group members in the family_member SQLite table through the ParentBaseDbHelper
 * base, which runs the selections built here and calls parseCursor to turn each row into a
 * ParentFamilyMemberTable. Each selection is a column name joined with the EQUAL, OR or MULTI
 * fragments, with the values passed separately as bind arguments. Members are keyed by the userId
 * and groupId pair. insertOrUpdate looks that pair up and then either inserts or updates, and
 * updateAll runs insertOrUpdate over a whole list before deleting stored rows that are missing
 * from it. Most methods answer null or empty input with a fixed default instead of querying, and
 * one shared instance is reached through getInstance.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * FamilyMember数据库操作的工具类.
 **/
public class ParentFamilyMemberDbHelper extends ParentBaseDbHelper<ParentFamilyMemberTable> {
    /**
     * 创建语句.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS"
        + " family_member (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "groupId TEXT,"
        + "userId TEXT,"
        + "nickName TEXT,"
        + "imageUrl TEXT,"
        + "joinTime TEXT,"
        + "age INTEGER,"
        + "role INTEGER,"
        + "guardStatus INTEGER NOT NULL,"
        + "contractStatus INTEGER );";

    /**
     * 删除语句.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS family_member";

    private static final String TAG = "ParentFamilyMemberDbHelper";

    /**
     * Appended after a column name to form an equality test with one bind argument, e.g. "groupId"
     * plus this gives "groupId =?".
     */
    private static final String EQUAL_CHECK_SQL = " =?";

    /**
     * Joins two alternatives: "role" + this + "role" + EQUAL_CHECK_SQL yields "role=? or role =?",
     * which queryChildrenMembers binds to 3 and 4.
     */
    private static final String OR_CHECK_SQL = "=? or ";

    /**
     * Joins two required conditions: "userId" + this + "groupId" + EQUAL_CHECK_SQL yields "userId
     * =? and groupId =?", and the bind arguments must follow that same order.
     */
    private static final String MULTI_PARAMS_CHECK_SQL = " =? and ";

    /**
     * Taken only by clear; no other method here synchronizes on it.
     */
    private final Object mLock = new Object();

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private ParentFamilyMemberDbHelper() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is built lazily, and Java
     * class initialization builds it once even when several threads make that first call together.
     */
    public static final ParentFamilyMemberDbHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final ParentFamilyMemberDbHelper INSTANCE = new ParentFamilyMemberDbHelper();
    }

    /**
     * Tells the base helper which entity class this helper maps.
     */
    @Override
    protected Class getTableClass() {
        return ParentFamilyMemberTable.class;
    }

    /**
     * Removes every row of family_member through the base deleteAll while holding mLock.
     */
    public boolean clear() {
        synchronized (mLock) {
            return super.deleteAll();
        }
    }

    /**
     * 根据群组id删除群组内的成员.
     *
     * @param groupId 群组id
     *
     * @return 是否删除成功
     */
    public boolean deleteByGroupId(String groupId) {
        // A null or empty groupId returns false without a database call; otherwise every member
        // row of that group is deleted.
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "deleteByGroupId: invalid params");
            return false;
        }
        return super.delete("groupId" + EQUAL_CHECK_SQL, new String[] {groupId});
    }

    /**
     * 根据UserId删除关联家庭成员.
     *
     * @param userId 输入UserId
     *
     * @return 返回是否删除成功
     */
    public boolean deleteByUserId(String userId) {
        // Deletes every row for this userId, whatever its group; a null or empty id returns false
        // without a database call.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "deleteByUserId: invalid params");
            return false;
        }
        return super.delete("userId" + EQUAL_CHECK_SQL, new String[] {userId});
    }

    /**
     * 插入或更新数据库，按userId和groupId判断数据是否已存在.
     *
     * @param familyMember 数据库实体对象
     *
     * @return 是否成功
     */
    public boolean insertOrUpdate(ParentFamilyMemberTable familyMember) {
        // A non-empty groupId is required; the existing-row lookup below matches on userId and
        // groupId.
        if (familyMember == null || TextUtils.isEmpty(familyMember.getGroupId())) {
            ParentControlLogger.logWarn(TAG, "params invalid.");
            return false;
        }
        // If the incoming userId is null or empty, this lookup returns null, so such a member
        // always goes down the insert path as a new row.
        ParentFamilyMemberTable memberInDb = queryMemberByUserIdAndGroupId(familyMember.getUserId(),
            familyMember.getGroupId());
        // A stored row whose userId is empty is also treated as absent, which leads to an insert.
        if (memberInDb == null || TextUtils.isEmpty(memberInDb.getUserId())) {
            ParentControlLogger.logError(TAG, "data not in database, insert it");
            return super.insert(familyMember);
        } else {
            // The update selection uses both userId and groupId, so rows of the same user in other
            // groups are left alone.
            ParentControlLogger.logInfo(TAG, "data is in database, update it");
            // The selection uses userId and groupId, so rows of the same user in other groups
            // are left alone.
            return super.update(familyMember, "userId" + MULTI_PARAMS_CHECK_SQL + "groupId" + EQUAL_CHECK_SQL,
                new String[] {memberInDb.getUserId(), memberInDb.getGroupId()});
        }
    }

    /**
     * 查询所有的家庭成员.
     *
     * @return 家庭成员列表
     */
    public List<ParentFamilyMemberTable> queryAllMembers() {
        // Null selection and arguments ask the base helper for every row.
        return super.query(null, null);
    }

    /**
     * 查询所有子女uid.
     *
     * @return 子女uid列表
     */
    public List<String> queryChildrenMembers() {
        // Selects rows whose role is 3 or 4 and returns only their userIds, in query order; a user
        // with such rows in several groups appears once per row.
        List<ParentFamilyMemberTable> childrenMemberList = super.query("role"
            + OR_CHECK_SQL + "role" + EQUAL_CHECK_SQL, new String[] {String.valueOf(3),
            String.valueOf(4)});
        // A null query result becomes an empty list, so this method never returns null.
        if (childrenMemberList == null) {
            return new ArrayList<>(0);
        }
        List<String> childrenList = new ArrayList<>();
        ParentControlLogger.logInfo(TAG, "query childrenMemberList.size:" + childrenMemberList.size());
        for (ParentFamilyMemberTable member : childrenMemberList) {
            childrenList.add(member.getUserId());
        }
        return childrenList;
    }

    /**
     * 根据studentId获取服务使用期限状态.
     *
     * @param studentId 学生uid
     *
     * @return 服务使用期限状态
     */
    public int queryContractStatusByStudentId(String studentId) {
        // An empty id, no matching row or a null first row all yield 0; otherwise the first
        // matching row's contractStatus is returned.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryContractStatusByStudentId -> param is null.");
            return 0;
        }
        ParentControlLogger.logInfo(TAG, "queryContractStatusByStudentId start.");
        List<ParentFamilyMemberTable> memberList = super.query("userId" + EQUAL_CHECK_SQL, new String[] {studentId});
        if (memberList == null || memberList.isEmpty()) {
            return 0;
        }
        ParentFamilyMemberTable member = memberList.get(0);
        if (member == null) {
            return 0;
        }
        return member.getContractStatus();
    }

    /**
     * 根据studentId获取远程监护开关状态.
     *
     * @param studentId 学生uid
     *
     * @return 远程监护开关状态
     */
    public int queryGuardStatusByStudentId(String studentId) {
        // Starts from 1, which is also the result for an empty id or when no row matches.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryGuardStatusByStudentId -> param is null.");
            return 1;
        }
        int memberGuardStatus = 1;
        ParentControlLogger.logInfo(TAG, "queryGuardStatusByStudentId start.");
        List<ParentFamilyMemberTable> familyMemberList = super.query("userId" + EQUAL_CHECK_SQL,
            new String[] {String.valueOf(studentId)});
        // Each matching row overwrites the value, so when several rows share the userId the last
        // one returned wins.
        for (final ParentFamilyMemberTable member : familyMemberList) {
            memberGuardStatus = member.getGuardStatus();
        }
        return memberGuardStatus;
    }

    /**
     * 根据群组id查询所有家庭成员的数据.
     *
     * @param groupId 群组id
     *
     * @return 家庭成员数据
     */
    public List<ParentFamilyMemberTable> queryMemberByGroupId(String groupId) {
        // A null or empty groupId yields an empty list without querying.
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "queryMemberByGroupId -> params invalid.");
            return new ArrayList<>(0);
        }
        List<ParentFamilyMemberTable> familyMemberList = super.query("groupId" + EQUAL_CHECK_SQL,
            new String[] {groupId});
        ParentControlLogger.logInfo(TAG, "queryMemberByGroupId -> size:" + familyMemberList.size());
        return familyMemberList;
    }

    /**
     * 根据远程监护的开关状态查询家庭成员.
     *
     * @param guardStatus 远程监护的开关状态
     *
     * @return 家庭成员列表
     */
    public List<ParentFamilyMemberTable> queryMemberByGuardStatus(int guardStatus) {
        // The input is not checked: any int is bound as its string form, e.g. 0 is bound as "0".
        List<ParentFamilyMemberTable> familyMemberList = super.query("guardStatus" + EQUAL_CHECK_SQL,
            new String[] {String.valueOf(guardStatus)});
        ParentControlLogger.logInfo(TAG, "queryMemberByGuardStatus -> size:" + familyMemberList.size());
        return familyMemberList;
    }

    /**
     * 根据群组id和角色查询成员.
     *
     * @param role    角色
     * @param groupId 群组id
     *
     * @return 数据
     */
    public List<ParentFamilyMemberTable> queryMemberByRoleAndGroupId(String role, String groupId) {
        // role arrives as text and is bound directly, e.g. "3" for role 3; an empty role or
        // groupId returns an empty list.
        if (TextUtils.isEmpty(role) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "queryMemberByGroupId -> params invalid.");
            return new ArrayList<>(0);
        }
        List<ParentFamilyMemberTable> familyMemberList = super.query("role" + MULTI_PARAMS_CHECK_SQL
            + "groupId" + EQUAL_CHECK_SQL, new String[] {role, groupId});
        ParentControlLogger.logInfo(TAG, "queryMemberByGroupId -> size:" + familyMemberList.size());
        return familyMemberList;
    }

    /**
     * 根据用户id和群组id查询成员.
     *
     * @param userId  用户id
     * @param groupId 群组id
     *
     * @return 数据
     */
    public ParentFamilyMemberTable queryMemberByUserIdAndGroupId(String userId, String groupId) {
        // Both ids are required; no match gives null, and if several rows match the pair only the
        // first one returned is used.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "queryMemberByUserIdAndGroupId -> params invalid.");
            return null;
        }
        List<ParentFamilyMemberTable> familyMemberList = super.query("userId" + MULTI_PARAMS_CHECK_SQL
            + "groupId" + EQUAL_CHECK_SQL, new String[] {userId, groupId});
        if (familyMemberList.isEmpty()) {
            return null;
        }
        return familyMemberList.get(0);
    }

    /**
     * 根据输入UserId查询家庭成员信息.
     *
     * @param userId 输入UserId
     *
     * @return 返回家庭成员信息
     */
    public ParentFamilyMemberTable queryMemberInfoByUserId(String userId) {
        // Returns the first row for userId across all groups, or null when the id is empty or
        // nothing matches.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "queryMemberInfoByUserId: userId null.");
            return null;
        }
        List<ParentFamilyMemberTable> results = super.query("userId" + EQUAL_CHECK_SQL, new String[] {userId});
        if (results.size() == 0) {
            return null;
        }
        return results.get(0);
    }

    /**
     * 根据userId查询昵称.
     *
     * @param userId 用户uid
     *
     * @return userId对应的昵称
     */
    public String queryNickNameByUserId(String userId) {
        // An empty id or no match returns an empty string; when several rows match, the last one
        // supplies the nickname, as in queryGuardStatusByStudentId.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "queryNickNameByUserId -> userId is null.");
            return "";
        }
        String nickName = "";
        ParentControlLogger.logInfo(TAG, "queryNickNameByUserId start.");
        List<ParentFamilyMemberTable> familyMemberList = super.query("userId" + EQUAL_CHECK_SQL,
            new String[] {String.valueOf(userId)});
        for (final ParentFamilyMemberTable member : familyMemberList) {
            nickName = member.getNickName();
        }
        return nickName;
    }

    /**
     * 更新所有数据.
     *
     * @param familyMemberList 最新的家庭成员数据
     *
     * @return 是否更新成功
     */
    public boolean updateAll(List<ParentFamilyMemberTable> familyMemberList) {
        // Only a null list is rejected. An empty list skips the upserts and then deletes every
        // stored row, because none of them is contained in it.
        if (familyMemberList == null) {
            ParentControlLogger.logWarn(TAG, "updateAll -> members is null.");
            return false;
        }
        ParentControlLogger.logInfo(TAG, "start insert or update members.");
        // Each member is upserted by its userId and groupId pair; the individual results are
        // ignored and the method returns true regardless.
        for (ParentFamilyMemberTable familyMember : familyMemberList) {
            insertOrUpdate(familyMember);
        }
        // delete the members who are not in the new list
        List<ParentFamilyMemberTable> queryResult = queryAllMembers();
        // A stored row is kept only when the new list holds an object equal to it under
        // ParentFamilyMemberTable.equals, compared against the row as read back from the database.
        for (ParentFamilyMemberTable familyMember : queryResult) {
            if (familyMemberList.contains(familyMember)) {
                continue;
            }
            try {
                // The delete keys on userId alone, so every row of that user is removed, including
                // rows in other groups. A SQLiteException is logged and the loop continues.
                super.delete("userId" + EQUAL_CHECK_SQL, new String[] {familyMember.getUserId()});
            } catch (SQLiteException exception) {
                ParentControlLogger.logWarn(TAG, "updateAll -> SQLiteException");
            }
        }
        return true;
    }

    /**
     * 更新服务使用期限状态.
     *
     * @param studentId      学生uid
     * @param contractStatus 服务使用期限状态
     */
    public void updateContractStatusByStudentId(String studentId, final int contractStatus) {
        // The id must be non-empty. The first row for studentId is read, its contractStatus is
        // set, and it is written back with a selection on userId alone, so every row with that
        // userId is targeted.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "updateContractStatusByStudentId -> params invalid.");
            return;
        }
        try {
            // The same argument array serves both the query and the update selection.
            String[] familyMemberTasArgs = new String[]{String.valueOf(studentId)};
            List<ParentFamilyMemberTable> familyMemberList = super.query("userId" + EQUAL_CHECK_SQL,
                familyMemberTasArgs);
            if (familyMemberList == null || familyMemberList.isEmpty()) {
                ParentControlLogger.logWarn(TAG, "updateContractStatusByStudentId -> familyMemberList is null.");
                return;
            }
            ParentFamilyMemberTable member = familyMemberList.get(0);
            if (member == null) {
                ParentControlLogger.logWarn(TAG, "updateContractStatusByStudentId -> member is null.");
                return;
            }
            member.setContractStatus(contractStatus);
            super.update(member, "userId" + EQUAL_CHECK_SQL, familyMemberTasArgs);
            ParentControlLogger.logInfo(TAG, "updated contract status = " + contractStatus);
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "updateContractStatusByStudentId -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "updateContractStatusByStudentId -> CursorIndexOutOfBoundsException");
        }
    }

    /**
     * 根据uid和群组id更新guardStatus状态.
     *
     * @param uid         uid
     * @param groupId     群组id
     * @param guardStatus 新状态
     */
    public void updateStatusByUserIdAndGroupId(String uid, String groupId, final int guardStatus) {
        // Both ids are required. The row for the pair is read, its guardStatus is changed and the
        // entity is written back to the rows matching that pair, so the same user's rows in other
        // groups keep their status.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "updateStatusByUserIdAndGroupId -> params invalid.");
            return;
        }
        try {
            final ParentFamilyMemberTable familyMember = queryMemberByUserIdAndGroupId(uid, groupId);
            String[] familyMemberTasArgs = new String[]{uid, groupId};
            // No stored row for the pair means nothing is updated, and no row is created.
            if (familyMember == null) {
                ParentControlLogger.logWarn(TAG, "updateStatusByUserIdAndGroupId -> member is null");
                return;
            }
            familyMember.setGuardStatus(guardStatus);
            super.update(familyMember, "userId" + MULTI_PARAMS_CHECK_SQL
                + "groupId" + EQUAL_CHECK_SQL, familyMemberTasArgs);
            ParentControlLogger.logInfo(TAG, "updated guard status = " + guardStatus);
        } catch (SQLiteException exception) {
            ParentControlLogger.logWarn(TAG, "updateStatusByUserIdAndGroupId -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException exception) {
            ParentControlLogger.logWarn(TAG, "updateStatusByUserIdAndGroupId -> CursorIndexOutOfBoundsException");
        }
    }

    @Override
    protected ParentFamilyMemberTable parseCursor(Cursor cursor) {
        // A null cursor yields an entity with default field values rather than null.
        ParentFamilyMemberTable familyMember = new ParentFamilyMemberTable();
        if (cursor == null) {
            return familyMember;
        }
        // Columns are looked up by the names in CREATE_TABLE_SQL; the _id column is not read.
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
        String joinTime = cursor.getString(cursor.getColumnIndex("joinTime"));
        int age = cursor.getInt(cursor.getColumnIndex("age"));
        int role = cursor.getInt(cursor.getColumnIndex("role"));
        int guardStatus = cursor.getInt(cursor.getColumnIndex("guardStatus"));
        int contractStatus = cursor.getInt(cursor.getColumnIndex("contractStatus"));
        familyMember.setGroupId(groupId);
        familyMember.setUserId(userId);
        familyMember.setNickName(nickName);
        familyMember.setImageUrl(imageUrl);
        familyMember.setJoinTime(joinTime);
        familyMember.setAge(age);
        familyMember.setRole(role);
        familyMember.setGuardStatus(guardStatus);
        familyMember.setContractStatus(contractStatus);
        return familyMember;
    }
}
