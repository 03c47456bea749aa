package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.service.ControlService;

/**
 * The names the app calls for location permission work; the work itself is in LocationUtils.
 */
public class PermissionUtils extends LocationUtils {
    public static void startControlService(Context context) {
        handleLocationPermissionState(context);
        context.startService(new Intent(context, ControlService.class));
    }

    /**
     * Distance in metres; longitude comes before latitude here.
     */
    public static double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        return distanceMeters(lat1, lon1, lat2, lon2);
    }
}
