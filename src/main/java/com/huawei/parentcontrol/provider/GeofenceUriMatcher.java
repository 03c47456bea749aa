/*
 * Maps content URIs under the geofence authority to the two geofence table names, using a
 * UriMatcher filled once in a static block. Paths without a match, and a null URI, give an empty
 * table name.
 */
package com.huawei.parentcontrol.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 *电子围栏特有的UriMatcher事例类
 */
public class GeofenceUriMatcher {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int MATCH_TABLE_FENCE_LIST = 1;
    private static final int MATCH_TABLE_USER_PROFILE = 2;
    static {
        uriMatcher.addURI("com.huawei.parentcontrol.geofence", "fence_list",
                MATCH_TABLE_FENCE_LIST);
        uriMatcher.addURI("com.huawei.parentcontrol.geofence", "user_profile",
                MATCH_TABLE_USER_PROFILE);
    }

    /**
     * A null URI is reported as NO_MATCH rather than passed to UriMatcher.
     */
    private static int matchUriCode(Uri uri) {
        if (uri == null) {
            return UriMatcher.NO_MATCH;
        }
        return uriMatcher.match(uri);
    }

    public static String getTableNameForUri(Uri uri) {
        return getTableNameForCode(matchUriCode(uri));
    }

    /**
     * Any code other than the two registered ones, including NO_MATCH (-1), gives an empty string
     * rather than null.
     */
    public static String getTableNameForCode(int uriCode) {
        switch (uriCode) {
            case MATCH_TABLE_FENCE_LIST:
                return "fence_list";
            case MATCH_TABLE_USER_PROFILE:
                return "user_profile";
            default:
                return "";
        }
    }
}
