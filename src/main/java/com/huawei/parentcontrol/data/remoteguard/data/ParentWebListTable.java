/*
 * Holds one row of the web_list table: a domain entry with a type, linked to a parent, a student
 * and, once set, a device and a creation time. The four-argument constructor fills only the
 * parent, student, domain and type, so the id, device id and creation time stay at their defaults
 * until their setters are called. The class implements BaseColumns, but its own id column is
 * COLUMN_ID, whose value is "id".
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * parent's web list table
 */
@DbTable(value = ParentWebListTable.TABLE_NAME)
public class ParentWebListTable implements BaseColumns {
    public static final String TABLE_NAME = "web_list";

    /**
     * BaseColumns already supplies _ID with the value "_id", so this separate "id" constant names
     * the column the mId field is bound to.
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_PARENT_ID = "parentId";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_DOMAIN = "domain";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_CREATE_TIME = "createTime";

    /**
     * An int that stays 0 until setId is called, so rows built with the four-argument constructor
     * all carry id 0.
     */
    @DbColumn(COLUMN_ID)
    private int mId;

    @DbColumn(COLUMN_PARENT_ID)
    private String mParentId;

    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    @DbColumn(COLUMN_DOMAIN)
    private String mDomain;

    /**
     * The type is kept as free text; this class places no limit on its values.
     */
    @DbColumn(COLUMN_TYPE)
    private String mType;

    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * Stored as a string, so any ordering by creation time depends on the text format it is given.
     */
    @DbColumn(COLUMN_CREATE_TIME)
    private String mCreateTime;

    public ParentWebListTable() {
    }

    /**
     * Leaves mId at 0 and mDeviceId and mCreateTime null; none of the inputs is checked for null.
     */
    public ParentWebListTable(String parentId, String studentId, String domain, String type) {
        mParentId = parentId;
        mStudentId = studentId;
        mDomain = domain;
        mType = type;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDomain() {
        return mDomain;
    }

    public int getId() {
        return mId;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getType() {
        return mType;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setType(String type) {
        mType = type;
    }
}
