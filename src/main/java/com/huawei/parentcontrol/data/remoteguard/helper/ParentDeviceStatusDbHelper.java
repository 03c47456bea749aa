/*
 * Records which devices each student has been seen on, with a device name, in the
 * parent_bind_device table. saveUsageStatInfo adds a student/device pair only when
 * queryByStudentDeviceId finds none, and takes the name from ParentUserLoginDeviceDbHelper.
 * Queries and deletes filter by studentId, optionally together with deviceId, and invalid ids
 * return empty lists or false instead of reaching the database. parseCursor does not read _id, so
 * rows read back carry no row id.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备状态数据库DbHelper.
 */
public class ParentDeviceStatusDbHelper extends ParentBaseDbHelper<ParentDeviceStatusTable> {
    /**
     * 建表语句.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
        + "parent_bind_device ("
        + "_id INTEGER PRIMARY KEY,"
        + "parentId TEXT,"
        + "studentId TEXT,"
        + "deviceId TEXT,"
        + "deviceName TEXT );";

    /**
     * 删表语句.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS parent_bind_device";

    /**
     * 日志标记.
     */
    private static final String TAG = "ParentBindDeviceDbHelper";

    /**
     * Caps how many names queryNameListByStudentId returns. It does not limit how many rows are
     * stored.
     */
    private static final int MAX_DEVICE_LENGTH = 6;

    /**
     * volatile keeps the double-checked lock in getInstance from handing out a partly built
     * object.
     */
    private static volatile ParentDeviceStatusDbHelper sInstance;

    private ParentDeviceStatusDbHelper() {
    }

    /**
     * 获取ParentDeviceStatusDbHelper实例.
     *
     * @return ParentDeviceStatusDbHelper实例
     */
    public static ParentDeviceStatusDbHelper getInstance() {
        // 此处使用单例双重校验锁方式实现单例
        if (sInstance == null) {
            synchronized (ParentDeviceStatusDbHelper.class) {
                // The second check stops a thread that waited on the lock from creating another
                // instance.
                if (sInstance == null) {
                    sInstance = new ParentDeviceStatusDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * delete one row by deviceId and studentId.
     *
     * @param studentId studentId
     * @param deviceId deviceId
     * @return true or false
     */
    public boolean deleteByStudentDeviceId(String studentId, String deviceId) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.w(TAG, "deleteByStudentDeviceId: invalid params");
            return false;
        }
        // The lookup runs first so the method can return false when nothing matches. False
        // therefore covers both bad input and no matching row.
        List<ParentDeviceStatusTable> tmpList = queryByStudentDeviceId(studentId, deviceId);
        if (tmpList.isEmpty()) {
            ParentControlLogger.w(TAG, "deleteByStudentDeviceId:don't need delete");
            return false;
        }
        String selection = "studentId=?"
            + " and deviceId=?";
        String[] selectionArgs = new String[]{studentId, deviceId};
        return super.delete(selection, selectionArgs);
    }

    /**
     * delete by studentId.
     *
     * @param studentId studentId
     * @return true or false
     */
    public boolean deleteByStudentId(String studentId) {
        // Removes every device row of the student in one delete.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.w(TAG, "deleteByStudentId: invalid params");
            return false;
        }
        String selection = "studentId=?";
        String[] selectionArgs = new String[]{studentId};
        return super.delete(selection, selectionArgs);
    }

    @Override
    protected Class getTableClass() {
        return ParentDeviceStatusTable.class;
    }

    /**
     * query bind device list by studentId.
     *
     * @param studentId studentId
     * @return device list
     */
    public List<ParentDeviceStatusTable> queryBindListByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.w(TAG, "queryBindListByStudentId: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=?";
        String[] selectionArgs = new String[]{studentId};
        return query(selection, selectionArgs);
    }

    /**
     * query by studentId and deviceId.
     *
     * @param studentId studentId
     * @param deviceId deviceId
     * @return device list
     */
    public List<ParentDeviceStatusTable> queryByStudentDeviceId(String studentId, String deviceId) {
        // Also serves as the existence check for deleteByStudentDeviceId and saveUsageStatInfo.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.w(TAG, "queryByStudentDeviceId: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=?"
            + " and deviceId=?";
        String[] selectionArgs = new String[]{studentId, deviceId};
        return query(selection, selectionArgs);
    }

    /**
     * query name list by studentId.
     *
     * @param studentId studentId
     * @return name list
     */
    public List<String> queryNameListByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.w(TAG, "queryByIdPackage: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=?";
        String[] selectionArgs = new String[]{studentId};
        List<ParentDeviceStatusTable> deviceStatusTableList = query(selection, selectionArgs);
        List<String> deviceNameList = new ArrayList<>();
        // Names are taken in query order, and the size check runs after each add. With 8 stored
        // rows the loop stops right after the sixth name, so 6 are returned.
        for (ParentDeviceStatusTable deviceStatusTable : deviceStatusTableList) {
            deviceNameList.add(deviceStatusTable.getDeviceName());
            if (deviceNameList.size() >= MAX_DEVICE_LENGTH) {
                ParentControlLogger.i(TAG, "queryNameListByStudentId:max device length");
                break;
            }
        }
        return deviceNameList;
    }

    /**
     * save usage data.
     *
     * @param studentId studentId
     * @param deviceId deviceId
     */
    public void saveUsageStatInfo(String studentId, String deviceId) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.w(TAG, "saveUsageStatInfo: get illegal params");
            return;
        }
        // 判断deviceId是否已经存储
        List<ParentDeviceStatusTable> tmpList = queryByStudentDeviceId(studentId, deviceId);
        // An existing pair is left as is, so the stored device name is never refreshed by later
        // calls.
        if (!tmpList.isEmpty()) {
            ParentControlLogger.i(TAG, "saveUsageStatInfo:deviceId has exist");
            return;
        }
        // parentId is not set on rows inserted here.
        ParentDeviceStatusTable deviceStatusTable = new ParentDeviceStatusTable();
        deviceStatusTable.setStudentId(studentId);
        deviceStatusTable.setDeviceId(deviceId);
        // The name returned by the login-device table is stored without any check.
        String deviceName = ParentUserLoginDeviceDbHelper.getInstance()
            .queryDeviceNameByUserIdAndDeviceId(studentId, deviceId);
        deviceStatusTable.setDeviceName(deviceName);
        super.insert(deviceStatusTable);
    }

    @Override
    protected ParentDeviceStatusTable parseCursor(Cursor cursor) {
        // Values are read by column name through CursorUtils. _id is not read.
        String parentId = CursorUtils.getStringByColumn(cursor, "parentId");
        String studentId = CursorUtils.getStringByColumn(cursor, "studentId");
        String deviceId = CursorUtils.getStringByColumn(cursor, "deviceId");
        String deviceName = CursorUtils.getStringByColumn(cursor, "deviceName");

        ParentDeviceStatusTable parentBindDeviceTable = new ParentDeviceStatusTable();
        parentBindDeviceTable.setParentId(parentId);
        parentBindDeviceTable.setStudentId(studentId);
        parentBindDeviceTable.setDeviceId(deviceId);
        parentBindDeviceTable.setDeviceName(deviceName);

        return parentBindDeviceTable;
    }
}
