/*
 * Builds the intents that start MainService's reporting actions, assembles the JSON payloads for
 * statistics, installed-app and default-strategy reports, and sends push messages to bound student
 * accounts. Statistics data goes from createReportStatisticsParams into the phone-usage, app-usage
 * and extend-info builders, which query AppUsageStatHelper and UnlockCountHelper; the results are
 * collected in a UsageStatInfo and serialized with Gson into the caller's params. Push requests go
 * from startRemoteRequest through a MyThreadPool job into pushMsgHelper, which sends one push per
 * bound student with sendPushMessage and joins the results for the callback. All members are
 * static and keep no state between calls; the caller's JSONObject and Bundle are changed in place.
 */
package com.huawei.parentcontrol.utils.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.callback.StringConsumer;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.UserRole;
import com.huawei.parentcontrol.data.gsonstructure.DefaultStrategyInfo;
import com.huawei.parentcontrol.data.gsonstructure.UsageReportInfo;
import com.huawei.parentcontrol.data.gsonstructure.UsageStatInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppUsageStatHelper;
import com.huawei.parentcontrol.helper.UnlockCountHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.logic.client.CommonPushClient;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.SystemUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    private static final String TAG = "ReportManager";

    /**
     * Turns the installed-app list from ManageAppHelper into Gson JSON text.
     * createReportAppListParams parses this text with new JSONArray, so the serialized list must
     * come out as a JSON array or that call throws.
     */
    private static String buildAppList(Context context) {
        List appList = ManageAppHelper.parseAppInstalledInfoList(context);
        ParentControlLogger.logInfo(TAG, "buildAppList -> appList.size:" + appList.size());
        return GsonUtil.toJson(appList);
    }

    /**
     * Null context gives an empty Intent instead of null, so callers of this builder always get an
     * object back. buildInitQueryIntent returns null in the same case.
     */
    public static Intent buildAppReportIntent(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "buildAppReportIntent -> context is null");
            return new Intent();
        }
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_report_app_list");
        intent.putExtra("flag", "realTime");
        return intent;
    }

    /**
     * Returns a per-app usage map from AppUsageStatHelper, foreground or background depending on
     * isBackground, with an extra "cycleTime" entry holding the start of the day range. The map
     * from the helper is changed in place when it is returned untrimmed.
     */
    private static Map<String, List<Long>> buildAppUsage(int usageType,
            int dayIndex, boolean isNewChildVersion, boolean isBackground) {
        ParentControlLogger.logInfo(TAG, "buildAppUsage -> start build");
        AppUsageStatHelper helper = new AppUsageStatHelper();
        Map<String, List<Long>> appUsage = null;
        if (isBackground) {
            ParentControlLogger.logInfo(TAG, "buildAppBackgroundUsage -> start build");
            appUsage = helper.getAppBackgroundUsageMap(usageType, dayIndex);
        } else {
            appUsage = helper.getAppUsageMap(usageType, dayIndex);
        }
        // Example: granularity 7 gives usageType 1; for an old child version this reaches the else
        // branch, and every app list is cut down to indices 1 to 7. Hourly data (usageType 0) or a
        // new child version keeps the full lists.
        if (isNewChildVersion || usageType != 1) {
            appUsage.put("cycleTime", buildCycleTime(dayIndex));
            return appUsage;
        } else {
            Map<String, List<Long>> appUsageMap = parseForOldVersion(appUsage);
            appUsageMap.put("cycleTime", buildCycleTime(dayIndex));
            return appUsageMap;
        }
    }
    private static List<Long> getBackgroundUsageTime(int usageType,int dayIndex) {
        AppUsageStatHelper helper = new AppUsageStatHelper();
        return helper.getPhoneBackgroundTimeList(usageType, dayIndex);
    }

    /**
     * A one-element list holding getDayRangeStartMillis(dayIndex). It is wrapped in a list so it
     * fits the Map<String, List<Long>> value type shared with the usage lists.
     */
    private static List<Long> buildCycleTime(int dayIndex) {
        List<Long> cycleTime = new ArrayList<>();
        cycleTime.add(TimeUtils.getDayRangeStartMillis(dayIndex));
        return cycleTime;
    }

    private static List<Long> buildDeviceTotalUsage(Context context, int usageType, int dayIndex) {
        AppUsageStatHelper helper = new AppUsageStatHelper();
        return helper.getDeviceUsageTimeList(usageType, dayIndex);
    }

    /**
     * Collects device and app-version metadata together with background per-app usage. On
     * JSONException the warning is logged and the object is returned with whatever keys were
     * already put.
     */
    private static JSONObject buildExtendInfo(Context context, int usageType,
            int dayIndex, boolean isNewChildVersion) {
        JSONObject extendInfo = new JSONObject();
        try {
            String androidVersion = SystemUtils.getAndroidVersion();
            String model = SystemUtils.getModel();
            String brand = SystemUtils.getBrand();
            int emuiVersion = SystemUtils.getEmuiSdkInt();
            String appVersion = CommonUtils.getAppVersionName();
            extendInfo.put("system_version", androidVersion);
            extendInfo.put("device_model", model);
            extendInfo.put("device_brand", brand);
            extendInfo.put("emui_version", emuiVersion);
            extendInfo.put("apk_version", appVersion);
            extendInfo.put("cycleTime", buildCycleTime(dayIndex));
            // The background map is stored through Map.toString(), so receivers get plain text and
            // not a nested JSON object.
            String appBackgroundUsage = buildAppUsage(usageType, dayIndex, isNewChildVersion, true).toString();
            extendInfo.put("backgroundUsage", appBackgroundUsage);
            ParentControlLogger.logInfo(TAG,
                    "buildExtendInfo AppBackgroundUsage = " + appBackgroundUsage);
        } catch (JSONException ex) {
            ParentControlLogger.logWarn(TAG, "buildExtendInfo err: " + ex.getClass());
        }
        return extendInfo;
    }

    /**
     * Unlike the other intent builders, this one returns null both for a null context and when no
     * current user role can be read. Callers must check for null before starting the service.
     */
    public static Intent buildInitQueryIntent(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "buildInitQueryIntent -> null context");
            return null;
        }

        UserRole userRole = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (userRole == null) {
            ParentControlLogger.logWarn(TAG, "buildInitQueryIntent failed. strategyType is invalid");
            return null;
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_query_strategy");
        intent.putExtra("strategyType", userRole.getQueryStrategyType());
        return intent;
    }

    /**
     * Uses the same action and dimensions as buildPushReportIntent; only the "flag" extra differs
     * ("manual" here, "realTime" there).
     */
    public static Intent buildInitReportIntent(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "buildInitReportIntent -> context is null");
            return new Intent();
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_report_statistics");
        intent.putExtra("flag", "manual");
        intent.putExtra("dimension", "phoneUsage|appUsage|extendInfo");
        return intent;
    }

    /**
     * Per-hour counts for usageType 0 and per-day counts for usageType 1. Any other type leaves
     * the list empty. A new UnlockCountHelper is created on each call and unloaded before return.
     * The int counts widen to long in the for-each loops.
     */
    private static List<Long> buildUnlockTimes(Context context, int usageType, int dayIndex,
            boolean isNewChildVersion) {
        UnlockCountHelper unlockCountHelper = new UnlockCountHelper(context);
        List<Long> unlockTimes = new ArrayList<>();
        int[] hourCounts;
        if (usageType == 0) {
            if (isNewChildVersion) {
                hourCounts = unlockCountHelper.getHourCountByDay(dayIndex);
            } else {
                // Old child versions always read day index 0, whatever dayIndex was asked for.
                hourCounts = unlockCountHelper.getHourCountByDay(0);
            }
            for (long count : hourCounts) {
                unlockTimes.add(count);
            }
        } else if (usageType == 1) {
            // Daily counts come from getDayCounts, which takes no day index, so dayIndex is
            // ignored on this path.
            int[] dayCounts = unlockCountHelper.getDayCounts();
            for (long count : dayCounts) {
                unlockTimes.add(count);
            }
        } else {
            ParentControlLogger.logWarn(TAG,
                    "buildLockTimes unknown type:" + usageType + ", use daily");
        }
        unlockCountHelper.unload();
        return unlockTimes;
    }

    /**
     * Alarm-driven report with flag "manual" and all three dimensions. buildAlarmReportIntent just
     * forwards here.
     */
    public static Intent buildOneHourReportIntent(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "buildOneHourReportIntent -> context is null");
            return new Intent();
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_alarm_report");
        intent.putExtra("flag", "manual");
        intent.putExtra("dimension", "phoneUsage|appUsage|extendInfo");
        return intent;
    }

    /**
     * Combines device total, foreground and background phone time, unlock counts and cycleTime
     * into one map, which becomes the phoneUsage part of the reported content.
     */
    private static Map<String, List<Long>> buildPhoneUsage(Context context, int usageType,
            int dayIndex, boolean isNewChildVersion) {
        Map<String, List<Long>> phoneUsage = new HashMap<>();
        phoneUsage.put("cycleTime", buildCycleTime(dayIndex));
        List<Long> deviceTotalUsage = buildDeviceTotalUsage(context, usageType, dayIndex);

        List<Long> usageTime = getUsageTime(usageType, dayIndex);
        List<Long> usageBackgroundTime = getBackgroundUsageTime(usageType,dayIndex);
        // This uses the same version and type test as buildAppUsage, so phone and app data are
        // trimmed together.
        if (isNewChildVersion || usageType != 1) {
            phoneUsage.put("deviceTotalUsage", deviceTotalUsage);
            phoneUsage.put("usageTime", usageTime);
            phoneUsage.put("usageBackgroundTime", usageBackgroundTime);
        } else {
            // subList(1, 8) keeps the seven entries at indices 1 to 7 and drops index 0. For
            // example, eight daily totals [d0..d7] become [d1..d7]. Each list needs at least eight
            // entries, or subList throws IndexOutOfBoundsException. The result is a view on the
            // helper's list, not a copy.
            phoneUsage.put("deviceTotalUsage",
                    deviceTotalUsage.subList(1, 8));
            phoneUsage.put("usageTime", usageTime.subList(1, 8));
            phoneUsage.put("usageBackgroundTime", usageBackgroundTime.subList(1,8));
        }
        // Unlock counts are asked for with dayIndex - 1 while the usage lists use dayIndex. For
        // example, dayIndex 1 reads unlock data for day index 0. createReportStatisticsParams
        // applies the same minus-one offset to its top-level cycleTime.
        phoneUsage.put("unlockTimes", buildUnlockTimes(context, usageType, dayIndex - 1, isNewChildVersion));
        return phoneUsage;
    }

    /**
     * Real-time report of all three dimensions on the statistics action.
     */
    public static Intent buildPushReportIntent(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "buildPushReportIntent -> context is null");
            return new Intent();
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction("service.MainService.action_report_statistics");
        intent.putExtra("flag", "realTime");
        intent.putExtra("dimension", "phoneUsage|appUsage|extendInfo");
        return intent;
    }

    public static Intent buildAlarmReportIntent(Context context) {
        return buildOneHourReportIntent(context);
    }

    private static List<Long> getUsageTime(int usageType, int dayIndex) {
        AppUsageStatHelper helper = new AppUsageStatHelper();
        return helper.getPhoneUsageTimeList(usageType, dayIndex);
    }

    /**
     * Fills the given PDU in place with the upload strategy type and a default strategy. It
     * returns null for a null PDU, for no current role, or for a role with an empty upload
     * strategy type. The PDU must already hold "userId" and "deviceId". If either is missing,
     * getString throws, the exception is caught, and the PDU is returned with only the keys put
     * before the failure (for example strategyType but no strategy).
     */
    public static JSONObject createReplyDefaultStrategyPDU(JSONObject pdu) {
        if (pdu == null) {
            ParentControlLogger.logWarn(TAG,
                    "createReplyDefaultStrategyPDU ->> createBasePDU return null.");
            return null;
        }
        UserRole strategyType = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (strategyType == null) {
            ParentControlLogger.logWarn(TAG,
                    "createReplyDefaultStrategyPDU failed. strategyType is invalid");
            return null;
        }
        if (TextUtils.isEmpty(strategyType.getUploadStrategyType())) {
            ParentControlLogger.logWarn(TAG, "not allow upload strategy");
            return null;
        }
        try {
            pdu.put("strategyType", strategyType.getUploadStrategyType());
            // The reply is addressed back to the PDU's own userId.
            pdu.put("dstUserId", pdu.getString("userId"));
            DefaultStrategyInfo strategyInfo = new DefaultStrategyInfo(
                    pdu.getString("userId"), pdu.getString("deviceId"));
            strategyInfo.initDefaultStrategy();
            pdu.put("strategy",
                    new JSONObject(GsonUtil.toJson(strategyInfo)));
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG,
                    "createReplyDefaultStrategyPDU ->> create json object fail");
        }
        ParentControlLogger.logDebug(TAG, "createReplyDefaultStrategyPDU");
        return pdu;
    }

    /**
     * Adds the app list, the current time and the event type to params in place. A null context or
     * null params returns params unchanged, which can itself be null.
     */
    public static JSONObject createReportAppListParams(Context context, JSONObject params) {
        if (context == null || params == null) {
            ParentControlLogger.logWarn(TAG,
                    "createReportAppListParams -> get null params");
            return params;
        }
        try {
            params.put("content", new JSONArray(buildAppList(context)));
            params.put("reportTime", System.currentTimeMillis());
            params.put("eventType", "AppUseList");
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG,
                    "createReportAppListParams -> get JSONException");
        }
        return params;
    }

    /**
     * Reads dimension, granularity, day index and version flag from usageReportInfo, then builds
     * only the sections named in the dimension string. Sections that are not named keep
     * UsageStatInfo's defaults in the serialized content.
     */
    public static JSONObject createReportStatisticsParams(Context context, JSONObject params,
            UsageReportInfo usageReportInfo) {
        if (context == null || params == null) {
            ParentControlLogger.logWarn(TAG,
                    "createReportStatisticsParams -> get null params");
            return params;
        }
        String statDimension = usageReportInfo.getStatDimension();
        int timePriority = usageReportInfo.getGranularity();
        int dayIndex = usageReportInfo.getDayIndex();
        boolean isNewChildVersion = usageReportInfo.getIsNewChildVersion();
        // granularity 7 reports per-day values, anything else per-hour values
        int usageType = 0;
        if (timePriority == 7) {
            usageType = 1;
        }
        // Collects the phone and app sections; it is serialized once after every requested
        // dimension has been built.
        UsageStatInfo usageStatInfo = new UsageStatInfo();
        try {
            // The dimension is written before the emptiness check. An empty dimension therefore
            // returns params without content, granularity or cycleTime.
            params.put("dimension", statDimension);
            if (TextUtils.isEmpty(statDimension)) {
                ParentControlLogger.logError(TAG,
                        "createReportStatisticsParams -> null statDimension");
                return params;
            }
            // A substring match, so "phoneUsage|appUsage|extendInfo" turns on all three sections,
            // in any order or combination.
            if (statDimension.contains("phoneUsage")) {
                ParentControlLogger.logInfo(TAG,
                        "createReportStatisticsParams -> put phone usage data");
                Map<String, List<Long>> phoneUsage = buildPhoneUsage(
                        context, usageType, dayIndex, isNewChildVersion);
                usageStatInfo.setPhoneUsage(phoneUsage);
            }
            if (statDimension.contains("appUsage")) {
                ParentControlLogger.logInfo(TAG,
                        "createReportStatisticsParams -> put app usage data");
                usageStatInfo.setAppUsage(new HashMap<String, List<Long>>());
                Map<String, List<Long>> appUsage = buildAppUsage(
                        usageType, dayIndex, isNewChildVersion, false);
                usageStatInfo.setAppUsage(appUsage);
            }
            if (statDimension.contains("extendInfo")) {
                ParentControlLogger.logInfo(TAG,
                        "createReportStatisticsParams -> put extend info");
                // extendInfo is placed on params directly, next to "content" and not inside it.
                JSONObject extendInfo =
                        buildExtendInfo(context, usageType, dayIndex, isNewChildVersion);
                params.put("extendInfo", extendInfo);
            }
            String content = GsonUtil.toJson(usageStatInfo);
            params.put("content", new JSONObject(content));
            params.put("granularity", timePriority);
            // This uses TimeUtils.getDayStartMillis on dayIndex - 1, not
            // getDayRangeStartMillis(dayIndex), which feeds the cycleTime lists inside content.
            // cycleTime and updateTime always carry the same value.
            long dayRangeStartTime = TimeUtils.getDayStartMillis(dayIndex - 1);
            params.put("cycleTime", dayRangeStartTime);
            params.put("updateTime", dayRangeStartTime);
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "createReportStatisticsParams ->> get JSONException");
        }
        return params;
    }

    /**
     * Builds the JSON push body from the Bundle and the sending account. Empty required fields are
     * only logged, and building goes on with them. On JSONException the partly built object is
     * returned.
     */
    private static JSONObject buildPushMessage(Bundle data, AccountInfo account, String studentUserId) {
        String command = data.getString("command");
        String strategyType = data.getString("strategyType");
        String userName = data.getString("toUserName");
        long timeStamp = data.getLong("timeStamp");
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(strategyType) || TextUtils.isEmpty(studentUserId) || TextUtils.isEmpty(userName)) {
            ParentControlLogger.logWarn(TAG, "sendPushMessage -> null para");
        }
        // An absent key gives "", so the non-empty checks below leave appName and packageName out
        // of the body entirely.
        String appName = data.containsKey("appName") ? data.getString("appName") : "";
        String packageName = data.containsKey("packageName") ? data.getString("packageName") : "";
        ParentControlLogger.logInfo(TAG, "sendPushMessage -> studentId: " + studentUserId);
        JSONObject pushObject = new JSONObject();
        try {
            pushObject.put("command", command);
            // errorMsg carries the command value, the same as "command".
            pushObject.put("errorMsg", command);
            pushObject.put("toUserName", userName);
            pushObject.put("toUserId", studentUserId);
            pushObject.put("strategyType", strategyType);
            pushObject.put("pushCode", 0);
            pushObject.put("timeStamp", timeStamp);
            if (!TextUtils.isEmpty(appName)) {
                pushObject.put("appName", appName);
            }
            if (!TextUtils.isEmpty(packageName)) {
                pushObject.put("packageName", packageName);
            }
            // These two optional values are copied as raw Bundle objects, whatever their type, and
            // only when the key is present.
            if (data.containsKey("usageInformationAccess")) {
                pushObject.put("usageInformationAccess", data.get("usageInformationAccess"));
            }
            if (data.containsKey("message")) {
                pushObject.put("message", data.get("message"));
            }
            pushObject.put("fromUserId", account.getUserId());
            pushObject.put("fromUserName", account.getUserName());
            pushObject.put("fromNickName", account.getRegistNickName());
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "sendPushMessage -> find JSONException");
            }
        return pushObject;
    }

    /**
     * Cuts each app's list to indices 1 to 7 and drops apps whose list is null or empty. A null or
     * empty input gives a new empty map. Example: {a: [t0..t7], b: []} becomes {a: [t1..t7]}. Any
     * non-empty list shorter than eight entries throws IndexOutOfBoundsException.
     */
    private static Map<String, List<Long>> parseForOldVersion(Map<String, List<Long>> appUsage) {
        if (appUsage == null || appUsage.isEmpty()) {
            ParentControlLogger.logWarn(TAG,
                    "parseForOldVersion appUsage is null or empty");
            return new HashMap<>();
        }
        Map<String, List<Long>> newAppUsage = new HashMap<>();
        Set<String> keySet = appUsage.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String appName = iterator.next();
            List<Long> timeList = appUsage.get(appName);
            if (timeList != null && !timeList.isEmpty()) {
                newAppUsage.put(appName, timeList.subList(1, 8));
            }
        }
        return newAppUsage;
    }

    /**
     * Sends the same request to every bound student and joins the results in loop order. A null
     * send result is written as "Null". For example, two students returning "0" and null give
     * "0Null". It returns null for a null client or bundle, a missing account, or no bound
     * students. It returns "" if every list entry is null.
     */
    private static String pushMsgHelper(LocationRequestClient locationRequestClient,
            Context context, Bundle data, String traceId) {
        if (locationRequestClient == null || data == null) {
            ParentControlLogger.logWarn(TAG,
                    "pushMsgHelper -> client or bundle is null.traceId=" + traceId);
            return null;
        }

        AccountInfo account = locationRequestClient.getAccountInfo();
        if (account == null) {
            ParentControlLogger.logWarn(TAG,
                    "pushMsgHelper -> account is null.traceId=" + traceId);
            return null;
        }
        List<AccountInfo> studentsList = BindInfosProviderHelper.getInstance().getBindingInfos(context);
        if (studentsList.isEmpty()) {
            return null;
        }
        StringBuffer sbfResult = new StringBuffer();
        for (AccountInfo student : studentsList) {
            if (student == null) {
                continue;
            }
            // The shared Bundle is overwritten for each student, so sendPushMessage must read the
            // target from "toUserId" at send time. After the loop the Bundle keeps the last
            // student's ids.
            data.putString("toUserId", student.getUserId());
            data.putString("toUserName", student.getUserName());
            
            String ret = sendPushMessage(locationRequestClient, data, traceId);
            sbfResult.append(ret != null ? ret : "Null");
        }
        return sbfResult.toString();
    }

    // Syncs the account's registered nickname with the local display name of the child.
    private static void updateRegistNickName(Context context, LocationRequestClient locationRequestClient) {

        // Returns silently when there is no context, no client or no account. The sync is
        // best-effort and does not stop the request that follows.
        if (context == null || locationRequestClient == null) {
            return;
        }

        AccountInfo account = locationRequestClient.getAccountInfo();
        if (account == null) {
            return;
        }
        //child latest nick name
        String nickName = CeSpDataHelper.getStudentDisplayName(context);
        //local child user id
        String userId = CeSpDataHelper.getStudentUserId(context);
        // The update happens only when the stored student id matches the logged-in account's id
        // and the nickname has changed. Any other account is left alone, and an unchanged name
        // triggers no updateAccount call.
        if ((userId.equals(account.getUserId())) && !nickName.equals(account.getRegistNickName())) {
            //update local account
            account.setRegistNickName(nickName);
            //update nick name
            locationRequestClient.updateAccount(account);
        }
    }
    
    /**
     * Starts MainService with the strategy-report action and no extras. A null context only logs
     * and returns.
     */
    public static void reportStrategy(Context context) {
        ParentControlLogger.logDebug(TAG, "reportStrategy -> start");
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "reportStrategy -> context null");
            return;
        }
        Intent replyIntent = new Intent(context, MainService.class);
        replyIntent.setAction("service.MainService.action_report_strategy");
        context.startService(replyIntent);
    }

    /**
     * Sends one push for the student currently written in the Bundle and returns sendCommonPush's
     * result unchanged, which pushMsgHelper allows to be null. A missing key is only logged; the
     * send still goes ahead.
     */
    private static String sendPushMessage(LocationRequestClient locationRequestClient,
            Bundle data, String traceId) {
        if (!data.containsKey("command")
                || !data.containsKey("strategyType")
                || !data.containsKey("userId")
                || !data.containsKey("userName")
                || !data.containsKey("timeStamp")) {
            ParentControlLogger.logWarn(TAG, "sendPushMessage -> null para");
        }
        AccountInfo account = locationRequestClient.getAccountInfo();
        String studentUserId = data.getString("toUserId");
        JSONObject pushObject = buildPushMessage(data, account, studentUserId);
        ParentControlLogger.logInfo(TAG, "sendPushMessage -> pushObject");
        String sendRet = CommonPushClient.getInstance().sendCommonPush(
                account, pushObject, studentUserId, traceId , false);
        ParentControlLogger.logInfo(TAG, "sendPushMessage -> sendRet");
        return sendRet;
    }

    /**
     * Runs on the caller's thread up to the submit. Nickname sync, trace id creation and command
     * defaulting happen before the job is queued. The push work and the callback run through
     * MyThreadPool. The callback gets pushMsgHelper's result, which is null whenever data is null
     * or no student is bound.
     */
    public static void startRemoteRequest(Context context, Bundle data, final StringConsumer callback) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "startRemoteRequest -> context is null");
            return;
        }

        final LocationRequestClient locationRequestClient =
                LocationRequestClient.getInstance(LocationLoginClient.getInstance(context));
        // Runs before the push is sent, so the fromNickName in each message reflects the current
        // display name.
        updateRegistNickName(context, locationRequestClient);
        String traceId = TraceIdUtils.generateTraceId();
        if (data != null) {
            String command = data.getString("command");
            ParentControlLogger.logInfo(TAG, "startRemoteRequest -> command:" + command + ",traceId=" + traceId);
            if (TextUtils.isEmpty(command)) {
                // An empty or missing command is replaced with "3001" before the job runs, so
                // buildPushMessage always finds a command when data is present.
                data.putString("command", "3001");
            }
        }
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<String>() {
            @Override
            public String run() {
                // The timestamp is taken when the job runs, not when it is submitted. So it marks
                // the send time even if the pool delays the job.
                long timeStamp = System.currentTimeMillis();
                if (data != null) {
                    data.putLong("timeStamp", timeStamp);
                }
                return pushMsgHelper(locationRequestClient, context, data, traceId);
            }
        }, new MyThreadPool.IJobListener<String>() {
            @Override
            public void onJobDone(String ret){
                ParentControlLogger.logInfo(TAG, "startRemoteRequest -> onJobDone. traceId="
                        + traceId + ",result: " + ret);
                if (callback != null) {
                    callback.accept(ret);
                }
            }
        });
    }
}
