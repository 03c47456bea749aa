/*
 * Maps remote guard content URIs to SQLite table names for ParentContentProvider. A static
 * UriMatcher registers each table's path under AUTHORITY with an integer code. matchTable matches
 * a URI to that code, and getTable turns the code back into the table name, with the cases split
 * between two switch statements. In every registered pair the path and the table name are the same
 * string. A code with no case, which includes a null URI and UriMatcher.NO_MATCH, yields an empty
 * string, which the provider treats as no table.
 */
package com.huawei.parentcontrol.data.remoteguard.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * 功 能：远程通行provider
 */
public class ParentUriManager {
    /**
     * 远程通行provider的匹配 AUTHORITY
     */
    public static final String AUTHORITY =
            "com.huawei.parentcontrol.remoteguard";

    /**
     * Codes returned by URI_MATCHER; each must stay distinct and differ from NO_MATCH (-1), and
     * every registered code needs a case in getTable or getOtherTables to resolve to a name.
     */
    private static final int MATCH_ACCOUNT_INFO = 1;

    private static final int MATCH_APP_LIST_INFO = 2;

    private static final int MATCH_APP_TIME_INFO = 3;

    private static final int MATCH_APP_USAGE_INFO = 4;

    private static final int MATCH_BINDING_ACCOUNT_INFO = 5;

    private static final int MATCH_LOCATION_INFO = 6;

    private static final int MATCH_DEACTIVATION_TIME_INFO = 7;

    private static final int MATCH_GROUP_INFO = 8;

    private static final int MATCH_PHONE_USAGE_INFO = 9;

    private static final int MATCH_RATING_INFO = 10;

    private static final int MATCH_SIGN_RECORD_INFO = 11;

    private static final int MATCH_STRATEGY_STATE_INFO = 12;

    private static final int MATCH_RIME_RULE_INFO = 13;

    private static final int MATCH_WEB_LIST_INFO = 14;

    private static final int MATCH_MULTIDEVICE_USAGE_INFO = 15;

    private static final int MATCH_MULTIDEVICE_APP_USAGE_INFO = 16;

    private static final int MATCH_DEACTIVATION_TIME_ADDITION_INFO = 17;

    private static final int MATCH_FAMILY_MEMBER_INFO = 18;

    private static final int MATCH_USER_LOGIN_DEVICE_INFO = 19;

    private static final int MATCH_FAMILY_GROUP_INFO = 20;

    private static final int MATCH_MULTIDEVICE_APP_BACKGROUND_USAGE_INFO = 21;

    private static final int MATCH_APP_BACKGROUND_USAGE_INFO = 22;

    private static final int MATCH_APP_NAME_INFO = 23;

    private static final int MATCH_USAGE_HISTORY_INFO = 24;

    private static final int MATCH_BIND_DEVICE_INFO = 25;

    private static final int MATCH_ENTRY_INFO = 26;

    private static final int MATCH_APP_DELAY_RECORD_INFO = 27;

    /**
     * Starts with NO_MATCH, so a URI that fits no registered path matches to -1.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The static block runs once at class load, before any match call. Each path is exact with
        // no wildcard, so a URI with extra segments, such as app_list/7 returned by
        // ParentContentProvider.insert, matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "app_list", MATCH_APP_LIST_INFO);
        URI_MATCHER.addURI(AUTHORITY, "app_time", MATCH_APP_TIME_INFO);
        URI_MATCHER.addURI(AUTHORITY, "app_usage", MATCH_APP_USAGE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "children_location_data", MATCH_LOCATION_INFO);
        URI_MATCHER.addURI(AUTHORITY, "deactivation_time", MATCH_DEACTIVATION_TIME_INFO);
        URI_MATCHER.addURI(AUTHORITY, "group_info", MATCH_GROUP_INFO);
        URI_MATCHER.addURI(AUTHORITY, "phone_usage", MATCH_PHONE_USAGE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "rating_info", MATCH_RATING_INFO);
        URI_MATCHER.addURI(AUTHORITY, "strategy_result", MATCH_STRATEGY_STATE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "time_rules", MATCH_RIME_RULE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "web_list", MATCH_WEB_LIST_INFO);
        URI_MATCHER.addURI(AUTHORITY, "multiDevice_usage", MATCH_MULTIDEVICE_USAGE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "multiDevice_app_usage",
                MATCH_MULTIDEVICE_APP_USAGE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "deactivation_time_addition",
                MATCH_DEACTIVATION_TIME_ADDITION_INFO);
        URI_MATCHER.addURI(AUTHORITY, "family_member",
                MATCH_FAMILY_MEMBER_INFO);
        URI_MATCHER.addURI(AUTHORITY, "user_login_device",
                MATCH_USER_LOGIN_DEVICE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "family_group_info",
                MATCH_FAMILY_GROUP_INFO);
        URI_MATCHER.addURI(AUTHORITY, "multiDevice_app_background_usage",
                MATCH_MULTIDEVICE_APP_BACKGROUND_USAGE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "app_background_usage",
                MATCH_APP_BACKGROUND_USAGE_INFO);
        URI_MATCHER.addURI(AUTHORITY, "app_name",
                MATCH_APP_NAME_INFO);
        URI_MATCHER.addURI(AUTHORITY, "usage_report_history",
                MATCH_USAGE_HISTORY_INFO);
        URI_MATCHER.addURI(AUTHORITY, "parent_bind_device",
                MATCH_BIND_DEVICE_INFO);
        // This path resolves to remote_guard_key_value, the same table name used in
        // RemoteGuardKeyValueDbHelper.CREATE_TABLE_SQL.
        URI_MATCHER.addURI(AUTHORITY, "remote_guard_key_value",
                MATCH_ENTRY_INFO);
        URI_MATCHER.addURI(AUTHORITY, "app_delay_record",
                MATCH_APP_DELAY_RECORD_INFO);
    }

    /**
     * Only static members are used, so no instance is created.
     */
    private ParentUriManager() {}

