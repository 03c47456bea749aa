/*
 * Stores the devices each user has logged in on, one row per userId and deviceId, in
 * user_login_device, and answers lookups of device lists, names and brands. insertOrUpdate is the
 * write path for a single device: it looks the pair up with queryDeviceByUserIdAndDeviceId and
 * then inserts or updates by that pair. updateAll and updateByUerId first upsert every given
 * device, then prune stored rows that are not in the given list (compared with the table class's
 * equals) and rows whose deviceId is empty. Lookups that miss return an empty bean or
 * UNKNOWN_DEVICE_NAME, and callers test getDeviceId for emptiness to detect a miss. The instance
 * is a lazily created holder-class singleton.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户的设备信息数据表操作类
 *
 */
@SuppressWarnings("checkstyle:HiddenField")
public class ParentUserLoginDeviceDbHelper extends ParentBaseDbHelper<ParentUserLoginDeviceTable> {
    private static final String TAG = "ParentUserLoginDeviceDbHelper";

    /**
     * The schema does not enforce uniqueness of userId plus deviceId; that rule is kept by
     * insertOrUpdate looking the pair up before inserting.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS user_login_device ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "userId TEXT,"
            + "deviceType TEXT,"
            + "deviceModel TEXT,"
            + "deviceId TEXT,"
            + "deviceIdType INTEGER,"
            + "manufactory TEXT,"
            + "deviceName TEXT,"
            + "brandName TEXT,"
            + "loginTime TEXT,"
            + "logoutTime TEXT "
            + ");";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS user_login_device";

    /**
     * Returned by the name and brand lookups whenever an id is empty or no row matches.
     */
    private static final String UNKNOWN_DEVICE_NAME = "unknown device";

    // 多个参数的sql语句中条件连接的“=?”
    private static final String EQUAL_CHECK_SQL = " =?";

    /**
     * Joined with column names to build two-column filters: "userId" + this + "deviceId" +
     * EQUAL_CHECK_SQL gives "userId =? and deviceId =?".
     */
    private static final String MULTI_PARAMS_CHECK_SQL = " =? and ";

    /**
     * Appended to "deviceId" to match rows whose deviceId is NULL; always used with null
     * arguments.
     */
    private static final String IS_NULL_SQL = " is null";

    /**
     * Index of the row read when a query can match several; the first row returned is used.
     */
    private static final int DEVICE_VALID_VALUE_INDEX = 0;

    private static final int DEVICE_VALID_VALUE_LENGTH = 1;

    /**
     * Held only by clear.
     */
    private final Object mLock = new Object();

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private ParentUserLoginDeviceDbHelper() {
    }

