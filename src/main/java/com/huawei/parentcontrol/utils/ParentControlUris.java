/*
 * Collects the content URIs that callers use to reach the parent control provider's tables and
 * keys, along with a few shared constants. Each Uri is parsed once, when the class loads. The
 * upper-case names at the end are aliases that point to the same objects, so both spellings give
 * the identical Uri instance. Most paths sit under one authority, but three usage entries use a
 * separate authority ending in ".sys". The class also holds "1" and "0" as the enabled and
 * disabled values, a shared lock object, and a platform version string that is read from a system
 * property once and kept for the life of the process.
 */
package com.huawei.parentcontrol.utils;

import android.net.Uri;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Content URIs of the parent control provider
 */
public class ParentControlUris {
    /**
     * Uri.parse does not check that the path exists. A mistyped path is not caught here and only
     * shows up when a query through this Uri is made.
     */
    public static final Uri screenTimeManager = Uri.parse("content://com.huawei.parentcontrol/screen_time_manager");

    public static final Uri parentProtectionUserId = Uri.parse("content://com.huawei.parentcontrol/parent_protection_userid");

    public static final Uri ignoredPkg = Uri.parse("content://com.huawei.parentcontrol/ignored_pkg");

    public static final Uri shaType = Uri.parse("content://com.huawei.parentcontrol/sha_type");

    public static final Uri swingSwitch = Uri.parse("content://com.huawei.parentcontrol/swing_switch");

    public static final Uri locationShareSwitch = Uri.parse("content://com.huawei.parentcontrol/location_share_switch");

    public static final Uri audioCareSwitch = Uri.parse("content://com.huawei.parentcontrol/audio_care_switch");

    public static final Uri onceEnterParentControl = Uri.parse("content://com.huawei.parentcontrol/once_enter_parent_control");
    /**
     * bindingInfos is also exposed as BINDING_INFO_URI below, but it has no PATH_ alias, unlike
     * the question, answer and student password entries.
     */
    public static final Uri bindingInfos = Uri.parse("content://com.huawei.parentcontrol/binding_infos");

    public static final Uri studentPwd = Uri.parse("content://com.huawei.parentcontrol/student_pwd");

    public static final Uri studentSalt = Uri.parse("content://com.huawei.parentcontrol/student_salt");

    public static final Uri isMoveDbToSys = Uri.parse("content://com.huawei.parentcontrol/is_move_db_to_sys");

    // Security question
    public static final Uri pswAns = Uri.parse("content://com.huawei.parentcontrol/psw_ans");
    public static final Uri pswQues = Uri.parse("content://com.huawei.parentcontrol/psw_ques");
    public static final Uri ansSalt = Uri.parse("content://com.huawei.parentcontrol/ans_salt");
    public static final Uri pswCustQues = Uri.parse("content://com.huawei.parentcontrol/psw_cust_ques");

    public static final Uri childmodeStatus = Uri.parse("content://com.huawei.parentcontrol/childmode_status");

    public static final Uri parentcontrolScreentimeStatus = Uri.parse("content://com.huawei.parentcontrol/parentcontrol_screentime_status");

    /**
     * timeUsage and lastTimeUsage are separate paths under the main authority, so the current and
     * previous usage values are addressed independently.
     */
    public static final Uri timeUsage = Uri.parse("content://com.huawei.parentcontrol/time_usage");
    public static final Uri lastTimeUsage = Uri.parse("content://com.huawei.parentcontrol/last_time_usage");
    /**
     * This entry and the next two use the ".sys" authority rather than the main one. Moving a path
     * between authorities therefore changes which provider receives the call, not just the table
     * name.
     */
    public static final Uri lastReportDelayTimeUsage = Uri.parse("content://com.huawei.parentcontrol.sys/last_report_delay_time_usage");
    public static final Uri remoteDelayTotalUsage = Uri.parse("content://com.huawei.parentcontrol.sys/remote_delay_total_usage");
    public static final Uri totalTimeShowState = Uri.parse("content://com.huawei.parentcontrol.sys/total_time_show_state");

