/*
 * Applies parental-control strategies received from the cloud on a background thread, one response
 * at a time. enqueue adds a response to a lazily created queue on the singleton and starts one
 * worker unless one is already running. The worker drains the queue and, depending on the result
 * code, first wipes local rules, then dispatches each strategy entry by its type. Each handler
 * checks a stored per-type version, parses the JSON content and rewrites the matching local
 * tables. App-limit changes are written as one ContentProvider batch that resets the group,
 * restricted-app and app-time tables before the new rows are inserted.
 */
package com.huawei.parentcontrol.data.helper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.contentrating.ContentSettings;
import com.huawei.parentcontrol.data.AppTimeTable;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.GroupInfoTable;
import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.data.TimeUsageInfo;
import com.huawei.parentcontrol.data.WebUrlsInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.StrategyResponsePdu;
import com.huawei.parentcontrol.environment.Environment2;
import com.huawei.parentcontrol.growth.dialog.DeactivationTimeAlertDialog;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.WebBlacklistProviderHelper;
import com.huawei.parentcontrol.helper.WebWhitelistProviderHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.TimeUsageDbHelper;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.StrategyVersionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * remote strategy apply helper
 *
 */
public class RemoteStrategyApplyHelper {
    private static final String TAG = "RemoteStrategyApplyHelper";

    /**
     * Initial capacity of the batch operation lists; they grow past it when more operations are
     * added.
     */
    private static final int OPERATIONS_INIT_SIZE = 16;

    private static final String BROWSER_SWITCH_STATUS = "1";

    private static final String APP_AGE_RATING = "1";

    /**
     * Created on the first enqueue; the worker reads from it while producers add to it, hence a
     * concurrent queue.
     */
    private ConcurrentLinkedQueue<StrategyResponsePdu> mStrategyQueue = null;
    /**
     * True from the moment a worker is submitted until it leaves its drain loop; it stops a second
     * worker from being started.
     */
    private AtomicBoolean queueRunningState = new AtomicBoolean(false);
    /**
     * Guards the check-then-start of a worker, so two callers cannot both see the flag false and
     * each submit a worker.
     */
    private final Object queueStartLock = new Object();

    public static void enqueue(StrategyResponsePdu strategyCloudInfo) {
        if (strategyCloudInfo == null) {
            ParentControlLogger.logWarn(TAG, "enqueue get invalid params");
            return;
        }
        // Every response goes to the single shared instance, so all responses share one queue and
        // are applied in arrival order.
        getInstance().enqueueApply(strategyCloudInfo);
    }

    private synchronized void enqueueApply(StrategyResponsePdu infoPart) {
        if (mStrategyQueue == null) {
            mStrategyQueue = newQueue();
            queueRunningState.set(false);
        }

        // The queue is offered the response before the worker check, so a worker that is already
        // running can pick it up without a new start.
        if (!mStrategyQueue.offer(infoPart)) {
            ParentControlLogger.logError(TAG, "enqueueApply queue is full state, add failed.");
        }

        checkOrStartQueue();
    }

    private ConcurrentLinkedQueue<StrategyResponsePdu> newQueue() {
        return new ConcurrentLinkedQueue<>();
    }

    private void checkOrStartQueue() {
        synchronized (queueStartLock) {
            // When a worker is running, the response just added is left for that worker's loop or
            // its final recheck.
            if (!queueRunningState.get()) {
                start();
            } else {
                ParentControlLogger.logInfo(TAG, "checkOrStartQueue it is running state");
            }
        }
    }