    /**
     * 获取ParentUserLoginDeviceDbHelper单例
     *
     * @return ParentUserLoginDeviceDbHelper
     */
    public static ParentUserLoginDeviceDbHelper getInstance() {
        // The holder class is initialised on the first call, and JVM class initialisation
        // guarantees that creation happens once across threads.
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected Class getTableClass() {
        return ParentUserLoginDeviceTable.class;
    }

    @Override
    protected ParentUserLoginDeviceTable parseCursor(Cursor cursor) {
        ParentUserLoginDeviceTable userLoginDeviceInfoTable = new ParentUserLoginDeviceTable();
        // A null cursor yields an empty bean, whose empty deviceId callers read as not found.
        if (null == cursor) {
            return userLoginDeviceInfoTable;
        }

        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
        String deviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int deviceIdType = cursor.getInt(cursor.getColumnIndex("deviceIdType"));
        String manufactory = cursor.getString(cursor.getColumnIndex("manufactory"));
        String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
        String brandName = cursor.getString(cursor.getColumnIndex("brandName"));
        String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
        String logoutTime = cursor.getString(cursor.getColumnIndex("logoutTime"));

        userLoginDeviceInfoTable.setUserId(userId);
        userLoginDeviceInfoTable.setDeviceType(deviceType);
        userLoginDeviceInfoTable.setDeviceModel(deviceModel);
        userLoginDeviceInfoTable.setDeviceId(deviceId);
        userLoginDeviceInfoTable.setDeviceIdType(deviceIdType);
        userLoginDeviceInfoTable.setManufactory(manufactory);
        userLoginDeviceInfoTable.setDeviceName(deviceName);
        userLoginDeviceInfoTable.setBrandName(brandName);
        userLoginDeviceInfoTable.setLoginTime(loginTime);
        userLoginDeviceInfoTable.setLogoutTime(logoutTime);

        return userLoginDeviceInfoTable;
    }

    /**
     * 更新或者插入所有设备，并删除不在列表中的设备
     *
     * @param deviceList List<ParentUserLoginDeviceTable>
     * @return boolean
     */
    public boolean updateAll(List<ParentUserLoginDeviceTable> deviceList) {
        ParentControlLogger.logInfo(TAG, "updateAll begin");
        // A null list returns false without changes. An empty list upserts nothing and then
        // deletes every row with a non-empty deviceId across all users, because none of them is
        // contained in it.
        if (deviceList == null) {
            ParentControlLogger.logWarn(TAG, "updateAll -> deviceList is null.");
            return false;
        }

        // Upserts run before pruning, so the pruning query already sees the incoming devices;
        // entries that fail insertOrUpdate's checks are skipped without notice.
        for (ParentUserLoginDeviceTable userDevice : deviceList) {
            insertOrUpdate(userDevice);
        }

        // Reads every row of every user, not only rows of the users present in deviceList.
        List<ParentUserLoginDeviceTable> allDeviceList = super.query(null, null);
        for (ParentUserLoginDeviceTable userDevice : allDeviceList) {
            // Rows with an empty id trigger a "deviceId is null" delete, which matches NULL values
            // only, so a row holding an empty string is not removed by it.
            if (TextUtils.isEmpty(userDevice.getDeviceId())) {
                ParentControlLogger.logWarn(TAG, "updateAll deviceId is null");
                super.delete("deviceId" + IS_NULL_SQL, null);
                continue;
            }
            // contains relies on ParentUserLoginDeviceTable.equals, so that class decides which
            // fields make two devices the same.
            if (!deviceList.contains(userDevice)) {
                ParentControlLogger.logInfo(TAG, "delete old device");
                String deviceId = userDevice.getDeviceId();
                // A SQLiteException from the delete is logged and the loop continues with the next
                // row.
                try {
                    // Restricted to userId. The same deviceId under other users is kept.
                    super.delete("userId" + MULTI_PARAMS_CHECK_SQL + "deviceId" + EQUAL_CHECK_SQL,
                            new String[] {userDevice.getUserId(), deviceId});
                } catch (SQLiteException exception) {
                    ParentControlLogger.logWarn(TAG, "updateAll -> SQLiteException");
                }
            }
        }
        // Returns true whenever the list is non-null, whatever the individual upserts or deletes
        // did.
        return true;
    }

    /**
     * 更新用户的所有设备信息
     *
     * @param deviceList List<ParentUserLoginDeviceTable>
     * @param userId userId
     */
    public void updateByUerId(List<ParentUserLoginDeviceTable> deviceList, String userId) {
        // Same upsert-then-prune flow as updateAll, but pruning covers only rows of userId. An
        // empty userId makes queryDeviceByUserId return an empty list, so only the upserts happen.
        if (deviceList == null) {
            ParentControlLogger.logWarn(TAG, "updateByUerId -> deviceList is null.");
            return;
        }

        for (ParentUserLoginDeviceTable userDevice : deviceList) {
            ParentControlLogger.logInfo(TAG, "updateByUerId -> device insert or update");
            insertOrUpdate(userDevice);
        }

        List<ParentUserLoginDeviceTable> allDeviceList = queryDeviceByUserId(userId);
        for (ParentUserLoginDeviceTable databaseDevice : allDeviceList) {
            ParentControlLogger.logInfo(TAG, "updateByUerId -> ergodic user device");
            // This null-deviceId delete is not limited to userId and removes such rows for every
            // user.
            if (databaseDevice == null || TextUtils.isEmpty(databaseDevice.getDeviceId())) {
                ParentControlLogger.logWarn(TAG, "updateByUerId -> databaseDevice or deviceId is empty");
                super.delete("deviceId" + IS_NULL_SQL, null);
                continue;
            }
            // Devices of this user that are missing from deviceList are deleted using the userId
            // argument and their own deviceId.
            if (!deviceList.contains(databaseDevice)) {
                String deviceId = databaseDevice.getDeviceId();
                try {
                    // Restricted to userId. The same deviceId under other users is kept.
                    super.delete("userId" + MULTI_PARAMS_CHECK_SQL + "deviceId" + EQUAL_CHECK_SQL,
                            new String[] {userId, deviceId});
                } catch (SQLiteException exception) {
                    ParentControlLogger.logWarn(TAG, "updateByUerId -> SQLiteException");
                }
            } else {
                ParentControlLogger.logInfo(TAG, "updateByUerId -> device in database");
            }
        }

        ParentControlLogger.logInfo(TAG, "updateByUerId -> over");
    }

    /**
     * 插入或者更新设备信息
     *
     * @param deviceInfoTable ParentUserLoginDeviceTable
     * @return boolean
     */
    public boolean insertOrUpdate(ParentUserLoginDeviceTable deviceInfoTable) {
        // Both userId and deviceId must be non-empty, otherwise the method returns false;
        // updateAll and updateByUerId ignore that result.
        if (deviceInfoTable == null || TextUtils.isEmpty(deviceInfoTable.getUserId())
                || TextUtils.isEmpty(deviceInfoTable.getDeviceId())) {
            ParentControlLogger.logWarn(TAG, "params invalid.");
            return false;
        }

        ParentUserLoginDeviceTable databaseDevice =
                queryDeviceByUserIdAndDeviceId(deviceInfoTable.getUserId(), deviceInfoTable.getDeviceId());
        // queryDeviceByUserIdAndDeviceId returns an empty bean on a miss, so an empty deviceId is
        // the signal that leads to insert.
        if (databaseDevice == null || TextUtils.isEmpty(databaseDevice.getDeviceId())) {
            ParentControlLogger.logError(TAG, "data not in database, insert it");
            return super.insert(deviceInfoTable);
        } else {
            // The update filters on the stored pair, which equals the bean's pair because the
            // lookup matched on it, and rewrites that row with the bean's fields.
            String deviceId = databaseDevice.getDeviceId();
            String userId = databaseDevice.getUserId();
            return super.update(deviceInfoTable, "userId" + MULTI_PARAMS_CHECK_SQL + "deviceId" + EQUAL_CHECK_SQL,
                    new String[] {userId, deviceId});
        }
    }

    /**
     * 根据UserId和DeviceId获取设备信息表
     * @param userId userid
     * @param deviceId deviceid
     * @return ParentUserLoginDeviceTable
     */
    public ParentUserLoginDeviceTable queryDeviceByUserIdAndDeviceId(String userId, String deviceId) {
        // Returns an empty bean, not null, both for empty arguments and when no row matches.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryDeviceByUserIdAndDeviceId: invalid params.");
            return new ParentUserLoginDeviceTable();
        }
        List<ParentUserLoginDeviceTable> loginDeviceList =
                super.query("userId" + MULTI_PARAMS_CHECK_SQL + "deviceId" + EQUAL_CHECK_SQL,
                        new String[] {userId, deviceId});
        if (loginDeviceList.isEmpty()) {
            return new ParentUserLoginDeviceTable();
        }
        return loginDeviceList.get(DEVICE_VALID_VALUE_INDEX);
    }