    public static final Uri realTimeUsage = Uri.parse("content://com.huawei.parentcontrol/real_time_usage");

    public static final Uri parentHasOpenedDigitalBalance = Uri.parse("content://com.huawei.parentcontrol/parent_has_opened_digital_balance");

    public static final Uri parentRemoteGuardStatus = Uri.parse("content://com.huawei.parentcontrol/parent_remote_guard_status");

    public static final Uri guardPrivacyStatus = Uri.parse("content://com.huawei.parentcontrol/guard_privacy_status");

    public static final Uri feedbackPrivacyStatus = Uri.parse("content://com.huawei.parentcontrol/feedback_privacy_status");

    public static final Uri enabledRestrictedApp = Uri.parse("content://com.huawei.parentcontrol/enabled_restricted_app");

    public static final Uri restrictedApp = Uri.parse("content://com.huawei.parentcontrol/restricted_app");

    /**
     * control rules table
     */
    public static final Uri controlRules = Uri.parse("content://com.huawei.parentcontrol/control_rules");

    /**
     * time rules table
     */
    public static final Uri timeRules = Uri.parse("content://com.huawei.parentcontrol/time_rules");

    /**
     * 6 pin table
     */
    public static final Uri sixPin = Uri.parse("content://com.huawei.parentcontrol/six_pin");

    /**
     * hash iteration count table
     */
    public static final Uri hashIterationCount = Uri.parse("content://com.huawei.parentcontrol/hash_iteration_count");

    /**
     * has history data table
     */
    public static final Uri hasHistoryData = Uri.parse("content://com.huawei.parentcontrol/has_history_data");

    /**
     * account psw finder table
     */
    public static final Uri accountPswFinder = Uri.parse("content://com.huawei.parentcontrol/account_psw_finder");

    /**
     * the enabled value
     */
    public static final String enabledValue = String.valueOf(1);

    /**
     * the disabled value
     */
    public static final String disabledValue = String.valueOf(0);

    /**
     * Like the other entries, this Uri has its authority and path fixed in code, so callers match
     * it by equality against incoming URIs.
     */
    public static final Uri baseKeyValue = Uri.parse("content://com.huawei.parentcontrol/base_key_value");

    // Notification info
    public static final Uri notificationInfo = Uri.parse("content://com.huawei.parentcontrol/notification_info");

    // Is running in superLauncher
    public static final Uri isInSuperLauncher = Uri.parse("content://com.huawei.parentcontrol/is_in_superLauncher");

    /**
     * thread lock
     */
    public static final Object lock = new Object();

    /**
     * PlatformVersion
     */
    public static final String platformVersion = SystemPropertiesEx.get("hw_sc.build.platform.version");

    /**
     * Each alias in this block holds the same Uri instance as its lower-case field. Changing the
     * path string above changes both names at once. STUDENT_SALT_URI, BINDING_INFO_URI,
     * CHILDMODE_STATUS_URI, ENABLED_RESTRICTED_APP_URI and RESTRICTED_APP have no PATH_ twin.
     */
    public static final Uri PSW_QUES_URI = pswQues;
    public static final Uri PATH_PSW_QUES = pswQues;
    public static final Uri PSW_ANS_URI = pswAns;
    public static final Uri PATH_PSW_ANS = pswAns;
    public static final Uri ANS_SALT_URI = ansSalt;
    public static final Uri PATH_ANS_SALT = ansSalt;
    public static final Uri STUDENT_PWD_URI = studentPwd;
    public static final Uri PATH_STUDENT_PWD = studentPwd;
    public static final Uri STUDENT_SALT_URI = studentSalt;
    public static final Uri BINDING_INFO_URI = bindingInfos;
    public static final Uri CHILDMODE_STATUS_URI = childmodeStatus;
    public static final Uri ENABLED_RESTRICTED_APP_URI = enabledRestrictedApp;
    public static final Uri RESTRICTED_APP = restrictedApp;
}
