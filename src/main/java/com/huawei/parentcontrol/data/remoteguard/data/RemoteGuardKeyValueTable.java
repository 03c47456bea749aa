package com.huawei.parentcontrol.data.remoteguard.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * 远程守护关键值数据库表
 * 用于存储远程守护功能中关键键值对数据
 */
@DbTable("remote_guard_key_value")
public class RemoteGuardKeyValueTable implements BaseColumns {
    /**
     * Leaves key and value null until the setters run.
     */
    public RemoteGuardKeyValueTable() {}

    public static final String TABLE_NAME = "remote_guard_key_value";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    /**
     * The getter is named in this string, so renaming getKey means updating it here too.
     */
    @DbColumn(value = COLUMN_KEY, getterMethodName = "getKey")
    private String mKey;

    /**
     * Keep this string in step with the getValue method name as well.
     */
    @DbColumn(value = COLUMN_VALUE, getterMethodName = "getValue")
    private String mValue;

    /**
     * 构造函数
     *
     * @param key 键
     * @param value 值
     */
    public RemoteGuardKeyValueTable(String key, String value) {
        this.mKey = key;
        this.mValue = value;
    }

    /**
     * Getter for key
     *
     * @return key value
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Getter for value
     *
     * @return value value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Setter for key
     *
     * @param key key value
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * Setter for value
     *
     * @param value value value
     */
    public void setValue(String value) {
        this.mValue = value;
    }
}