    /**
     * 根据UserId和DeviceId获取DeviceName
     * @param userId userid
     * @param deviceId deviceid
     * @return String
     */
    public String queryDeviceNameByUserIdAndDeviceId(String userId, String deviceId) {
        // Returns UNKNOWN_DEVICE_NAME when an id is empty or no row matches, and otherwise the
        // stored name unchanged.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryDeviceNameByUserIdAndDeviceId: invalid params.");
            return UNKNOWN_DEVICE_NAME;
        }
        ParentUserLoginDeviceTable loginDevice = queryDeviceByUserIdAndDeviceId(userId, deviceId);
        if (loginDevice == null || TextUtils.isEmpty(loginDevice.getDeviceId())) {
            ParentControlLogger.logWarn(TAG, "queryDeviceNameByUserIdAndDeviceId: query null");
            return UNKNOWN_DEVICE_NAME;
        }
        return loginDevice.getDeviceName();
    }

    /**
     * 删除数据库中的所有列
     * @return boolean
     */
    public boolean deleteAllUserDeviceList() {
        ParentControlLogger.logInfo(TAG, "start clear user login devices.");
        // Reads the whole table only to skip deleteAll when it is empty; an empty table reports
        // true.
        List<ParentUserLoginDeviceTable> list = super.query(null, null);
        if (list == null || list.isEmpty()) {
            ParentControlLogger.logInfo(TAG, "user login device list is empty.");
            return true;
        } else {
            return super.deleteAll();
        }
    }

    /**
     * 条件删除userId记录
     * @param userId userid
     * @return boolean
     */
    public boolean deleteByUserId(String userId) {
        // Deletes all devices of the user; an empty id deletes nothing and returns false.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "deleteByUserId: invalid params");
            return false;
        }

        return super.delete("userId" + EQUAL_CHECK_SQL, new String[] {userId});
    }

    /**
     * 获取所有设备信息
     * @return List<ParentUserLoginDeviceTable>
     */
    public List<ParentUserLoginDeviceTable> getDeviceList() {
        // Returns every row of every user.
        return super.query(null, null);
    }

    /**
     * 根据UserId获取DeviceList
     * @param userId userId
     * @return List<ParentUserLoginDeviceTable>
     */
    public List<ParentUserLoginDeviceTable> queryDeviceByUserId(String userId) {
        // An empty userId gives an empty list without running a query.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "queryDeviceByUserId: invalid params.");
            return new ArrayList<>(0);
        }
        List<ParentUserLoginDeviceTable> parentUserLoginDeviceList =
                super.query("userId" + EQUAL_CHECK_SQL, new String[] {userId});
        ParentControlLogger.logInfo(TAG,
                "query parentUserLoginDeviceList.size:" + parentUserLoginDeviceList.size());
        return parentUserLoginDeviceList;
    }

    /**
     * 获取DeviceId列表
     * @param userId userId
     * @return List<String>
     */
    public List<String> queryDeviceList(String userId) {
        // Collects the deviceId of each of the user's rows, in the order the query returns them.
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "queryDeviceByUserId: invalid params.");
            return new ArrayList<>();
        }
        List<ParentUserLoginDeviceTable> parentLoginUserDeviceList =
                super.query("userId" + EQUAL_CHECK_SQL, new String[] {userId});
        List<String> deviceIdList = new ArrayList<>();
        for (ParentUserLoginDeviceTable parentUserLoginDevice : parentLoginUserDeviceList) {
            deviceIdList.add(parentUserLoginDevice.getDeviceId());
        }
        ParentControlLogger.logInfo(TAG,
                "query parentUserLoginDeviceList.size:" + parentLoginUserDeviceList.size());
        return deviceIdList;
    }

    /**
     * 根据设备id获取设备名称
     * @param deviceId 设备id
     * @return 设备名称
     */
    public String queryDeviceNameByDeviceId(String deviceId) {
        // Matches deviceId across all users and reads the first row. If the same device is stored
        // under several users, the name comes from whichever row the query returns first.
        if (TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG,
                    "queryDeviceNameByDeviceId: invalid params.");
            return UNKNOWN_DEVICE_NAME;
        }
        List<ParentUserLoginDeviceTable> tableList =
                super.query("deviceId" + EQUAL_CHECK_SQL, new String[]{deviceId});
        if (tableList.size() < 1) {
            ParentControlLogger.logError(TAG,
                    "queryDeviceNameByDeviceId: get invalid info");
            return UNKNOWN_DEVICE_NAME;
        }
        // A NULL name falls back to UNKNOWN_DEVICE_NAME.
        // queryDeviceNameByUserIdAndDeviceId returns null in that case.
        String deviceName = tableList.get(DEVICE_VALID_VALUE_INDEX).getDeviceName();
        return deviceName == null ? UNKNOWN_DEVICE_NAME : deviceName;
    }

    /**
     * 根据设备id获取设备品牌名称
     * @param deviceId 设备id
     * @return 品牌名称
     */
    public String queryDeviceBrandNameByDeviceId(String deviceId) {
        // Same lookup as queryDeviceNameByDeviceId but returns the brand; an empty id or no match
        // returns UNKNOWN_DEVICE_NAME rather than a brand.
        if (TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG,
                    "queryDeviceNameByDeviceId: invalid params.");
            return UNKNOWN_DEVICE_NAME;
        }
        List<ParentUserLoginDeviceTable> tableList =
                super.query("deviceId" + EQUAL_CHECK_SQL, new String[]{deviceId});
        if (tableList.size() < 1) {
            ParentControlLogger.logError(TAG,
                    "queryDeviceNameByDeviceId: get invalid info");
            return UNKNOWN_DEVICE_NAME;
        }
        // A NULL brand becomes the text "null", which MapUtils.getDeviceDisplayName replaces by
        // the device name.
        return String.valueOf(tableList.get(DEVICE_VALID_VALUE_INDEX).getBrandName());
    }


    /**
     * 清空该表格
     * @return boolean
     */
    public boolean clear() {
        // Serialises concurrent clear calls with each other; no other method in this class takes
        // this lock.
        synchronized (mLock) {
            return super.deleteAll();
        }
    }

    /**
     * ParentUserLoginDeviceDbHelper的单例持有者
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance first touches SingletonHolder.
         */
        static final ParentUserLoginDeviceDbHelper INSTANCE = new ParentUserLoginDeviceDbHelper();
    }
}
