/*
 * Sends analytics events through HiViewEx, adding 990210000 to each event id, and skips the send
 * when BuildEx.VERSION.EMUI_SDK_INT is below 25. Callers pass either a key-value map, which
 * becomes a JSONObject, or just an id, in which case a USER role is added or an empty event is
 * sent. For three event ids it keeps the last reported day of year in device-encrypted preferences
 * and a static cache, so reportActiveDateIfNeeded sends those once per day. It also anonymizes
 * device ids and reports daily foreground usage since the previous run, while ReportOnceGuard
 * keeps its own per-instance record so that each event is sent only once.
 */
package com.huawei.parentcontrol.utils.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.AppUsageStatHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报工具
 */
public class ReporterUtils {
    /**
     * Static caches for the three tracked ids; zero or less means the preference has not been
     * loaded yet.
     */
    private static int lastActiveReportDate = -1;

    private static int lastSwingReportDate = -1;

    private static int lastRemoteGuardReportDate = -1;

    /**
     * build common key and value map param
     *
     * @param key key
     * @param value value
     * @return map
     */
    public static Map<String, Object> buildParam(String key, Object value) {
        // An empty key or a null value yields an empty map rather than null, so callers can keep
        // adding pairs to the result.
        Map<String, Object> map = new HashMap<String, Object>(1);
        if (!TextUtils.isEmpty(key) && value != null) {
            map.put(key, value);
        }
        return map;
    }

