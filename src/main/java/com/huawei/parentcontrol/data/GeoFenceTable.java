/*
 * Names the columns of the fence_list table and wraps one GeoFenceInfo.Fence object. The column
 * constants are plain strings for building queries, and the only state is the wrapped fence, which
 * toString prints.
 */
package com.huawei.parentcontrol.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.data.gsonstructure.GeoFenceInfo;
import com.huawei.parentcontrol.database.DbTable;

/**
 * Summary: Location fence database table
 */
@DbTable(value = GeoFenceTable.TABLE_NAME)
public class GeoFenceTable implements BaseColumns {
    /**
     * TABLE_NAME is also the value passed to the DbTable annotation, so the annotation and the
     * queries use the same name.
     */
    public static final String TABLE_NAME = "fence_list";

    /**
     * This column is separate from BaseColumns._ID, which is "_id".
     */
    public static final String COLUMN_ID = "id";

    /**
     * Fence ID
     */
    public static final String COLUMN_FENCE_ID = "fence_id";

    /**
     * Fence Name
     */
    public static final String COLUMN_FENCE_NAME = "fence_name";

    /**
     * Fence Label
     */
    public static final String COLUMN_FENCE_LABEL = "fence_label";

    /**
     * Fence Address
     */
    public static final String COLUMN_FENCE_ADDRESS = "fence_address";

    /**
     * Fence Radius
     */
    public static final String COLUMN_FENCE_RADIUS = "fence_radius";

    /**
     * Family Account User
     */
    public static final String COLUMN_FAMILY_USER_ID = "family_user_id";

    /**
     * Family Account User Name
     */
    public static final String COLUMN_FAMILY_USER_NAME = "family_user_name";

    /**
     * Parent ID
     */
    public static final String COLUMN_PARENT_ID = "parent_id";

    /**
     * Device ID
     */
    public static final String COLUMN_DEVICE_ID = "device_id";

    /**
     * Create Time
     */
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * Alert Days
     */
    public static final String COLUMN_ALERT_DAYS = "alert_days";

    /**
     * Alert Status
     */
    public static final String COLUMN_ALERT_STATUS = "alert_status";

    /**
     * Alert Time
     */
    public static final String COLUMN_ALERT_TIME = "alert_time";

    /**
     * Center Latitude
     */
    public static final String COLUMN_CENTER_LATITUDE = "center_latitude";

    /**
     * Center Longitude
     */
    public static final String COLUMN_CENTER_LONGITUDE = "center_longitude";

    /**
     * mFence starts as null and holds only what setFence last stored.
     */
    private GeoFenceInfo.Fence mFence;

    public GeoFenceInfo.Fence getFence() {
        return mFence;
    }

    public void setFence(GeoFenceInfo.Fence fence) {
        this.mFence = fence;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Prints only the wrapped fence, and none of the column constants.
        return "GeoFenceTable{"
                + "Fence=" + mFence
                + '}';
    }
}
