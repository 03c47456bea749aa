/*
 * Holds one row of the parent_bind_device table, linking a parent and a child to a device and its
 * name. Each field is annotated with its column name and the name of its getter. The class
 * implements BaseColumns, which brings the _ID and _COUNT constants into scope, though no field
 * here uses them.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * PARENT BIND DEVICE INFO
 *
 */
@DbTable(ParentDeviceStatusTable.TABLE_NAME)
public class ParentDeviceStatusTable implements BaseColumns {
    private static final String TAG = "ParentBindDeviceTable";
    /**
     * table col: device id
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * table col: parent id
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * table col: student id
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * table col: device name
     */
    public static final String COLUMN_DEVICE_NAME = "deviceName";

    /**
     * table name
     */
    public static final String TABLE_NAME = "parent_bind_device";

    /**
     * Every field's getterMethodName names a getter declared in this class; renaming a getter
     * means changing its annotation too, or the two no longer match.
     */
    @DbColumn(value = ParentDeviceStatusTable.COLUMN_DEVICE_ID, getterMethodName = "getDeviceId")
    private String mDeviceId;

    @DbColumn(value = ParentDeviceStatusTable.COLUMN_DEVICE_NAME, getterMethodName = "getDeviceName")
    private String mDeviceName;

    @DbColumn(value = ParentDeviceStatusTable.COLUMN_PARENT_ID, getterMethodName = "getParentId")
    private String mParentId;

    @DbColumn(value = ParentDeviceStatusTable.COLUMN_STUDENT_ID, getterMethodName = "getStudentId")
    private String mStudentId;

    /**
     * All four fields start null and get their values from setters.
     */
    public ParentDeviceStatusTable() {
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    @Override
    public String toString() {
        // Prints all four fields in the order parent, student, device id, device name.
        return "parentId:" + mParentId
                + ", studentId:" + mStudentId
                + ", deviceId:" + mDeviceId
                + ", deviceName:" + mDeviceName;
    }
}
