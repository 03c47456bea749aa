/*
 * Clears the parent-side remote guardianship data kept in local databases, either all of it or
 * only the rows for one student. It also offers small helpers for local-time timestamps and for
 * reading the registered user id and the notice settings. Both clearing methods walk a fixed
 * series of singleton database helpers. The per-student path also drops the strategy version cache
 * and the push client's usage update date, and sets the family-member contract status to 0 instead
 * of deleting those rows. The timestamp helpers start from a fresh Calendar in the default time
 * zone.
 */
package com.huawei.parentcontrol.utils;

import android.text.TextUtils;

import app.strategy.request.CommonPushClient;
import app.strategy.request.StrategyRequestClient;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppBackgroundUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentBedTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeviceStatusDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentMultiDeviceAppUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentMultiDeviceBackgroundUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentMultiDeviceUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentPhoneUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentStrategyStateDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUsageHistoryDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentWeblistDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;

import java.util.Calendar;

/**
 * 远程监护工具类
 *
 */

public class RemoteGuardUtils {
    /**
     * 清理远程监护数据库
     */
    public static void clearAllData() {
        ParentControlLogger.logInfo("RemoteGuardUtils", "clearAllData start.");
        // The in-memory parent app list held by AppInfoDataSource is reset before the tables are
        // emptied.
        AppInfoDataSource.getInstance().resetParentAppList();
        ParentAppTimeDbHelper.getInstance().deleteAll();
        ParentAppListDbHelper.getInstance().deleteAll();
        ParentBedTimeDbHelper.getInstance().deleteAll();
        ParentDeactivationTimeDbHelper.getInstance().deleteAll();
        ParentRatingDbHelper.getInstance().deleteAll();
        ParentWeblistDbHelper.getInstance().deleteAll();
        ParentStrategyStateDbHelper.getInstance().deleteAll();
        ParentGroupInfoDbHelper.getInstance().deleteAll();
        ParentDailyTimeRuleDbHelper.getInstance().deleteAll();
        ParentLocationDbHelper.getInstance().deleteAll();
        ParentFamilyMemberDbHelper.getInstance().deleteAll();
        ParentAppUsageDbHelper.getInstance().deleteAll();
        ParentAppBackgroundUsageDbHelper.getInstance().deleteAll();
        ParentPhoneUsageDbHelper.getInstance().deleteAll();
        ParentMultiDeviceAppUsageDbHelper.getInstance().deleteAll();
        ParentMultiDeviceBackgroundUsageDbHelper.getInstance().deleteAll();
        ParentMultiDeviceUsageDbHelper.getInstance().deleteAll();
        ParentDeviceStatusDbHelper.getInstance().deleteAll();
        ParentUsageHistoryDbHelper.getInstance().deleteAll();
        // The delay-record helper is emptied through clear rather than deleteAll.
        AppDelayRecordDbHelper.getInstance().clear();
    }

