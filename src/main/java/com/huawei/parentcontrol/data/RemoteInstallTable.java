/*
 * Describes the remote-install table of a content provider: its name, a content URI built from
 * PATH, the column names and the SQL to create and drop it. CREATE_SQL makes the _ID column from
 * BaseColumns an autoincrementing primary key, requires package name, app name and install source,
 * and leaves reply user and status nullable. The INSTALL_* codes 0 to 4 are the values defined for
 * the integer status column, though the schema puts no range check on it. An instance also serves
 * as a plain holder for one app's package name and app name.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 *  远程安装信息
 *
 */
public class RemoteInstallTable implements BaseColumns {
    /**
     * 远程安装表名
     */
    public static final String TABLE_NAME = "remote_install";

    /**
     * 远程安装PATH
     */
    public static final String PATH = "content://com.huawei.parentcontrol/" + TABLE_NAME;

    /**
     * 远程安装URI
     */
    public static final Uri URI = Uri.parse(PATH);

    /**
     * 应用包名字段名
     */
    public static final String COLUMN_PACKAGE_NAME = "package_name";

    /**
     * 应用名字段名
     */
    public static final String COLUMN_APP_NAME = "app_name";

    /**
     * 回复用户名字段名
     */
    public static final String COLUMN_REPLY_USER = "reply_user";

    /**
     * 安装来源
     */
    public static final String COLUMN_INSTALL_SOURCE = "install_source";

    /**
     * 安装状态
     */
    public static final String COLUMN_STATUS = "status";

    /**
     * 安装状态:已经同意请求
     */
    public static final int INSTALL_REQUEST_AGREED = 0;

    /**
     * 安装状态:未请求
     */
    public static final int INSTALL_NO_REQUEST = 1;

    /**
     * 安装状态:其他应用进行中
     */
    public static final int INSTALL_REQUEST_WAIT_OTHER_APP = 2;

    /**
     * 安装状态:本APP安装等待中
     */
    public static final int INSTALL_REQUEST_WAIT = 3;

    /**
     * 安装状态:已经拒绝
     */
    public static final int INSTALL_REQUEST_REFUSED = 4;

    /**
     * 创建安装表格SQL
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_PACKAGE_NAME + " TEXT NOT NULL,"
            + COLUMN_APP_NAME + " TEXT NOT NULL,"
            + COLUMN_REPLY_USER + " TEXT,"
            + COLUMN_INSTALL_SOURCE + " TEXT NOT NULL,"
            + COLUMN_STATUS + " INTEGER "
            + ");";

    /**
     * IF EXISTS makes this a no-op when the table is absent, and running CREATE_SQL afterward
     * recreates the table empty.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * The instance fields are independent of the static schema and stay null until their setters
     * are called.
     */
    private String mPackageName;

    private String mAppName;

    /**
     * 获取App名
     * 
     * @return String APP名称
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取包名
     * 
     * @return String 包名信息
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 设置App名字
     * 
     * @param appName APP名称
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * 设置包名
     * 
     * @param packageName 包名信息
     */
    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
