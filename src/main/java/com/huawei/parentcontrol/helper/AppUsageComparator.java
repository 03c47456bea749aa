/*
 * Sorts AppUsageInfo objects by elapsed time, longest first. A left argument that is not an
 * AppUsageInfo ranks after the right one; a right argument that is not one ranks after the left
 * one.
 */
package com.huawei.parentcontrol.helper;

import com.huawei.parentcontrol.data.AppUsageInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * The comparison of app usage, mainly to compare two object instances.
 */
public class AppUsageComparator implements Comparator<Object>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Object left, Object right) {
        if (!(left instanceof AppUsageInfo)) {
            return 1;
        }
        AppUsageInfo leftApp = (AppUsageInfo) left;
        if (!(right instanceof AppUsageInfo)) {
            return -1;
        }
        AppUsageInfo rightApp = (AppUsageInfo) right;
        long leftElapsedTime = leftApp.getElapsedTime();
        long rightElapsedTime = rightApp.getElapsedTime();
        // The arguments are swapped to give descending order: elapsed 500 against 200 yields
        // Long.compare(200, 500) = -1, so the 500 entry comes first.
        return Long.compare(rightElapsedTime, leftElapsedTime);
    }
}
