/*
 * Maps the four provider paths under one authority to codes 1 to 4, and each code back to the
 * table of the same name. A null or unknown Uri yields NO_MATCH and then an empty table name,
 * which the provider takes as no table.
 */
package com.huawei.parentcontrol.usagestats.database.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Usage stats database uri matcher
 */
public class UsageUriMatcher {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.huawei.parentcontrol.usagestats", "usage_stats_info", 1);
        MATCHER.addURI("com.huawei.parentcontrol.usagestats", "usage_stats_config", 2);
        MATCHER.addURI("com.huawei.parentcontrol.usagestats", "total_append", 3);
        MATCHER.addURI("com.huawei.parentcontrol.usagestats", "app_append", 4);
    }

    public static int getMatchCode(Uri uri) {
        if (uri == null) {
            return UriMatcher.NO_MATCH;
        }
        return MATCHER.match(uri);
    }

    public static String getTableName(Uri uri) {
        return getTableNameForCode(getMatchCode(uri));
    }

    /**
     * Codes outside 1 to 4, including UriMatcher.NO_MATCH (-1), return an empty string rather than
     * null.
     */
    public static String getTableNameForCode(int code) {
        switch (code) {
            case 1:
                return "usage_stats_info";
            case 2:
                return "usage_stats_config";
            case 3:
                return "total_append";
            case 4:
                return "app_append";
            default:
                return "";
        }
    }
}
