/*
 * Describes the user profile table both as column-name constants and as a bean whose fields hold
 * one row; the DbTable annotation names the same table as TABLE_NAME.
 */
package com.huawei.parentcontrol.data;

import com.huawei.parentcontrol.database.DbTable;

/**
 * The data table of the user profile table
 */
@DbTable(value = "user_profile")
public class UserProfileTable {
    /**
     * table_name
     */
    public static final String TABLE_NAME = "user_profile";

    /**
     * id
     */
    public static final String COLUMN_ID = "id";

    /**
     * The label name
     */
    public static final String COLUMN_LABEL_NAME = "label_name";

    /**
     * The uri_value
     */
    public static final String COLUMN_URI_VALUE = "uri_value";

    /**
     * update_time
     */
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * id
     */
    private int id;

    /**
     * The label name
     */
    private String labelName;

    /**
     * The uri_value
     */
    private String uriValue;

    /**
     * update_time
     */
    private long updateTime;

    /**
     * A fresh bean returns 0 for id and update time and null for label and URI value.
     */
    public int getId() {
        return id;
    }

    public String getLabelName() {
        return labelName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUriValue() {
        return uriValue;
    }

    /**
     * Setters store values as given, with no checks.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUriValue(String uriValue) {
        this.uriValue = uriValue;
    }
}
