package com.huawei.parentcontrol.helper.provider;

import android.content.Context;

import com.huawei.parentcontrol.utils.Constants;
import com.huawei.parentcontrol.utils.Logger;

/**
 *  Helper for visiting the general data provider
 */
public class BaseProviderHelper extends ProviderHelper {

    /**
    * Get the status of the parent control
    * @param context the context
    * @return represents the status of parent control
    */
    public int getParentControlStatus(Context context) {
        // Returns -1 when nothing is stored or the value is empty. A non-numeric value makes
        // parseInt throw to the caller.
        String result = getValue(context, Constants.PARENTCONTROL_STATUS_URI);
        if (result == null || result.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(result);
    }

    /**
     * Set the status of the parent control
     * @param context the context
     * @param status the status of the parent control
     * @return the result of operation
     */
    public boolean setParentControlStatus(Context context, int status) {
        return setValue(context, Constants.PARENTCONTROL_STATUS_URI, "childmode_status", String.valueOf(status));
    }

    /**
     * Get time usage
     * @param context the context
     * @return time usage
     */
    public int[] getTimeUsage(Context context) {
        // The stored value has the form "a,b". For example, "30,120" gives {30, 120}; any other
        // field count is logged and gives null.
        String timeUsage = getTimeUsageString(context);
        if (timeUsage == null) {
            return null;
        }

        String[] time;
        time = timeUsage.split(",");
        if (time != null && time.length == 2) {
            int[] result = new int[2];
            // A field that is not an int makes parseInt throw, which is not caught here.
            result[0] = Integer.parseInt(time[0]);
            result[1] = Integer.parseInt(time[1]);
            return result;
        } else {
            Logger.e("BaseProviderHelper", "getTimeUsage() format error: " + timeUsage);
            return null;
        }
    }

    /**
     * Set time usage
     * @param context the context
     * @param time app used time
     * @return the result of operation
     */
    public boolean setTimeUsage(Context context, int[] time) {
        // time needs at least two elements, and only the first two are written. {30, 120} is
        // stored as "30,120".
        String timeUsage = time[0] + "," + time[1];
        return setTimeUsage(context, timeUsage);
    }

    /**
     * Set the time usage
     * @param context the context
     * @param timeUsage time usage
     * @return the result of operation
     */
    private boolean setTimeUsage(Context context, String timeUsage) {
        return setValue(context, Constants.TIME_USAGE_URI, "time_usage", timeUsage);
    }

    /**
     * Get the time usage
     * @param context the context
     * @return the time usage
     */
    private String getTimeUsageString(Context context) {
        return getValue(context, Constants.TIME_USAGE_URI);
    }

    /**
     * Get the extra time
     * @param context the context
     * @return extra permit time and the remaining time
     */
    public long[] getExtraTime(Context context) {
        // Expects at least two comma-separated longs. Fields after the second are ignored, and
        // null or empty gives null.
        String result = getValue(context, Constants.EXTRA_TIME_URI);
        if (result == null || result.isEmpty()) {
            return null;
        }
        String[] split = result.split(",");
        return new long[] { Long.parseLong(split[0]), Long.parseLong(split[1])};
    }

    /**
     * Get student password from provider
     * @param context the context
     * @return student password
     */
    public String getStudentPwd(Context context) {
        // Returns null for a null context and when no password row exists.
        if(context == null) {
            Logger.e("BaseProviderHelper", "getStudentPwd -> null context");
            return null;
        }
        return getValue(context, Constants.STUDENT_PWD_URI);
    }
    /**
     * Set student password from provider
     * @param context the context
     * @param pwd student password
     * @return if set successfully
     */
    public boolean setStudentPwd(Context context, String pwd) {
        if(context == null) {
            Logger.e("BaseProviderHelper", "setStudentPwd -> null context");
            return false;
        }
        // Goes through setValue, so the first call inserts a row with key student_pwd and later
        // calls update it.
        return setValue(context, Constants.STUDENT_PWD_URI, "student_pwd", pwd);
    }

    /**
     * Get student salt from provider
     * @param context the context
     * @return student salt
     */
    public String getStudentSalt(Context context) {
        if(context == null) {
            Logger.e("BaseProviderHelper", "getStudentSalt -> null context");
            return null;
        }
        return getValue(context, Constants.STUDENT_SALT_URI);
    }

    /**
     * Set student salt from provider
     * @param context the context
     * @param salt student salt
     * @return if set successfully
     */
    public boolean setStudentSalt(Context context, String salt) {
        if(context == null) {
            Logger.e("BaseProviderHelper", "setStudentSalt -> null context");
            return false;
        }
        // Writes the value under key student_salt, inserting the row on the first call and
        // updating it after that.
        return setValue(context, Constants.STUDENT_SALT_URI, "student_salt", salt);
    }
}
