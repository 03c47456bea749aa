package com.huawei.parentcontrol.data;

import android.content.Context;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * User roles with the strategy types each role queries and uploads
 */
public enum UserRole {
    /**
     * Adult
     */
    ADULT("adults", "", ""),
    /**
     * Child
     */
    CHILD("child", "availableDuration|sleepTimes|appLimit|blackUrls|whiteUrls|switch|geoFence", "availableDuration|sleepTimes|appLimit|blackUrls|whiteUrls|switch"),
    /**
     * Elder mode
     */
    ELDERS("elders", "eldersGeoFence|unusedAlert", "");

    static final String TAG = "UserRole";
    String mRoleName; // The role name
    String mQueryStrategyType;
    String mUploadStrategyType;

    /**
     * Strategy strings are '|'-separated type names, and "" means none. CHILD uploads everything
     * it queries except geoFence; ADULT and ELDERS upload nothing.
     */
    UserRole(String roleName, String queryStrategyType, String uploadStrategyType) {
        mRoleName = roleName;
        mQueryStrategyType = queryStrategyType;
        mUploadStrategyType = uploadStrategyType;
    }

    /**
     * @param context the context
     * @return the role
     */
    public static UserRole getCurrentUserRole(Context context) {
        // Returns null for a null context, so callers must handle a null role.
        if (context == null) {
            ParentControlLogger.logInfo(TAG, "getCurrentUserRole context is null");
            return null;
        }
        // The child check runs first, so a phone matching both checks is CHILD; anything else is
        // ADULT.
        if (CommonUtils.isChildsPhone(context)) {
            return CHILD;
        } else if (CommonUtils.isEldersPhone(context)) {
            return ELDERS;
        } else {
            return ADULT;
        }
    }

    /**
     * @return the query strategy types
     */
    public String getQueryStrategyType() {
        return mQueryStrategyType;
    }

    /**
     * @return the role name
     */
    public String getRoleName() {
        return mRoleName;
    }

    /**
     * @return the upload strategy types
     */
    public String getUploadStrategyType() {
        return mUploadStrategyType;
    }
}
