/*
 * Sends one batch of settings events at most once per calendar day. The check uses a day-of-year
 * value stored in device-encrypted preferences and mirrored in a static cache. reportActiveDate is
 * the entry point: it creates the shared settings helper, checks and records the date, then
 * reports posture, hearing protection, user identity and the screen-time switch in that order.
 * Only when the screen-time status reads 1 does it send the daily-rule and deactivation-rule
 * events on the caller's thread and queue the always-allow, per-app and per-group limit events on
 * a thread pool. List-valued settings are serialized to JSON and split into at most three chunks,
 * each sent under consecutive event ids.
 */
package com.huawei.parentcontrol.utils.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ReporterActiveDateUtils
 */
public class DailyActiveReporter {
    /**
     * Set as a side effect of getUserRole and read right after it by reportUserIdentity, so
     * getUserRole must run first; it is true for the CHILD, ELDERS and EDU_CENTER roles.
     */
    private static boolean isRoleManaged = false;

    /**
     * Replaced with a new instance on each reportActiveDate call before any report method runs;
     * the report methods that check it return early when it was never set.
     */
    private static ProviderSettingsHelper baseProviderHelper;

    /**
     * Day of year of the last recorded report; zero or less means the preference has not been read
     * yet in this process.
     */
    private static int cachedActiveDate = -1;

    /**
     * 根据seting_key的值判断手机是否处于监管身份
     *
     * @param context 上下文
     * @return 手机身份
     */
    private static String getUserRole(Context context) {
        // Status 0 gives PARENTS, 1 gives CHILD, 2 ELDERS and 3 EDU_CENTER; a missing setting (-1)
        // or any other value gives null and leaves isRoleManaged untouched, but reportUserIdentity
        // returns before reading it in that case.
        String integerValue;
        int status = Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_controlmode_status", -1);
        if (status == 0) {
            integerValue = "PARENTS";
            isRoleManaged = false;
        } else if (status == 1) {
            integerValue = "CHILD";
            isRoleManaged = true;
        } else if (status == 2) {
            integerValue = "ELDERS";
            isRoleManaged = true;
        } else if (status == 3) {
            integerValue = "EDU_CENTER";
            isRoleManaged = true;
        } else {
            integerValue = null;
        }
        return integerValue;
    }

