/*
 * Maps content URIs of the com.huawei.parentcontrol provider to integer match codes, and turns
 * those codes back into path names and table names. The static block registers each path with a
 * UriMatcher, and matchUri resolves a URI to its code or -1. getUriName falls through
 * getOtherUriName to getLaterUriName to find a path name. getKeyValueName returns base_key_value
 * for key-value codes and otherwise falls through getRuleName to getLateUriName to find a table
 * name. Each chain returns null for codes it does not list, and isKnownUri checks a code against
 * the separate idToName map.
 */
package com.huawei.parentcontrol.provider;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and is set up when the class loads; field initializers run before the static
 * block, so uriMatcher already exists when addURI is called.
 */
public class ProviderUris {
    /**
     * An unregistered path yields -1, the same value matchUri gives for a null URI.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * the map about uri from int to string
     */
    private static final Map<Integer, String> idToName = new HashMap<Integer, String>() {
        {
            // The map holds only some of the registered codes; code 1 (childmode_status), for
            // example, is registered but absent here, so isKnownUri returns false for it.
            put(17, "app_time");
            put(2, "enabled_restricted_app");
            put(18, "bedtime_table");
            put(34, "time_rules");
            put(27, "deactivation_time");
            put(6, "extra_time");
            put(24, "group_info");
            put(14, "ignored_pkg");
            put(26, "screen_time_manager");
            put(5, "time_usage");
            put(25, "time_usage_info");
            put(54, "real_time_usage");
            put(16, "restricted_app");
            put(19, "parentcontrol_screentime_status");
            put(59, "is_in_superLauncher");
            put(55, "last_time_usage");
            put(15, "delay_use");
            put(62, "last_report_delay_time_usage");
            put(64, "remote_delay_total_usage");
            put(65, "total_time_show_state");
            put(61, "apply_delay_use");
        }
    };

    static {
        uriMatcher.addURI("com.huawei.parentcontrol", "childmode_status", 1);
        uriMatcher.addURI("com.huawei.parentcontrol", "parentcontrol_screentime_status", 19);
        uriMatcher.addURI("com.huawei.parentcontrol", "enabled_restricted_app", 2);
        uriMatcher.addURI("com.huawei.parentcontrol", "restricted_app", 16);
        uriMatcher.addURI("com.huawei.parentcontrol", "parent_fingerprint_id", 3);
        uriMatcher.addURI("com.huawei.parentcontrol", "control_rules", 4);
        uriMatcher.addURI("com.huawei.parentcontrol", "time_usage", 5);
        uriMatcher.addURI("com.huawei.parentcontrol", "extra_time", 6);
        uriMatcher.addURI("com.huawei.parentcontrol", "delete_navigator_history", 7);
        uriMatcher.addURI("com.huawei.parentcontrol", "delete_navigator_history_internal", 8);
        uriMatcher.addURI("com.huawei.parentcontrol", "binding_infos", 9);
        // Codes 10, 11, 43 to 46 and 50 are never registered, so matchUri cannot return them.
        uriMatcher.addURI("com.huawei.parentcontrol", "student_pwd", 12);
        uriMatcher.addURI("com.huawei.parentcontrol", "student_salt", 13);
        uriMatcher.addURI("com.huawei.parentcontrol", "ignored_pkg", 14);
        uriMatcher.addURI("com.huawei.parentcontrol", "delay_use", 15);
        uriMatcher.addURI("com.huawei.parentcontrol", "app_time", 17);
        uriMatcher.addURI("com.huawei.parentcontrol", "bedtime_table", 18);
        uriMatcher.addURI("com.huawei.parentcontrol", "web_blacklist", 20);
        uriMatcher.addURI("com.huawei.parentcontrol", "web_whitelist", 37);
        uriMatcher.addURI("com.huawei.parentcontrol", "launch_app_table", 21);
        uriMatcher.addURI("com.huawei.parentcontrol", "sha_type", 22);
        uriMatcher.addURI("com.huawei.parentcontrol", "swing_switch", 23);
        uriMatcher.addURI("com.huawei.parentcontrol", "group_info", 24);
        uriMatcher.addURI("com.huawei.parentcontrol", "time_usage_info", 25);
        uriMatcher.addURI("com.huawei.parentcontrol", "screen_time_manager", 26);
        uriMatcher.addURI("com.huawei.parentcontrol", "deactivation_time", 27);
        uriMatcher.addURI("com.huawei.parentcontrol", "parent_protection_userid", 28);
        uriMatcher.addURI("com.huawei.parentcontrol", "location_share_switch", 29);
        uriMatcher.addURI("com.huawei.parentcontrol", "psw_ans", 30);
        uriMatcher.addURI("com.huawei.parentcontrol", "psw_ques", 31);
        uriMatcher.addURI("com.huawei.parentcontrol", "ans_salt", 32);
        uriMatcher.addURI("com.huawei.parentcontrol", "psw_cust_ques", 33);
        uriMatcher.addURI("com.huawei.parentcontrol", "time_rules", 34);
        uriMatcher.addURI("com.huawei.parentcontrol", "audio_care_switch", 35);
        uriMatcher.addURI("com.huawei.parentcontrol", "audio_statistic", 36);
        uriMatcher.addURI("com.huawei.parentcontrol", "account_psw_finder", 38);
        uriMatcher.addURI("com.huawei.parentcontrol", "six_pin", 39);
        uriMatcher.addURI("com.huawei.parentcontrol", "hash_iteration_count", 40);
        uriMatcher.addURI("com.huawei.parentcontrol", "once_enter_parent_control", 41);
        uriMatcher.addURI("com.huawei.parentcontrol", "remote_install", 42);
        uriMatcher.addURI("com.huawei.parentcontrol", "has_pwd", 47);
        uriMatcher.addURI("com.huawei.parentcontrol", "has_history_data", 48);
        uriMatcher.addURI("com.huawei.parentcontrol", "content_rating_info", 49);
        uriMatcher.addURI("com.huawei.parentcontrol", "sign_privacy_status", 51);
        uriMatcher.addURI("com.huawei.parentcontrol", "base_key_value", 52);
        uriMatcher.addURI("com.huawei.parentcontrol", "time_rules", 34);
        uriMatcher.addURI("com.huawei.parentcontrol", "track_table", 53);
        uriMatcher.addURI("com.huawei.parentcontrol", "real_time_usage", 54);
        uriMatcher.addURI("com.huawei.parentcontrol", "last_time_usage", 55);
        uriMatcher.addURI("com.huawei.parentcontrol", "parent_has_opened_digital_balance", 56);
        uriMatcher.addURI("com.huawei.parentcontrol", "parent_remote_guard_status", 57);
        uriMatcher.addURI("com.huawei.parentcontrol", "guard_privacy_status", 58);
        uriMatcher.addURI("com.huawei.parentcontrol", "is_in_superLauncher", 59);
        uriMatcher.addURI("com.huawei.parentcontrol", "remote_guard_key_value", 60);
        uriMatcher.addURI("com.huawei.parentcontrol", "apply_delay_use", 61);
        uriMatcher.addURI("com.huawei.parentcontrol", "last_report_delay_time_usage", 62);
        uriMatcher.addURI("com.huawei.parentcontrol", "remote_delay_total_usage", 64);
        uriMatcher.addURI("com.huawei.parentcontrol", "total_time_show_state", 65);
        // Registration order does not affect matching, so adding 63 after 64 and 65 changes
        // nothing.
        uriMatcher.addURI("com.huawei.parentcontrol", "is_move_db_to_sys", 63);
        uriMatcher.addURI("com.huawei.parentcontrol", "notification_info", 66);
        uriMatcher.addURI("com.huawei.parentcontrol", "feedback_privacy_status", 67);
    }

