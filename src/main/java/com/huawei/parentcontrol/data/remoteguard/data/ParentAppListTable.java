/*
 * Row model for the app_list table, holding one app on one student device, with each column name
 * exported as a constant for queries. It also provides a Parcelable.Creator. Its Parcel
 * constructor reads student id, device id, package name, app name, app type and description in
 * that order.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

@DbTable(ParentAppListTable.TABLE_NAME)
public class ParentAppListTable implements BaseColumns {
    public static final String TABLE_NAME = "app_list";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_PACKAGE_NAME = "packageName";

    public static final String COLUMN_APP_NAME = "appName";

    public static final String COLUMN_APP_TYPE = "appType";

    public static final String COLUMN_PACKAGE_DESC = "packageDesc";

    /**
     * Any code that writes parcels for this creator must write the six fields in the order the
     * Parcel constructor reads them.
     */
    public static final Parcelable.Creator<ParentAppListTable> CREATOR =
            new Parcelable.Creator<ParentAppListTable>() {
        @Override
        public ParentAppListTable createFromParcel(Parcel in) {
            return new ParentAppListTable(in);
        }

        @Override
        public ParentAppListTable[] newArray(int size) {
            return new ParentAppListTable[size];
        }
    };

    private static final String TAG = "ParentAppListTable";

    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    @DbColumn(COLUMN_PACKAGE_NAME)
    private String mPackageName;

    @DbColumn(COLUMN_APP_NAME)
    private String mAppName;

    @DbColumn(COLUMN_APP_TYPE)
    private int mAppType;

    @DbColumn(COLUMN_PACKAGE_DESC)
    private String mPackageDesc;

    /**
     * Leaves all fields at their defaults so they can be filled through the setters.
     */
    public ParentAppListTable() {
    }

    protected ParentAppListTable(Parcel in) {
        // A null parcel produces an object whose strings are null and whose app type is 0.
        if (in == null) {
            return;
        }
        mStudentId = in.readString();
        mDeviceId = in.readString();
        mPackageName = in.readString();
        mAppName = in.readString();
        mAppType = in.readInt();
        mPackageDesc = in.readString();
    }

    public String getAppName() {
        return mAppName;
    }

    public int getAppType() {
        return mAppType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getPackageDesc() {
        return mPackageDesc;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setAppType(int appType) {
        this.mAppType = appType;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setPackageDesc(String packageDesc) {
        this.mPackageDesc = packageDesc;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    /**
     * Only the package name and app name appear in the output; student and device ids are omitted.
     */
    @Override
    public String toString() {
        return "packageName:" + mPackageName + ", appName:" + mAppName;
    }
}