    /**
     * 按要求格式返回匿名化deviceId字符链
     *
     * @param deviceIds 设备id的列表
     * @return 匿名化的字符链
     */
    public static String getAnonymizedDeviceIds(List<String> deviceIds) {
        if (deviceIds == null || deviceIds.isEmpty()) {
            ParentControlLogger.logWarn("ReporterUtils", "getAnonymizationDeviceIdList: invalid params");
            return "";
        }
        // Each id is anonymized and followed by a comma, and the final comma is dropped. Example:
        // ["abcdefg", "xy"] gives "ab****fg," because the short id anonymizes to an empty string.
        StringBuilder builder = new StringBuilder();
        for (String id : deviceIds) {
            builder.append(anonymizeId(id));
            builder.append(",");
        }
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * 将deviceId进行匿名化
     *
     * @param id 设备id
     * @return 匿名化的id
     */
    public static String anonymizeId(String id) {
        // Keeps the first two and last two characters with four asterisks between them, so
        // "abcdefg" becomes "ab****fg"; an empty id or one shorter than 5 characters gives an
        // empty string.
        if (TextUtils.isEmpty(id) || id.length() < 5) {
            ParentControlLogger.logWarn("ReporterUtils", "getAnonymizationInfo: invalid params");
            return "";
        }
        return id.substring(0, 2) + "****" + id.substring(id.length() - 2);
    }

    private static long getLastReportTime() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "getLastReportTime: invalid context");
            return 0;
        }
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sp = deviceContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Falls back to the start of today when no time was saved; with no context the method
        // returns 0 instead.
        return sp.getLong("lastreporttime", TimeUtils.getStartOfToday());
    }

    private static int getReportedDate(int event) {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "getReportedDate: invalid context");
            return -1;
        }
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences prefs = deviceContext.getSharedPreferences("sp_reporter", Context.MODE_PRIVATE);
        // Only ids 128, 2255 and 2871 have stored dates, and any other id returns -1; each branch
        // loads its preference only while its cache holds zero or less.
        int reportedDate = -1;
        if (event == 128) {
            reportedDate = lastActiveReportDate;
            if (reportedDate <= 0) {
                reportedDate = prefs.getInt("last_active_report_date", -1);
            }
            lastActiveReportDate = reportedDate;
        }

        if (event == 2255) {
            reportedDate = lastSwingReportDate;
            if (reportedDate <= 0) {
                reportedDate = prefs.getInt("last_swing_active_report_date", -1);
            }
            lastSwingReportDate = reportedDate;
        }
        if (event == 2871) {
            reportedDate = lastRemoteGuardReportDate;
            if (reportedDate <= 0) {
                reportedDate = prefs.getInt("last_remote_guard_active_report_date", -1);
            }
            lastRemoteGuardReportDate = reportedDate;
        }
        return reportedDate;
    }

    private static String getUserRole(Context context) {
        // Child mode is checked first, then the elders flag, and ME is the fallback; this role set
        // differs from the one DailyActiveReporter derives from the control-mode setting.
        if (CommonUtils.getChildModeStatus(context) == 1) {
            return "CHILD";
        } else if (CommonUtils.isEldersPhone(context)) {
            return "ELDERS";
        } else {
            return "ME";
        }
    }

    private static boolean isReportedToday(int event) {
        // A day of year is never -1, so untracked ids always read as not reported today.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == getReportedDate(event);
    }

    private static boolean isHiEventSupported() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * 在事件内容中加入用户身份
     *
     * @param map 事件内容
     */
    public static void putUser(Map<String, Object> map) {
        if (map == null) {
            ParentControlLogger.logWarn("ReporterUtils", "putUser get invalid params");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "putUser: invalid context");
            return;
        }
        map.put("USER", getUserRole(context));
    }

    /**
     * 上报带用户身份的事件
     *
     * @param eventId 事件ID
     */
    public static void reportEvent(int eventId) {
        reportEventWithUser(eventId);
    }

    /**
     * report hiEvent
     *
     * @param eventId 事件ID
     * @param content 事件键值对内容
     */
    public static void reportEventWithContent(int eventId, Map<String, Object> content) {
        // A null or empty map is sent as an event with no content rather than dropped.
        if (content == null || content.isEmpty()) {
            reportEmptyEvent(eventId);
            return;
        }
        // The JSON is built and logged before the context check, so a null context still produces
        // the debug line.
        JSONObject json = new JSONObject(content);
        // 日志打印
        ParentControlLogger.logDebug("ReporterUtils", String.format(Locale.ENGLISH,
                "report2 -> eventId=%d, content=%s", eventId, json.toString()));

        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "report: invalid context");
            return;
        }

        if (isHiEventSupported()) {
            // report 执行动作
            int packageEvent = 990210000 + eventId;
            // The id is offset by 990210000 before sending, and app info from the context is
            // attached to the event.
            HiViewEx.report(HiViewEx.byJson(packageEvent, json).putAppInfo(context));
        } else {
            ParentControlLogger.logInfo("ReporterUtils", "report2->>HiEvent not support lower than EMUI_11");
        }
    }

    /**
     * 上报开关状态
     *
     * @param eventId 事件ID
     * @param isEnabled 是否开启
     */
    public static void reportStatus(int eventId, boolean isEnabled) {
        // The boolean becomes 1 or 0 under "status", and reportEventWithMap also adds USER to the
        // map.
        reportEventField(eventId, "status", isEnabled ? 1 : 0);
    }

    /**
     * report empty event
     *
     * @param eventId eventId
     */
    public static void reportEmptyEvent(int eventId) {
        ParentControlLogger.logDebug("ReporterUtils", String.format(Locale.ENGLISH,
                "reportEmpty -> eventId=%d", eventId));
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "reportEmpty: invalid context");
            return;
        }
        if (isHiEventSupported()) {
            // Builds a content-free event with the same id offset; reportEventWithContent routes
            // null or empty maps here.
            HiEventEx event = new HiEventEx(990210000 + eventId);
            event.putAppInfo(context);
            // report 执行动作
            HiViewEx.report(event);
        } else {
            ParentControlLogger.logInfo("ReporterUtils", "report2->>HiEvent not support lower than EMUI_11");
        }
    }

    /**
     * report hiEvent
     *
     * @param userId 用户ID
     * @param forbiddenReasonCode 原因
     */
    public static void reportUserReason(String userId, int forbiddenReasonCode) {
        // Only a null value is dropped by buildParam, so an id shorter than 5 characters is still
        // sent as an empty USERID; REASON is added to the same map.
        Map<String, Object> map = buildParam("USERID", anonymizeId(userId));
        map.put("REASON", forbiddenReasonCode);
        ReporterUtils.reportEventWithContent(2875, map);
    }

    /**
     * 上报带日期和类型的事件
     *
     * @param date 日期
     * @param type 类型
     */
    public static void reportDateWithType(String date, String type) {
        Map<String, Object> map = buildParam("DATE", date);
        map.put("type", type);
        reportEventWithContent(2872, map);
    }

    /**
     * 上报事件1105
     */
    public static void reportEvent1105() {
        reportEvent(1105);
    }

    /**
     * 上报事件1106
     */
    public static void reportEvent1106() {
        reportEvent(1106);
    }

    /**
     * report hiEvent
     *
     * @param eventId 事件ID
     */
    public static void reportEventWithUser(int eventId) {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "report2: invalid context");
            return;
        }
        // The only content is the USER role from getUserRole.
        Map<String, Object> map = buildParam("USER", getUserRole(context));
        JSONObject json = new JSONObject(map);
        ParentControlLogger.logDebug("ReporterUtils", String.format(Locale.ENGLISH,
                "report2 -> eventId=%d, content=%s", eventId, json.toString()));

        if (isHiEventSupported()) {
            // report 执行动作
            int packageEvent = 990210000 + eventId;
            HiViewEx.report(HiViewEx.byJson(packageEvent, json).putAppInfo(context));
        } else {
            ParentControlLogger.logInfo("ReporterUtils", "report2->>HiEvent not support lower than EMUI_11");
        }
    }

    public static void reportEventWithMap(int eventId, Map<String, Object> map) {
        if (map == null) {
            reportEventWithUser(eventId);
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "report2: invalid context");
            return;
        }
        // Writes USER into the caller's map in place, replacing any USER already there; a null map
        // falls back to a user-only event.
        map.put("USER", getUserRole(context));
        JSONObject json = new JSONObject(map);
        ParentControlLogger.logDebug("ReporterUtils", String.format(Locale.ENGLISH,
                "report2 -> eventId=%d, content=%s", eventId, json.toString()));

        if (isHiEventSupported()) {
            // report 执行动作
            int packageEvent = 990210000 + eventId;
            HiViewEx.report(HiViewEx.byJson(packageEvent, json).putAppInfo(context));
        } else {
            ParentControlLogger.logInfo("ReporterUtils", "report2->>HiEvent not support lower than EMUI_11");
        }
    }

    /**
     * report daily active event
     */
    public static void reportDailyActive() {
        // Event 128 is checked on every call; 2807 is considered only while the audio care switch
        // is above 0.
        reportActiveDateIfNeeded(128);
        if (new ProviderSettingsHelper().getAudioCareSwitch(GlobalContextHelper.getAppContext()) > 0) {
            reportActiveDateIfNeeded(2807);
        }
    }

    /**
     * report daily active event
     *
     * @param event event id
     */
    public static void reportActiveDateIfNeeded(int event) {
        // The date is saved before the event is sent, and the log line reads it back through
        // getReportedDate.
        if (isReportedToday(event)) {
            return;
        }
        saveReportedDate(event);
        reportEvent(event);
        ParentControlLogger.logInfo("ReporterUtils", "ReportActiveDate sucess! active date is :" + getReportedDate(event));
    }

    /**
     * 上报自上次上报以来最近几天（最多7天）每天的使用时长，单位为分钟
     */
    public static void reportUsageTime() {
        // The previous time is read before being overwritten with today's start, so the loop bound
        // always comes from the prior call.
        long lastReportTime = getLastReportTime();
        saveLastReportTime(TimeUtils.getStartOfToday());
        long start;
        int i = 1;
        // i starts at 1 and the loop ends after 7 or once getDayStartMillis(i) falls below the
        // last report time; each day's foreground milliseconds are divided by 60000, so 5,400,000
        // ms is reported as 90 under event 121.
        while ((start = TimeUtils.getDayStartMillis(i)) >= lastReportTime && i <= 7) {
            int time = Long.valueOf(AppUsageStatHelper.getForegroundTimeOfDay(start) / (60 * 1000)).intValue();
            String date = TimeUtils.getReportDateText(i);
            ParentControlLogger.logInfo("ReporterUtils", "usage time = " + time + " date = " + date);
            Map<String, Object> map = ReporterUtils.buildParam("time", time);
            map.put("date", date);
            ReporterUtils.reportEventWithMap(121, map);
            i++;
        }
    }

    private static void saveLastReportTime(long time) {
        Context context = GlobalContextHelper.getAppContext();
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences.Editor editor = deviceContext
                .getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putLong("lastreporttime", time);
        // The write uses commit, so it completes before the caller's loop queries usage.
        editor.commit();
    }

    private static void saveReportedDate(int event) {
        // Today's day of year is stored only for the three tracked ids; other ids change nothing,
        // and a null context skips the save entirely.
        int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn("ReporterUtils", "setReportedDate: invalid context");
            return;
        }
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences prefs = deviceContext.getSharedPreferences("sp_reporter", Context.MODE_PRIVATE);
        if (event == 128) {
            prefs.edit().putInt("last_active_report_date", currentDate)
                    .apply();
            lastActiveReportDate = currentDate;
        }
        if (event == 2255) {
            prefs.edit().putInt("last_swing_active_report_date", currentDate)
                    .apply();
            lastSwingReportDate = currentDate;
        }
        if (event == 2871) {
            prefs.edit().putInt("last_remote_guard_active_report_date", currentDate)
                    .apply();
            lastRemoteGuardReportDate = currentDate;
        }
    }

    /**
     * 上报单个键值的事件
     *
     * @param event 事件ID
     * @param info 事件键
     * @param value 事件值
     */
    public static void reportEventField(int event, String info, Object value) {
        Map<String, Object> map = ReporterUtils.buildParam(info, value);
        ReporterUtils.reportEventWithMap(event, map);
    }

    /**
     * 防止事件重复上报的Guard类
     * 每个event限定只上报一次
     */
    public static class ReportOnceGuard {
        /**
         * Each guard keeps its own record, so separate guard instances report the same event
         * independently.
         */
        private Map<Integer, Boolean> reportedEvents = new HashMap<>(0);

        private boolean isReported(int event) {
            if (reportedEvents.containsKey(event) && reportedEvents.get(event)) {
                return true;
            } else {
                return false;
            }
        }

        private void markReported(int event) {
            reportedEvents.put(event, true);
        }

        /**
         * 事件单次上报
         *
         * @param event 事件ID
         */
        public void reportOnce(int event) {
            if (!isReported(event)) {
                reportEventWithUser(event);
                // The event is marked after the call returns, whether or not it was actually sent,
                // for example when the context was null or the platform check failed.
                markReported(event);
            }
        }

        /**
         * 带内容的事件单次上报
         *
         * @param event 事件ID
         * @param map 事件内容
         */
        public void reportOnceWithContent(int event, Map<String, Object> map) {
            if (!isReported(event)) {
                // The map goes through reportEventWithMap, which adds USER to it in place.
                reportEventWithMap(event, map);
                markReported(event);
            }
        }
    }
}