    /**
     * according to Match's Value, get related uri's path
     *
     * @param uriMatch uri
     * @return uri path
     */
    static String getUriName(int uriMatch) {
        switch (uriMatch) {
            case 1:
                return "childmode_status";
            case 3:
                return "parent_fingerprint_id";
            case 5:
                return "time_usage";
            case 6:
                return "extra_time";
            // Codes 7 and 8 give the same name, so delete_navigator_history_internal reports
            // delete_navigator_history.
            case 7:
            case 8:
                return "delete_navigator_history";
            case 12:
                return "student_pwd";
            case 13:
                return "student_salt";
            case 14:
                return "ignored_pkg";
            case 19:
                return "parentcontrol_screentime_status";
            case 22:
                return "sha_type";
            case 23:
                return "swing_switch";
            case 26:
                return "screen_time_manager";
            case 28:
                return "parent_protection_userid";
            case 29:
                return "location_share_switch";
            case 54:
                return "real_time_usage";
            case 55:
                return "last_time_usage";
            case 62:
                return "last_report_delay_time_usage";
            case 63:
                return "is_move_db_to_sys";
            default:
                // Unlisted codes go on to getOtherUriName and then to getLaterUriName. For
                // example, 64 passes both defaults and returns remote_delay_total_usage, while an
                // unknown code such as 100 returns null.
                return getOtherUriName(uriMatch);
        }
    }

    /**
     * Returns the static map itself, so any change a caller makes also changes what isKnownUri
     * accepts.
     */
    public static Map<Integer, String> getIdToNameMap() {
        return idToName;
    }

