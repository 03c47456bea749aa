/*
 * Row model for the app_name table, which maps a package name to a stored app name.
 * AppDelayRecordInfoTable reads it through ParentAppNameDbHelper and prefers a non-empty stored
 * name over the PackageManager label.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

@DbTable(ParentAppNameTable.TABLE_NAME)
public class ParentAppNameTable implements BaseColumns {
    public static final String TABLE_NAME = "app_name";

    public static final String COLUMN_PACKAGE_NAME = "packageName";

    public static final String COLUMN_APP_NAME = "appName";

    private static final String TAG = "ParentAppNameTable";

    @DbColumn(COLUMN_PACKAGE_NAME)
    private String mPackageName;

    @DbColumn(COLUMN_APP_NAME)
    private String mAppName;

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    @Override
    public String toString() {
        return "packageName:" + mPackageName + ", appName:" + mAppName;
    }
}
