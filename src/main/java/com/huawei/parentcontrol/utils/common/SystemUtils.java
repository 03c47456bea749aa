package com.huawei.parentcontrol.utils.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.UnsupportedEncodingException;

public class SystemUtils {
    private static final String TAG = "SystemUtils";
    private static final String PROPERTYSYSTEMMARKETINGNAME = "ro.config.marketing_name";

    /**
     * Maps an SDK int code to a display string. Only code 30 is listed.
     */
    static enum RideableDevice {
        HARMONY_OS_3_1(30, "harmonyOs 3.1");

        private final int code;

        private final String displayName;

        RideableDevice(int code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }

        @SuppressWarnings("all")
        private static String getDisplayNameByCode(int sdkVersion) {
            RideableDevice[] rideableDevices = RideableDevice.values();
            for (RideableDevice rideableDevice : rideableDevices) {
                if (rideableDevice.code == sdkVersion) {
                    return rideableDevice.displayName;
                }
            }

            // Any code not listed, including future ones, gets this fixed string instead of null.
            return "UNKNOWN_VERSION";
        }
    }

    /**
     * get Brand
     *
     * @return String
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * get emui version
     *
     * @return String
     */
    public static String getEmuiVersion() {
        return CommonUtils.isTablet ? "17" : "14";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * get device name
     *
     * @return device name, falling back to the marketing name and then the product model;
     *         empty string if there is no context
     */
    public static String getDeviceName() {
        // Fallback order is the unified device name setting, then the marketing-name property,
        // then the product model. Each step is taken only when the previous one is unusable.
        String deviceName = "";
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getDeviceName -> null context");
            return deviceName;
        }
        ContentResolver contentResolver = context.getContentResolver();
        deviceName = Settings.Global.getString(contentResolver, "unified_device_name");
        // Empty or missing values also count as unsupported here, which routes them to the
        // marketing name.
        if (hasUnsupportedBytes(deviceName)) {
            deviceName = SystemPropertiesEx.get(PROPERTYSYSTEMMARKETINGNAME);
        }

        // The marketing name is not re-checked for unsupported bytes. It is replaced only when
        // empty.
        return TextUtils.isEmpty(deviceName) ? SystemPropertiesEx.get("ro.product.model", "") : deviceName;
    }

    public static int getEmuiSdkInt() {
        return BuildEx.VERSION.EMUI_SDK_INT;
    }

    /**
     * get Network Type
     *
     * @return 0 means WIFI; 4 means MOBILE; 1 means unknown (neither WIFI nor MOBILE connected).
     */
    public static int getNetworkType() {
        final Context context = GlobalContextHelper.getAppContext();
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            ParentControlLogger.logError(TAG, "connManager is null , return NETWORK_ENVIRONMENT_UNKNOWN_TYPE");
            return 1;
        }

        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            ParentControlLogger.logError(TAG, "activeNetworkInfo is null , return NETWORK_ENVIRONMENT_UNKNOWN_TYPE");
            return 1;
        }

        // Wi-Fi is checked before mobile, so 0 is returned when both report CONNECTED.
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 0;
        }

        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 4;
        }

        return 1;
    }

    /**
     * get emuiSdk display name
     *
     * @return emuiSdk display name by sdk version
     */
    public static String getEmuiSdkDisplayName() {
        return RideableDevice.getDisplayNameByCode(getEmuiSdkInt());
    }

    /**
     * getAndroidVersion
     *
     * @return getAndroidVersion
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True for null or empty text, or when any UTF-8 byte is a 4-byte-or-longer lead byte.
     */
    private static boolean hasUnsupportedBytes(String marketingName) {
        if (TextUtils.isEmpty(marketingName)) {
            return true;
        }

        try {
            // UTF-8 is a charset every Java runtime must support, so the catch leaves the result
            // false in practice.
            byte[] bytes = marketingName.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                if (isUnsupportedByte(bytes[i])) {
                    return true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn(TAG, "getDeviceName -> UnsupportedEncodingException");
        }

        return false;
    }

    /**
     * check whether the byte is a UTF-8 lead byte in the range 0xF0 to 0xFD (11110xxx/111110xx/1111110x)
     *
     * @param checkByte byte to check
     * @return true if the byte is in the range 0xF0 to 0xFD
     */
    private static boolean isUnsupportedByte(byte checkByte) {
        // Converted to unsigned because Java bytes are signed, and 0xF0 as a byte is negative. In
        // the UTF-8 that getBytes produces, only 0xF0–0xF4 occur, and they lead the 4-byte
        // sequences of code points above U+FFFF.
        int unsignedByte = Byte.toUnsignedInt(checkByte);
        return (0xF0 <= unsignedByte && unsignedByte <= 0xF7) ||
            (0xF8 <= unsignedByte && unsignedByte <= 0xFB) ||
            (0xFC <= unsignedByte && unsignedByte <= 0xFD);
    }

    /**
     * check the api level is >= SDK_INT_O
     *
     * @return true if the system api level is >= SDK_INT_O (API 26)
     */
    public static boolean isApiAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
