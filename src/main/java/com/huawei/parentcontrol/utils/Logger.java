package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class Logger {
    private static final String APP_TAG = "HwParentControl";

    private static boolean mHwInfo = false;
    private static boolean mHwDebug = false;
    private static boolean mHwVerbose = false;

    static {
        // Both switches stay false when the reflected fields are absent. Then only e and w produce
        // output until initialize is called.
        boolean hwLog = false;
        boolean hwModuleLog = false;
        try {
            Class<Log> cls = android.util.Log.class;
            Field fieldHWDebug = cls.getField("HWLog");
            // These are static fields, hence getBoolean(null).
            hwLog = fieldHWDebug.getBoolean(null);

            Field fieldHWModulelog = cls.getField("HWModuleLog");
            hwModuleLog = fieldHWModulelog.getBoolean(null);
        } catch (IllegalAccessException ex) {
            Log.w(APP_TAG, "Logger.init has occur IllegalAccessException");
        } catch (IllegalArgumentException ex) {
            Log.w(APP_TAG, "Logger.init has occur IllegalArgumentException");
        } catch (NoSuchFieldException ex) {
            Log.w(APP_TAG, "Logger.init has occur NoSuchFieldException");
        } catch (RuntimeException e) {
            Log.w(APP_TAG, "Logger.init has occur other Exception");
        }
        initFlags(hwLog, hwModuleLog);
    }
    /**
     * The method to judge  the log type, so we can choose which logs to print.
     *
     * @param hwLog the switch to open verbose, debug and info log
     * @param hwModuleLog the switch that lets the loggable level of the tag decide.
     * If you want to open verbose and debug log, you can run
     * adb shell setprop log.tag.HwParentControl DEBUG
     */
    private static void initFlags(boolean hwLog, boolean hwModuleLog) {
        // HWLog alone enables all three levels. Otherwise HWModuleLog must be on and the tag
        // loggable at that level. Example: HWLog false, HWModuleLog true, tag set to DEBUG turns
        // info and debug on and leaves verbose off.
        mHwInfo = hwLog ? true : (hwModuleLog && Log.isLoggable(APP_TAG, Log.INFO));
        mHwDebug = hwLog ? true : (hwModuleLog && Log.isLoggable(APP_TAG, Log.DEBUG));
        mHwVerbose = hwLog ? true : (hwModuleLog && Log.isLoggable(APP_TAG, Log.VERBOSE));
    }

    /**
     * The method to print log level. If mHwDebug is true, you can get log level.
     *
     * @return true, if it is debug log
     */
    public static boolean isDebugLogable(){
        return mHwDebug;
    }

    /**
     * If the package is a debug version, force to open the log
     */
    public static void initialize(Context context) {
        boolean isDebugVersion = CommonUtils.isDebugVersion(context);
        // Log.d is called directly, so this line prints regardless of the flags.
        Log.d(APP_TAG, delimit(APP_TAG) + "initialize isDebugVersion = " + isDebugVersion);
        // This can only turn flags on; a non-debug package keeps whatever the static block
        // decided.
        mHwInfo = isDebugVersion || mHwInfo;
        mHwDebug = isDebugVersion || mHwDebug;
        mHwVerbose = isDebugVersion || mHwVerbose;
    }

    /**
     * The method to log the debug info.
     *
     * @param tag the tag of the log
     * @param msg the log string
     */
    public static void d(String tag, String msg) {
        if (mHwDebug) {
            Log.d(APP_TAG, delimit(tag) + msg);
        }
    }

    /**
     * The method to add "- " . Convenient to search.
     * @param tag Log tag.
     * @return new tag.
     */
    private static String delimit(String tag) {
        return tag + " - ";
    }

    /**
     * The method to log the error info.
     *
     * @param tag the tag of the log
     * @param msg the log string
     */
    public static void e(String tag, String msg) {
        // Error and warning logs are never gated by the flags.
        Log.e(APP_TAG, delimit(tag) + msg);
    }

    /**
     * Error.
     * @param tag  tag
     * @param msg msg
     * @param ex ex.
     */
    public static void e(String tag, String msg, Exception ex) {
        Log.e(APP_TAG, delimit(tag) + msg, ex);
    }

    /**
     * The method to log the infomation.
     *
     * @param tag the tag of the log
     * @param msg the log string
     */
    public static void i(String tag, String msg) {
        if (mHwInfo) {
            Log.i(APP_TAG, delimit(tag) + msg);
        }
    }

    /**
     * warning log
     * @param tag the tag of the log
     * @param msg the log string
     */
    public static void w(String tag, String msg) {
        Log.w(APP_TAG, delimit(tag) + msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
