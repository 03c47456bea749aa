package com.huawei.parentcontrol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.ImageView;

import com.huawei.parentcontrol.service.ControlService;

/**
 * The names the app calls for location permission work; the work itself is in LocationUtils.
 */
public class PermissionUtils extends LocationUtils {
    public static boolean hasLocationPermission(Context context) {
        return checkAllPermissionsGranted(context);
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return checkAllPermissionsGranted(context);
    }

    public static void requestLocationPermission(Activity activity) {
        requestLocationPermissions(activity);
    }

    public static void requestPermissions(Activity activity) {
        requestLocationPermissions(activity);
    }

    public static void checkPermissions(Context context) {
        handleLocationPermissionState(context);
    }

    public static void onLocationPermissionResult(Context context) {
        handleLocationPermissionState(context);
    }

    public static void enableLocationService(Context context) {
        handleLocationPermissionState(context);
    }

    public static void grantLocationPermission(Context context) {
        handleLocationPermissionState(context);
    }

    public static void handleChildPermissions(Context context) {
        handleLocationPermissionState(context);
    }

    public static void revokeLocationPermission(Context context) {
        disallowModifyLocationPermission(context);
    }

    public static void reset(Context context) {
        disallowModifyLocationPermission(context);
    }

    public static void startControlService(Context context) {
        handleChildPermissions(context);
        context.startService(new Intent(context, ControlService.class));
    }

    public static void checkLocation(Context context, Location location) {
        convertLocation(context, location);
    }

    public static void showQrCode(String content, ImageView imageView) {
        createQrCode(content, imageView);
    }

    /**
     * Distance in metres; longitude comes before latitude here.
     */
    public static double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        return distanceMeters(lat1, lon1, lat2, lon2);
    }

    public static double[] transformCoordinate(double lon, double lat) {
        return applyDelta(lon, lat);
    }
}
