/*
 * Holds one row of the family_group_info table: a group id, the id of the group's manager, a
 * creation time kept as a string, and a member count. Rows are either built empty and filled
 * through setters or built in one step by the four-argument constructor.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * FAMILY GROUP INFO
 */
@DbTable(ParentFamilyGroupInfoTable.TABLE_NAME)
public class ParentFamilyGroupInfoTable {
    /**
     * table col: group id
     */
    public static final String COLUMN_GROUP_ID = "groupId";
    /**
     * table col: manager id
     */
    public static final String COLUMN_MANAGER_ID = "managerId";
    /**
     * table col: create time
     */
    public static final String COLUMN_CREATE_TIME = "createTime";
    /**
     * table col: member number
     */
    public static final String COLUMN_MEMBER_NUM = "memberNum";
    /**
     * table name
     */
    public static final String TABLE_NAME = "family_group_info";

    @DbColumn(ParentFamilyGroupInfoTable.COLUMN_GROUP_ID)
    private String mGroupId;

    @DbColumn(ParentFamilyGroupInfoTable.COLUMN_MANAGER_ID)
    private String mManagerId;

    @DbColumn(ParentFamilyGroupInfoTable.COLUMN_CREATE_TIME)
    private String mCreateTime;

    /**
     * The count is a plain int that only setMemberNum and the four-argument constructor change;
     * nothing here keeps it in step with any list of members.
     */
    @DbColumn(ParentFamilyGroupInfoTable.COLUMN_MEMBER_NUM)
    private int mMemberNum;

    /**
     * Leaves the three strings null and the member count 0.
     */
    public ParentFamilyGroupInfoTable() {
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getManagerId() {
        return mManagerId;
    }

    public int getMemberNum() {
        return mMemberNum;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public void setManagerId(String managerId) {
        mManagerId = managerId;
    }

    public void setMemberNum(int memberNum) {
        mMemberNum = memberNum;
    }

    /**
     * 有参构造
     *
     * @param groupId    groupId
     * @param managerId  managerId
     * @param createTime createTime
     * @param memberNum  memberNum
     */
    public ParentFamilyGroupInfoTable(String groupId, String managerId,
                                      String createTime, int memberNum) {
        // Copies each argument into its field unchanged, with no null or range checks, so new
        // ParentFamilyGroupInfoTable(g, m, t, 3) holds memberNum 3 and the three strings exactly
        // as passed.
        mGroupId = groupId;
        mManagerId = managerId;
        mCreateTime = createTime;
        mMemberNum = memberNum;
    }
}