    /**
     * 按学生ID清理远程监护数据库
     *
     * @param studentId 学生ID
     */
    public static void clearDataByStudentId(String studentId) {
        ParentControlLogger.logInfo("RemoteGuardUtils", "clearDataBaseByStudentId by studentId start.");
        // An empty id is only logged; every step below still runs with that id.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn("RemoteGuardUtils", "clearDataBaseByStudentId studentId is empty.");
        }
        StrategyRequestClient.getInstance().removeVersionCache(studentId);
        // The phone environment's user id is read here because deactivation rules are deleted by
        // user id and student id together.
        PhoneEnvironmentInfo envInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        ParentAppTimeDbHelper.getInstance().clearAllAppTime(studentId);
        ParentAppListDbHelper.getInstance().deleteByStudentId(studentId);
        ParentBedTimeDbHelper.getInstance().clearDataByStudentId(studentId);
        ParentDeactivationTimeDbHelper.getInstance().deleteRuleByUid(envInfo.getUserId(), studentId);
        ParentRatingDbHelper.getInstance().clearDataByStudentId(studentId);
        ParentWeblistDbHelper.getInstance().clearDataByStudentId(studentId);
        ParentStrategyStateDbHelper.getInstance().clearDataByStudentId(studentId);
        ParentGroupInfoDbHelper.getInstance().clearAllData(studentId);
        ParentDailyTimeRuleDbHelper.getInstance().deleteRuleTimeByStudentUid(studentId);
        ParentLocationDbHelper.getInstance().deleteByChildUid(studentId);
        // Family-member rows are kept; only their contract status is set to 0.
        ParentFamilyMemberDbHelper.getInstance().updateContractStatusByStudentId(studentId, 0);
        clearAppUsageByStudentId(studentId);
        ParentUsageHistoryDbHelper.getInstance().deleteHistoryFlagByStudentId(studentId);
        AppDelayRecordDbHelper.getInstance().deleteDelayRecordByStudentId(studentId);
    }

    /**
     * Deletes the student's rows from each usage and device-status table, then clears the push
     * client's stored usage-info update date for that student.
     */
    private static void clearAppUsageByStudentId(String studentId) {
        ParentAppUsageDbHelper.getInstance().deleteByStudentId(studentId);
        ParentAppBackgroundUsageDbHelper.getInstance().deleteByStudentId(studentId);
        ParentPhoneUsageDbHelper.getInstance().deleteByStudentId(studentId);
        ParentMultiDeviceAppUsageDbHelper.getInstance().deleteByStudentId(studentId);
        ParentMultiDeviceBackgroundUsageDbHelper.getInstance().deleteByStudentId(studentId);
        ParentMultiDeviceUsageDbHelper.getInstance().deleteByStudentId(studentId);
        ParentDeviceStatusDbHelper.getInstance().deleteByStudentId(studentId);
        CommonPushClient.getInstance().clearUsageInfoUpdateDate(studentId);
    }

    /**
     * 获取当天早晨8:30时间戳
     *
     * @return long 当天早晨8:30时间戳
     */
    public static long getMorningStartTime() {
        // The fields are set on today's date in the default time zone, so the result is today at
        // 08:30:00.000 local time even when that moment has already passed.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 8);
        instance.set(Calendar.MINUTE, 30);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        instance.set(Calendar.DAY_OF_MONTH, day);
        return instance.getTime().getTime();
    }

    /**
     * 获取当天偏移指定天数时的01:00时间戳
     *
     * @param day int 偏移天数
     * @return long 偏移指定天数时的01:00时的时间戳
     */
    public static long getDayOffsetStartTime(int day) {
        // Builds 01:00:00.000 local time today, then shifts the day of month by the offset.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 1);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        int date = instance.get(Calendar.DAY_OF_MONTH);
        // The default Calendar is lenient, so an out-of-range day rolls over when getTime computes
        // the result. On 31 January an offset of 1 gives 1 February 01:00, and an offset of -1
        // gives 30 January 01:00.
        instance.set(Calendar.DAY_OF_MONTH, date + day);
        return instance.getTime().getTime();
    }

    /**
     * 是否有有效的userId
     *
     * @return boolean userId是否有值
     */
    public static boolean hasValidUserId() {
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // Returns false both when no environment info exists and when its user id is null or
        // empty.
        return info != null && !TextUtils.isEmpty(info.getUserId());
    }

    /**
     * 是否开启了儿童通知
     *
     * @return boolean 儿童通知开关是否开启
     */
    public static boolean isChildNoticeEnabled() {
        // Only the stored value 1 counts as enabled; any other value means off.
        return RemoteGuardKeyValueDbHelper.getInstance().getChildNotice() == 1;
    }

    /**
     * 是否有家长通知内容
     *
     * @return boolean 是否有家长通知内容
     */
    public static boolean hasParentNotice() {
        // Any non-empty stored parent notice text counts as present.
        return !TextUtils.isEmpty(RemoteGuardKeyValueDbHelper.getInstance().getParentNotice());
    }
}
