/*
 * Holds one row of the strategy_result table, keyed by parent, student, device and strategy type.
 * It also holds a wait-upload count. The @DbTable and @DbColumn annotations bind the class to its
 * table and columns. The count is stored in the column named saveResult, and its annotation names
 * getWaitUploadCount as the getter, because the field and column names differ. The five-argument
 * constructor fills every column, and the no-argument one leaves all of them empty or zero.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * Describe strategy result table
 */
@DbTable(value = ParentStrategyStateTable.TABLE_NAME)
public class ParentStrategyStateTable {
    public static final String TABLE_NAME = "strategy_result";

    public static final String COLUMN_PARENT_ID = "parentId";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_STRATEGY_TYPE = "strategyType";

    public static final String COLUMN_SAVE_RESULT = "saveResult";

    @DbColumn(COLUMN_PARENT_ID)
    private String mParentId;

    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * The strategy type is kept as free text; nothing in this class limits its values.
     */
    @DbColumn(COLUMN_STRATEGY_TYPE)
    private String mStrategyType;

    /**
     * The column is named saveResult but the value is the wait-upload count, so queries on this
     * column must use COLUMN_SAVE_RESULT and code must read it through getWaitUploadCount.
     */
    @DbColumn(value = COLUMN_SAVE_RESULT, getterMethodName = "getWaitUploadCount")
    private int mWaitUploadCount;

    public ParentStrategyStateTable() {
    }

    /**
     * Fills all five columns; nothing here checks for null ids or a negative count.
     */
    public ParentStrategyStateTable(String parentId, String studentId, String deviceId, String strategyType,
        int waitUploadCount) {
        mParentId = parentId;
        mStudentId = studentId;
        mDeviceId = deviceId;
        mStrategyType = strategyType;
        mWaitUploadCount = waitUploadCount;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getStrategyType() {
        return mStrategyType;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public int getWaitUploadCount() {
        return mWaitUploadCount;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setStrategyType(String strategyType) {
        mStrategyType = strategyType;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setWaitUploadCount(int waitUploadCount) {
        mWaitUploadCount = waitUploadCount;
    }
}
