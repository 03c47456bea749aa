package com.huawei.parentcontrol.helper.location;

import android.content.Context;
import android.location.Location;

import com.huawei.parentcontrol.helper.location.query.HomeBssidQuery;
import com.huawei.parentcontrol.helper.location.query.HomeGpsQuery;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PermissionUtils;

/**
 * Usage：
 * Getting user configured location or home bssid of WIFI via this helper.
 *
 */
public class UserProfileHelper {
    /**
     * Get user's home (bssid of WIFI).
     * If the user has configured multiple bssid labels, home bssid is the one
     * with the highest weight in these configured bssid labels.
     *
     * @param context context
     * @return user's home (bssid of WIFI).
     */
    public static String getUserHomeBssid(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("UserProfileHelper", "getUserHomeBssid failed. context is null");
            return "";
        }
        HomeBssidQuery query = new HomeBssidQuery();
        return query.queryHomeBssid(context);
    }

    /**
     * Get user's home location, with its coordinates transformed.
     *
     * @param context context
     * @return user's home, or null if not available.
     */
    public static Location getUserHomeLocation(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("UserProfileHelper", "getUserHomeLocation failed. context is null");
            return null;
        }
        HomeGpsQuery query = new HomeGpsQuery();
        Location location = query.queryHomeGps(context);
        if (location != null) {
            // transformCoordinate takes longitude then latitude and returns them in the same order
            // at index 0 and 1.
            double[] gcj = PermissionUtils.applyDelta(location.getLongitude(), location.getLatitude());
            location.setLongitude(gcj[0]);
            location.setLatitude(gcj[1]);
        }
        return location;
    }
}