    private void start() {
        // The flag is set before submitting, while the caller still holds queueStartLock, so a
        // concurrent enqueue sees the worker as running at once.
        queueRunningState.set(true);
        ParentControlLogger.logInfo(TAG, "Started a Thread");
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!mStrategyQueue.isEmpty()) {
                        StrategyResponsePdu pdu = mStrategyQueue.poll();
                        // poll can return null if the queue emptied between isEmpty and poll.
                        if (pdu == null) {
                            continue;
                        }
                        // Result code 400102 wipes every local rule and applies no new strategy
                        // entries.
                        if (pdu.getResultCode() == 400102) {
                            ParentControlLogger.logInfo(TAG, "applyEmptyStrategy start");
                            applyEmptyStrategy();
                            checkScreenSwitchClose();
                        } else {
                            // Code 200 clears local rules before the new entries are applied.
                            // Other codes apply the entries on top of the existing rules.
                            if (pdu.getResultCode() == 200) {
                                applyEmptyStrategy();
                            }
                            List<StrategyCloudInfo> cloudInfoList = pdu.getStrategyCloudInfoList();
                            // A response with no entries is skipped without touching the
                            // screen-time switch.
                            if (cloudInfoList == null || cloudInfoList.isEmpty()) {
                                continue;
                            }
                            ParentControlLogger.logInfo(TAG, "applyStrategy start");
                            checkScreenSwitchClose();
                            for (StrategyCloudInfo info : cloudInfoList) {
                                // Entries without a type cannot be dispatched and are skipped.
                                if (info == null || TextUtils.isEmpty(info.getStrategyType())) {
                                    continue;
                                }
                                applyStrategy(info);
                            }
                        }
                    }
                } finally {
                    // Reset in finally so a failing strategy does not leave the flag stuck and
                    // block every later worker.
                    queueRunningState.set(false);
                    ParentControlLogger.logInfo(TAG, "strategy apply queue execute finish.");
                    // A response offered after the loop found the queue empty, but before the flag
                    // was reset, saw a running worker and started none. This recheck starts a new
                    // worker for it.
                    if (!mStrategyQueue.isEmpty()) {
                        ParentControlLogger.logError(TAG, "recheck queue not empty, and try start");
                        checkOrStartQueue();
                    }
                }
            }
        });
    }

    private void checkScreenSwitchClose() {
        Context context = Environment2.getAppContext();
        ProviderSettingsHelper providerHelper = new ProviderSettingsHelper();
        int screenValue = providerHelper.getScreenTimeManagerStatus(context);
        // When the screen-time manager status is not 1, it is set to 1 and the deactivation time
        // is applied again.
        if (screenValue != 1) {
            providerHelper.setScreenTimeManager(context, 1);
            // This is the DeactivationTimeHelper from the helper package, not the imported binding
            // one used for rule storage.
            com.huawei.parentcontrol.helper.DeactivationTimeHelper.applyDeactivationTime(context);
        }
    }

    private static RemoteStrategyApplyHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void applyStrategy(StrategyCloudInfo cloudInfo) {
        MyApplication myApplication = MyApplication.getInstance();
        String strategyType = cloudInfo.getStrategyType();
        ParentControlLogger.logInfo(TAG, "applyStrategy strategyType: " + strategyType);
        // Each known type string maps to exactly one handler. An unknown type is logged and the
        // rest of the response is still applied.
        switch (strategyType) {
            case "availableDuration":
                applyAvailableDuration(cloudInfo, myApplication);
                break;
            case "sleepTimes":
                applySleepTimes(cloudInfo, myApplication);
                break;
            case "whiteUrls":
                applyWhiteUrlStrategy(cloudInfo, myApplication);
                break;
            case "blackUrls":
                applyBlackUrlStrategy(cloudInfo, myApplication);
                break;
            case "switch":
                applySwitchStrategy(cloudInfo, myApplication);
                break;
            case "appLimit":
                applyAppLimit(cloudInfo, myApplication);
                break;
            default:
                ParentControlLogger.logError(TAG, "applyStrategy get unkown type is :" + cloudInfo.getStrategyType());
                break;
        }
    }

    private static void applySwitchStrategy(StrategyCloudInfo cloudInfo, Context context) {
        if (cloudInfo == null || context == null) {
            ParentControlLogger.logWarn(TAG, "info or context is null");
            return;
        }
        String version = cloudInfo.getCloudVersion();
        // isVersionNotLower lets an equal version through, so a resent strategy with the same
        // version is applied again.
        if (!StrategyVersionUtils.isVersionNotLower("remote_switch_version", version)) {
            ParentControlLogger.logInfo(TAG, "applySwitchStrategy -> not upper version:" + version + ", ignore it");
            return;
        }
        // The version is stored before the content is parsed, so it counts as the latest even when
        // parsing below fails.
        StrategyVersionUtils.setVersion("remote_switch_version", version);

        NewSwitchStatusInfo switchStatusInfo = GsonUtil.gsonToBean(cloudInfo.getContent(), NewSwitchStatusInfo.class);
        if (switchStatusInfo == null) {
            ParentControlLogger.logWarn(TAG, "applySwitchStrategy -> get invalid switch info");
            return;
        }

        ContentRatingUtils.putAppMarketGradeInfo(context, switchStatusInfo.getMarketControl());
        ContentRatingUtils.putVideoGradeInfo(context, switchStatusInfo.getVideoControl());
        // The install control value drives both the app install setting and the game installation
        // restriction. Each control string is converted with 0 as the fallback passed to
        // SafeParse.
        ContentRatingUtils.setAppInstallSettings(context, SafeParse.parseInt(switchStatusInfo.getInstallControl(), 0));
        ContentRatingUtils.setGameInstallationRestricted(context,
                SafeParse.parseInt(switchStatusInfo.getInstallControl(), 0));
        BrowserUtils.setBrowserRestrictSwitchAndNotify(context,
                SafeParse.parseInt(switchStatusInfo.getWebControl(), 0));
        ContentRatingUtils.setMusicRatingSwitchStatus(context,
                SafeParse.parseInt(switchStatusInfo.getMusicControl(), 0));
        ContentRatingUtils.setReaderRatingSwitchStatus(context,
                SafeParse.parseInt(switchStatusInfo.getReaderControl(), 0));
        ContentRatingUtils
                .setIntelligentRatingSwitchStatus(context,
                        SafeParse.parseInt(switchStatusInfo.getIntelligentControl(), 0));
        ContentRatingUtils
                .setMetaServiceRatingSwitchStatus(context,
                        SafeParse.parseInt(switchStatusInfo.getServiceControl(), 0));

        // Runs after every switch has been written, so the content settings pick up the new
        // values.
        ContentSettings.create(GlobalContextHelper.getAppContext()).update();
    }

    private static void applyWhiteUrlStrategy(StrategyCloudInfo cloudInfo, Context context) {
        if (cloudInfo == null || context == null) {
            ParentControlLogger.logWarn(TAG, "info or context is null");
            return;
        }
        String version = cloudInfo.getCloudVersion();
        if (!StrategyVersionUtils.isVersionNotLower("remote_white_urls_version", version)) {
            ParentControlLogger
                    .logInfo(TAG, "applyWhiteUrlStrategy -> not upper version:" + version + ", ignore it");
            return;
        }
        StrategyVersionUtils.setVersion("remote_white_urls_version", version);

        WebUrlsInfo gsonUrlsInfo = GsonUtil.gsonToBean(cloudInfo.getContent(), WebUrlsInfo.class);
        if (gsonUrlsInfo == null) {
            ParentControlLogger.logWarn(TAG, "child parse white urls error");
            return;
        }
        List<String> urlsList = gsonUrlsInfo.getWebUrlList();
        // The whitelist is replaced, not merged: old entries are deleted, then the new list is
        // inserted as a set, so duplicate URLs are stored once.
        WebWhitelistProviderHelper.deleteAllWebWhite(context);
        WebWhitelistProviderHelper.insertListWebWhite(context, new HashSet<>(urlsList));
    }

    private static void applyBlackUrlStrategy(StrategyCloudInfo cloudInfo, Context context) {
        if (cloudInfo == null || context == null) {
            ParentControlLogger.logWarn(TAG, "info or context is null");
            return;
        }
        String version = cloudInfo.getCloudVersion();
        if (!StrategyVersionUtils.isVersionNotLower("remote_black_urls_version", version)) {
            ParentControlLogger
                    .logInfo(TAG, "applyBlackUrlStrategy -> not upper version:" + version + ", ignore it");
            return;
        }
        StrategyVersionUtils.setVersion("remote_black_urls_version", version);

        WebUrlsInfo gsonUrlsInfo = GsonUtil.gsonToBean(cloudInfo.getContent(), WebUrlsInfo.class);
        if (gsonUrlsInfo == null) {
            ParentControlLogger.logInfo(TAG, "child parse black urls error");
            return;
        }
        List<String> urlsList = gsonUrlsInfo.getWebUrlList();
        // Replaces the blacklist the same way the whitelist is replaced: delete everything, then
        // insert the deduplicated set.
        WebBlacklistProviderHelper.deleteAllWebBlack(context);
        WebBlacklistProviderHelper.insertListWebBlack(context, new HashSet<>(urlsList));
    }

    private void applySleepTimes(StrategyCloudInfo cloudInfo, Context context) {
        String version = cloudInfo.getCloudVersion();
        if (!StrategyVersionUtils.isVersionNotLower("remote_sleep_times_version", version)) {
            ParentControlLogger
                    .logInfo(TAG, "applySleepTimes -> not upper version is :" + version + ", ignore it");
            return;
        }

        // Existing sleep rules are cleared before parsing, so content that fails to parse or has
        // an empty time list leaves no sleep rules at all.
        DeactivationTimeHelper.clearAllRules(context);
        // Checked before setVersion; after the store, the same version would no longer count as
        // newer. The track is recorded only for a strictly newer version.
        boolean isNewerVersion = StrategyVersionUtils.isNewerVersion("remote_sleep_times_version", version);
        StrategyVersionUtils.setVersion("remote_sleep_times_version", version);

        if (isNewerVersion) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.new_deactivation_time_title), null);
        }

        SleepTimesInfo timesInfo = GsonUtil.gsonToBean(cloudInfo.getContent(), SleepTimesInfo.class);
        if (timesInfo == null) {
            ParentControlLogger.logWarn(TAG, "applySleepTimes -> get invalid sleep times info");
            return;
        }

        List<SleepTimesInfo.StartEndTime> ruleList = timesInfo.getTimeList();
        if (ruleList == null || ruleList.isEmpty()) {
            ParentControlLogger.logDebug(TAG, "applySleepTimes -> timeList is empty");
            return;
        }
        for (SleepTimesInfo.StartEndTime timeObj : ruleList) {
            DeactivationTimeHelper.insertRule(context,
                    new DeactivationTimeRule(timeObj.getStart(),
                        timeObj.getEnd(),
                        timeObj.getDays()));
        }

        // Bedtime saturation and app-limit status come from the first time entry only, even when
        // several entries are inserted.
        if (ruleList.get(0) != null) {
            BedtimeProviderHelper.initBedtimeTable(context);
            BedtimeProviderHelper.updateSaturationStatus(context, ruleList.get(0).getSatStatus());
            BedtimeProviderHelper.updateApplimitStatus(context, ruleList.get(0).getLimitStatus());
        }
        // If no deactivation period is active now, full screen saturation (1.0) is restored and
        // any deactivation dialog is dismissed. This keeps a removed or shifted period from
        // leaving the screen gray.
        if (!com.huawei.parentcontrol.helper.DeactivationTimeHelper.isDeactivationTimeActive(context)) {
            ParentControlLogger.logDebug(TAG, "applySleepTimes -> isNeedToSetScreenGrayNow: false");
            com.huawei.parentcontrol.helper.DeactivationTimeHelper.setScreenSaturation(context, 1.0f);
            DeactivationTimeAlertDialog.dismissDeactivationDialog(context);
        }
    }

    private void applyAvailableDuration(StrategyCloudInfo cloudInfo, Context context) {
        String version = cloudInfo.getCloudVersion();
        if (!StrategyVersionUtils.isVersionNotLower("remote_available_duration_version", version)) {
            ParentControlLogger.logError(TAG,
                "applyAvailableDuration -> not upper version is : " + version + ", ignore it.");
            return;
        }
        // Daily time rules are cleared before parsing, so an invalid or empty payload leaves no
        // daily rules.
        RulesDbHelper.clearAll(context);
        // Like the sleep-times handler, the newer check must happen before the version is
        // overwritten.
        boolean isNewer = StrategyVersionUtils.isNewerVersion("remote_available_duration_version", version);
        StrategyVersionUtils.setVersion("remote_available_duration_version", version);
        if (isNewer) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.main_setting_time_title), null);
        }

        AvailableDurationsInfo availableDurations = GsonUtil.gsonToBean(cloudInfo.getContent(),
                AvailableDurationsInfo.class);
        if (availableDurations == null) {
            ParentControlLogger.logWarn(TAG, "applyAvailableDuration -> get invalid availableDurationsInfo info");
            return;
        }

        List<AvailableDurationsInfo.Duration> durationList = availableDurations.getDurations();
        if (durationList == null || durationList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "applyAvailableDuration get invalid durations info");
            return;
        }
        // insert
        for (AvailableDurationsInfo.Duration duration : durationList) {
            RulesDbHelper.insertRule(context,
                    new DailyTimeRule(duration.getRuleName(), duration.getDuration(), duration.getDays()));
        }
        // Written only after every rule is inserted, so the stored copy and the config change flag
        // reflect the full new set.
        CommonUtils.setTimeRulesToOeminfo(context.getApplicationContext());
        CommonUtils.setConfigChangeFlag(context, true);
    }

    private void applyAppLimit(StrategyCloudInfo cloudInfo, Context context) {
        String version = cloudInfo.getCloudVersion();
        if (!StrategyVersionUtils.isVersionNotLower("remote_app_time_version", version)) {
            ParentControlLogger.logError(TAG, "applyAppLimit not upper version is : " + version + ", ignore it.");
            return;
        }
        ParentControlLogger.logInfo(TAG, "it is upper version, applyAppLimit");

        AppLimitInfo appLimitInfo = GsonUtil.gsonToBean(cloudInfo.getContent(), AppLimitInfo.class);
        if (appLimitInfo == null) {
            ParentControlLogger.logWarn(TAG, "applyAppLimit get invalid app limit info");
            return;
        }

        // Unlike the other handlers, the version is stored only after the database batch succeeds.
        // A failed apply therefore leaves the old version, and a resend of the same version is
        // tried again.
        boolean isSuccess = applyAppLimitToDb(context, appLimitInfo.getGroupList(), appLimitInfo.getAppTimeList());

        // 发送广播通知，告知限制规则改变
        CommonUtils.sendStrategyChangedBroadcast(context);
        // Evaluated before setVersion so it still compares against the previously stored version.
        boolean isNewer = StrategyVersionUtils.isNewerVersion("remote_app_time_version", version);
        if (isSuccess) {
            ParentControlLogger.logInfo(TAG, "applyAppLimit is success");
            StrategyVersionUtils.setVersion("remote_app_time_version", version);
        } else {
            ParentControlLogger.logWarn(TAG, "applyAppLimit failed, please check logic");
        }
        if (isNewer) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.main_setting_app_meta_service_title_new), null);
        }
    }

    private boolean applyAppLimitToDb(Context context, List<AppLimitInfo.Group> groupList,
                                      List<AppLimitInfo.AppTimeJson> appTimeList) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(OPERATIONS_INIT_SIZE);
        // 删除不在新分组列表中的分组的时间使用信息。注意数据库操作要在事务之前处理
        deleteTimeUsageInfoByGroup(context, groupList);
        // 清空表
        buildTransactionOperations(context, operations);
        AppTimeProviderHelper.buildApplyAppTimeOperations(operations, appTimeList);
        GroupInfoProviderHelper.buildApplyGroupOperations(operations, groupList);
        // 执行修改
        return executDatabaseOperation(context, operations);
    }

    private void deleteTimeUsageInfoByGroup(Context context, List<AppLimitInfo.Group> groupList) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "deleteTimeUsageInfoByGroup context is null!");
            return;
        }
        // A null list means no groups remain, so all usage records are removed.
        if (groupList == null) {
            TimeUsageDbHelper.clearAllUsage(context);
            ParentControlLogger.logInfo(TAG, "deleteTimeUsageInfoByGroup groupList is null, delete TimeUsageInfoTable");
            return;
        }

        List<Integer> groupIdList = new ArrayList<>();
        for (AppLimitInfo.Group infoGroup : groupList) {
            groupIdList.add(infoGroup.getGroupId());
        }

        // 获取本地分组信息列表
        Map<Integer, GroupInfo> localInfoMap = GroupInfoProviderHelper.queryAllGroupInfos(context);
        List<Integer> needToDelGroupIdList = new ArrayList<>();
        // Collects local group ids missing from the new list. For example, local groups {1, 2, 5}
        // and new groups [2, 7] give 1 and 5 to delete; group 7 has no local usage yet.
        for (Integer localGroupId : localInfoMap.keySet()) {
            if (!groupIdList.contains(localGroupId)) {
                needToDelGroupIdList.add(localGroupId);
            }
        }

        for (Integer groupId : needToDelGroupIdList) {
            ParentControlLogger.logInfo(TAG, "deleteTimeUsageInfoByGroup need to delete group id is : " + groupId);
            TimeUsageInfo timeInfo = new TimeUsageInfo();
            // Each deletion is keyed by type 3 and the group id.
            timeInfo.setType(3);
            timeInfo.setGroupId(groupId);
            TimeUsageDbHelper.deleteUsage(context, timeInfo);
        }
    }

    private boolean executDatabaseOperation(Context context, ArrayList<ContentProviderOperation> operations) {
        boolean isExecSuccess = false;
        try {
            // The whole list goes to the provider with authority com.huawei.parentcontrol in one
            // applyBatch call.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("com.huawei.parentcontrol",
                    operations);

            // Success means at least one result came back. An empty operation list, or any
            // exception caught below, returns false.
            if (results != null && results.length > 0) {
                isExecSuccess = true;
            }
        } catch (IllegalStateException ex) {
            ParentControlLogger.logWarn(TAG, "executDatabaseOperation get IllegalStateException");
        } catch (IllegalArgumentException ex) {
            ParentControlLogger.logWarn(TAG, "executDatabaseOperation get IllegalArgumentException");
        } catch (OperationApplicationException ex) {
            ParentControlLogger.logWarn(TAG, "executDatabaseOperation get OperationApplicationException");
        } catch (RemoteException ex) {
            ParentControlLogger.logWarn(TAG, "executDatabaseOperation get RemoteException");
        } catch (Exception ex) {
            ParentControlLogger.logWarn(TAG, "executDatabaseOperation get Exception");
        }

        return isExecSuccess;
    }

    private void buildTransactionOperations(Context context, ArrayList<ContentProviderOperation> operations) {
        // The delete has no selection, so every group row is removed.
        operations.add(ContentProviderOperation.newDelete(GroupInfoTable.URI).build());

        String visibleWhiteList = null;
        String[] visibleWhiteArray = context.getResources().getStringArray(R.array.app_usage_visible_app_in_white_array);
        // Apps listed in the resource array are excluded from the update below and keep their
        // stored value. With an empty array the selection stays null and every row is updated.
        if (visibleWhiteArray != null && visibleWhiteArray.length > 0) {
            visibleWhiteList = "key not in " + convertStringArrayToSqliteOperationArgs(
                visibleWhiteArray);
        }

        // Sets value to 1 for every selected row of the restricted-app table.
        operations.add(ContentProviderOperation.newUpdate(ParentControlUris.enabledRestrictedApp)
                .withValue("value", 1)
                .withSelection(visibleWhiteList, null)
                .build());
        // 终端未设置限制时，数据库置为30，初始化表记录，则表记录初始时间为30min
        operations.add(ContentProviderOperation.newUpdate(AppTimeTable.URI)
                .withValue("group_id", 0)
                .withValue("status", 0)
                .withValue("time_total", 30)
                .build());
    }

    /**
     * Builds a parenthesised, comma-separated list of double-quoted values for an SQL "in" clause.
     * For example, {"a", "b"} gives ("a","b"). Null or empty input gives ().
     */
    public static String convertStringArrayToSqliteOperationArgs(String[] strings) {
        if (strings == null || strings.length == 0) {
            return "()";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        boolean firstFlag = false;
        for (String str : strings) {
            // The flag becomes true after the first element, so a comma precedes every element but
            // the first.
            if (firstFlag) {
                sb.append(",");
            } else {
                firstFlag = true;
            }
            sb.append("\"");
            sb.append(str);
            sb.append("\"");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Clears daily rules, resets the group, restricted-app and app-time tables with the same batch
     * used for app limits but with no new rows, then clears sleep rules and both URL lists. The
     * result of the batch is not checked here.
     */
    private void applyEmptyStrategy() {
        MyApplication myApplication = MyApplication.getInstance();
        RulesDbHelper.clearAll(myApplication);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(OPERATIONS_INIT_SIZE);
        buildTransactionOperations(myApplication, operations);
        executDatabaseOperation(myApplication, operations);

        DeactivationTimeHelper.clearAllRules(myApplication);
        WebWhitelistProviderHelper.deleteAllWebWhite(myApplication);
        WebBlacklistProviderHelper.deleteAllWebBlack(myApplication);
    }

    /**
     * instance holder
     *
     */
    private static class InstanceHolder {
        /**
         * instance
         */
        private static final RemoteStrategyApplyHelper INSTANCE = new RemoteStrategyApplyHelper();
    }

    /**
     * Private so the holder's INSTANCE is the only object; the JVM creates it on the first
     * getInstance call and class initialization makes that thread-safe.
     */
    private RemoteStrategyApplyHelper() {
        // empty block
    }
}
