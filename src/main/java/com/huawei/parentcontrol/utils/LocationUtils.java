/*
 * Location helpers for the app: runtime permission checks and requests, reading and writing the
 * system location mode and a saved previous mode, coordinate conversion, a flat-plane distance
 * estimate, and QR code rendering. Permission checks use two lists. The coarse and fine pair
 * decides whether sharing is allowed, while requests cover all three, including background access.
 * calcDelta, transformX and transformY together form an offset formula that applyDelta adds to a
 * longitude and latitude. All methods are static and keep no state of their own; the previous mode
 * lives in shared preferences.
 */
package com.huawei.parentcontrol.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.huawei.featurelayer.sharedfeature.map.HwCoordType;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.services.HwCoordinateConverter;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.utils.ui.QrCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils {
    /**
     * 经余量
     */
    private static final double OFFSET_LON = 102834.74258026089;

    /**
     * 纬余量
     */
    private static final double OFFSET_LAT = 111712.69150641056;

    /**
     * 权限要求
     */
    public static final String[] ALL_LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION };

    /**
     * 允许位置共享需要的权限
     */
    private static final String[] BASIC_LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * 判断位置权限，这个权限主要指允许共享需要的权限
     *
     * @param context context
     * @return 词条是否通过
     */
    public static boolean checkAllPermissionsGranted(Context context) {
        // Only the coarse and fine permissions are checked, so background access is not needed for
        // a true result. A null context counts as not granted.
        if (context == null) {
            ParentControlLogger.logError("LocationUtils", "checkAllPermissionsGranted-> get null parameters.");
            return false;
        }
        // Checks are made against this process's own pid and uid.
        int pid = Process.myPid();
        int uid = Process.myUid();
        for (String permission : BASIC_LOCATION_PERMISSIONS) {
            if (context.checkPermission(permission, pid, uid) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请位置权限
     *
     * @param activity 上下文
     */
    public static void requestLocationPermissions(Activity activity) {
        // Nothing is requested once the basic pair is granted, even if background access is still
        // missing.
        if (checkAllPermissionsGranted(activity)) {
            return;
        }
        // Otherwise every missing permission of all three is requested together, under request
        // code 1000.
        List<String> needGrand = getDeniedPermissions(activity);
        if (needGrand.size() > 0) {
            String[] permissions = needGrand.toArray(new String[needGrand.size()]);
            requestPermissionsWithHwSystemManager(activity, 1000, permissions);
        }
    }

    /**
     * 处理位置权限，拥有位置允许共享权限则禁止修改权限
     *
     * @param context context
     */
    public static void handleLocationPermissionState(Context context) {
        // With the basic pair granted, the restriction checks run; otherwise the forbid flag is
        // set to false.
        if (checkAllPermissionsGranted(context)) {
            forbidModifyPermissions(context);
        } else {
            disallowModifyLocationPermission(context);
        }
    }

    /**
     * 地点转换
     *
     * @param context  context
     * @param location location
     * @return Location
     */
    public static Location convertLocation(Context context, Location location) {
        // With a null argument the location is returned as given, which may itself be null.
        if (context == null || location == null) {
            ParentControlLogger.logWarn("LocationUtils", "convertLocation get invalid params");
            return location;
        }

        // The source type GPS is set before the point. The result overwrites latitude and
        // longitude in the same Location object, which is also what gets returned.
        HwCoordinateConverter converter = new HwCoordinateConverter(context);
        converter.hwFrom(HwCoordType.GPS);
        converter.hwCoord(new HwLatLng(location.getLatitude(), location.getLongitude()));
        HwLatLng hwLatLng = converter.hwConvert();
        // A failed conversion leaves the location unchanged.
        if (hwLatLng == null) {
            ParentControlLogger.logWarn("LocationUtils", "convertLocation get null hwLatLng");
            return location;
        }
        
        location.setLatitude(hwLatLng.latitude);
        location.setLongitude(hwLatLng.longitude);
        return location;
    }

    /**
     * 将二维码显示在imageView
     *
     * @param content   content
     * @param imageView imageView
     */
    public static final void createQrCode(String content, ImageView imageView) {
        if (content == null || imageView == null) {
            ParentControlLogger.logError("LocationUtils", "createQrCode-> get null parameters.");
            return;
        }
        // The QR code is sized from the view's current width and height, and both are 0 before the
        // view has been laid out.
        ParentControlLogger.logDebug("LocationUtils", "ImageView width" + imageView.getWidth());
        QrCodeUtils.encodeContent(content, imageView.getWidth(), imageView.getHeight(), imageView);
    }

    /**
     * 计算偏移量
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 偏移量
     */
    private static double[] calcDelta(double lon, double lat) {
        // Offsets are measured from longitude 105 and latitude 35. At exactly that point x and y
        // are 0, so transformX gives a raw 300 and transformY gives a raw -100.
        double x = lon - 105.0;
        double y = lat - 35.0;

        double difLon = transformX(x, y);
        double difLat = transformY(x, y);
        // The raw values are turned into degree offsets using the sine and cosine of the latitude
        // in radians. Because the longitude term divides by the cosine, the same raw value gives a
        // larger longitude offset further from the equator.
        double radius = (lat / 180.0) * Math.PI;
        double magic = Math.sin(radius);
        magic = 1.0 - 0.006693421622965823 * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        difLon = (difLon * 180.0) / ((6378245.0 / sqrtMagic) * Math.cos(radius) * Math.PI);
        difLat = (difLat * 180.0) / ((6335552.717000427 / (magic * sqrtMagic)) * Math.PI);
        double[] deltaArray = { difLon, difLat };
        return deltaArray;
    }

    /**
     * 计算两点间的距离（米）
     *
     * @param lat1 latitude1
     * @param lon1 longtitude1
     * @param lat2 latitude2
     * @param lon2 longtitude2
     * @return distance, m
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Absolute degree differences are scaled to metres and combined with Pythagoras. A
        // latitude difference of 0.001 with equal longitudes gives about 111.7 metres; a longitude
        // difference of 0.001 alone gives about 102.8.
        double dX = Math.abs(lon1 - lon2);
        double dY = Math.abs(lat1 - lat2);
        double difLon = dX * OFFSET_LON;
        double difLat = dY * OFFSET_LAT;
        return Math.sqrt(difLon * difLon + difLat * difLat);
    }

    /**
     * 获取没有通过的词条列表
     *
     * @param context context
     * @return List
     */
    public static List<String> getDeniedPermissions(Context context) {
        return getDeniedPermissionsFrom(context, ALL_LOCATION_PERMISSIONS);
    }

    private static List<String> getDeniedPermissionsFrom(Context context, String[] permissions) {
        // Keeps the order of the input array and is never null.
        List<String> result = new ArrayList<String>(0);

        try {
            // A NoSuchMethodError from checkPermission is caught and logged, and the permissions
            // found before it are returned.
            int pid = android.os.Process.myPid();
            int uid = android.os.Process.myUid();
            for (String permission : permissions) {
                if (context.checkPermission(permission, pid, uid) != PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
        } catch (NoSuchMethodError e) { // NoSuchMethodError is an extend of IncompatibleClassChangeError
            // IncompatibleClassChangeError is an extend of LinkageError
            ParentControlLogger.logWarn("LocationUtils", "getDeniedPermissions ->> get NoSuchMethodError: "
                    + String.valueOf(e.getClass()));
        }
        return result;
    }

    /**
     * 获取定位状态
     *
     * @param context context
     * @return LOCATION_MODE_OFF state
     */
    public static int getLocationMode(Context context) {
        if (context == null) {
            ParentControlLogger.logError("LocationUtils", "getLocationMode-> get null parameters.");
            return Secure.LOCATION_MODE_OFF;
        }
        // A missing setting reads as LOCATION_MODE_OFF, the same value returned for a null
        // context.
        int currentMode = Secure.getInt(context.getContentResolver(), Secure.LOCATION_MODE, Secure.LOCATION_MODE_OFF);
        ParentControlLogger.logDebug("LocationUtils", "setLocationMode -> begin. currentMode: " + currentMode);
        return currentMode;
    }

    /**
     * 获取前位置模式
     *
     * @param context context
     * @return 前模式
     */
    public static final int getPreLocationMode(Context context) {
        // -1 means no previous mode has been saved with setPreLocationMode.
        int mode = SharedPreferencesUtils.getIntValue(context, "pre_location_mode", -1);
        ParentControlLogger.logDebug("LocationUtils", "getPreLocationMode -> pre location mode: " + mode);
        return mode;
    }

    /**
     * 判断GPS是否开启
     *
     * @param context context
     * @return 是否开启
     */
    public static boolean isGpsEnable(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("LocationUtils", "isGpsEnable -> null context");
            return false;
        }
        LocationManager manager = ContextCompat.getSystemService(context, LocationManager.class);
        if (manager == null) {
            return false;
        }
        // True when either the GPS or the network provider is enabled, so network-only location
        // also counts.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static boolean requestPermissionsWithHwSystemManager(Activity activity, int requestCode,
            String[] permissions) {
        ParentControlLogger.logDebug("LocationUtils", "requestPermissionsWithHwSystemManager requestCode: "
                + requestCode);
        // A null activity returns true without requesting anything.
        if (activity == null) {
            ParentControlLogger
                    .logWarn("LocationUtils", "requestPermissionsWithHwSystemManager params activity is null ");
            return true;
        }
        // When the activity is present, the standard runtime request is made first. The
        // system-manager screen below is a second request under the same code.
        activity.requestPermissions(permissions, requestCode);

        // A null or empty array stops after the standard request and returns false.
        if (null == permissions || permissions.length <= 0) {
            ParentControlLogger.logWarn("LocationUtils",
                    "requestPermissionsWithHwSystemManager params permissions is empty ");
            return false;
        }

        Intent manualIntent = new Intent("huawei.intent.action.REQUEST_MULTI_PERMISSIONS");
        manualIntent.setPackage("com.huawei.systemmanager");
        manualIntent.putExtra("KEY_HW_PERMISSION_ARRAY", permissions);
        // Returns false when no activity handles the action; the standard request already made
        // still stands. requestLocationPermissions ignores the result.
        try {
            activity.startActivityForResult(manualIntent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn("LocationUtils", "requestPermissionsWithHwSystemManager "
                    + "ActivityNotFoundException");
            return false;
        }
    }

    /**
     * 位置权限未开启，则不禁止修改位置权限
     *
     * @param context context
     */
    public static void disallowModifyLocationPermission(Context context) {
        // Passes false, lifting the ban on changing the location permission.
        SettingsCommonUtils.setForbidModifyLocationPermission(context, false);
    }

    /**
     * 检查禁止修改位置权限的条件
     *
     * @param context context
     */
    public static void forbidModifyPermissions(Context context) {
        // Four conditions are checked in order: area, child's phone, location-sharing consent and
        // existing binding. The first one that fails logs and ends the method.
        if (!CommonUtils.isOptbEnabled()) {
            ParentControlLogger.logError("LocationUtils", "forbidModifyPermissions invalid area");
            return;
        }
        if (!CommonUtils.isChildsPhone(context)) {
            ParentControlLogger.logError("LocationUtils", "forbidModifyPermissions invalid user");
            return;
        }
        if (!LocationShareUtils.isLsEnabled(context)) {
            ParentControlLogger.logInfo("LocationUtils", "forbidModifyPermissions privacy did not agree");
            return;
        }
        if (!BindInfosProviderHelper.hasBindingInfos(context)) {
            ParentControlLogger.logInfo("LocationUtils", "forbidModifyPermissions has no bind info");
            return;
        }
        ParentControlLogger.logInfo("LocationUtils", "forbidModifyPermissions do not allow forbid modify "
                + "location permission");
    }

    /**
     * 设置定位模式
     *
     * @param context context
     * @param mode    more
     */
    public static void setLocationMode(Context context, int mode) {
        if (context == null) {
            ParentControlLogger.logError("LocationUtils", "setLocationMode-> get null parameters.");
            return;
        }
        ParentControlLogger.logDebug("LocationUtils", "setLocationMode -> begin. to set location mode: " + mode);
        // Writing secure settings needs the WRITE_SECURE_SETTINGS permission; without it the
        // platform throws a SecurityException.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    /**
     * 设置前模式
     *
     * @param context context
     * @param mode    mode
     */
    public static final void setPreLocationMode(Context context, int mode) {
        ParentControlLogger.logDebug("LocationUtils", "setPreLocationMode -> set pre location mode: " + mode);
        // Stored under the same key that getPreLocationMode reads.
        SharedPreferencesUtils.setIntValue(context, "pre_location_mode", mode);
    }

    /**
     * 计算偏移量，求任一纬度（或经度）在某一经度（或纬度）时经纬度的偏移量
     *
     * @param x argX
     * @param y argY
     * @return Y
     */
    private static double transformY(double x, double y) {
        // A polynomial in x and y plus three sine series, each scaled by 2/3. At x = y = 0 every
        // term except the constant is 0, giving -100.
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin((y / 3.0) * Math.PI)) * 2.0 / 3.0;
        result += (160.0 * Math.sin((y / 12.0) * Math.PI) + 320.0 * Math.sin((y * Math.PI) / 30.0)) * 2.0 / 3.0;
        return result;
    }

    /**
     * 计算偏移量，求任一纬度（或经度）在某一经度（或纬度）时经纬度的偏移量
     *
     * @param x argX
     * @param y argY
     * @return X
     */
    private static double transformX(double x, double y) {
        // Same shape as transformY with different coefficients; at x = y = 0 it gives 300.
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin((x / 3.0) * Math.PI)) * 2.0 / 3.0;
        result += (150.0 * Math.sin((x / 12.0) * Math.PI) + 300.0 * Math.sin((x / 30.0) * Math.PI)) * 2.0 / 3.0;
        return result;
    }

    /**
     * 计算加偏移量后的经纬度
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 加偏移量的经纬度
     */
    public static double[] applyDelta(double lon, double lat) {
        // Adds the offsets from calcDelta to the inputs. Longitude comes first in both the
        // arguments and the result.
        double[] delta = calcDelta(lon, lat);
        double longitude = lon + delta[0];
        double latitude = lat + delta[1];
        double[] result = { longitude, latitude };
        return result;
    }

    /**
     * 是否位置信息开启
     *
     * @param mode mode
     * @return isOn
     */
    public static boolean isLocationModeOn(int mode) {
        // Any mode other than LOCATION_MODE_OFF counts as on, whatever its accuracy level.
        return mode != Secure.LOCATION_MODE_OFF;
    }
}
