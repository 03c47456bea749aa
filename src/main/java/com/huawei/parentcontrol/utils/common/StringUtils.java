/*
 * Supplies string helpers for the app. A static table maps phone string resource ids to tablet
 * variants, and `toTabletResId` picks from it according to `CommonUtils.isTablet`. `getString`
 * reads its text through that mapping. Two parsers pull single string fields out of JSON
 * push-message text. Two builders turn per-slot usage arrays into semicolon-separated text using
 * string resources. Every method is static, and the only shared state is the resource-id table
 * filled once when the class loads.
 */
package com.huawei.parentcontrol.utils.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    private static final String TAG = "StringUtils";
    /**
     * Keys are phone string resource ids and values are their tablet variants. The table is only
     * read after the static block below fills it, so a plain `SparseIntArray` with no
     * synchronization serves every caller.
     */
    private static final SparseIntArray tabletResIds = new SparseIntArray();

    static {
        // Each `put` pairs one phone id with one tablet id. `SparseIntArray` keeps a single value
        // per key, so a repeated key would silently replace the earlier pairing.
        tabletResIds.put(R.string.screen_time_intro, R.string.screen_time_intro_tablet);
        tabletResIds.put(R.string.hw_screen_time_privacy, R.string.hw_screen_time_privacy_tablet);
        tabletResIds.put(R.string.new_privacy_notice_1_2, R.string.new_privacy_notice_1_2_tablet);
        tabletResIds.put(R.string.new_introduce_my_title, R.string.new_introduce_my_title_tablet);
        tabletResIds.put(R.string.title_in_settings, R.string.title_in_settings_tablet);
        tabletResIds.put(R.string.usage_permission_dialog_message, R.string.usage_permission_dialog_message_tablet);
        tabletResIds.put(R.string.new_close_parentcontrol, R.string.new_close_parentcontrol_tablet);
        tabletResIds.put(R.string.new_parent_protection_summary, R.string.new_parent_protection_summary_tablet);
        tabletResIds.put(R.string.new_parent_protection_tips, R.string.new_parent_protection_tips_tablet);
        tabletResIds.put(R.string.new_verify_title, R.string.new_verify_title_tablet);
        tabletResIds.put(R.string.new_verify_tips, R.string.new_verify_tips_tablet);
        tabletResIds.put(R.string.new_parent_control_password, R.string.new_parent_control_password_tablet);
        tabletResIds.put(R.string.new_set_passwd_dialog_title, R.string.new_set_passwd_dialog_title_tablet);
        tabletResIds.put(R.string.new_modify_passwd_dialog_title, R.string.new_modify_passwd_dialog_title_tablet);
        tabletResIds.put(R.string.new_confirm_password_dialog_title, R.string.new_confirm_password_dialog_title_tablet);
        tabletResIds.put(R.string.new_modify_password_title, R.string.new_modify_password_title_tablet);
        tabletResIds.put(R.string.new_set_find_password_question_title, R.string.new_set_find_password_question_title_tablet);
        tabletResIds.put(R.string.new_modify_find_password_question_title, R.string.new_modify_find_password_question_title_tablet);
        tabletResIds.put(R.string.new_verify_find_password_question_title, R.string.new_verify_find_password_question_title_tablet);
        tabletResIds.put(R.string.new_password_function, R.string.new_password_function_tablet);
        tabletResIds.put(R.string.new_input_password_after_intall_app, R.string.new_input_password_after_intall_app_tablet);
        tabletResIds.put(R.string.new_open_install_app_alert, R.string.new_open_install_app_alert_tablet);
        tabletResIds.put(R.string.new_clear_all_set_whether_close, R.string.new_clear_all_set_whether_close_tablet);
        tabletResIds.put(R.string.new_verify_success, R.string.new_verify_success_tablet);
        tabletResIds.put(R.string.new_parent_protection_exit_alert, R.string.new_parent_protection_exit_alert_tablet);
        tabletResIds.put(R.string.new_alert_to_set_password_content, R.string.new_alert_to_set_password_content_tablet);
        tabletResIds.put(R.string.new_introduce_child_tips_03, R.string.new_introduce_child_tips_03_tablet);
        tabletResIds.put(R.string.new_introduce_child_tips_04, R.string.new_introduce_child_tips_04_tablet);
        tabletResIds.put(R.string.new_introduce_child_title, R.string.new_introduce_child_title_tablet);
        tabletResIds.put(R.string.new_introduce_my_time_usage, R.string.new_introduce_my_time_usage_tablet);
        tabletResIds.put(R.string.install_restrict_all_summary, R.string.install_restrict_all_summary_pad);
        tabletResIds.put(R.string.new_black_app_list_msg, R.string.new_black_app_list_msg_tablet);
        tabletResIds.put(R.string.blocked_activity_msg_new, R.string.blocked_activity_msg_tablet_new);
        tabletResIds.put(R.string.faq_title_01_new, R.string.faq_title_01_new_tablet);
        tabletResIds.put(R.string.faq_title_01_new_elder, R.string.faq_title_01_new_tablet_elder);
        tabletResIds.put(R.string.faq_content_02, R.string.faq_content_02_tablet);
        tabletResIds.put(R.string.faq_content_02_elder, R.string.faq_content_02_tablet_elder);
        tabletResIds.put(R.string.faq_content_03, R.string.faq_content_03_tablet);
        tabletResIds.put(R.string.faq_content_04, R.string.faq_content_04_tablet);
        tabletResIds.put(R.string.faq_content_05, R.string.faq_content_05_tablet);
        tabletResIds.put(R.string.faq_content_07, R.string.faq_content_07_tablet);
        tabletResIds.put(R.string.hw_parent_control_copyright, R.string.hw_parent_control_copyright_tablet);
        tabletResIds.put(R.string.account_psw_finder_alert_message_child, R.string.account_psw_finder_alert_message_child_tablet);
        tabletResIds.put(R.string.account_psw_finder_message_child_contact, R.string.account_psw_finder_message_child_contact_tablet);
        tabletResIds.put(R.string.psw_setting_finder_tip_child, R.string.psw_setting_finder_tip_child_tablet);
        tabletResIds.put(R.string.reminder_open_longtime_unuse_phone_alarm, R.string.reminder_open_longtime_unuse_table_alarm);
        tabletResIds.put(R.string.reminder_close_longtime_unuse_phone_alarm, R.string.reminder_close_longtime_unuse_table_alarm);
        tabletResIds.put(R.string.new_introduce_my_time_rule2, R.string.new_introduce_my_time_rule2_tablet);
        tabletResIds.put(R.string.close_title_in_settings, R.string.close_title_in_settings_tablet);
        tabletResIds.put(R.string.privacy_statement_remote_guarding, R.string.privacy_statement_remote_guarding_tablet);
        tabletResIds.put(R.string.remote_guard_use_protocol_link, R.string.remote_guard_use_protocol_link_tablet);
        tabletResIds.put(R.string.new_black_activity_list_msg, R.string.new_black_activity_list_msg_tablet);
        tabletResIds.put(R.string.privacy_parent_control_feedback, R.string.privacy_parent_control_feedback_tablet);
    }

    /**
     * formatString
     *
     * @param format  format
     * @param objects objects
     * @return formatString
     */
    public static String formatString(String format, Object... objects) {
        // A null or empty format, or a missing or empty argument list, returns the format
        // untouched. For example, `formatString("%d min")` returns the literal "%d min", and a
        // null format returns null.
        if (TextUtils.isEmpty(format) || objects == null || objects.length == 0) {
            ParentControlLogger.logWarn(TAG, "Empty format or args.");
            return format;
        }

        // `Locale.ROOT` keeps the output independent of the device locale, so numbers keep plain
        // ASCII digits everywhere. A format that does not match its arguments throws from
        // `String.format`, and that exception reaches the caller.
        return String.format(Locale.ROOT, format, objects);
    }

    /**
     * get the tablet specific resource id
     *
     * @param resId the phone resource id
     * @return tablet the tablet resource id; return the phone resource id if have problem.
     */
    public static int toTabletResId(int resId) {
        // The tablet flag is read on every call rather than cached here, so the result follows
        // whatever `CommonUtils.isTablet` holds at that moment.
        if (CommonUtils.isTablet) {
            // The default argument makes unmapped ids pass through unchanged. For example,
            // `R.string.today_time` has no entry and comes back as itself.
            return tabletResIds.get(resId, resId);
        } else {
            // 手机环境（默认情况下使用不带pad字样的字段，如果resId为R.string.title_in_settings,则使用新的super title）
            return resId == R.string.title_in_settings ? R.string.title_for_super_launcher : resId;
        }
    }

    /**
     * parse the content value in the message
     *
     * @param tag     the string value indicate what's the caller of this method.
     * @param message String
     * @return String the parse result; return empty string if have exception.
     */
    public static String parseCommandFromPushMsg(String tag, String message) {
        // Null and empty input both short-circuit here, before any JSON parsing, and yield an
        // empty string.
        if (TextUtils.isEmpty(message)) {
            ParentControlLogger.logWarn(TAG, tag + ": parseToCommandFromPushMsg ->> message is null.");
            return "";
        }

        String command = "";
        try {
            // The constructor throws for text that is not a JSON object, and `get` throws when
            // "command" is absent. Both exceptions land in the catch below, which leaves the
            // result as "".
            JSONObject jsonObject = new JSONObject(message);
            Object object = jsonObject.get("command");
            // Only a JSON string is accepted. A numeric or object value, such as {"command":5},
            // leaves the result empty instead of being converted.
            if (object instanceof String) {
                command = (String) object;
            }
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, tag + ": parseToCommandFromPushMsg ->> parse the content error.");
        }
        return command;
    }

    /**
     * get the send time in the message
     *
     * @param tag     the string value indicate what's the caller of this method.
     * @param message String
     * @return String the parse result; return empty string if have exception.
     */
    public static String parseSendTimeFromPushMsg(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            ParentControlLogger.logWarn(TAG, tag + ": parseToSendTimeFromPushMsg ->> message is null.");
            return "";
        }

        String sendTime = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Checking with `has` first separates a missing field from malformed JSON. Each case
            // then logs its own message, and both return "".
            if (!jsonObject.has("sendTimeFormat")) {
                ParentControlLogger.logWarn(TAG, tag + ": parseToSendTimeFromPushMsg ->> sendTime is null, because message is from com.huawei.parentcontrol.parent.");
                return "";
            }

            Object object = jsonObject.get("sendTimeFormat");
            // Matching the command parser, a non-string "sendTimeFormat" value yields "" and no
            // exception.
            if (object instanceof String) {
                sendTime = (String) object;
            }
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, tag + ": parseToSendTimeFromPushMsg ->> parse the content error.");
        }
        return sendTime;
    }

    /**
     * build TodayUsageDescription by phone type
     *
     * @param context Context
     * @param todayUsageDataMap Map<String, long[]>
     * @return String
     */
    public static String buildTodayUsageDescription(Context context, Map<String, long[]> todayUsageDataMap) {
        // A null context returns "", because every text piece below is resolved from resources
        // through it.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "parseTodayUsageDataChartByPhoneTypeContentDescription ->> context is null.");
            return "";
        }

        if (todayUsageDataMap == null) {
            ParentControlLogger.logWarn(TAG, "parseTodayUsageDataChartByPhoneTypeContentDescription ->> todayUsageDataMap is null.");
            return "";
        }

        StringBuilder todayUsageDataBuilder = new StringBuilder();
        Set<String> keySet = todayUsageDataMap.keySet();
        // Entries from all keys are concatenated into one string in the map's iteration order. The
        // key text itself never appears in the output.
        for (String key : keySet) {
            long[] todayUseDateArray = todayUsageDataMap.get(key);
            // A key mapped to null is skipped, so the other keys still contribute.
            if (todayUseDateArray == null) {
                continue;
            }

            // The array index is the slot number. Zero entries are skipped, so an all-zero or
            // empty array adds nothing.
            for (int i = 0; i < todayUseDateArray.length; i++) {
                if (todayUseDateArray[i] == 0) {
                    continue;
                }

                // `today_time` receives `i` and `i + 1` as its two arguments. For example, index 9
                // fills them with 9 and 10.
                String timeString = SafeResource.getString(context, R.string.today_time, i, i + 1);
                String useTime = TimeUtils.formatElapsedTime(context, todayUseDateArray[i]);

                todayUsageDataBuilder.append(SafeResource.getString(context, R.string.tips_data, timeString, useTime));
                // Every entry, including the last, ends with ";". Two non-zero slots therefore
                // produce "A;B;", and no non-zero slots produce "".
                todayUsageDataBuilder.append(";");
            }
        }

        return todayUsageDataBuilder.toString();
    }

    /**
     * build TodayUsageChartDescription by phone type
     *
     * @param context Context
     * @param todayFrontUseData long[]
     * @param todayBackUseData long[]
     * @return String
     */
    public static String buildTodayUsageChartDescription(Context context, long[] todayFrontUseData,
        long[] todayBackUseData) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "parseTodayUsageDataChartContentDescription ->> context is null.");
            return "";
        }

        // Only both arrays being null stops the method. With one array present, the missing one is
        // replaced below.
        if (todayFrontUseData == null && todayBackUseData == null) {
            ParentControlLogger.logWarn(TAG,
                "parseTodayUsageDataChartContentDescription ->> todayFrontUseData and todayBackUseData is null.");
            return "";
        }

        // A missing array is replaced by a zero-filled array of the other's length, so the loop
        // can index both without a null check.
        if (todayFrontUseData != null && todayBackUseData == null) {
            ParentControlLogger.logWarn(TAG,
                "parseTodayUsageDataChartContentDescription ->> todayBackUseData is null.");
            todayBackUseData = new long[todayFrontUseData.length];
        } else if ((todayFrontUseData == null) && (todayBackUseData != null)) {
            ParentControlLogger.logWarn(TAG,
                "parseTodayUsageDataChartContentDescription ->> todayFrontUseData is null.");
            todayFrontUseData = new long[todayBackUseData.length];
        } else if (todayFrontUseData.length > todayBackUseData.length) {
            todayBackUseData = Arrays.copyOf(todayBackUseData, todayFrontUseData.length);
        } else if (todayFrontUseData.length < todayBackUseData.length) {
            todayFrontUseData = Arrays.copyOf(todayFrontUseData, todayBackUseData.length);
        }

        // The device check runs once, before the loop, so all entries in one result use the same
        // format.
        boolean isChildsPhoneAndOptb = CommonUtils.isChildsPhoneWithOptb(context);
        StringBuilder todayUsageDataBuilder = new StringBuilder();
        for (int i = 0; i < todayFrontUseData.length; i++) {
            // A slot is skipped only when both values are zero. Front 0 with back 120 is still
            // listed, with the front time formatted from 0.
            if ((todayFrontUseData[i] == 0) && (todayBackUseData[i] == 0)) {
                continue;
            }

            String timeString = SafeResource.getString(context, R.string.today_time, i, i + 1);
            String frontUseTime = TimeUtils.formatElapsedTime(context, todayFrontUseData[i]);
            // Only on a device where `isChildsPhoneWithOptb` is true does the background time
            // appear in the text. Otherwise `todayBackUseData` affects only which slots are
            // skipped.
            if (isChildsPhoneAndOptb) {
                // 增加前台和后台使用时长统计
                todayUsageDataBuilder.append(SafeResource.getString(context, R.string.usege_statistic_gorization, timeString, frontUseTime,
                    TimeUtils.formatElapsedTime(context, todayBackUseData[i])));
            } else {
                todayUsageDataBuilder.append(SafeResource.getString(context, R.string.tips_data, timeString, frontUseTime));
            }

            // Each entry is terminated by ";", the same way as in `buildTodayUsageDescription`.
            todayUsageDataBuilder.append(";");
        }

        return todayUsageDataBuilder.toString();
    }

    /**
     * The lookup goes through `toTabletResId`, so callers pass the phone id and get the
     * device-appropriate text. The result comes from the global application context, so that
     * context must be available before this is called.
     */
    public static CharSequence getString(int resId) {
        return GlobalContextHelper.getAppContext().getString(toTabletResId(resId));
    }
}