    /**
     * 获取路由匹配值对应的表名，键值型的URI均对应base_key_value表
     *
     * @param uriMatch 由路由匹配得到的int值
     * @return 表名
     */
    static String getKeyValueName(int uriMatch) {
        // Key-value codes all share one table: 12 (student_pwd) and 67 (feedback_privacy_status)
        // both give base_key_value. Code 16 is not listed, so it goes on to getRuleName, which
        // returns pkg_key_value.
        if (uriMatch == 1 || uriMatch == 3 || uriMatch == 19 || uriMatch == 26 || uriMatch == 35
            || uriMatch == 48 || uriMatch == 52 || uriMatch == 5 || uriMatch == 6 || uriMatch == 7
            || uriMatch == 8 || uriMatch == 22 || uriMatch == 23 || uriMatch == 12 || uriMatch == 13
            || uriMatch == 14 || uriMatch == 28 || uriMatch == 29 || uriMatch == 30 || uriMatch == 31
            || uriMatch == 32 || uriMatch == 33 || uriMatch == 38 || uriMatch == 39 || uriMatch == 40
            || uriMatch == 41 || uriMatch == 54 || uriMatch == 55 || uriMatch == 56 || uriMatch == 57
            || uriMatch == 58 || uriMatch == 59 || uriMatch == 62 || uriMatch == 63 || uriMatch == 64
            || uriMatch == 65 || uriMatch == 66 || uriMatch == 67) {
            return "base_key_value";
        }
        String value = getRuleName(uriMatch);
        // The result is null when neither this list nor getRuleName's chain knows the code, for
        // example -1 from an unmatched URI.
        return (value != null) ? value : null;
    }

    /**
     * 获取base_key_value以外的路由匹配值对应的表名
     *
     * @param uriMatch 由路由匹配得到的int值
     * @return 表名
     */
    public static String getRuleName(int uriMatch) {
        switch (uriMatch) {
            // A table name can differ from its path name: code 2 (path enabled_restricted_app)
            // maps to restrict_app, and code 16 (path restricted_app) maps to pkg_key_value.
            case 2:
                return "restrict_app";
            case 4:
                return "control_rules";
            case 9:
                return "binding_infos";
            case 15:
                return "delay_use";
            case 16:
                return "pkg_key_value";
            case 17:
                return "app_time";
            case 18:
                return "bedtime_table";
            case 20:
                return "web_blacklist";
            case 21:
                return "launch_app_table";
            case 24:
                return "group_info";
            case 25:
                return "time_usage_info";
            case 27:
                return "deactivation_time";
            case 34:
                return "time_rules";
            case 36:
                return "audio_statistic";
            case 37:
                return "web_whitelist";
            case 42:
                return "remote_install";
            case 49:
                return "content_rating_info";
            case 53:
                return "track_table";
            default:
                // Codes 60 and 61 are resolved by getLateUriName; any other code reaching this
                // point returns null, including key-value codes such as 5.
                String value = getLateUriName(uriMatch);
                return (value != null) ? value : null;
        }
    }

    static boolean isKnownUri(Uri uri) {
        // An unregistered path and a null URI both give -1, which is not a key, so the result is
        // false; a registered code also needs an entry in idToName to pass.
        return idToName.containsKey(matchUri(uri));
    }

    /**
     * 通过URI匹配对象获取Match值
     *
     * @param uri 要匹配的Uri对象
     * @return Match值
     */
    static int matchUri(Uri uri) {
        if (uri == null) {
            return -1;
        }
        // UriMatcher compares the authority and each path segment in turn and does not look at the
        // scheme.
        return uriMatcher.match(uri);
    }

    /**
     * 获得不到值的话返回null
     *
     * @param uriMatch uri匹配的中间值
     * @return 根据uri匹配的路由值中间值返回表名称
     */
    private static String getOtherUriName(int uriMatch) {
        // This is the second step of getUriName's chain and covers further codes from 30 to 59;
        // codes not found here go on to getLaterUriName.
        switch (uriMatch) {
            case 30:
                return "psw_ans";
            case 31:
                return "psw_ques";
            case 32:
                return "ans_salt";
            case 33:
                return "psw_cust_ques";
            case 35:
                return "audio_care_switch";
            case 38:
                return "account_psw_finder";
            case 39:
                return "six_pin";
            case 40:
                return "hash_iteration_count";
            case 41:
                return "once_enter_parent_control";
            case 48:
                return "has_history_data";
            case 56:
                return "parent_has_opened_digital_balance";
            case 57:
                return "parent_remote_guard_status";
            case 58:
                return "guard_privacy_status";
            case 59:
                return "is_in_superLauncher";
            default:
                return getLaterUriName(uriMatch);
        }
    }

    private static String getLateUriName(int uriMatch) {
        // This is the last step of getRuleName's chain: only 60 and 61 have names, and every other
        // code yields null.
        if (uriMatch == 60) {
            return "remote_guard_key_value";
        }
        if (uriMatch != 61) {
            return null;
        }
        return "apply_delay_use";
    }

    private static String getLaterUriName(int uriMatch) {
        // This is the last step of getUriName's chain: only 64 to 67 have names here, so
        // getUriName returns null for codes it never lists, such as 2 or 4.
        if (uriMatch == 64) {
            return "remote_delay_total_usage";
        }
        if (uriMatch == 65) {
            return "total_time_show_state";
        }
        if (uriMatch == 66) {
            return "notification_info";
        }
        if (uriMatch == 67) {
            return "feedback_privacy_status";
        }
        return null;
    }
}
