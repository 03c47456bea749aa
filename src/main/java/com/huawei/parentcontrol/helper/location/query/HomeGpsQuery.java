/*
 * Reads the home position label from the user-profile store through the base query's
 * confidence-filtered common labels and turns the first surviving entry into a GPS-provider
 * Location. A missing context, an empty list, a null value array or an unparseable number gives
 * null instead of an exception.
 */
package com.huawei.parentcontrol.helper.location.query;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.huawei.parentcontrol.helper.userprofile.data.UserProfileGpsPreference;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;

public class HomeGpsQuery extends UserProfileQuery<Location> {

    public HomeGpsQuery() {
    }

    @Override
    public String getLabelName() {
        return "HomeGPS";
    }

    /**
     * Get user's home.
     * The first location label that is confident enough is used.
     *
     * @param context context
     * @return user's home.
     */
    public Location queryHomeGps(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("HomeGpsQuery", "query failed. context is null");
            return null;
        }

        // Entries below the inherited minimum confidence are already dropped here, so index 0 is
        // the first confident entry.
        List<UserProfileGpsPreference> commonLabels = getCommonLabels(context);
        if (CollectionUtils.isEmpty(commonLabels)) {
            return null;
        }

        try {
            String[] gps = commonLabels.get(0).getValue();
            if (gps == null) {
                return null;
            }

            // Index 0 is read as longitude and index 1 as latitude; an array with fewer than two
            // entries ends in the general catch and returns null.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLongitude(Double.parseDouble(gps[0]));
            location.setLatitude(Double.parseDouble(gps[1]));
            return location;
        } catch (NumberFormatException e) {
            ParentControlLogger.logError("HomeGpsQuery", "query failed");
        } catch (Exception e) {
            ParentControlLogger.logWarn("HomeGpsQuery", "query failed : exception" + e.getClass());
        }
        return null;
    }
}
