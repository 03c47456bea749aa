/*
 * Stores and reads parent-control settings as strings through the inherited getValue and saveValue
 * calls, each keyed by a ParentControlUris entry, and converts them to and from ints, booleans and
 * comma-joined int pairs. Switches, usage counters and status flags go through the
 * device-encrypted context from ContextHelper, while the student password, its salt and the
 * password-recovery question, answer and salt go through the credential-encrypted context. The
 * parsing getters return fixed defaults such as -1, 0, false or an empty array when a value is
 * missing or does not parse, instead of throwing. Time usage is kept as "date,usage" strings whose
 * date part is compared with TimeUtils.getDateString(false), so a pair from another day reads as
 * zero or falls back to the daily total. A few values take other paths: per-mode values go through
 * KeyValueTableUtil, the remote-guard consent through RemoteGuardKeyValueDbHelper, and the hash
 * type is also mirrored with OemInfoRecoverDataUtils.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.utils.CursorHelper;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.intent.SafeParse;

public class ProviderSettingsHelper extends ProviderHelper {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "BaseProviderHelper";

    /**
     * Reads the raw "date,usage" string behind ParentControlUris.timeUsage, which setTimeUsage
     * writes and getTimeUsage splits.
     */
    private String readTimeUsageString(Context context) {
        return getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.timeUsage);
    }

    /**
     * Each of these private savers binds one URI to its key name and writes through the
     * device-encrypted context. The public setters build the comma-joined string first and return
     * the saver's result unchanged.
     */
    private boolean saveLastReportDelayTimeUsage(Context context, String lastReportDelayTimeUsage) {
        return saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.lastReportDelayTimeUsage, "last_report_delay_time_usage", lastReportDelayTimeUsage);
    }

    private boolean saveLastTimeUsage(Context context, String lastTimeUsage) {
        return saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.lastTimeUsage, "last_time_usage", lastTimeUsage);
    }

    private boolean saveRealTimeUsage(Context context, String realTimeUsage) {
        return saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.realTimeUsage, "real_time_usage", realTimeUsage);
    }

    private boolean saveTimeUsage(Context context, String timeUsage) {
        return saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.timeUsage, "time_usage", timeUsage);
    }

    /**
     * Reads the raw string behind ParentControlUris.realTimeUsage, which setRealTimeUsage writes
     * and getRealTimeUsage parses.
     */
    private String readRealTimeUsageString(Context context) {
        return getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.realTimeUsage);
    }

    /**
     * 获取屏幕时间管理状态
     *
     * @param context Context
     * @return int
     */
    public int getScreenTimeManagerStatus(Context context) {
        // A null context returns 0, but a missing or non-numeric stored value returns 1
        // (intValueDefault), so the two failure kinds give different defaults.
        if (context == null) {
            ParentControlLogger.error(TAG, "getScreenTimeManagerStatus -> null context");
            return 0;
        }

        final int intValueDefault = 1;
        Uri uri = ParentControlUris.screenTimeManager;
        ParentControlLogger.info(TAG,
            "getScreenTimeManagerStatus -> SCREEN_TIME_MANAGER_URI:" + uri);
        String status = getValue(ContextHelper.getDeviceEncryptedContext(context), uri);
        // Example: stored "2" returns 2; stored "" or null returns 1; stored "x" is logged and
        // returns 1.
        if (status != null && !status.isEmpty()) {
            try {
                return Integer.parseInt(status);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
                return intValueDefault;
            }
        } else {
            return intValueDefault;
        }
    }

    /**
     * 获取是否切换6位密码
     *
     * @param context Context
     * @return boolean
     */
    public boolean getSixPin(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getSixPin -> null context");
            return false;
        }
        // setSixPin stores Boolean.toString(status), so only "true", in any letter case, reads
        // back as true; missing or other text gives false.
        String sixPin = getValue(ContextHelper.getDeviceEncryptedContext(context), ParentControlUris.sixPin);
        if (sixPin != null && !sixPin.isEmpty()) {
            try {
                return Boolean.parseBoolean(sixPin);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "getSixPin: error number exception");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取学生安全密码
     *
     * @param context context
     * @return studentPwd
     */
    public String getStudentPwd(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getStudentPwd -> null context");
            return null;
        }
        // Read through the credential-encrypted context, the same one setStudentPwd writes to and
        // deleteStudentPassword deletes from; the text is returned as stored, without parsing.
        return getValue(ContextHelper.getCredentialEncryptedContext(context), ParentControlUris.studentPwd);
    }

    /**
     * 获取学生安全密码salt
     *
     * @param context context
     * @return studentPwdSalt
     */
    public String getStudentSalt(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getStudentSalt -> null context");
            return null;
        }
        // Paired with getStudentPwd: same credential-encrypted context, written by setStudentSalt
        // and removed together with the password by deleteStudentPassword.
        return getValue(ContextHelper.getCredentialEncryptedContext(context), ParentControlUris.studentSalt);
    }

    /**
     * 获取当前是否在超级桌面模式
     *
     * @param context context
     * @return boolean
     */
    public boolean getIsInSuperLauncher(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getIsInSuperLauncher: null context");
            return false;
        }
        String isInSuperLauncher = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.isInSuperLauncher);
        // An empty or missing value reads as false. setIsInSuperLauncher writes
        // String.valueOf(boolean), so a saved flag reads back unchanged.
        return TextUtils.isEmpty(isInSuperLauncher) ? false : Boolean.parseBoolean(isInSuperLauncher);
    }

    /**
     * 获取摇摇机开启状态
     *
     * @param context Context
     * @return int
     */
    public int getSwingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getSwingSwitchStatus -> null context");
            // A null context, a missing value and non-numeric text all return -1, so these cases
            // cannot be told apart from a stored "-1".
            return -1;
        }

        String swingSwitchStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.swingSwitch);
        if (swingSwitchStatus != null && !swingSwitchStatus.isEmpty()) {
            try {
                return Integer.parseInt(swingSwitchStatus);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "getSwingSwitchStatus -> error number exception");
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 获取用户时间使用情况
     *
     * @param context context
     * @return leftTime
     */
    public int[] getTimeUsage(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getTimeUsage -> null context");
            return new int[0];
        }

        // A null string yields an empty array. An empty string splits into one part and is
        // rejected below as a format error.
        String timeUsageStr = readTimeUsageString(context);
        if (timeUsageStr == null) {
            return new int[0];
        }

        // Only exactly two comma-separated parts are accepted. Example: "D,120" gives [D, 120],
        // while "D" or "D,120,5" logs a format error and gives an empty array.
        String[] timeUsageArray = timeUsageStr.split(",");
        if (timeUsageArray != null && timeUsageArray.length == 2) {
            int[] usageTime = new int[2];
            // If the first part fails to parse, the second is not attempted and both slots stay 0.
            // If only the second fails, slot 0 keeps its value and slot 1 stays 0. Either way the
            // length-2 array is returned, not the empty one.
            try {
                usageTime[0] = Integer.parseInt(timeUsageArray[0]);
                usageTime[1] = Integer.parseInt(timeUsageArray[1]);
            } catch (NumberFormatException e) {
                ParentControlLogger.error(TAG, "error number exception");
            }
            return usageTime;
        } else {
            ParentControlLogger.error(TAG, "getTimeUsage() format error: " + timeUsageStr);
            return new int[0];
        }
    }

    /**
     * 获取今日实时使用时长
     *
     * @param context Context
     * @return int
     */
    public int getTodayRealTimeUsage(Context context) {
        final int arrayLength = 2;
        final int arrayIndexZero = 0;
        final int arrayIndexOne = 1;
        final int valueDefault = 0;

        // The pair is [date, usage], where usage is already the larger of the stored real-time
        // figure and today's daily total, as computed in getRealTimeUsage.
        int[] realTimeUsage = getRealTimeUsage(context);
        if (realTimeUsage == null || realTimeUsage.length != arrayLength) {
            ParentControlLogger.error(TAG, "getTodayRealTimeUsage -> format error");
            return valueDefault;
        }

        // The date int is turned back into text so that it can be compared with
        // TimeUtils.getDateString(false) as strings.
        String dateString = String.valueOf(realTimeUsage[arrayIndexZero]);
        int usage = realTimeUsage[arrayIndexOne];
        String currentDate = TimeUtils.getDateString(false);

        // When the stored date is not today, the real-time figure belongs to another day, so the
        // daily total from getTodayTimeUsage is returned instead. That total is itself 0 unless
        // the daily pair is dated today. Example: a real-time pair "D0,300" from an earlier day
        // and a daily pair "D,90" for today D returns 90.
        if (!currentDate.equals(dateString)) {
            ParentControlLogger.info(TAG, "getTodayRealTimeUsage -> date not equal.");
            return getTodayTimeUsage(context);
        }
        ParentControlLogger.info(TAG,
            "getTodayRealTimeUsage -> date: " + dateString + " , time: " + usage);
        return usage;
    }

    /**
     * 获取今日使用时长
     *
     * @param context Context
     * @return int
     */
    public int getTodayTimeUsage(Context context) {
        final int arrayLength = 2;
        final int arrayIndexZero = 0;
        final int arrayIndexOne = 1;
        final int valueDefault = 0;

        if (context == null) {
            ParentControlLogger.error(TAG, "getTodayTimeUsage -> null context");
            return valueDefault;
        }

        // getTimeUsage returns an empty array for a null or wrongly split stored value, which
        // fails this length check and yields 0. A pair that failed to parse comes back as [0, 0],
        // whose date "0" fails the day check below.
        int[] timeUsage = getTimeUsage(context);
        if (timeUsage.length != arrayLength) {
            ParentControlLogger.error(TAG, "getTodayTimeUsage -> format error");
            return valueDefault;
        }

        String dateString = String.valueOf(timeUsage[arrayIndexZero]);
        int usage = timeUsage[arrayIndexOne];
        String currentDate = TimeUtils.getDateString(false);

        // A pair saved on an earlier day reads as 0, so the count starts from 0 each new day even
        // though the old pair is still stored. Example: stored "D0,500" with today D gives 0, and
        // stored "D,500" gives 500.
        if (!currentDate.equals(dateString)) {
            ParentControlLogger.info(TAG,
                "getTodayTimeUsage -> date not equal. "
                    + "current: " + currentDate + " date: " + dateString + " return 0.");
            return valueDefault;
        }
        ParentControlLogger.info(TAG,
            "getTodayTimeUsage -> Date: " + dateString + " , " + "usage: " + usage);
        return usage;
    }

    /**
     * PC父母选择时间展示top状态
     *
     * @param context Context
     * @return String
     */
    public String getTotalTimeShowState(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getTotalTimeShowState context is null");
            // A null context returns an empty string. Otherwise the stored text is returned
            // unparsed.
            return "";
        }

        return getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.totalTimeShowState);
    }

    /**
     * 获取时间管理是否有历史次数数据
     *
     * @param context context
     * @param modeType modeType
     * @return boolean
     */
    public boolean hasHistoryData(Context context, ParentModeType modeType) {
        boolean returnValue = false;
        Cursor cursor = null;
        try {
            // The selection is the literal "controlMode" with the mode name as its only argument.
            // How that pair is matched is decided by the provider behind
            // ParentControlUris.hasHistoryData.
            cursor = context.getContentResolver().query(ParentControlUris.hasHistoryData, null,
                    "controlMode", new String[]{modeType.getName()}, null);
            // Only the first row is read. A null or empty cursor leaves the result false.
            if (cursor != null && cursor.moveToFirst()) {
                String hasHistoryDataValue = CursorHelper.getStringByColumn(cursor, "value");
                // True only when the "value" column equals ParentControlUris.enabledValue exactly;
                // any other text gives false.
                returnValue = ParentControlUris.enabledValue.equals(hasHistoryDataValue);
            }
        } catch (IllegalArgumentException ex) {
            ParentControlLogger.error(TAG, "isHasHistoryData -> IllegalArgumentException");
        } finally {
            CursorUtils.close(cursor);
        }
        return returnValue;
    }

    /**
     * 清除家庭id
     *
     * @param context context
     */
    public void clearParentProtectionUserid(Context context) {
        // Delegates to setParentProtectionUserid with "-1", the same marker that method stores for
        // an empty id, so clearing and saving an empty id leave the same value.
        setParentProtectionUserid(context, "-1");
    }

    /**
     * 清除屏幕使用时间应用白名单
     *
     * @param context context
     */
    public void clearIgnoredPackages(Context context) {
        // Overwrites the key with an empty string rather than deleting the entry.
        saveValue(ContextHelper.getDeviceEncryptedContext(context), ParentControlUris.ignoredPkg, "ignored_pkg", "");
    }

    /**
     * 保存护耳模式开关设置
     *
     * @param status status
     */
    public void setAudioCareSwitch(int status) {
        ParentControlLogger.info(TAG, "setAudioCare -> status:" + status);
        // Uses the app-wide context from GlobalContextHelper, not a caller's context. A null result
        // skips the save.
        Context context = ContextHelper.getDeviceEncryptedContext(GlobalContextHelper.getAppContext());
        if (context == null) {
            ParentControlLogger.error(TAG, "setAudioCare:context is null");
            return;
        }
        // A failed save is only logged, and the method returns nothing, so callers cannot see the
        // failure.
        if (!saveValue(context,
            ParentControlUris.audioCareSwitch, "audio_care_switch", Integer.toString(status))) {
            ParentControlLogger.warn(TAG, "setAudioCare -> setValue fail");
        }
    }

    /**
     * 设置 是否进家长控制
     *
     * @param context context
     * @param status status
     */
    public void setEnterParentControl(Context context, boolean status) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setEnterParentControl -> null context");
            return;
        }

        ParentControlLogger.info(TAG,
            "setEnterParentControl -> status:" + status);
        // Stored as "true" or "false" via Boolean.toString, which getEnterParentControl parses
        // back. A failed save is only logged.
        if (!saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.onceEnterParentControl, "once_enter_parent_control", Boolean.toString(status))) {
            ParentControlLogger.warn(TAG,
                "setEnterParentControl -> setValue fail");
        }
    }

    /**
     * 存储用户是否同意过问题反馈的隐私声明
     *
     * @param context Context
     * @param status boolean
     */
    public void setFeedbackPrivacyAgreeStatus(Context context, boolean status) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setFeedbackPrivacyAgreeStatus -> null context");
            return;
        }

        ParentControlLogger.info(TAG,
            "setFeedbackPrivacyAgreeStatus -> status:" + status);
        // Read back by getFeedbackPrivacyAgreeStatus, where anything other than "true", ignoring
        // case, counts as not agreed.
        if (!saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.feedbackPrivacyStatus, "feedback_privacy_status", Boolean.toString(status))) {
            ParentControlLogger.warn(TAG,
                "setFeedbackPrivacyAgreeStatus -> setValue fail");
        }
    }

    /**
     * 设置找回密码的答案
     *
     * @param context context
     * @param ansSalt ansSalt
     */
    public boolean setFindPswAns(Context context, String ansSalt) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setFindPswAns -> null context");
            return false;
        }
        // The recovery answer, question, custom question and answer salt all go through the
        // credential-encrypted context. Each setter returns saveValue's result directly, so
        // callers can react to a failed write.
        return saveValue(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.pswAns, "psw_ans", ansSalt);
    }

    /**
     * 设置自定义问题
     *
     * @param context context
     * @param custQues custQues
     */
    public boolean setFindPswCustQues(Context context, String custQues) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setFindPswCustQues -> null context");
            return false;
        }
        // Saved under pswCustQues with key "psw_cust_ques". getFindPswCustQues reads the same URI
        // back.
        return saveValue(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.pswCustQues, "psw_cust_ques", custQues);
    }

    /**
     * 设置找回密码的问题
     *
     * @param context context
     * @param ques ques
     */
    public boolean setFindPswQues(Context context, String ques) {
        ParentControlLogger.error(TAG, "setFindPswQues");
        if (context == null) {
            ParentControlLogger.error(TAG, "setFindPswQues -> null context");
            return false;
        }
        // Saved under pswQues with key "psw_ques". getFindPswQues reads the same URI back.
        return saveValue(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.pswQues, "psw_ques", ques);
    }

    /**
     * 设置单独屏显密码salt
     *
     * @param context context
     * @param ansSalt ansSalt
     */
    public boolean setFindPswSalt(Context context, String ansSalt) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setStudentSalt -> null context");
            return false;
        }
        // Stored under the ansSalt URI with key "ans_salt". getFindPswSalt reads the same URI.
        return saveValue(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.ansSalt, "ans_salt", ansSalt);
    }

    /**
     * 保存用户是否同意过远程守护页面的内容
     *
     * @param context context
     * @param guardStatus guardStatus
     */
    public void setGuardPrivacyAgreeStatus(Context context, boolean guardStatus) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setGuardPrivacyAgreeStatus -> null context");
            return;
        }

        ParentControlLogger.info(TAG,
            "setGuardPrivacyAgreeStatus -> status:" + guardStatus);
        // Read back by getRemoteGuardPrivacyAgreeStatus with the same true/false parsing.
        if (!saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.guardPrivacyStatus, "guard_privacy_status", Boolean.toString(guardStatus))) {
            ParentControlLogger.warn(TAG,
                "setGuardPrivacyAgreeStatus -> setValue fail");
        }
    }

    /**
     * 保存最后设置上报延迟的实时使用时长
     *
     * @param nContext context
     * @param usageTime usageTime
     * @return boolean
     */
    public boolean setLastReportDelayTimeUsage(Context nContext, int[] usageTime) {
        // A null context or a null array returns false before anything is written.
        boolean bHasError = nContext == null || usageTime == null;
        if (bHasError) {
            ParentControlLogger.warn(TAG,
                "setLastReportDelayTimeUsage -> context is null or time is null");
            return false;
        }

        // The same serialization is used by setLastTimeUsage, setRealTimeUsage and setTimeUsage,
        // and only the first two elements are written. Example: [D, 120] becomes "D,120", [D]
        // becomes "D", [] becomes "", and [D, 120, 7] becomes "D,120".
        StringBuilder usage = new StringBuilder();
        if (usageTime.length > 0) {
            usage.append(usageTime[0]);
        }
        if (usageTime.length > 1) {
            usage.append(",");
            usage.append(usageTime[1]);
        }
        return saveLastReportDelayTimeUsage(nContext, usage.toString());
    }

    /**
     * 保存最后设置的使用时长
     *
     * @param nContext context
     * @param usageTime usageTime
     * @return boolean
     */
    public boolean setLastTimeUsage(Context nContext, int[] usageTime) {
        // Same null guard and two-element serialization as setLastReportDelayTimeUsage, saved
        // under last_time_usage.
        boolean bHasError = nContext == null || usageTime == null;
        if (bHasError) {
            ParentControlLogger.warn(TAG,
                "setLastTimeUsage -> context is null or time is null");
            return false;
        }

        StringBuilder usage = new StringBuilder();
        if (usageTime.length > 0) {
            usage.append(usageTime[0]);
        }
        if (usageTime.length > 1) {
            usage.append(",");
            usage.append(usageTime[1]);
        }
        return saveLastTimeUsage(nContext, usage.toString());
    }

    /**
     * 保存位置共享开关设置
     *
     * @param context Context
     * @param status int
     */
    public void setLocationShareSwitch(Context context, int status) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setLocationShareSwitch -> null context");
            return;
        }
        ParentControlLogger.info(TAG,
            "setLocationShareSwitch -> status:" + status);
        // The save result is discarded, so a failed write keeps the previous switch value without
        // a warning from this method.
        saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.locationShareSwitch,
            "location_share_switch",
            Integer.toString(status));
    }

    /**
     * 保存孩童模式和家长控制屏幕时间状态
     *
     * @param context context
     * @param status int
     * @return Boolean
     */
    public boolean setChildAndScreenTimeStatus(Context context, int status) {
        // Only 0 and 1 are handled. Any other status writes nothing and returns false. The context
        // is not null-checked here.
        if (status == 0) {
            // Both saves run even if the first fails, because each result is kept in its own
            // variable before they are combined. Example: if the child save fails and the screen
            // save succeeds, the screen time flag becomes 0 but the method returns false.
            boolean childModeStatusValue = saveValue(ContextHelper.getDeviceEncryptedContext(context),
                ParentControlUris.childmodeStatus,
                "childmode_status", String.valueOf(status));
            boolean screenTimeStatusValue = saveValue(ContextHelper.getDeviceEncryptedContext(context),
                ParentControlUris.parentcontrolScreentimeStatus,
                "parentcontrol_screentime_status", String.valueOf(status));
            return childModeStatusValue && screenTimeStatusValue;
        } else if (status == 1) {
            // Turning on writes childmode_status only when CommonUtils.isChildsPhone accepts the
            // device. Otherwise only parentcontrol_screentime_status becomes 1 and the child flag
            // keeps its old value. This differs from the 0 branch, which clears both, so
            // getCombinedModeStatus can read 1 while getChildModeStatus reads 0 or -1.
            if (CommonUtils.isChildsPhone(context)) {
                boolean childModeStatusValue = saveValue(ContextHelper.getDeviceEncryptedContext(context),
                    ParentControlUris.childmodeStatus,
                    "childmode_status", String.valueOf(status));
                boolean screenTimeStatusValue = saveValue(ContextHelper.getDeviceEncryptedContext(context),
                    ParentControlUris.parentcontrolScreentimeStatus,
                    "parentcontrol_screentime_status", String.valueOf(status));
                return childModeStatusValue && screenTimeStatusValue;
            } else {
                return saveValue(ContextHelper.getDeviceEncryptedContext(context),
                    ParentControlUris.parentcontrolScreentimeStatus,
                    "parentcontrol_screentime_status", String.valueOf(status));
            }
        }
        return false;
    }

    /**
     * 保存家长是否已打开过数字平衡
     *
     * @param context context
     * @param status status
     */
    public void setParentHasOpenedDigitalBalance(Context context, boolean status) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setParentHasOpenedDigitalBalance -> null context");
            return;
        }
        ParentControlLogger.info(TAG,
            "setParentHasOpenedDigitalBalance -> status:" + status);
        if (!saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentHasOpenedDigitalBalance, "parent_has_opened_digital_balance",
            Boolean.toString(status))) {
            ParentControlLogger.warn(TAG,
                "setParentHasOpenedDigitalBalance -> setValue fail");
        }
    }

    /**
     * 保存家庭id
     *
     * @param context context
     * @param userid userid
     */
    public void setParentProtectionUserid(Context context, String userid) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setParentProtectionUserid -> null context");
            return;
        }

        ParentControlLogger.info(TAG,
            "setParentProtectionUserid -> status:" + userid);
        // An empty or null id is stored as "-1", the same value that clearParentProtectionUserid
        // writes.
        if (TextUtils.isEmpty(userid)) {
            saveValue(ContextHelper.getDeviceEncryptedContext(context),
                ParentControlUris.parentProtectionUserId, "parent_protection_userid", "-1");
        } else {
            saveValue(ContextHelper.getDeviceEncryptedContext(context),
                ParentControlUris.parentProtectionUserId, "parent_protection_userid", userid);
        }
    }

    /**
     * 保存 家长守护功能 的隐私声明同意状态
     *
     * @param context context
     * @param status status
     */
    public void setParentRemoteGuardStatus(Context context, boolean status) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setParentRemoteGuardStatus -> null context");
            return;
        }

        ParentControlLogger.info(TAG,
            "setParentRemoteGuardStatus -> status:" + status);
        // The flag goes to the RemoteGuardKeyValueDbHelper instance, not to the URI store, so the
        // context is used only for the null check. getParentRemoteGuardStatus reads the same
        // instance.
        RemoteGuardKeyValueDbHelper.getInstance().setFamilyRemoteGuardStatus(Boolean.toString(status));
    }

    /**
     * 保存Sha加密类型
     *
     * @param context Context
     * @param shaType shaType
     */
    public void setShaType(Context context, int shaType) {
        // When BuildEx reports an SDK level of 20 or lower, nothing is written, and getShaType
        // returns -1 on such builds.
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            return;
        }

        // Writes happen only when the value changes. The oeminfo copy is set first and the
        // provider value second. Because getShaType returns -1 when nothing is stored, the first
        // call with any other type writes both. If the provider save then fails, the oeminfo copy
        // has already changed.
        int oldShaType = getShaType(context);
        if (oldShaType != shaType) {
            OemInfoRecoverDataUtils.setPwdVerToOeminfo(Integer.toString(shaType));
            saveValue(ContextHelper.getDeviceEncryptedContext(context),
                ParentControlUris.shaType, "sha_type", Integer.toString(shaType));
        }
    }

    /**
     * 删除学生安全密码
     *
     * @param context context
     * @return error
     */
    public boolean deleteStudentPassword(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "deleteStudentPassword -> null context");
            return false;
        }

        // Both deletes run whatever the first one returns. The result is true only if each removed
        // at least one row, so when only one of the two exists, it is removed but the method still
        // returns false.
        int pwdError = DbProxy.delete(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.studentPwd, null,
            null);
        int saltError = DbProxy.delete(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.studentSalt, null,
            null);
        return pwdError > 0 && saltError > 0;
    }

    /**
     * 根据时间管理的会话ID保存Sha加密类型
     *
     * @param context Context
     * @param modeType modeType
     * @param shaType shaType
     */
    public void setShaTypeByMode(Context context, ParentModeType modeType, int shaType) {
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            return;
        }
        // Compares against the per-mode value from getShaTypeByMode. When it differs, the oeminfo
        // copy gets the new type, with no mode passed, and the value is saved under this mode
        // through KeyValueTableUtil. Example: if mode A holds 1, a call with 2 updates both, while
        // a call with 1 writes nothing.
        int oeminfoInt = getShaTypeByMode(context, modeType);
        if (oeminfoInt != shaType) {
            OemInfoRecoverDataUtils.setPwdVerToOeminfo(Integer.toString(shaType));
            KeyValueTableUtil.saveKeyValue(ContextHelper.getDeviceEncryptedContext(context),
                modeType, ParentControlUris.shaType, "sha_type", String.valueOf(shaType));
        }
    }

    /**
     * 根据开关状态开启和关闭孩童模式和家长控制总开关
     *
     * @param context Context
     * @param status boolean
     */
    public void setChildStatus(Context context, boolean status) {
        // Writes 1 or 0 to both childmode_status and parentcontrol_screentime_status whatever the
        // device type, unlike setChildAndScreenTimeStatus. The two save results are only logged at
        // debug level and are not returned. The context is not null-checked.
        boolean isChildSuccess = saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.childmodeStatus,
            "childmode_status", String.valueOf(status ? 1 : 0));
        ParentControlLogger.debug(TAG, "set child status:"
            + (status ? 1 : 0) + ", result:" + isChildSuccess);

        boolean isParentSuccess = saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentcontrolScreentimeStatus,
            "parentcontrol_screentime_status",
            String.valueOf(status ? 1 : 0));
        ParentControlLogger.debug(TAG, "set parent status:"
            + (status ? 1 : 0) + ", result:" + isParentSuccess);
    }

    /**
     * 获取护耳模式开关状态
     *
     * @param context Context
     * @return int
     */
    public int getAudioCareSwitch(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getAudioCareSwitch -> null context");
            return -1;
        }

        String audioCareSwitchStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.audioCareSwitch);
        if (audioCareSwitchStatus != null && !audioCareSwitchStatus.isEmpty()) {
            try {
                // setAudioCareSwitch stores Integer.toString(status), so a saved 1 reads back as
                // 1. A null context, a missing value or non-numeric text gives -1.
                return Integer.parseInt(audioCareSwitchStatus);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "getAudioCareSwitch: error number exception");
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 设置实时使用时长
     *
     * @param nContext context
     * @param usageTime usageTime
     * @return boolean
     */
    public boolean setRealTimeUsage(Context nContext, int[] usageTime) {
        boolean bHasError = nContext == null || usageTime == null;
        if (bHasError) {
            ParentControlLogger.warn(TAG,
                "setRealTimeUsage -> context is null or time is null");
            return false;
        }

        StringBuilder usage = new StringBuilder();
        if (usageTime.length > 0) {
            usage.append(usageTime[0]);
        }
        if (usageTime.length > 1) {
            usage.append(",");
            usage.append(usageTime[1]);
        }
        // Read back by getRealTimeUsage, which expects exactly two parts. A one-element array
        // saves "D" alone, which that method treats as malformed and replaces with today's date
        // and the daily total.
        return saveRealTimeUsage(nContext, usage.toString());
    }

    /**
     * 获取孩童模式开关状态
     *
     * @param context Context
     * @return int
     */
    public int getChildModeStatus(Context context) {
        // There is no null-context check here. -1 stands for a missing or non-numeric value, as in
        // getParentControlScreenTimeStatus.
        String isChildStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.childmodeStatus);
        if (isChildStatus != null && !isChildStatus.isEmpty()) {
            try {
                return Integer.parseInt(isChildStatus);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 设置上报延迟累计时间字符串
     *
     * @param context Context
     * @param totalUsage String
     * @return boolean
     */
    public boolean setRemoteDelayTotalUsage(Context context, String totalUsage) {
        if (context == null || totalUsage == null) {
            ParentControlLogger.error(TAG,
                "setRemoteDelayTotalUsage context is null or total usage is null");
            return false;
        }
        // Unlike the int-array setters, the total is stored as given, with no formatting.
        return saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.remoteDelayTotalUsage,
            "remote_delay_total_usage",
            totalUsage);
    }

    /**
     * 获取 是否进家长控制
     *
     * @param context context
     * @return boolean
     */
    public boolean getEnterParentControl(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "getEnterParentControl -> null context");
            return false;
        }
        String isEnterParentControl = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.onceEnterParentControl);

        if (isEnterParentControl != null && !isEnterParentControl.isEmpty()) {
            try {
                // setEnterParentControl writes "true" or "false". A missing or empty value reads
                // as false.
                return Boolean.parseBoolean(isEnterParentControl);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG,
                    "getEnterParentControl: error number exception");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 保存屏幕时间等级
     *
     * @param context context
     * @param screenTimeManager screenTimeManager
     */
    public void setScreenTimeManager(Context context, int screenTimeManager) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setScreenTimeManager -> null context");
            return;
        }

        ParentControlLogger.info(TAG,
            "setScreenTimeManager -> status:" + screenTimeManager);
        // The save result is ignored. getScreenTimeManagerStatus parses the value back and returns
        // 1 when it is missing or non-numeric.
        saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.screenTimeManager,
            "screen_time_manager", Integer.toString(screenTimeManager));
    }

    /**
     * 获取用户是否同意过问题反馈的隐私声明
     *
     * @param context Context
     * @return boolean
     */
    public boolean getFeedbackPrivacyAgreeStatus(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "getFeedbackPrivacyAgreeStatus -> null context");
            return false;
        }

        String agreeStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.feedbackPrivacyStatus);

        ParentControlLogger.info(TAG, "getFeedbackPrivacyAgreeStatus: " + agreeStatus);
        // An empty or missing value means not agreed. Otherwise getBooleanForStatus applies
        // Boolean.parseBoolean.
        return TextUtils.isEmpty(agreeStatus) ? false : getBooleanForStatus(agreeStatus);

    }

    /**
     * Called only from getFeedbackPrivacyAgreeStatus. Returns true only for "true", ignoring case.
     */
    private boolean getBooleanForStatus(String agreeStatus) {
        try {
            return Boolean.parseBoolean(agreeStatus);
        } catch (NumberFormatException ex) {
            ParentControlLogger.error(TAG,
                "getFeedbackPrivacyAgreeStatus: error number exception");
            return false;
        }
    }

    /**
     * 6位密码开关状态保存
     *
     * @param context Context
     * @param status status
     */
    public void setSixPin(Context context, boolean status) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setSixPin -> null context");
            return;
        }
        ParentControlLogger.info(TAG,
            "setSixPin -> status:" + status);
        // Saved through the device-encrypted context with no mode, apart from the per-mode value
        // that setSixPinByMode stores. getSixPin reads this value.
        if (!saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.sixPin, "six_pin", Boolean.toString(status))) {
            ParentControlLogger.warn(TAG,
                "setSixPin -> setValue fail");
        }
    }

    /**
     * 获取找回密码的答案
     *
     * @param context context
     * @return ansSalt
     */
    public String getFindPswAns(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getFindPswAns -> null context");
            return null;
        }
        return getValue(ContextHelper.getCredentialEncryptedContext(context), ParentControlUris.pswAns);
    }

    /**
     * 按照时间管理会话保存6位密码开关状态
     *
     * @param context Context
     * @param status status
     * @param currentModeCode currentModeCode
     */
    public void setSixPinByMode(Context context, boolean status, int currentModeCode) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "setSixPin -> null context");
            return;
        }
        // The mode code is mapped through ParentModeType.fromValue. A code that maps to NONE is
        // rejected before any write.
        ParentModeType modeType = ParentModeType.fromValue(currentModeCode);
        if (modeType == ParentModeType.NONE) {
            ParentControlLogger.error(TAG,
                    "setSixPinByMode -> currentModeCode Unspecified.");
            return;
        }
        ParentControlLogger.info(TAG,
            "setSixPin -> status:" + status);
        // Unlike setShaTypeByMode, the caller's context is handed to KeyValueTableUtil as is, not
        // wrapped by getDeviceEncryptedContext.
        if (!KeyValueTableUtil.saveKeyValue(context, modeType,
            ParentControlUris.sixPin, "six_pin", Boolean.toString(status))) {
            ParentControlLogger.warn(TAG,
                "setSixPin -> setValue fail");
        }
    }

    /**
     * get custom ques
     *
     * @param context context
     * @return custQues
     */
    public String getFindPswCustQues(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getFindPswSalt -> null context");
            return null;
        }
        // The custom question is returned as stored from the credential-encrypted context, where
        // setFindPswCustQues writes it.
        return getValue(ContextHelper.getCredentialEncryptedContext(context), ParentControlUris.pswCustQues);
    }

    /**
     * 保存学生安全密码
     *
     * @param context context
     * @param pwd pwd
     */
    public boolean setStudentPwd(Context context, String pwd) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setStudentPwd -> null context");
            return false;
        }
        // Written to the credential-encrypted context. deleteStudentPassword removes it together
        // with the salt, so the two are handled as a pair.
        return saveValue(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.studentPwd, "student_pwd", pwd);
    }

    /**
     * 获取找回密码的问题
     *
     * @param context context
     * @return ques
     */
    public String getFindPswQues(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getFindPswQues -> null context");
            return null;
        }
        // Returns the question saved by setFindPswQues, unparsed, from the credential-encrypted
        // context.
        return getValue(ContextHelper.getCredentialEncryptedContext(context), ParentControlUris.pswQues);
    }

    /**
     * 保存学生安全密码salt
     *
     * @param context context
     * @param studentPwdSalt studentPwdSalt
     */
    public boolean setStudentSalt(Context context, String studentPwdSalt) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setStudentSalt -> null context");
            return false;
        }
        // Saved next to the password in the credential-encrypted context and read back by
        // getStudentSalt.
        return saveValue(ContextHelper.getCredentialEncryptedContext(context),
            ParentControlUris.studentSalt, "student_salt", studentPwdSalt);
    }

    /**
     * 获取单独屏显密码salt
     *
     * @param context context
     * @return ansSalt
     */
    public String getFindPswSalt(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "getFindPswSalt -> null context");
            return null;
        }
        // Returns the salt saved by setFindPswSalt under the ansSalt URI, unparsed.
        return getValue(ContextHelper.getCredentialEncryptedContext(context), ParentControlUris.ansSalt);
    }

    /**
     * 设置当前是否在超级桌面模式
     *
     * @param context context
     * @param isInSuperLauncher isInSuperLauncher
     * @return boolean
     */
    public boolean setIsInSuperLauncher(Context context, boolean isInSuperLauncher) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setIsInSuperLauncher: null context");
            return false;
        }
        // String.valueOf(boolean) writes "true" or "false", which matches what
        // getIsInSuperLauncher parses.
        return saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.isInSuperLauncher, "is_in_superLauncher", String.valueOf(isInSuperLauncher));
    }

    /**
     * 获取位置共享开关状态
     *
     * @param context Context
     * @return int
     */
    public int getLocationShareSwitch(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "getLocationShareSwitch -> null context");
            return -1;
        }

        String locationShareSwitchStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.locationShareSwitch);
        // setLocationShareSwitch writes Integer.toString(status), so a saved 1 reads back as 1. A
        // missing or non-numeric value gives -1.
        if (locationShareSwitchStatus != null && !locationShareSwitchStatus.isEmpty()) {
            try {
                return Integer.parseInt(locationShareSwitchStatus);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "getLocationShareSwitch: error number exception");
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 保存摇摇机开关设置
     *
     * @param context Context
     * @param switchStatus switchStatus
     */
    public void setSwingSwitch(Context context, int switchStatus) {
        if (context == null) {
            ParentControlLogger.error(TAG, "setSwingSwitch -> null context");
            return;
        }
        ParentControlLogger.info(TAG, "setSwingSwitch -> SwingSwitch:" + switchStatus);
        // Saved with Integer.toString. getSwingSwitchStatus also returns -1 for a missing value,
        // so a stored -1 reads the same as no value.
        saveValue(ContextHelper.getDeviceEncryptedContext(context), ParentControlUris.swingSwitch,
            "swing_switch", Integer.toString(switchStatus));
    }

    /**
     * 获取综合状态
     *
     * @param context Context
     * @return int
     */
    public int getCombinedModeStatus(Context context) {
        // Combines both flags by bitwise OR, where -1 means neither flag could be read. Traces:
        // child "1" and screen "0" give 1; child "0" and screen "1" give 1; both "0" give 0; child
        // missing and screen "1" give 1; both missing give -1.
        final int minusValue = -1;
        String isChildStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.childmodeStatus);
        String screenTimeConrtrolStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentcontrolScreentimeStatus);

        int returnValue = minusValue;
        if (isChildStatus != null && !isChildStatus.isEmpty()) {
            try {
                returnValue = Integer.parseInt(isChildStatus);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
            }
        }

        if (screenTimeConrtrolStatus != null && !screenTimeConrtrolStatus.isEmpty()) {
            try {
                // A non-negative child value is ORed with the screen value. A missing or
                // unparsable child value (-1) is replaced outright, since ORing with -1 would
                // always give -1. If the screen text is not numeric, the exception fires before
                // the assignment and the child value is kept.
                if (returnValue >= 0) {
                    returnValue |= Integer.parseInt(screenTimeConrtrolStatus);
                } else {
                    returnValue = Integer.parseInt(screenTimeConrtrolStatus);
                }
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
            }
        }
        return returnValue;

    }

    /**
     * 获取家长是否已打开过数字平衡
     *
     * @param context context
     * @return status
     */
    public boolean getParentHasOpenedDigitalStatus(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "getParentHasOpenedDigitalStatus -> null context");
            return false;
        }
        String isEnterParentControl = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentHasOpenedDigitalBalance);

        // An empty or missing value reads as false.
        if (TextUtils.isEmpty(isEnterParentControl)) {
            return false;
        }
        try {
            return Boolean.parseBoolean(isEnterParentControl);
        } catch (NumberFormatException ex) {
            ParentControlLogger.error(TAG, "getParentHasOpenedDigitalStatus: error number exception");
            return false;
        }
    }

    /**
     * 设置用户时间使用情况
     *
     * @param nContext context
     * @param usageTime usageTime
     * @return isSuccess
     */
    public boolean setTimeUsage(Context nContext, int[] usageTime) {
        // nContext and usageTime are not checked here, and usageTime is read at once, so it must
        // be non-null. The output uses the same two-element format that getTimeUsage needs,
        // exactly "date,usage".
        StringBuilder usage = new StringBuilder();
        if (usageTime.length > 0) {
            usage.append(usageTime[0]);
        }

        if (usageTime.length > 1) {
            usage.append(",");
            usage.append(usageTime[1]);
        }
        return saveTimeUsage(nContext, usage.toString());
    }

    /**
     * 获取 家长守护功能 的隐私声明同意状态
     *
     * @param context context
     * @return boolean
     */
    public boolean getParentRemoteGuardStatus(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "getParentRemoteGuardStatus -> null context");
            return false;
        }

        // Reads from the RemoteGuardKeyValueDbHelper instance, the same store that
        // setParentRemoteGuardStatus writes. The context is only null-checked.
        String isEnterParentControl = RemoteGuardKeyValueDbHelper.getInstance().getFamilyRemoteGuardStatus();
        if (TextUtils.isEmpty(isEnterParentControl)) {
            return false;
        }
        try {
            return Boolean.parseBoolean(isEnterParentControl);
        } catch (NumberFormatException ex) {
            ParentControlLogger.error(TAG,
                "getParentRemoteGuardStatus: error number exception");
            return false;
        }
    }

    /**
     * Sets the parent control screen time status on.
     *
     * @param context Context
     */
    public void setScreenTimeStatusOn(Context context) {
        // Sets only the screen time flag to 1 and leaves childmode_status as it is. The save
        // result is dropped.
        saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentcontrolScreentimeStatus,
            "parentcontrol_screentime_status", String.valueOf(1));
    }

    /**
     * 获取家长控制屏幕使用时间状态
     *
     * @param context context
     * @return Integer
     */
    public int getParentControlScreenTimeStatus(Context context) {
        // There is no null-context check. A missing or non-numeric value gives -1.
        String isScreenTimeStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentcontrolScreentimeStatus);
        int minusValue = -1;
        if (isScreenTimeStatus != null && !isScreenTimeStatus.isEmpty()) {
            try {
                return Integer.parseInt(isScreenTimeStatus);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
                return minusValue;
            }
        } else {
            return minusValue;
        }
    }

    /**
     * Turns child mode off and the parent control screen time status on.
     *
     * @param context Context
     */
    public void setChildModeOffScreenTimeOn(Context context) {
        // Two separate writes, child first. If the second fails, the child flag is already 0. Both
        // results are ignored.
        saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.childmodeStatus,
            "childmode_status", String.valueOf(0));
        saveValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.parentcontrolScreentimeStatus,
            "parentcontrol_screentime_status", String.valueOf(1));
    }

    /**
     * 获取Sha加密类型
     *
     * @param context Context
     * @return int
     */
    public int getShaType(Context context) {
        // Returns -1 on builds reporting an SDK level of 20 or lower, the same value as a missing
        // or unparsable entry, so setShaType's comparison treats all three as not set.
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            return -1;
        }

        String shatype = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.shaType);

        if (shatype != null && !shatype.isEmpty()) {
            try {
                return Integer.parseInt(shatype);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
            }
        }
        return -1;
    }

    /**
     * 根据时间管理的时间会话ID获取Sha加密类型
     *
     * @param context Context
     * @param timeManageId timeManageId
     * @return int
     */
    public int getShaTypeByMode(Context context, ParentModeType timeManageId) {
        if (BuildEx.VERSION.EMUI_SDK_INT <= 20) {
            return -1;
        }
        // Reads the value that setShaTypeByMode saved for the same mode, through KeyValueTableUtil
        // under the shaType URI.
        String shatypeString = KeyValueTableUtil.queryValue(ContextHelper.getDeviceEncryptedContext(context),
            timeManageId, ParentControlUris.shaType);

        if (shatypeString != null && !shatypeString.isEmpty()) {
            try {
                return Integer.parseInt(shatypeString);
            } catch (NumberFormatException ex) {
                ParentControlLogger.error(TAG, "error number exception");
            }
        }
        return -1;
    }

    /**
     * 获取实时使用时长
     *
     * @param context context
     * @return int[]
     */
    public int[] getRealTimeUsage(Context context) {
        // A new two-element [date, usage] array is returned on every path.
        int[] usageTime = new int[2];
        String timeUsageStr = readRealTimeUsageString(context);
        // With nothing stored yet, the pair is built from today's date string, or 0 if it does not
        // parse as an int, and the daily total from getTodayTimeUsage.
        if (TextUtils.isEmpty(timeUsageStr)) {
            usageTime[0] = SafeParse.parseInt(TimeUtils.getDateString(false), 0);
            usageTime[1] = getTodayTimeUsage(context);
            return usageTime;
        }

        String[] timeUsageArray = timeUsageStr.split(",");
        // A stored value without exactly two parts is logged and replaced the same way as an empty
        // one.
        if (timeUsageArray == null || timeUsageArray.length != 2) {
            ParentControlLogger.error(TAG, "getRealTimeUsage format error");
            usageTime[0] = SafeParse.parseInt(TimeUtils.getDateString(false), 0);
            usageTime[1] = getTodayTimeUsage(context);
        } else {
            // Each part is parsed with SafeParse, defaulting to 0, and the usage is raised to at
            // least today's daily total, so it never reads lower than getTodayTimeUsage. Example:
            // stored "D,60" with a daily total of 90 gives [D, 90], and stored "D,120" gives [D,
            // 120]. The stored date is kept even if it is not today, and getTodayRealTimeUsage
            // checks it.
            usageTime[0] = SafeParse.parseInt(timeUsageArray[0], 0);
            usageTime[1] = Math.max(getTodayTimeUsage(context), SafeParse.parseInt(timeUsageArray[1], 0));
        }
        return usageTime;
    }

    /**
     * 获取用户是否同意过远程守护页面的内容
     *
     * @param context context
     * @return boolean
     */
    public boolean getRemoteGuardPrivacyAgreeStatus(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG,
                "getRemoteGuardPrivacyAgreeStatus -> null context");
            return false;
        }

        String agreeStatus = getValue(ContextHelper.getDeviceEncryptedContext(context),
            ParentControlUris.guardPrivacyStatus);
        // An empty or missing value means not agreed. Only "true", ignoring case, reads as agreed,
        // which matches what setGuardPrivacyAgreeStatus writes.
        if (TextUtils.isEmpty(agreeStatus)) {
            return false;
        }
        try {
            return Boolean.parseBoolean(agreeStatus);
        } catch (NumberFormatException ex) {
            ParentControlLogger.error(TAG,
                "getRemoteGuardPrivacyAgreeStatus: error number exception");
            return false;
        }
    }
}
