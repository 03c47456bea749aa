/*
 * Holds one row of the user_login_device table, describing a device a user has logged in on: its
 * ids, name, type, manufacturer, brand, model and login and logout times. There is no explicit
 * constructor, so rows are built empty and filled through setters. Equality and hashing use only
 * the user id and device id. Two rows for the same user and device are therefore treated as one,
 * even when their names or times differ.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

import java.util.Objects;

/**
 * Login device users
 */
@DbTable(ParentUserLoginDeviceTable.TABLE_NAME)
public class ParentUserLoginDeviceTable {
    public static final String TABLE_NAME = "user_login_device";

    public static final String COLUMN_USER_ID = "userId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_DEVICE_ID_TYPE = "deviceIdType";

    public static final String COLUMN_DEVICE_NAME = "deviceName";

    public static final String COLUMN_DEVICE_TYPE = "deviceType";

    public static final String COLUMN_MANUFACTORY = "manufactory";

    /**
     * Login and logout times are kept as strings, so any ordering or comparison of times has to
     * parse them elsewhere.
     */
    public static final String COLUMN_LOGIN_TIME = "loginTime";

    public static final String COLUMN_LOGOUT_TIME = "logoutTime";

    public static final String COLUMN_BRAND_NAME = "brandName";

    public static final String COLUMN_DEVICE_MODEL = "deviceModel";

    @DbColumn(COLUMN_USER_ID)
    private String mUserId;

    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * The only numeric column besides none; every other column is text.
     */
    @DbColumn(COLUMN_DEVICE_ID_TYPE)
    private int mDeviceIdType;

    @DbColumn(COLUMN_DEVICE_NAME)
    private String mDeviceName;

    @DbColumn(COLUMN_DEVICE_TYPE)
    private String mDeviceType;

    @DbColumn(COLUMN_MANUFACTORY)
    private String mManufactory;

    @DbColumn(COLUMN_LOGIN_TIME)
    private String mLoginTime;

    @DbColumn(COLUMN_LOGOUT_TIME)
    private String mLogoutTime;

    @DbColumn(COLUMN_BRAND_NAME)
    private String mBrandName;

    @DbColumn(COLUMN_DEVICE_MODEL)
    private String mDeviceModel;

    /**
     * Only the user id and device id are compared, so in a HashSet or as HashMap keys two records
     * for the same user and device collapse into one even if their times or names differ.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The getClass test means an instance of a subclass is never equal to an instance of this
        // class.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ParentUserLoginDeviceTable that = (ParentUserLoginDeviceTable) object;
        // Objects.equals treats two null ids as equal, so two rows with a null user id and the
        // same device id count as equal.
        return Objects.equals(mUserId, that.mUserId)
            && Objects.equals(mDeviceId, that.mDeviceId);
    }

    public String getBrandName() {
        return mBrandName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getDeviceIdType() {
        return mDeviceIdType;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getLoginTime() {
        return mLoginTime;
    }

    public String getLogoutTime() {
        return mLogoutTime;
    }

    public String getManufactory() {
        return mManufactory;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the equals and hashCode
     * contract; changing either id while the object sits in a hash-based collection leaves it
     * under its old hash, where lookups no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mUserId, mDeviceId);
    }

    public void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    /**
     * Changes one of the two identity fields used by equals and hashCode.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceIdType(int deviceIdType) {
        mDeviceIdType = deviceIdType;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setLoginTime(String loginTime) {
        mLoginTime = loginTime;
    }

    public void setLogoutTime(String logoutTime) {
        mLogoutTime = logoutTime;
    }

    public void setManufactory(String manufactory) {
        mManufactory = manufactory;
    }

    /**
     * Also changes an identity field, with the same effect on hash-based collections as
     * setDeviceId.
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }
}
