/*
 * Stores and reads single typed values (Long, Boolean, Float, Integer, String) in one
 * SharedPreferences file, reached through a lazily created process-wide singleton. getInstance
 * builds the instance once, and the constructor opens the file. getValue, setValue and deleteKey
 * all work on that one handle, and each first checks that it exists; if it does not, the method
 * logs and falls back, so a helper whose construction failed stays callable but stores nothing.
 * getValue and setValue pick the getter or put method from the class's simple name.
 */
package com.huawei.parentcontrol.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.ContextHelper;

public class GeoFenceSpHelper {
    private static final String FILE_NAME = "geo_fence";
    private static final String TAG = "GeoFenceSpHelper";
    /**
     * Set once by getInstance and never reset; volatile so that other threads see the written
     * reference.
     */
    private static volatile GeoFenceSpHelper sInstance;
    /**
     * Stays null when the constructor returns early, which is why every method checks it before
     * use.
     */
    private SharedPreferences mPreferences;

    /**
     * Returning early leaves mPreferences null instead of throwing, so callers get a helper that
     * only logs.
     */
    private GeoFenceSpHelper(Context context) {
        String packageName = Application.getProcessName();
        if (TextUtils.isEmpty(packageName) || context == null) {
            ParentControlLogger.logWarn(TAG, "get Preference failed. processName is empty or context is null");
            return;
        }
        Context encryptedContext = ContextHelper.getDeviceEncryptedContext(context);
        // The process name goes into the file name, so each process has its own file.
        this.mPreferences = encryptedContext.getSharedPreferences(packageName + "." + FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context matters only on the first call, and later calls return the same instance
     * whatever they pass. If that first construction failed, the failed instance is kept and no
     * later call retries.
     */
    public static GeoFenceSpHelper getInstance(Context context) {
        GeoFenceSpHelper geoFenceSpHelper;
        // The lock covers both the creation and the read, so two threads racing on the first call
        // get the same object.
        synchronized (GeoFenceSpHelper.class) {
            if (sInstance == null) {
                synchronized (GeoFenceSpHelper.class) {
                    if (sInstance == null) {
                        sInstance = new GeoFenceSpHelper(context);
                    }
                }
            }
            geoFenceSpHelper = sInstance;
        }
        return geoFenceSpHelper;
    }

    /**
     * Removing an absent key changes nothing; apply() updates memory at once and writes the file
     * in the background.
     */
    public void deleteKey(String key) {
        if (this.mPreferences == null) {
            ParentControlLogger.logWarn(TAG, "deleteKey failed. Preference is null");
            return;
        }
        SharedPreferences.Editor editor = this.mPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * defValue sets both the fallback and the type check, and its simple class name must equal
     * clz's. So getValue("k", 0L, Long.class) reads a long, while getValue("k", 0, Long.class)
     * returns null because Integer is not Long.
     */
    public <T> T getValue(String key, Object defValue, Class<T> clz) {
        if (defValue == null || clz == null) {
            ParentControlLogger.logWarn(TAG, "getValue failed. defValue or return clz is null");
            return null;
        }
        String defValueClz = defValue.getClass().getSimpleName();
        if (!clz.getSimpleName().equals(defValueClz)) {
            ParentControlLogger.logWarn(TAG, "getValue failed. defValue type is not equal return clz");
            return null;
        }
        try {
            if (this.mPreferences == null) {
                ParentControlLogger.logWarn(TAG, "getValue failed. Preference is null");
                return (T) defValue;
            }
            T result = null;
            String simpleName = clz.getSimpleName();
            if (simpleName != null) {
                // 65535 lies outside 0..4, so a type that no case matches falls through to the
                // unsupported branch.
                char typeIndex = 65535;
                // A matching hash only narrows the choice. equals() decides, so a colliding name
                // keeps typeIndex at 65535.
                switch (simpleName.hashCode()) {
                    case -672261858:
                        if (simpleName.equals("Integer")) {
                            typeIndex = 3;
                            break;
                        }
                        break;
                    case -1808118735:
                        if (simpleName.equals("String")) {
                            typeIndex = 4;
                            break;
                        }
                        break;
                    case 67973692:
                        if (simpleName.equals("Float")) {
                            typeIndex = 2;
                            break;
                        }
                        break;
                    case 1729365000:
                        if (simpleName.equals("Boolean")) {
                            typeIndex = 1;
                            break;
                        }
                        break;
                    case 2374300:
                        if (simpleName.equals("Long")) {
                            typeIndex = 0;
                            break;
                        }
                        break;
                }
                if (typeIndex == 0) {
                    result = (T) Long.valueOf(this.mPreferences.getLong(key, (Long) defValue));
                } else if (typeIndex == 1) {
                    result = (T) Boolean.valueOf(this.mPreferences.getBoolean(key, (Boolean) defValue));
                } else if (typeIndex == 2) {
                    result = (T) Float.valueOf(this.mPreferences.getFloat(key, (Float) defValue));
                } else if (typeIndex == 3) {
                    result = (T) Integer.valueOf(this.mPreferences.getInt(key, (Integer) defValue));
                } else if (typeIndex != 4) {
                    ParentControlLogger.logError(TAG, "getValue unSupport type");
                    return (T) defValue;
                } else {
                    result = (T) this.mPreferences.getString(key, (String) defValue);
                }
            }
            return result;
        } catch (ClassCastException e) {
            ParentControlLogger.logWarn(TAG, "getValue class cast error");
            return null;
        }
    }

    /**
     * A null value or missing preferences makes this a logged no-op; the value's runtime class
     * picks the put method.
     */
    public void setValue(String key, Object value) {
        if (this.mPreferences == null || value == null) {
            ParentControlLogger.logWarn(TAG, "setValue failed. Preference is null or value is null");
            return;
        }
        String valueType = value.getClass().getSimpleName();
        if (TextUtils.isEmpty(valueType)) {
            ParentControlLogger.logWarn(TAG, "setValue failed. value is invalid");
            return;
        }
        SharedPreferences.Editor editor = this.mPreferences.edit();
        char typeIndex = 65535;
        switch (valueType.hashCode()) {
            case -672261858:
                if (valueType.equals("Integer")) {
                    typeIndex = 3;
                    break;
                }
                break;
            case -1808118735:
                if (valueType.equals("String")) {
                    typeIndex = 4;
                    break;
                }
                break;
            case 67973692:
                if (valueType.equals("Float")) {
                    typeIndex = 2;
                    break;
                }
                break;
            case 1729365000:
                if (valueType.equals("Boolean")) {
                    typeIndex = 1;
                    break;
                }
                break;
            case 2374300:
                if (valueType.equals("Long")) {
                    typeIndex = 0;
                    break;
                }
                break;
        }
        if (typeIndex == 0) {
            editor.putLong(key, (Long) value);
        } else if (typeIndex == 1) {
            editor.putBoolean(key, (Boolean) value);
        } else if (typeIndex == 2) {
            editor.putFloat(key, (Float) value);
        } else if (typeIndex == 3) {
            editor.putInt(key, (Integer) value);
        } else if (typeIndex != 4) {
            ParentControlLogger.logError(TAG, "setValue unSupport type");
            return;
        } else {
            editor.putString(key, (String) value);
        }
        // apply() makes the value visible to later getValue calls at once, but the disk write
        // finishes asynchronously.
        editor.apply();
    }
}
