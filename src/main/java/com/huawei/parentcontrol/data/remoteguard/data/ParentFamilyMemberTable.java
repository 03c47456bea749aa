/*
 * Describes one member of a family group as a row of the family_member table: each private field
 * is bound to a column through @DbColumn, except the icon bitmap, which has no column annotation
 * and lives only in memory. ADD_CONTRACT_STATUS is the SQL that adds contractStatus as an INTEGER
 * column to an existing table. SQLite rejects that statement if the column is already there, so it
 * fits only tables that still lack it. Equality and hash code depend on the user id alone, so the
 * other fields, group id included, never tell two instances apart.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.graphics.Bitmap;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

import java.util.Objects;

/**
 * 家庭成员表
 *
 */
@DbTable(ParentFamilyMemberTable.TABLE_NAME)
public class ParentFamilyMemberTable {
    /**
     * 家庭成员表名
     */
    public static final String TABLE_NAME = "family_member";

    /**
     * 用户标识表字段
     */
    public static final String COLUMN_USER_ID = "userId";

    /**
     * 群组id表字段
     */
    public static final String COLUMN_GROUP_ID = "groupId";

    /**
     * 角色表字段
     */
    public static final String COLUMN_ROLE = "role";

    /**
     * 昵称表字段
     */
    public static final String COLUMN_NICK_NAME = "nickName";

    /**
     * 年龄表字段
     */
    public static final String COLUMN_AGE = "age";

    /**
     * 图标地址表字段
     */
    public static final String COLUMN_IMAGE_URL = "imageUrl";

    /**
     * 加入时间表字段
     */
    public static final String COLUMN_JOIN_TIME = "joinTime";

    /**
     * 合同状态表字段
     */
    public static final String COLUMN_CONTRACT_STATUS = "contractStatus";

    /**
     * 守护状态表字段
     */
    public static final String COLUMN_GUARD_STATUS = "guardStatus";
    /**
     * 新增合同状态列的SQL
     */
    public static final String ADD_CONTRACT_STATUS = "ALTER TABLE family_member ADD contractStatus INTEGER;";

    /**
     * 用户标识
     */
    @DbColumn(COLUMN_USER_ID)
    private String mUserId;

    /**
     * 群组id
     */
    @DbColumn(COLUMN_GROUP_ID)
    private String mGroupId;

    /**
     * 家庭成员角色
     */
    @DbColumn(COLUMN_ROLE)
    private int mRole;

    /**
     * 昵称
     */
    @DbColumn(COLUMN_NICK_NAME)
    private String mNickName;

    /**
     * 年龄
     */
    @DbColumn(COLUMN_AGE)
    private int mAge;

    /**
     * 图标地址
     */
    @DbColumn(COLUMN_IMAGE_URL)
    private String mImageUrl;

    /**
     * 加入时间
     */
    @DbColumn(COLUMN_JOIN_TIME)
    private String mJoinTime;

    /**
     * 合同状态
     */
    @DbColumn(COLUMN_CONTRACT_STATUS)
    private int mContractStatus;

    /**
     * Value of the guardStatus column; a new instance holds 0 until setGuardStatus assigns it.
     */
    @DbColumn(COLUMN_GUARD_STATUS)
    private int mGuardStatus;

    /**
     * 头像图片对象
     */
    private Bitmap mUserIcon;

    /**
     * Two members are equal when both are of exactly this class and their user ids match, two null
     * ids counting as a match. Role, nickname, group and the other fields are ignored, so a set
     * holds the same user from two groups as one entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // getClass rather than instanceof means a subclass instance never equals a plain instance,
        // which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ParentFamilyMemberTable member = (ParentFamilyMemberTable) obj;

        return Objects.equals(mUserId, member.mUserId);
    }

    public int getAge() {
        return mAge;
    }

    public int getContractStatus() {
        return mContractStatus;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public int getGuardStatus() {
        return mGuardStatus;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getJoinTime() {
        return mJoinTime;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getRole() {
        return mRole;
    }

    public Bitmap getUserIcon() {
        return mUserIcon;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Hashes only mUserId to stay consistent with equals; every instance with a null id shares one
     * hash value.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mUserId);
    }

    public void setAge(int age) {
        mAge = age;
    }

    public void setContractStatus(int contractStatus) {
        mContractStatus = contractStatus;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public void setGuardStatus(int guardStatus) {
        mGuardStatus = guardStatus;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setJoinTime(String joinTime) {
        mJoinTime = joinTime;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public void setUserIcon(Bitmap userIcon) {
        mUserIcon = userIcon;
    }

    /**
     * Changing the id of an instance already stored in a HashSet, or used as a HashMap key,
     * strands it in the wrong bucket, because both equals and hashCode read this field.
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }
}
