/*
 * Routes the app's log calls to LogUtil and, once XLogHelper has initialized, also to LogWriter
 * with a process and thread prefix. A shared flag decides whether debug output is emitted. It is
 * set from system properties when the class loads, and initialize can later switch it on from a
 * resource boolean. Every tag and message pair goes through one shared, synchronized formatter
 * that builds "tag - message" within a fixed length budget. Info, warn and error always reach
 * LogUtil, while debug reaches it only when the flag is set.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import common.logging.writer.LogWriter;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.parentcontrol.resources.ResourceIds;

public class LogUtils {
    /**
     * Character budget for one formatted line; a part that would exceed it is dropped whole, not
     * cut.
     */
    private static final int MAX_LOG_STRING_LENGTH = 1024;
    /**
     * Reused on every call instead of allocating a new builder; it is only touched inside the
     * synchronized formatMsg.
     */
    private static final StringBuilder mMsgFormatter = new StringBuilder(MAX_LOG_STRING_LENGTH);
    /**
     * Set only by initialize when XLogHelper.init succeeds; it gates the LogWriter copies of info,
     * warn and error.
     */
    private static boolean mInit = false;
    private static boolean mLogEnabled = false;

    static {
        // Debug logging starts on when the hw_log property is set, or when the module-log property
        // is set and the logger tag is loggable at DEBUG.
        boolean isModuleLogOn = SystemPropertiesEx.getBoolean("ro.config.hw_module_log", false);
        initFlags(SystemPropertiesEx.getBoolean("ro.config.hw_log", false), isModuleLogOn);
    }

    private static synchronized String formatMsg(String prefix, String msg) {
        // Clears the shared builder so the previous call's text is not kept. Example: prefix "Tag"
        // leaves 1021 of the budget, so msg is kept only if it is shorter than 1020 chars, giving
        // "Tag - msg". A null prefix, or one of 1024 or more chars, is skipped, giving " - msg".
        mMsgFormatter.setLength(0);
        int remain = MAX_LOG_STRING_LENGTH;
        if ((prefix != null) && (prefix.length() < remain)) {
            mMsgFormatter.append(prefix);
            remain -= prefix.length();
        }
        mMsgFormatter.append(" - ");
        if ((msg != null) && (msg.length() < remain - 1)) {
            mMsgFormatter.append(msg);
        }
        return mMsgFormatter.toString();
    }

    private static String appendIfNotNull(String str) {
        // Always appends the separator, so "Foo" becomes "Foo - ".
        return str + " - ";
    }

    private static String getProcessTag() {
        // Builds "[pid tid]" for the calling process and thread, for example "[1234 1240]".
        StringBuilder tag = new StringBuilder();
        tag.append("[")
                .append(android.os.Process.myPid())
                .append(" ")
                .append(android.os.Process.myTid())
                .append("]");
        return tag.toString();
    }

    private static void initFlags(boolean isEngineer, boolean isModuleOn) {
        boolean closeLogForUser = isModuleOn && Log.isLoggable("HwParentControlLogger", Log.DEBUG);
        mLogEnabled = isEngineer || closeLogForUser;
    }

    /**
     * logger initialize
     *
     * @param context context
     */
    public static void initialize(Context context) {
        if (context == null) {
            LogUtil.error("logger initialize，context is null！");
            return;
        }
        // XLogHelper.init is retried on later calls until it returns true, and is then skipped.
        if (!mInit) {
            mInit = XLogHelper.init(context);
        }

        Resources resources = context.getResources();
        if (resources == null) {
            LogUtil.error("logger initialize，resources is null！");
            return;
        }
        boolean isDebugVersion = resources.getBoolean(ResourceIds.resId);
        LogUtil.info(appendIfNotNull("HwParentControlLogger")
                + "initialize" + " isDebugVersion = " + isDebugVersion);
        // The resource flag can only switch debug logging on; it never clears a flag already set
        // from the properties.
        mLogEnabled = isDebugVersion || mLogEnabled;
    }

    public static void logDebug(String tag, String msg) {
        String msgWithTag = formatMsg(tag, msg);
        if (LogUtils.mLogEnabled) {
            LogUtil.debug(msgWithTag);
        }
    }

    public static boolean isLogEnabled() {
        return LogUtils.mLogEnabled;
    }

    public static void logError(String tag, String msg) {
        String msgTmp = formatMsg(tag, msg);
        LogUtil.error(msgTmp);
        // Until initialize succeeds, errors go only to LogUtil.
        if (isInitialized()) {
            LogWriter.error(getProcessTag() + " " + msgTmp);
        }
    }

    public static void logInfo(String tag, String msg) {
        String msgWithTag = formatMsg(tag, msg);
        LogUtil.info(msgWithTag);
        if (isInitialized()) {
            LogWriter.info(getProcessTag() + " " + msgWithTag);
        }
    }

    public static void logWarn(String tag, String msg) {
        String finalMsg = formatMsg(tag, msg);
        LogUtil.warn(finalMsg);
        if (isInitialized()) {
            LogWriter.warn(getProcessTag() + " " + finalMsg);
        }
    }

    public static void logWithDetails(String className, String methodName, String msg) {
        if (className != null && methodName != null && msg != null) {
            // Example: class "A", method "m" and msg "x" become "ClassName: A - MethodName: m -
            // OtherMsg: x", and formatMsg then prefixes "A - ". Nothing is logged if any argument
            // is null.
            msg = new StringBuilder(0)
                    .append("ClassName: ")
                    .append(LogUtils.appendIfNotNull(className))
                    .append("MethodName: ")
                    .append(LogUtils.appendIfNotNull(methodName))
                    .append("OtherMsg: ")
                    .append(msg)
                    .toString();
            msg = LogUtils.formatMsg(className, msg);
            LogUtil.warn(msg);
        }
    }

    public static void logException(String className, String methodName, Exception exception) {
        if (className == null || methodName == null || exception == null) {
            return;
        }
        StringBuilder msg = new StringBuilder(0);
        msg.append("ClassName: ")
                .append(LogUtils.appendIfNotNull(className))
                .append("MethodName: ")
                .append(methodName)
                .append(LogUtils.appendIfNotNull("()"))
                .append("ExceptionClassName: ")
                .append(exception.getClass());
        // Only the exception's class is recorded, printed as "class java.lang.X", not its message
        // or stack, and it goes to LogUtil only.
        LogUtil.error(msg.toString());
    }

    public static void logExceptionWithMessage(String className, String methodName, String otherMessage, Exception exception) {
        // Null or empty extra text falls back to the plain exception line.
        if (TextUtils.isEmpty(otherMessage)) {
            LogUtils.logException(className, methodName, exception);
            return;
        }
        StringBuilder msg = new StringBuilder(0)
                .append("ClassName: ")
                .append(LogUtils.appendIfNotNull(className))
                .append("MethodName: ")
                .append(methodName)
                .append(LogUtils.appendIfNotNull("()"))
                .append("OtherMsg: ")
                .append(LogUtils.appendIfNotNull(otherMessage))
                .append("ExceptionClassName: ")
                .append(exception.getClass());
        LogUtil.error(msg.toString());
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    private static boolean isInitialized() {
        return mInit;
    }
}