    /**
     * Builds one entry per daily rule from its name, day section and total time, all as strings,
     * then sends the whole list as one JSON string; unlike the app-level reports, no splitting is
     * applied.
     */
    private static void reportAvailableDuration(Context context) {
        List<DailyTimeRule> ruleList = RulesDbHelper.getDailyRules(context);
        if (CollectionUtils.isEmpty(ruleList)) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "ruleList is null or ruleList is empty so return");
            return;
        }
        ArrayList<AvailableDurationEntity> availableDurationList = new ArrayList<>();
        for (DailyTimeRule dailyTimeRule : ruleList) {
            AvailableDurationEntity availableDurationEntity = new AvailableDurationEntity();
            availableDurationEntity.setTitle(dailyTimeRule.getRuleName());
            availableDurationEntity.setDates(dailyTimeRule.getDaySection().toString());
            availableDurationEntity.setTimes(String.valueOf(dailyTimeRule.getTotalTime()));
            availableDurationList.add(availableDurationEntity);
        }
        String beanToString = GsonUtil.toJson(availableDurationList);
        Map<String, Object> map = new HashMap<>();
        map.put("AVAILABLE_DURATION", beanToString);
        ReporterUtils.reportEventWithContent(2906, map);
    }

    /**
     * Same shape as the daily-rule report: the start, end and days of each deactivation rule go
     * into one JSON list sent in a single event.
     */
    private static void reportDisablingDuration(Context context) {
        List<DeactivationTimeRule> rules = DeactivationTimeHelper.getRules(context);
        if (CollectionUtils.isEmpty(rules)) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "rules is null or rules is empty");
            return;
        }
        ArrayList<DisablingDurationEntity> disablingDurationList = new ArrayList<>();
        for (DeactivationTimeRule rule : rules) {
            DisablingDurationEntity disablingDurationEntity = new DisablingDurationEntity();
            disablingDurationEntity.setStartTime(String.valueOf(rule.getStart()));
            disablingDurationEntity.setEndTime(String.valueOf(rule.getEnd()));
            disablingDurationEntity.setDates(rule.getDays());
            disablingDurationList.add(disablingDurationEntity);
        }
        String beanToString = GsonUtil.toJson(disablingDurationList);
        Map<String, Object> map = new HashMap<>();
        map.put("DISABLING_DURATION", beanToString);
        ReporterUtils.reportEventWithContent(2907, map);
    }

    private static void reportAlwaysAllowSettings(Context context) {
        Set<String> alwaysAllowSet = AppTypeProviderHelper.getInstance().getAlwaysAllowList(context);
        if (CollectionUtils.isEmpty(alwaysAllowSet)) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "alwaysAllowSet is null or alwaysAllowSet is empty so return");
            return;
        }
        // The chunk index is added to the base id, so the up to three chunks go out as 2908, 2909
        // and 2910.
        ArrayList<ArrayList> packageNamesList = splitPackageNames(alwaysAllowSet);
        int itemIndex = 0;
        for (ArrayList packageNames : packageNamesList) {
            String beanToString = GsonUtil.toJson(packageNames);
            Map<String, Object> map = new HashMap<>();
            map.put("SETTING_ALWAYS_ALLOW", beanToString);
            ReporterUtils.reportEventWithContent(2908 + itemIndex, map);
            itemIndex++;
        }
    }

    /**
     * 上报应用分组的限时设置
     *
     * @param context 上下文
     */
    private static void reportGroupLimitedSettings(Context context) {
        // A null or empty map returns before anything is built; otherwise each group becomes an
        // entry with its name, package names, time and background time.
        Map<Integer, GroupInfo> integerGroupInfoMap = GroupInfoProviderHelper.queryAllGroupInfos(context);
        ArrayList<GroupLimitedTimeEntity> groupLimitedTimes = new ArrayList<>();
        if (integerGroupInfoMap == null || integerGroupInfoMap.isEmpty()) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "integerGroupInfoMap is null or integerGroupInfoMap is empty so return");
            return;
        }

        for (Integer integer : integerGroupInfoMap.keySet()) {
            GroupInfo groupInfo = integerGroupInfoMap.get(integer);
            GroupLimitedTimeEntity group = new GroupLimitedTimeEntity();
            group.setGroupName(groupInfo.getGroupName());
            group.setPackageNames(groupInfo.getPackageNames());
            group.setTime(String.valueOf(groupInfo.getTime()));
            group.setGroupBackgroundTime(String.valueOf(groupInfo.getGroupBackgroundTime()));
            groupLimitedTimes.add(group);
        }
        if (CollectionUtils.isEmpty(groupLimitedTimes)) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "groupLimitedTimes is empty so return");
            return;
        }
        ArrayList<ArrayList> groupListEntities = splitGroupEntries(groupLimitedTimes);
        int itemIndex = 0;
        for (ArrayList groupListEntity : groupListEntities) {
            // Each element is already a JSON string from splitGroupEntries, so serializing the
            // list escapes its inner quotes with backslashes; all backslashes are removed before
            // sending, and the chunks go out from 2919 onward.
            String beanToString = GsonUtil.toJson(groupListEntity).replaceAll("\\\\", "");
            Map<String, Object> map = new HashMap<>();
            map.put("SETTING_GROUP_LIMITED_TIME", beanToString);
            ReporterUtils.reportEventWithContent(2919 + itemIndex, map);
            itemIndex++;
        }

    }

    /**
     * Receives the entries built by reportLimitedTimeUse; chunk ids run from 2916, and the same
     * backslash removal applies because splitLimitedEntries also turns each entity into a JSON
     * string.
     */
    private static void reportLimitedSettings(ArrayList<LimitedTimeUseEntity> limitedTimeUses) {
        if (CollectionUtils.isEmpty(limitedTimeUses)) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "limitedTimeUses is empty so return");
            return;
        }
        ArrayList<ArrayList> limitedUseListEntities = splitLimitedEntries(limitedTimeUses);
        int itemIndex = 0;
        for (ArrayList limitedUseListEntity : limitedUseListEntities) {
            String beanToString = GsonUtil.toJson(limitedUseListEntity).replaceAll("\\\\", "");
            Map<String, Object> map = new HashMap<>();
            map.put("SETTING_LIMITED_TIME", beanToString);
            ReporterUtils.reportEventWithContent(2916 + itemIndex, map);
            itemIndex++;
        }
    }

    /**
     * Receives the packages whose limit is zero; chunk ids run from 2913.
     */
    private static void reportProhibitedSettings(Set<String> prohibitedUses) {
        if (CollectionUtils.isEmpty(prohibitedUses)) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "prohibitedUses is empty so return");
            return;
        }
        ArrayList<ArrayList> packageNamesList = splitPackageNames(prohibitedUses);
        int itemIndex = 0;
        for (ArrayList packageNames : packageNamesList) {
            String beanToString = GsonUtil.toJson(packageNames);
            Map<String, Object> map = new HashMap<>();
            map.put("SETTING_PROHIBITED_USE", beanToString);
            ReporterUtils.reportEventWithContent(2913 + itemIndex, map);
            itemIndex++;
        }
    }

    /**
     * Both the restricted package set and the per-package time map must be non-empty, otherwise
     * neither the prohibited event nor the limited event is sent.
     */
    private static void reportLimitedTimeUse(Context context) {
        Set<String> restrictedList = AppTypeProviderHelper.getInstance().getRestrictedList(context);
        Map<String, AppTime> prohibitedSettingMap = AppTimeProviderHelper.queryAppTimesOn(context);
        if (CollectionUtils.isEmpty(restrictedList) || prohibitedSettingMap == null || prohibitedSettingMap.isEmpty()) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "set is empty or the length is zero");
            return;
        }
        Set<String> prohibitedUses = new HashSet<>(0);
        ArrayList<LimitedTimeUseEntity> limitedTimeUses = new ArrayList<>();
        for (String limitedInfo : restrictedList) {
            AppTime appTime = prohibitedSettingMap.get(limitedInfo);
            // Restricted packages with no entry in the time map are skipped.
            if (appTime == null) {
                continue;
            }
            // Example: status 1 with total 0 puts the package in the prohibited set, and status 1
            // with total 45 makes a limited entry with time "45"; a package with any other status
            // lands in neither list.
            if (appTime.getStatus() == 1 && appTime.getTimeTotal() == 0) {
                prohibitedUses.add(limitedInfo);
            }
            if (appTime.getStatus() == 1 && appTime.getTimeTotal() > 0) {
                LimitedTimeUseEntity limitedTimeUse = new LimitedTimeUseEntity();
                limitedTimeUse.setPackageName(limitedInfo);
                limitedTimeUse.setTime(String.valueOf(appTime.getTimeTotal()));
                limitedTimeUse.setBackgroundTime(String.valueOf(appTime.getBackgroundTime()));
                limitedTimeUses.add(limitedTimeUse);
            }
        }
        // Both reports are called even when one list is empty; each one returns on its own empty
        // input.
        reportProhibitedSettings(prohibitedUses);
        reportLimitedSettings(limitedTimeUses);
    }

    /**
     * Only the day of year is compared, so on a first run, when the stored value is -1, the check
     * is false.
     */
    private static boolean isActiveDateReported(Context context) {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == getLastActiveDate(context);
    }

    /**
     * 上报日活
     *
     * @param context 上下文
     */
    public static void reportActiveDate(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "context is null so return");
            return;
        }
        // Must come before every report below, because the posture, hearing and screen-time
        // methods read this field and return early when it is null.
        baseProviderHelper = new ProviderSettingsHelper();
        // Once today's date is stored, later calls on the same day return here without sending
        // anything.
        if (isActiveDateReported(context)) {
            ParentControlLogger.logInfo("ReporterActiveDateUtils", "the daily dotting has been completed. Do not perform this dotting.");
            return;
        }
        // The date is recorded before any event is sent, so a failure in a later report does not
        // lead to a second attempt on the same day.
        recordActiveDate(context);
        // 机身姿态上报
        reportMachinePosture(context);
        reportHearingProtection(context);
        // 获取用户身份
        reportUserIdentity(context);
        // 上报是否开启屏幕使用时间管理
        reportScreenTimeManagement(context);

        // Only status 1 enables the detailed reports, while reportScreenTimeManagement sends
        // "true" for any nonzero status.
        if (baseProviderHelper.getScreenTimeManagerStatus(context) == 1) {
            reportAvailableDuration(context);
            reportDisablingDuration(context);
            reportSettingsAsync(context);
        }

        ParentControlLogger.logInfo("ReporterActiveDateUtils", "ReportActiveDate success! active date is :" + getLastActiveDate(context));
    }

    /**
     * 在线程池中上报应用的管控设置
     *
     * @param context 上下文
     */
    private static void reportSettingsAsync(Context context) {
        // The three app-level reports run one after another on a pool thread, possibly after
        // reportActiveDate has returned, all using the same context object.
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                reportAlwaysAllowSettings(context);
                reportLimitedTimeUse(context);
                reportGroupLimitedSettings(context);
            }
        });
    }

    /**
     * 上报是否开启屏幕使用时间管理
     *
     * @param context 上下文
     */
    private static void reportScreenTimeManagement(Context context) {
        if (baseProviderHelper == null) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "sBaseProviderHelper is null so return");
            return;
        }
        int status = baseProviderHelper.getScreenTimeManagerStatus(context);
        Map<String, Object> map = new HashMap<>();
        // Only 0 maps to "false"; any other value, negative ones included, is reported as "true".
        if (status == 0) {
            map.put("SCREEN_USE_TIME_MANAGEMENT", "false");
        } else {
            map.put("SCREEN_USE_TIME_MANAGEMENT", "true");
        }
        ReporterUtils.reportEventWithContent(2903, map);
    }

    // 机身姿态上报
    private static void reportMachinePosture(Context context) {
        // Posture is skipped entirely where CommonUtils.isSwingSupported is false; otherwise only
        // a switch value of 1 reads as "true".
        if (baseProviderHelper == null || !CommonUtils.isSwingSupported()) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "sBaseProviderHelper is null or device not support");
            return;
        }
        int swingSwitchStatus = baseProviderHelper.getSwingSwitchStatus(context);
        Map<String, Object> map = new HashMap<>();
        if (swingSwitchStatus == 1) {
            map.put("MACHINE_POSTURE_REMINDER", "true");
        } else {
            map.put("MACHINE_POSTURE_REMINDER", "false");
        }
        ReporterUtils.reportEventWithContent(2904, map);
    }

    // 听力保护上报
    private static void reportHearingProtection(Context context) {
        if (baseProviderHelper == null) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "sBaseProviderHelper is null");
            return;
        }
        int audioCareSwitch = baseProviderHelper.getAudioCareSwitch(context);
        Map<String, Object> map = new HashMap<>();
        // Any switch value of 1 or more counts as on.
        if (audioCareSwitch >= 1) {
            map.put("HEARING_PROTECTION", "true");
        } else {
            map.put("HEARING_PROTECTION", "false");
        }
        ReporterUtils.reportEventWithContent(2905, map);
    }

    private static void reportUserIdentity(Context context) {
        String userRole = getUserRole(context);
        if (userRole == null) {
            ParentControlLogger.logWarn("ReporterActiveDateUtils", "userRole is null so return");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("USER_IDENTITY", userRole);
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        boolean isStartRemoteGuard = providerSettingsHelper.getParentRemoteGuardStatus(context);
        // An ELDERS identity always reports remote guard as off, whatever the stored flag says.
        if ("ELDERS".equals(userRole)) {
            isStartRemoteGuard = false;
        }
        // Relies on getUserRole having just set isRoleManaged; the map already holding
        // USER_IDENTITY is passed on and sent with STATUS added.
        if (isRoleManaged) {
            reportParentalStatus(isStartRemoteGuard, map, context);
        } else {
            reportStatusOnly(isStartRemoteGuard, map);
        }
    }

    /**
     * Sent as a separate event from the one carrying STATUS.
     */
    private static void reportManagementMode(String eventInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("MANAGEMENT_MODE", eventInfo);
        ReporterUtils.reportEventWithContent(2912, map);
    }

    /**
     * For the PARENTS role, the status is just the remote-guard flag, and no management-mode event
     * follows.
     */
    private static void reportStatusOnly(boolean isStartRemoteGuard, Map<String, Object> map) {
        if (isStartRemoteGuard) {
            putStatus(map, "true");
        } else {
            putStatus(map, "false");
        }
    }

    /**
     * Binding info wins: when present, STATUS is "true" and the mode is PARENTAL_CONTROL
     * regardless of the remote-guard flag; otherwise the flag chooses between "true" with
     * REMOTE_GUARDIAN and "false" with no mode event.
     */
    private static void reportParentalStatus(boolean isStartRemoteGuard, Map<String, Object> map, Context context) {
        if (BindInfosProviderHelper.hasBindingInfos(context)) {
            putStatus(map, "true");
            reportManagementMode("PARENTAL_CONTROL");
        } else {
            if (isStartRemoteGuard) {
                putStatus(map, "true");
                reportManagementMode("REMOTE_GUARDIAN");
            } else {
                putStatus(map, "false");
            }
        }
    }

    /**
     * Adds STATUS to the caller's map in place and sends it, so the event carries both
     * USER_IDENTITY and STATUS.
     */
    private static void putStatus(Map<String, Object> map, String status) {
        map.put("STATUS", status);
        ReporterUtils.reportEventWithContent(2911, map);
    }

    /**
     * The preference is read only while the cache holds zero or less, and the result is cached; a
     * stored -1 is therefore read again on each call.
     */
    private static int getLastActiveDate(Context context) {
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences prefs = deviceContext.getSharedPreferences("daily_live_report", Context.MODE_PRIVATE);
        int activeDate = cachedActiveDate;
        if (activeDate <= 0) {
            activeDate = prefs.getInt("last_active_report_date", -1);
        }
        cachedActiveDate = activeDate;
        return activeDate;
    }

    /**
     * The preference is written with apply, so the disk write is asynchronous; the cache is
     * updated at once so isActiveDateReported sees the new date immediately.
     */
    private static void recordActiveDate(Context context) {
        Calendar c = Calendar.getInstance();
        int currentDate = c.get(Calendar.DAY_OF_YEAR);
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences prefs = deviceContext.getSharedPreferences("daily_live_report", Context.MODE_PRIVATE);
        prefs.edit().putInt("last_active_report_date", currentDate).apply();
        cachedActiveDate = currentDate;
    }

    /**
     * Splits names into at most three lists by estimated JSON length: the running total starts at
     * 3, each name adds its length plus 3, and a list closes once the total reaches 1024. Example
     * with 500-character names: 3+503=506 and 506+503=1009 stay in the first list, the third name
     * gives 1512, so it opens a new list with the total reset to 500+6=506.
     */
    private static ArrayList<ArrayList> splitPackageNames(Set<String> apps) {
        ArrayList<String> packageNameLists = new ArrayList<>();
        ArrayList<ArrayList> result = new ArrayList<>();
        int eventLength = 3;
        int splitTimes = 0;
        for (String packageName : apps) {
            eventLength += packageName.length() + 3;
            if (eventLength < 1024 && splitTimes < 2) {
                packageNameLists.add(packageName);
                continue;
            }
            if (splitTimes < 2) {
                result.add(packageNameLists);
                packageNameLists = new ArrayList<>();
                splitTimes++;
                eventLength = packageName.length() + 6;
                packageNameLists.add(packageName);
                continue;
            }
            // After two splits, every remaining name goes into the last list regardless of length.
            packageNameLists.add(packageName);
        }
        // The open list is always appended, so the result holds one to three lists.
        result.add(packageNameLists);
        return result;
    }

    /**
     * Same algorithm as splitPackageNames, except that each entity is first turned into a JSON
     * string and that string's character count is measured.
     */
    private static ArrayList<ArrayList> splitLimitedEntries(ArrayList<LimitedTimeUseEntity> apps) {
        ArrayList<String> packageNameLists = new ArrayList<>();
        ArrayList<ArrayList> result = new ArrayList<>();
        int splitTimes = 0;
        int eventLength = 3;
        for (LimitedTimeUseEntity appTime : apps) {
            String packageName = GsonUtil.toJson(appTime);
            eventLength += packageName.length() + 3;
            if (eventLength < 1024 && splitTimes < 2) {
                packageNameLists.add(packageName);
                continue;
            }
            if (splitTimes < 2) {
                result.add(packageNameLists);
                packageNameLists = new ArrayList<>();
                splitTimes++;
                eventLength = packageName.length() + 6;
                packageNameLists.add(packageName);
                continue;
            }
            packageNameLists.add(packageName);
        }
        result.add(packageNameLists);
        return result;
    }

    /**
     * 将分组实体转为字符串，并按上报长度上限拆分为多个列表，最多拆分两次
     *
     * @param appTimes 分组限时实体的列表
     * @return 拆分好的列表
     */
    private static ArrayList<ArrayList> splitGroupEntries(ArrayList<GroupLimitedTimeEntity> appTimes) {
        ArrayList<String> packageNameLists = new ArrayList<>();
        ArrayList<ArrayList> result = new ArrayList<>();

        int splitTimes = 0;
        int eventLength = 3;
        for (GroupLimitedTimeEntity appTime : appTimes) {
            String packageName = GsonUtil.toJson(appTime);
            // Unlike the other two splitters, this one measures UTF-8 byte length, so non-ASCII
            // characters, at up to four bytes each, fill a list sooner.
            eventLength += packageName.getBytes(StandardCharsets.UTF_8).length + 3;
            if (eventLength < 1024 && splitTimes < 2) {
                packageNameLists.add(packageName);
                continue;
            }
            if (splitTimes < 2) {
                result.add(packageNameLists);
                packageNameLists = new ArrayList<>();
                splitTimes++;
                eventLength = packageName.getBytes(StandardCharsets.UTF_8).length + 6;
                packageNameLists.add(packageName);
                continue;
            }
            packageNameLists.add(packageName);
        }
        result.add(packageNameLists);
        return result;
    }

    /**
     * Uses the application-wide context; if that is null, reportActiveDate logs a warning and
     * returns.
     */
    public static void reportActivate() {
        reportActiveDate(GlobalContextHelper.getAppContext());
    }
}
