/*
 * Holds the night rest mode settings of the deactivation_time_addition table for one parent, child
 * and device, and lets that row travel between Android components as a Parcelable. Fields map to
 * columns through DbColumn annotations and are read and written through plain getters and setters.
 * writeToParcel and the protected Parcel constructor form a pair: the first writes all ten fields
 * in a fixed order and the second reads them back in that same order. CREATOR calls that
 * constructor when the platform rebuilds an instance from a Parcel.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 夜间休息模式
 *
 */
@DbTable(ParentBedTimeTable.TABLE_NAME)
public class ParentBedTimeTable implements Parcelable {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "deactivation_time_addition";

    private static final String TAG = "ParentBedTimeTable";

    /**
     * 列名 夜间休息模式开关状态
     */
    public static final String COLUMN_SWITCH_STATUS = "switchStatus";

    /**
     * 列名 夜间休息模式开始时间
     */
    public static final String COLUMN_START_TIME = "startTime";

    /**
     * 列名 夜间休息模式结束时间
     */
    public static final String COLUMN_END_TIME = "endTime";

    /**
     * 列名 是否允许所有人呼入
     */
    public static final String COLUMN_SATURATION_STATUS = "saturationStatus";

    /**
     * 列名 应用是否允许使用
     */
    public static final String COLUMN_APPLIMIT_STATUS = "appLimitStatus";

    /**
     * 列名 家长ID
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * 列名 孩子ID
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 列名 设备ID
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * 列名 是否已经弹框过
     */
    public static final String COLUMN_HAS_REMIND_DIALOG = "hasRemindDialog";

    /**
     * 列名 是否正在弹框
     */
    public static final String COLUMN_IS_SHOWING_DIALOG = "isShowingDialog";

    /**
     * 夜间休息模式开关状态
     */
    @DbColumn(COLUMN_SWITCH_STATUS)
    private int mSwitchStatus;

    /**
     * 夜间休息模式开始时间
     */
    @DbColumn(COLUMN_START_TIME)
    private int mStartTime;

    /**
     * 夜间休息模式结束时间
     */
    @DbColumn(COLUMN_END_TIME)
    private int mEndTime;

    /**
     * 是否允许所有人呼入
     */
    @DbColumn(COLUMN_SATURATION_STATUS)
    private int mSaturationStatus;

    /**
     * 应用是否允许使用
     */
    @DbColumn(COLUMN_APPLIMIT_STATUS)
    private int mAppLimitStatus;

    /**
     * 家长id
     */
    @DbColumn(COLUMN_PARENT_ID)
    private String mParentId;

    /**
     * 孩子id
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 设备id
     */
    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * 是否已经弹框过
     */
    @DbColumn(COLUMN_HAS_REMIND_DIALOG)
    private int mHasRemindDialog;

    /**
     * 是否正在弹框
     */
    @DbColumn(COLUMN_IS_SHOWING_DIALOG)
    private int mIsShowingDialog;

    /**
     * Leaves all ints at 0 and all strings null; CREATOR also hands out such an empty object when
     * it gets a null Parcel.
     */
    public ParentBedTimeTable() {
    }

    public int getAppLimitStatus() {
        return mAppLimitStatus;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getEndTime() {
        return mEndTime;
    }

    /**
     * Returns the stored int as is; this class gives no meaning to any particular value.
     */
    public int getHasRemindDialog() {
        return mHasRemindDialog;
    }

    public int getIsShowingDialog() {
        return mIsShowingDialog;
    }

    public String getParentId() {
        return mParentId;
    }

    public int getSaturationStatus() {
        return mSaturationStatus;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public int getSwitchStatus() {
        return mSwitchStatus;
    }

    public void setAppLimitStatus(int appLimitStatus) {
        mAppLimitStatus = appLimitStatus;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public void setHasRemindDialog(int hasRemindDialog) {
        mHasRemindDialog = hasRemindDialog;
    }

    public void setIsShowingDialog(int isShowingDialog) {
        mIsShowingDialog = isShowingDialog;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setSaturationStatus(int saturationStatus) {
        mSaturationStatus = saturationStatus;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setSwitchStatus(int switchStatus) {
        mSwitchStatus = switchStatus;
    }

    /**
     * 对象序列化
     */
    public static final Creator<ParentBedTimeTable> CREATOR = new Creator<ParentBedTimeTable>() {
        @Override
        public ParentBedTimeTable createFromParcel(Parcel source) {
            // A null source yields a default-constructed object instead of an exception, so this
            // method never returns null.
            if (source == null) {
                return new ParentBedTimeTable();
            }

            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new ParentBedTimeTable(source);
        }

        @Override
        public ParentBedTimeTable[] newArray(int size) {
            // Returns a new array of the requested size with every slot null, as the
            // Parcelable.Creator contract asks.
            return new ParentBedTimeTable[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // With a null destination the method logs an error and writes nothing, so a reader of that
        // Parcel would find none of these fields.
        if (dest == null) {
            ParentControlLogger.logError(TAG, "writeToParcel ->> get invalid dest.");
            return;
        }

        // The order is a contract with the Parcel constructor: five ints, three strings, then two
        // ints. Adding, removing or moving a field here means changing the constructor the same
        // way, or each later value is read into the wrong field. The flag argument is not used.
        dest.writeInt(mSwitchStatus);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        dest.writeInt(mSaturationStatus);
        dest.writeInt(mAppLimitStatus);
        dest.writeString(mParentId);
        dest.writeString(mStudentId);
        dest.writeString(mDeviceId);
        dest.writeInt(mHasRemindDialog);
        dest.writeInt(mIsShowingDialog);
    }

    /**
     * 从Parcel中读取数据构造对象
     */
    protected ParentBedTimeTable(Parcel source) {
        // Reads exactly the sequence writeToParcel writes; with a null source it only logs a
        // warning and leaves every field at its default.
        if (source != null) {
            mSwitchStatus = source.readInt();
            mStartTime = source.readInt();
            mEndTime = source.readInt();
            mSaturationStatus = source.readInt();
            mAppLimitStatus = source.readInt();
            mParentId = source.readString();
            mStudentId = source.readString();
            mDeviceId = source.readString();
            mHasRemindDialog = source.readInt();
            mIsShowingDialog = source.readInt();
        } else {
            ParentControlLogger.logWarn(TAG, "ParentBedTimeTable param is null.");
        }
    }
}
