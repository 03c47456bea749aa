/*
 * Represents one child device's reported position, both as a row of children_location_data and as
 * an object Gson can map. @DbColumn binds eight fields to table columns, while @Expose with
 * @SerializedName gives the JSON names for deviceId, latitude, longitude, updateTime, userId and
 * userName. A further group of fields holds display state only: model, type name, icon, and the
 * loading and online flags. Their setters return the instance so calls can chain. Parcelling
 * covers just the eight column fields, in the order studentId, deviceId, usrName, latitude,
 * longitude, address, aoiName, timeStamp; the JSON-only and display fields are not carried across
 * and come back at their defaults.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * 存储上传至数据库的坐标数据
 *
 */
@DbTable(ParentLocationTable.TABLE_NAME)
public class ParentLocationTable implements Parcelable {
    /**
     * 数据位置表
     */
    public final static String TABLE_NAME = "children_location_data";

    /**
     * 学生账号字段
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 设备ID字段
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * 用户名字段
     */
    public static final String COLUMN_USR_NAME = "usrName";

    /**
     * 经纬度坐标字段
     */
    public static final String COLUMN_LAT = "lat";
    /**
     * Longitude column; it pairs with COLUMN_LAT under the shared coordinate comment above and is
     * bound to mLongitude.
     */
    public static final String COLUMN_LNG = "lng";

    /**
     * 地址字段
     */
    public static final String COLUMN_ADDRESS = "address";

    /**
     * 地理位置区域字段
     */
    public static final String COLUMN_AOI_NAME = "aoiName";

    /**
     * 上传时间戳字段
     */
    public static final String COLUMN_TIME_STAMP = "timeStamp";

    /**
     * 默认经纬度数值
     */
    public static final double DEFAULT_LAT_LNG_VALUE = 0.0;

    /**
     * Decodes without a Parcel constructor: it starts from the no-arg instance and assigns the
     * private fields directly, which the anonymous class may do because it is nested in this
     * class.
     */
    public static final Parcelable.Creator<ParentLocationTable> CREATOR = new Parcelable.Creator<ParentLocationTable>() {
        @Override
        public ParentLocationTable createFromParcel(Parcel source) {
            ParentLocationTable locationInfo = new ParentLocationTable();
            // A null source gives an empty record: null strings, both coordinates 0.0 (the same
            // value as DEFAULT_LAT_LNG_VALUE) and timestamp 0.
            if (source == null) {
                return locationInfo;
            }

            // The reads mirror writeToParcel one for one; changing the order on only one side
            // would, for example, read a string slot as a double.
            locationInfo.mStudentId = source.readString();
            locationInfo.mDeviceId = source.readString();
            locationInfo.mUsrName = source.readString();
            locationInfo.mLatitude = source.readDouble();
            locationInfo.mLongitude = source.readDouble();
            locationInfo.mAddress = source.readString();
            locationInfo.mAoiName = source.readString();
            locationInfo.mTimeStamp = source.readLong();

            // updateTime, userId, userName and the display fields are not in the parcel, so here
            // they stay null, 0 or false.
            return locationInfo;
        }

        @Override
        public ParentLocationTable[] newArray(int size) {
            return new ParentLocationTable[size];
        }
    };

    /**
     * TAG
     */
    public static final String TAG = "ParentLocationInfo";

    /**
     * 儿童帐号
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 儿童设备Id
     */
    @Expose
    @SerializedName("deviceId")
    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * 儿童姓名
     */
    @DbColumn(COLUMN_USR_NAME)
    private String mUsrName;

    /**
     * 坐标信息--纬度
     */
    @Expose
    @SerializedName("latitude")
    @DbColumn(COLUMN_LAT)
    private double mLatitude;

    /**
     * 坐标信息--经度
     */
    @Expose
    @SerializedName("longitude")
    @DbColumn(COLUMN_LNG)
    private double mLongitude;

    /**
     * 坐标点地址信息
     */
    @DbColumn(COLUMN_ADDRESS)
    private String mAddress;

    /**
     * 坐标点区域信息
     */
    @DbColumn(COLUMN_AOI_NAME)
    private String mAoiName;

    /**
     * 上传时间戳
     */
    @DbColumn(COLUMN_TIME_STAMP)
    private long mTimeStamp;

    /**
     * Upload time under the JSON name updateTime. It has no column and is not parcelled, so only
     * the in-memory object and the JSON mapping carry it.
     */
    @Expose
    @SerializedName("updateTime")
    private long mUpdateTime;

    /**
     * accountId
     */
    @Expose
    @SerializedName("userId")
    private String mUserId;

    /**
     * 昵称
     */
    @Expose
    @SerializedName("userName")
    private String mUserName;

    /**
     * Display-only fields with no column, no JSON annotation and no place in the parcel; the
     * chaining setters below assign them.
     */
    private String mDeviceModel;
    private String mDeviceTypeName;
    private Drawable mDeviceIcon;
    private boolean mIsLoading;
    private boolean mIsOnline;
    private boolean mIsUpdateOnlineState;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAoiName() {
        return mAoiName;
    }

    public Drawable getDeviceIcon() {
        return mDeviceIcon;
    }

    public String geDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceTypeName() {
        return mDeviceTypeName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isDeviceOnline() {
        return mIsOnline;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isUpdateOnlineState() {
        return mIsUpdateOnlineState;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUsrName() {
        return mUsrName;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setAoiName(String aoiName) {
        mAoiName = aoiName;
    }

    /**
     * Returns this so display setters can chain, as in item.setOnline(true).setLoading(false). The
     * column setters return void and cannot chain.
     */
    public ParentLocationTable setDeviceIcon(Drawable deviceIcon) {
        mDeviceIcon = deviceIcon;
        return this;
    }

    public ParentLocationTable setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
        return this;
    }

    public ParentLocationTable setDeviceTypeName(String deviceTypeName) {
        mDeviceTypeName = deviceTypeName;
        return this;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public ParentLocationTable setLoading(boolean loading) {
        mIsLoading = loading;
        return this;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public ParentLocationTable setOnline(boolean online) {
        mIsOnline = online;
        return this;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public ParentLocationTable setUpdateOnlineState(boolean updateOnlineState) {
        mIsUpdateOnlineState = updateOnlineState;
        return this;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so the argument must not be null
     * or a NullPointerException is thrown.
     */
    public void setUpdateTime(Long updateTime) {
        mUpdateTime = updateTime;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUsrName(String usrName) {
        mUsrName = usrName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination the method returns without writing anything.
        if (dest == null) {
            return;
        }

        // Only the eight column fields are written, in the order the CREATOR reads them back.
        dest.writeString(mStudentId);
        dest.writeString(mDeviceId);
        dest.writeString(mUsrName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mAddress);
        dest.writeString(mAoiName);
        dest.writeLong(mTimeStamp);
    }
}
