/*
 * Static helpers for usage queries: a day filter condition, day-of-year arithmetic on the current
 * date, a null-tolerant collection check and a system-app flag test. Each method stands alone and
 * shares no state.
 */
package com.huawei.parentcontrol.usage.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Calendar;
import java.util.Collection;

/**
 * CommonUtils
 *
 */

public class CommonUtils {
    /**
     * builds a "day not in (...)" condition
     *
     * @param filterValues filterValues
     * @return condition, or null for invalid input
     */
    public static String buildDayNotInCondition(int[] filterValues) {
        // Null or empty input yields null rather than an empty condition, so callers must handle
        // the missing condition.
        if (filterValues == null || filterValues.length == 0) {
            ParentControlLogger.logWarn("CommonUtils", "queryByDays get invalid params");
            return null;
        } else {
            StringBuilder conditionalStatement = new StringBuilder();
            conditionalStatement.append("day").append(" not in (");
            // Example: {3, 5, 9} builds "day not in (3,5,9)", with commas only between values.
            for (int index = 0; index < filterValues.length; index++) {
                if (index != 0) {
                    conditionalStatement.append(",");
                }
                conditionalStatement.append(filterValues[index]);
            }
            conditionalStatement.append(")");
            ParentControlLogger.logInfo("CommonUtils", "buildConditionalStatement =" + conditionalStatement.toString());
            return conditionalStatement.toString();
        }
    }

    public static int getDayOffsetInWeek(int weekOffset) {
        // Today's day-of-year minus weekOffset plus 7; on day 100 with weekOffset 3 this gives
        // 104.
        return (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - weekOffset) + 7;
    }

    public static int getDayOfYearBefore(int days) {
        Calendar tempCalendar = Calendar.getInstance();
        // Today counts as the first day, so days 1 gives today and days 7 gives six days ago.
        // Calendar.add rolls back across the start of the year.
        tempCalendar.add(Calendar.DATE, (-(days - 1)));
        return tempCalendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isCollectionEmpty(Collection<?> checkCollection) {
        return (checkCollection == null || checkCollection.isEmpty());
    }

    /**
     * Prebuilt system apps and updated system apps both count. Null input, a missing
     * PackageManager, an unknown package or an illegal state all give false.
     */
    public static boolean isSystemApp(Context mContext, String packageName) {
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn("CommonUtils", "context null" + packageName);
            return false;
        }
        PackageManager pkgMgr = mContext.getPackageManager();
        if (pkgMgr != null) {
            try {
                ApplicationInfo appinfo = pkgMgr.getApplicationInfo(packageName, 0);
                // is system prebuilt app or a updated system app ?
                if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    ParentControlLogger.logInfo("CommonUtils", "isSystemApp: " + packageName);
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                ParentControlLogger.logWarn("CommonUtils", "Package not found: " + packageName);
            } catch (IllegalStateException e) {
                ParentControlLogger.logWarn("CommonUtils", "illegal state error: " + packageName);
            }

        }
        return false;
    }
}
