package com.huawei.parentcontrol.usageappend.entity;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * database info for app's usage
 *
 */
@DbTable(AppAppendInfo.TABLE_NAME)
public class AppAppendInfo {
    /**
     * the version for app append data
     */
    public static final int LATEST_VERSION = 1;

    /**
     * the first version
     */
    public static final int DATA_VERSION_FIRST = 1;

    /**
     * table name
     */
    public static final String TABLE_NAME = "app_append";

    /**
     * data column
     */
    public static final String COLUMN_DATA = "dataJson";

    /**
     * day of year column
     */
    public static final String COLUMN_DAY_OF_YEAR = "day";

    /**
     * version column
     */
    public static final String COLUMN_VERSION = "version";

    /**
     * app's package name
     */
    public static final String COLUMN_PKG_NAME = "pkg";

    /**
     * app's name
     */
    public static final String COLUMN_APP_NAME = "appName";

    /**
     * app package name
     */
    @DbColumn(value = COLUMN_PKG_NAME, getterMethodName = "getPkgName")
    private String pkgName = "";

    /**
     * app name
     */
    @DbColumn(COLUMN_APP_NAME)
    private String appName = "";

    /**
     * which day of year
     */
    @DbColumn(COLUMN_DAY_OF_YEAR)
    private int day;

    /**
     * data version
     */
    @DbColumn(COLUMN_VERSION)
    private int version;

    /**
     * the usage record
     */
    @DbColumn(COLUMN_DATA)
    private String dataJson = "";

    /**
     * Both text fields start as empty strings, so they stay non-null unless a setter is given
     * null.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Holds the serialized usage detail for this app and day in the dataJson column.
     */
    public String getDataJson() {
        return dataJson;
    }

    public int getDay() {
        return day;
    }

    /**
     * getPkgName is named in the pkg column's getterMethodName, so renaming this method breaks
     * that column mapping.
     */
    public String getPkgName() {
        return pkgName;
    }

    public int getVersion() {
        return version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    /**
     * Day of year, stored in the day column; no range check is made here.
     */
    public void setDay(int day) {
        this.day = day;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Only version 1 exists, so LATEST_VERSION and DATA_VERSION_FIRST currently agree.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