    private static int match(Uri uri) {
        // A null URI gives -1, the same value as NO_MATCH, so both end in the default case of
        // getOtherTables.
        return (uri == null) ? -1 : URI_MATCHER.match(uri);
    }

    /**
     * <br> function: 获取匹配的table
     *
     * @param uri 表的Uri
     * @return 匹配的表名
     */
    public static String matchTable(Uri uri) {
        // For example, a URI with path web_list under AUTHORITY matches 14 and returns web_list,
        // while any URI under another authority returns an empty string.
        return getTable(match(uri));
    }

    /**
     * 功 能：获取table
     *
     * @param code to get table code
     * @return table table
     */
    public static String getTable(int code) {
        String table;
        // Public, so callers can also pass a code directly instead of a URI.
        switch (code) {
            case MATCH_APP_LIST_INFO:
                table = "app_list";
                break;
            case MATCH_APP_TIME_INFO:
                table = "app_time";
                break;
            case MATCH_APP_USAGE_INFO:
                table = "app_usage";
                break;
            case MATCH_LOCATION_INFO:
                table = "children_location_data";
                break;
            case MATCH_DEACTIVATION_TIME_INFO:
                table = "deactivation_time";
                break;
            case MATCH_GROUP_INFO:
                table = "group_info";
                break;
            case MATCH_PHONE_USAGE_INFO:
                table = "phone_usage";
                break;
            case MATCH_RATING_INFO:
                table = "rating_info";
                break;
            case MATCH_STRATEGY_STATE_INFO:
                table = "strategy_result";
                break;
            case MATCH_RIME_RULE_INFO:
                table = "time_rules";
                break;
            case MATCH_WEB_LIST_INFO:
                table = "web_list";
                break;
            case MATCH_MULTIDEVICE_USAGE_INFO:
                table = "multiDevice_usage";
                break;
            case MATCH_MULTIDEVICE_APP_USAGE_INFO:
                table = "multiDevice_app_usage";
                break;
            case MATCH_DEACTIVATION_TIME_ADDITION_INFO:
                table = "deactivation_time_addition";
                break;
            // Codes without a case in this switch, including -1, are resolved by getOtherTables.
            default:
                table = getOtherTables(code);
                break;
        }
        return table;
    }

    /**
     * Second half of the code-to-name lookup, covering the codes from MATCH_FAMILY_MEMBER_INFO
     * onward.
     */
    private static String getOtherTables(int code) {
        String table;
        switch (code) {
            case MATCH_FAMILY_MEMBER_INFO:
                table = "family_member";
                break;
            case MATCH_USER_LOGIN_DEVICE_INFO:
                table = "user_login_device";
                break;
            case MATCH_FAMILY_GROUP_INFO:
                table = "family_group_info";
                break;
            case MATCH_MULTIDEVICE_APP_BACKGROUND_USAGE_INFO:
                table = "multiDevice_app_background_usage";
                break;
            case MATCH_APP_BACKGROUND_USAGE_INFO:
                table = "app_background_usage";
                break;
            case MATCH_APP_NAME_INFO:
                table = "app_name";
                break;
            case MATCH_USAGE_HISTORY_INFO:
                table = "usage_report_history";
                break;
            case MATCH_BIND_DEVICE_INFO:
                table = "parent_bind_device";
                break;
            case MATCH_ENTRY_INFO:
                table = "remote_guard_key_value";
                break;
            case MATCH_APP_DELAY_RECORD_INFO:
                table = "app_delay_record";
                break;
            default:
                // The empty string is the no-table signal that query, insert, update and delete in
                // ParentContentProvider check with TextUtils.isEmpty.
                table = "";
                break;
        }
        return table;
    }
}
