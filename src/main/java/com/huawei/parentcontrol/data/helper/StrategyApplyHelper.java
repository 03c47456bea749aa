/*
 * Applies policy lists pushed from the server one list at a time, in arrival order, on a pooled
 * background task. enqueue adds each list to a lazily created concurrent queue. A task is started
 * only when the atomic running flag is clear, and that check and the start both happen under a
 * dedicated lock. The task drains the queue, resets the screen-time switch once per list, and
 * dispatches each entry by its type string to an apply method. Each apply method checks a stored
 * version key for its type, returns early for versions it rejects, replaces the local data and
 * stores the new version.
 */
package com.huawei.parentcontrol.data.helper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppTimeTable;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.GroupInfoTable;
import com.huawei.parentcontrol.data.TimeUsageInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.BlackUrlsInfo;
import com.huawei.parentcontrol.data.gsonstructure.GeoFenceInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyInfo;
import com.huawei.parentcontrol.data.gsonstructure.SwitchStatusInfo;
import com.huawei.parentcontrol.data.gsonstructure.UnusedAlertRule;
import com.huawei.parentcontrol.data.gsonstructure.WhiteUrlsInfo;
import com.huawei.parentcontrol.environment.Environment2;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.GeoFenceHelper;
import com.huawei.parentcontrol.helper.OnTimeReminderHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.UnusedAlertHelper;
import com.huawei.parentcontrol.helper.WebBlacklistProviderHelper;
import com.huawei.parentcontrol.helper.WebWhitelistProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.helper.binding.TimeUsageDbHelper;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.StrategyVersionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.manager.ReportManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 按队列顺序应用下发的策略，非更高版本的策略不会重复应用。
 */
public class StrategyApplyHelper {
    private static final String TAG = "StrategyApplyHelper";

    // 批量操作列表的初始容量
    private static final int OPERATIONS_INIT_SIZE = 16;

    private static final String APP_AGE_RATING = "1";

    // 浏览器开关关闭
    private static final String BROWSER_SWITCH_OFF = "0";

    // 浏览器开关开启
    private static final String BROWSER_SWITCH_STATUS = "1";

    // 待应用的策略队列
    private ConcurrentLinkedQueue<List<StrategyInfo>> strategyQueue = null;

    // 队列执行状态
    private AtomicBoolean queueRunningState = new AtomicBoolean(false);

    /**
     * Holder-class singleton: the JVM loads and initializes this nested class only on the first
     * getInstance call, and class initialization runs once and is thread-safe, so INSTANCE is
     * built lazily without explicit locking.
     */
    private static class InstanceHolder {
        // 单例
        private static final StrategyApplyHelper INSTANCE = new StrategyApplyHelper();
    }

    private StrategyApplyHelper() {
    }

    /**
     * Only reached through the static enqueue entry point, so every caller shares one queue and
     * one running flag.
     */
    private static StrategyApplyHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 异步应用策略
     *
     * @param infoList 策略数据集
     */
    public static void enqueue(List<StrategyInfo> infoList) {
        // Null or empty lists are rejected here, before the singleton is touched, so the worker
        // never receives a list that has nothing to dispatch from this path.
        if (infoList == null || infoList.isEmpty()) {
            ParentControlLogger.e(TAG, "enqueue get invalid params");
            return;
        }

        StrategyApplyHelper.getInstance().enqueueApply(infoList);
    }

    /**
     * Synchronized on the instance so that two callers cannot both see a null queue and create two
     * queues, which would drop whatever was offered to the first one.
     */
    private synchronized void enqueueApply(List<StrategyInfo> infoList) {
        // 首次使用时创建队列
        if (strategyQueue == null) {
            // The running flag is cleared together with queue creation so the first
            // checkOrStartQueue call always starts a worker.
            strategyQueue = newQueue();
            queueRunningState.set(false);
        }

        if (!strategyQueue.offer(infoList)) {
            ParentControlLogger.w(TAG, "enqueueApply -> queue is full state, add failed.");
        }

        // 数据添加后，检查一下执行队列运行状态
        checkOrStartQueue();
    }

    /**
     * 队列未在执行时启动执行
     */
    private void checkOrStartQueue() {
        // The check of the running flag and the call to start happen together under this lock, so
        // two callers (an enqueue and the worker's own recheck) cannot both see false and submit
        // two workers that drain the same queue at once.
        synchronized (queueStartLock) {
            // 仅在未执行时启动，避免重复启动执行线程
            if (!queueRunningState.get()) {
                start();
            } else {
                ParentControlLogger.i(TAG, "checkOrStartQueue -> it is running state");
            }
        }
    }

    // 启动队列时使用的锁
    private final Object queueStartLock = new Object();

    private ConcurrentLinkedQueue<List<StrategyInfo>> newQueue() {
        return new ConcurrentLinkedQueue<>();
    }

    /**
     * 在线程池中依次应用队列中的策略
     */
    private void start() {
        // Set before the task is submitted, not inside it, so a caller that takes the lock right
        // after this returns already sees the worker as running and does not submit a second one.
        queueRunningState.set(true);

        ParentControlLogger.i(TAG, "start a Thread");

        // The whole drain runs on one pooled task, so lists are applied strictly one after another
        // in the order they were offered.
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loops until the queue is observed empty; lists offered while it runs are
                    // picked up by later iterations of this same loop.
                    while (!strategyQueue.isEmpty()) {
                        List<StrategyInfo> eachInfo = strategyQueue.poll();
                        // poll may still return null if the queue empties between isEmpty and
                        // poll, and empty lists carry nothing to apply, so both are skipped
                        // without resetting the screen switch.
                        if (eachInfo == null || eachInfo.isEmpty()) {
                            continue;
                        }
                        ParentControlLogger.i(TAG, "applyStrategy start");
                        // Runs once per list before any of its entries, so every strategy in the
                        // list is applied with the screen-time manager switch already set to 1.
                        checkScreenSwitchClose();
                        for (StrategyInfo info : eachInfo) {
                            // Entries without a type string cannot be dispatched by
                            // applyStrategy's switch, which would throw on null, so they are
                            // dropped here.
                            if (info == null || TextUtils.isEmpty(info.getStrategyType())) {
                                continue;
                            }
                            applyStrategy(info);
                        }
                    }
                } finally {
                    // Runs even when an apply method throws, so the flag never stays true and
                    // blocks every later enqueue. The flag is cleared first and the queue checked
                    // afterwards: an enqueue that arrived after the loop saw an empty queue, but
                    // before this line, found the flag still true and did not start a worker, so
                    // the recheck below starts one for it.
                    queueRunningState.set(false);

                    ParentControlLogger.i(TAG, "strategy apply queue execute finish.");

                    // 结束前再次检查队列，防止遗漏新加入的策略
                    if (!strategyQueue.isEmpty()) {
                        // Reached when a list was offered in the gap described above, or when an
                        // exception ended the loop with lists still queued; checkOrStartQueue
                        // re-checks the flag under the lock, so at most one new worker is
                        // submitted.
                        ParentControlLogger.w(TAG, "recheck queue not empty, and try start");

                        checkOrStartQueue();
                    }
                }
            }
        });
    }

    /**
     * 确保屏幕开关处于关闭状态(1)，并重置屏幕灰度
     */
    private void checkScreenSwitchClose() {
        // A fresh ProviderSettingsHelper is made per call and the application context is used,
        // since this runs on a pool thread with no Activity.
        ProviderSettingsHelper settingsHelper = new ProviderSettingsHelper();
        Context context = Environment2.getAppContext();

        // 检查屏幕使用开关状态
        if (settingsHelper.getScreenTimeManagerStatus(context) != 1) {
            // Screen saturation is reset to full (1.0f) only on the branch that changes the
            // switch; when the switch is already 1, the saturation is left untouched.
            settingsHelper.setScreenTimeManager(context, 1);

            com.huawei.parentcontrol.helper.DeactivationTimeHelper.setScreenSaturation(context, 1.0f);
        }
    }

    /**
     * 按策略类型分发应用单个策略
     *
     * @param info 策略单元
     */
    private void applyStrategy(StrategyInfo info) {
        // The application instance serves as the Context for every apply method, so none of them
        // hold a shorter-lived context.
        MyApplication application = MyApplication.getInstance();
        String curStrategyType = info.getStrategyType();

        ParentControlLogger.i(TAG, "applyStrategy strategyType: " + curStrategyType);
        // Dispatch is an exact, case-sensitive string match; the two fence types share
        // applyFenceInfo but are separate cases so each passes its own type string.
        switch (curStrategyType) {
            case "appLimit":
                applyAppLimit(info, application);
                break;
            case "switch":
                applySwitchStatus(info, application);
                break;
            case "availableDuration":
                applyAvailableDuration(info, application);
                break;
            case "sleepTimes":
                applySleepTimes(info, application);
                break;
            case "whiteUrls":
                applyWhiteUrls(info, application);
                break;
            case "blackUrls":
                applyBlackUrls(info, application);
                break;
            case "unusedAlert":
                applyUnusedAlertInfo(info, application);
                break;
            case "geoFence":
                applyChildFenceInfo(info, application);
                break;
            case "eldersGeoFence":
                applyEldersFenceInfo(info, application);
                break;
            // Unknown types are logged and skipped; the remaining entries of the same list are
            // still applied.
            default:
                ParentControlLogger.w(TAG, "applyStrategy get unkown type:" + info.getStrategyType());
                break;
        }
    }

    /**
     * 应用限制策略，整体替换本地数据。
     *
     * @param info    一条策略下发数据
     * @param context 上下文环境
     */
    private void applyAppLimit(StrategyInfo info, Context context) {
        String newVersion = info.getVersion();
        // Entries whose version is not newer than the stored app_time_version are dropped before
        // parsing, so re-delivering the same list has no effect.
        if (!StrategyVersionUtils.isNewerVersion("app_time_version", newVersion)) {
            ParentControlLogger.w(TAG, "applyAppLimit -> not upper version:" + newVersion + ", ignore it.");
            return;
        }
        ParentControlLogger.i(TAG, "it is upper version, applyAppLimit");
        // A content string that Gson cannot map yields null, and the method returns before any
        // database change or broadcast.
        AppLimitInfo appLimitInfo = GsonUtil.gsonToBean(info.getContent(), AppLimitInfo.class);
        if (appLimitInfo == null) {
            ParentControlLogger.e(TAG, "applyAppLimit -> get invalid app limit info");
            return;
        }
        // 存储入库
        boolean isSuccess = applyAppLimitToDb(context, appLimitInfo.getGroupList(),
                                              appLimitInfo.getAppTimeList());

        // 通知应用限制策略更新
        CommonUtils.sendStrategyChangedBroadcast(context);

        // Evaluated before setVersion, while the previous version is still stored, so the track
        // event below is based on the old value.
        boolean isOpenFromOldToNew = StrategyVersionUtils.isOpenFromOldToNew("app_time_version", newVersion);

        // The version is stored only when the batch succeeded; after a failure the stored version
        // stays old, so a later delivery of the same version still passes isNewerVersion and is
        // applied again. The broadcast above is sent either way.
        if (isSuccess) {
            ParentControlLogger.i(TAG, "applyAppLimit success");
            StrategyVersionUtils.setVersion("app_time_version", newVersion);
        } else {
            ParentControlLogger.e(TAG, "applyAppLimit failed, please check logic.");
        }
        // The track event depends only on the open flag, not on isSuccess, so it is recorded even
        // when the batch failed.
        if (isOpenFromOldToNew) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.main_setting_app_meta_service_title_new), null);
        }
    }

    /**
     * 存储数据到数据库中
     *
     * @param context       上下文环境
     * @param groupList     分组列表
     * @param appTimeList   app限制列表
     * @return boolean 是否执行成功
     */
    private boolean applyAppLimitToDb(Context context, List<AppLimitInfo.Group> groupList,
                                      List<AppLimitInfo.AppTimeJson> appTimeList) {
        // Usage cleanup runs first, outside the batch, because it reads the current group table,
        // and the first operation of the batch deletes that table. The batch then deletes all
        // groups, marks restricted apps outside the default white list, resets every app row to
        // group 0 with status 0 and time_total 30, and finally appends the per-app and per-group
        // operations, so the new data is written over a reset state.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(OPERATIONS_INIT_SIZE);

        // 清理已不存在的分组的使用时间
        deleteTimeUsageInfoByGroup(context, groupList);
        // 清除分组表
        operations.add(ContentProviderOperation.newDelete(GroupInfoTable.URI).build());

        // 默认白名单应用不计入限制
        String[] defaultWhiteList = context.getResources().getStringArray(R.array.app_usage_visible_app_in_white_array);
        String whiteListStr = null;
        // Example: a white list of {"a","b"} gives the selection key not in ("a","b"). If the
        // resource array is empty, the selection stays null and the update is built without a
        // WHERE clause.
        if (defaultWhiteList != null && defaultWhiteList.length > 0) {
            whiteListStr = "key not in " + convertStringArrayToSqliteOperationArgs(
                defaultWhiteList);
        }
        // Sets value to 1 on the enabledRestrictedApp rows matched by the selection, so apps in
        // the default white list keep their current value.
        operations.add(ContentProviderOperation.newUpdate(ParentControlUris.enabledRestrictedApp)
            .withValue("value", 1)
            .withSelection(whiteListStr, null)
            .build());
        // 将应用表的数据重置为初始状态，使用update
        operations.add(ContentProviderOperation.newUpdate(AppTimeTable.URI)
            .withValue("group_id", 0)
            .withValue("status", 0)
            .withValue("time_total", 30)
            .build()
        );
        // 添加应用信息
        AppTimeProviderHelper.buildApplyAppTimeOperations(operations, appTimeList);
        // 添加分组表信息
        GroupInfoProviderHelper.buildApplyGroupOperations(operations, groupList);
        // applyBatch sends every operation to the app's provider in one call; any failure is
        // caught below and reported as false, so the caller does not store the new version.
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(
                "com.huawei.parentcontrol", operations);
            // results为空时视为执行失败
            if (results != null && results.length > 0) {
                // Success is judged only by getting a non-null, non-empty result array; individual
                // result counts are not inspected.
                return true;
            }
        } catch (IllegalStateException e) {
            ParentControlLogger.e(TAG, "applyAppLimitToDb get IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.e(TAG, "applyAppLimitToDb get IllegalArgumentException");
        } catch (OperationApplicationException e) {
            ParentControlLogger.e(TAG, "applyAppLimitToDb get OperationApplicationException");
        } catch (RemoteException e) {
            ParentControlLogger.e(TAG, "applyAppLimitToDb get RemoteException");
        } catch (Exception e) {
            ParentControlLogger.e(TAG, "applyAppLimitToDb get Exception");
        }
        return false;
    }

    /**
     * 根据String[]构建SQL语句
     *
     * @param arraySets 数组
     * @return 根据传入的数组构建好的SQL语句，如：("1","2","3")
     */
    public static String convertStringArrayToSqliteOperationArgs(String[] arraySets) {
        // A null or empty array yields "()", which keeps any "not in" clause built from it
        // syntactically complete.
        if (arraySets == null || arraySets.length == 0) {
            return "()";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        boolean isFirst = true;
        // Example: {"a","b","c"} gives ("a","b","c"): the comma is written before every item
        // except the first, and each item is wrapped in double quotes as it stands, with no
        // escaping.
        for (String item : arraySets) {
            if (!isFirst) {
                sb.append(",");
            } else {
                isFirst = false;
            }
            sb.append("\"");
            sb.append(item);
            sb.append("\"");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 删除已不存在的分组的使用时间
     *
     * @param context   上下文环境
     * @param groupList 分组列表
     */
    private void deleteTimeUsageInfoByGroup(final Context context, final List<AppLimitInfo.Group> groupList) {
        // A null context stops the cleanup, but applyAppLimitToDb still goes on to build and run
        // its batch.
        if (context == null) {
            ParentControlLogger.e(TAG, "deleteTimeUsageInfoByGroup context is null!");
            return;
        }
        // 没有分组时，删除全部使用时间
        if (groupList == null) {
            // A null group list means no group survives, so all usage rows are cleared instead of
            // being deleted group by group. An empty but non-null list takes the path below
            // instead and deletes each old group's usage one at a time.
            TimeUsageDbHelper.clearAllUsage(context);
            ParentControlLogger.i(TAG, "deleteTimeUsageInfoByGroup groupList is null, delete TimeUsageInfoTable");
            return;
        }

        // Collects the incoming group ids so each stored group can be tested for membership;
        // contains on a List is a linear scan, which is adequate for small group counts.
        List<Integer> newGroupId = new ArrayList<>();
        for (AppLimitInfo.Group group : groupList) {
            newGroupId.add(group.getGroupId());
        }
        // Example: stored groups {1,2,3} and incoming groups {2,3} leave needToDelete = [1], so
        // only group 1's usage is removed.
        Map<Integer, GroupInfo> oldGroupInfoMap = GroupInfoProviderHelper.queryAllGroupInfos(context);
        List<Integer> needToDelete = new ArrayList<>();
        for (Integer oldGroupId : oldGroupInfoMap.keySet()) {
            if (!newGroupId.contains(oldGroupId)) {
                needToDelete.add(oldGroupId);
            }
        }
        for (Integer itemId : needToDelete) {
            ParentControlLogger.i(TAG, "deleteTimeUsageInfoByGroup need to delete group id = " + itemId);
            TimeUsageInfo timeUsageInfo = new TimeUsageInfo();
            // The delete is keyed by a TimeUsageInfo carrying type 3 and the stale group id; no
            // other usage rows are targeted.
            timeUsageInfo.setType(3);
            timeUsageInfo.setGroupId(itemId);
            TimeUsageDbHelper.deleteUsage(context, timeUsageInfo);
        }
    }

    /**
     * 应用可用时间表策略，用服务器下发的内容更新本地的可用时间规则
     *
     * @param info    一条策略下发数据
     * @param context 上下文环境
     */
    private void applyAvailableDuration(StrategyInfo info, Context context) {
        String newVersion = info.getVersion();
        // A version equal to or lower than the stored one returns here, before anything is
        // cleared, so the existing rules stay in force.
        if (!StrategyVersionUtils.isNewerVersion("available_duration_version", newVersion)) {
            // 当前版本和数据库中相等或者小于则不更新
            ParentControlLogger.w(TAG, "applyAvailableDuration -> not upper version:" + newVersion +
                ", ignore it.");
            return;
        }
        // 删除原有的可用时间规则
        RulesDbHelper.clearAll(context);
        // Rules are cleared and the new version is stored before the content is parsed. If the
        // content is then invalid or has no durations, the device keeps no available-time rules
        // under the new version, and the broadcast and config flag at the end are not sent.
        boolean isOpenFromOldToNew = StrategyVersionUtils.isOpenFromOldToNew("available_duration_version",
            newVersion);
        StrategyVersionUtils.setVersion("available_duration_version", newVersion);
        // 仅在首次开启时上报打点
        if (isOpenFromOldToNew) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.main_setting_time_title), null);
        }
        // Content is parsed only after the version and track event have been handled, so the track
        // event is recorded even for content that fails to parse.
        String content = info.getContent();
        AvailableDurationsInfo durationsInfo = GsonUtil.gsonToBean(content, AvailableDurationsInfo.class);
        if (durationsInfo == null) {
            ParentControlLogger.e(TAG, "applyAvailableDuration -> get invalid durations info");
            return;
        }
        List<AvailableDurationsInfo.Duration> durationList = durationsInfo.getDurations();
        // A null or empty duration list leaves the rule table empty, as cleared above.
        if (durationList == null || durationList.isEmpty()) {
            ParentControlLogger.e(TAG, "applyAvailableDuration -> get invalid durations info");
            return;
        }
        // Each duration becomes one DailyTimeRule row built from its rule name, duration and days;
        // rows are inserted one at a time rather than in a batch.
        for (AvailableDurationsInfo.Duration duration : durationList) {
            RulesDbHelper.insertRule(context, new DailyTimeRule(duration.getRuleName(),
                duration.getDuration(), duration.getDays()));
        }

        // Listeners are notified only after every rule is inserted, so they never read a partially
        // filled table from this path.
        CommonUtils.sendStrategyChangedBroadcast(context.getApplicationContext());

        CommonUtils.setConfigChangeFlag(context, true);
    }

    /**
     * 应用服务器端下发的最新休眠时间表
     *
     * @param info    一条策略下发数据
     * @param context 上下文环境
     */
    private void applySleepTimes(StrategyInfo info, Context context) {
        String newVersion = info.getVersion();
        // Rejected versions return before clearAllRules, so the existing sleep rules stay intact.
        if (!StrategyVersionUtils.isNewerVersion("sleep_times_version", newVersion)) {
            ParentControlLogger.i(TAG, "applySleepTimes -> not upper version:" + newVersion + ", ignore it");
            return;
        }
        String content = info.getContent();
        // 先删除本地的休眠时间表
        DeactivationTimeHelper.clearAllRules(context);
        // Like the other apply methods, the open flag is read before setVersion stores the new
        // value. The local rules are already cleared at this point, so a parse failure below
        // leaves no sleep rules under the new version.
        boolean isOpenFromOldToNew = StrategyVersionUtils.isOpenFromOldToNew("sleep_times_version",
           newVersion);
        StrategyVersionUtils.setVersion("sleep_times_version", newVersion);
        // 仅在首次开启时上报打点
        if (isOpenFromOldToNew) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.new_deactivation_time_title), null);
        }
        // Both the null-parse case and the empty-list case return before the bedtime table and the
        // saturation check, so the screen saturation is not reset on those paths.
        SleepTimesInfo sleepTimesInfo = GsonUtil.gsonToBean(content, SleepTimesInfo.class);
        if (sleepTimesInfo == null) {
            ParentControlLogger.d(TAG, "applySleepTimes -> timeList is empty");
            return;
        }
        List<SleepTimesInfo.StartEndTime> startEndTimeList = sleepTimesInfo.getTimeList();
        if (startEndTimeList == null || startEndTimeList.isEmpty()) {
            ParentControlLogger.d(TAG, "applySleepTimes -> timeList is empty");
            return;
        }
        // 将服务器的睡眠时间表插入本地数据库
        for (SleepTimesInfo.StartEndTime startEndTime : startEndTimeList) {
            // Each start and end pair with its days becomes one DeactivationTimeRule; entries are
            // inserted in the order the server sent them.
            DeactivationTimeHelper.insertRule(context, new DeactivationTimeRule(startEndTime.getStart(),
                startEndTime.getEnd(), startEndTime.getDays()));
        }
        // Saturation and app-limit status come only from the first entry; the satStatus and
        // limitStatus of later entries are not read. A null first entry skips the bedtime table
        // update.
        if (startEndTimeList.get(0) != null) {
            BedtimeProviderHelper.initBedtimeTable(context);
            BedtimeProviderHelper.updateSaturationStatus(context, startEndTimeList.get(0).getSatStatus());
            BedtimeProviderHelper.updateApplimitStatus(context, startEndTimeList.get(0).getLimitStatus());
        }

        // When no sleep window is active right now, saturation is set back to 1.0 so a gray screen
        // left over from the replaced rules does not persist.
        if (!com.huawei.parentcontrol.helper.DeactivationTimeHelper.isDeactivationTimeActive(context)) {
            // 重置显示，防止遗漏
            ParentControlLogger.d(TAG, "applySleepTimes -> isNeedToSetScreenGrayNow: false");
            com.huawei.parentcontrol.helper.DeactivationTimeHelper.setScreenSaturation(context, 1.0f);
        }
    }

    /**
     * 应用上网白名单时更新本地内容
     *
     * @param info    一条策略下发数据
     * @param context 上下文环境
     */
    private void applyWhiteUrls(StrategyInfo info, Context context) {
        String newVersion = info.getVersion();

        // Read before the version check and before setVersion, so it reflects the stored value
        // prior to this entry; it is then used as the notice flag for the added domains.
        boolean isOpenFromOldToNew = StrategyVersionUtils.isOpenFromOldToNew("white_urls_version", newVersion);

        // Rejected versions return before the local white list is deleted, so the existing list
        // stays in place.
        if (!StrategyVersionUtils.isNewerVersion("white_urls_version", newVersion)) {
            // 当前版本和数据库中相等或者小于则不更新
            ParentControlLogger.w(TAG, "applyWhiteUrls -> not upper version:" + newVersion +
                ", ignore it");
            return;
        }
        // 清空本地内容
        WebWhitelistProviderHelper.deleteAllWebWhite(context);
        StrategyVersionUtils.setVersion("white_urls_version", newVersion);
        String content = info.getContent();
        WhiteUrlsInfo whiteUrlsInfo = GsonUtil.gsonToBean(content, WhiteUrlsInfo.class);
        if (whiteUrlsInfo == null) {
            ParentControlLogger.e(TAG, "whiteUrlsInfo null");
            return;
        }
        List<String> whiteUrlList = whiteUrlsInfo.getWhiteUrlList();
        // The switch is set from the enable field even when the URL list turns out to be empty
        // below. Any enable value other than "1", including null, leaves the switch unchanged.
        if (BROWSER_SWITCH_STATUS.equals(whiteUrlsInfo.getEnable())) {
            // 开关打开，允许白名单上网
            BrowserUtils.setBrowserRestrictSwitchAndNotify(context, 2);
            ParentControlLogger.i(TAG, "applyWhiteUrls -> set allow whitelist access.");
        }
        // The local white list was already deleted above, so an empty list from the server leaves
        // no allowed domains.
        if (whiteUrlList == null || whiteUrlList.isEmpty()) {
            ParentControlLogger.e(TAG, "applyWhiteUrls -> get invalid white urls");
            return;
        }
        // The list is copied into a HashSet, so duplicate URLs from the server are added once.
        BrowserUtils.addWhitelistDomainsWithNotice(context, new HashSet<>(whiteUrlList), isOpenFromOldToNew);
    }

    /**
     * 网页过滤网址黑名单，清空本地已有值后添加网址
     *
     * @param info    一条策略下发数据
     * @param context 上下文环境
     */
    private void applyBlackUrls(final StrategyInfo info, final Context context) {
        String newVersion = info.getVersion();

        // Rejected versions return before the old domains are read or deleted.
        if (!StrategyVersionUtils.isNewerVersion("black_urls_version", newVersion)) {
            // 当前版本和数据库中相等或者小于则不更新
            ParentControlLogger.w(TAG, "applyBlackUrls -> not upper version:" + newVersion + ", ignore it");
            return;
        }
        // 在清空本地内容之前，先拿到拒绝浏览器访问的网址集合
        List<String> oldBlackUrls = BrowserUtils.getBlackDomains(context);

        // 清空本地内容
        WebBlacklistProviderHelper.deleteAllWebBlack(context);
        // Computed before setVersion so it reflects the previously stored version; it controls
        // both the track event on an empty list and the change notice below.
        boolean isOpenFromOldToNew = StrategyVersionUtils.isOpenFromOldToNew("black_urls_version", newVersion);
        StrategyVersionUtils.setVersion("black_urls_version", newVersion);
        BlackUrlsInfo blackUrlsInfo = GsonUtil.gsonToBean(info.getContent(), BlackUrlsInfo.class);
        if (blackUrlsInfo == null) {
            ParentControlLogger.e(TAG, "blackUrlsInfo null");
            return;
        }

        // The local black list is already cleared, so a null or empty list leaves no blocked
        // domains; the track event is still recorded when the open flag is set.
        List<String> blackUrlList = blackUrlsInfo.getBlackUrlList();
        if (blackUrlList == null || blackUrlList.isEmpty()) {
            ParentControlLogger.e(TAG, "applyBlackUrls -> get invalid black urls");
            if (isOpenFromOldToNew) {
                TrackHelper.recordTrack(context, "ACTION_09",
                        String.valueOf(R.string.content_restrict_browser_title), null);
            }
            return;
        }
        // The switch is set to 1 for any enable value other than "0", including null.
        if (!BROWSER_SWITCH_OFF.equals(blackUrlsInfo.getEnable())) {
            // 开关打开，不允许访问黑名单
            BrowserUtils.setBrowserRestrictSwitchAndNotify(context, 1);
        }

        // 如果拒绝浏览器访问的新网址集合和老的不同，那么需要更新策略日志
        // 1、oldBlackUrls和blackUrlList长度不同
        // 2、oldBlackUrls不包含blackUrlList
        boolean isNotifyPolicyInfoChanged = isOpenFromOldToNew && ((oldBlackUrls.size() != blackUrlList.size()) || !oldBlackUrls.containsAll(blackUrlList));

        // Example: old [a,b] and new [b,a] are the same size and containsAll holds, so no change
        // is reported; new [a,c] fails containsAll and reports one, but only when
        // isOpenFromOldToNew is also true.
        BrowserUtils.addBlacklistDomainsWithNotice(context, new HashSet<>(blackUrlList), isNotifyPolicyInfoChanged);
    }

    /**
     * Applies content-rating switches; unlike the list-based strategies, nothing is cleared first,
     * and only the sub-rating named by the content field is written.
     */
    private void applySwitchStatus(final StrategyInfo info, final Context context) {
        String newVersion = info.getVersion();
        if (!StrategyVersionUtils.isNewerVersion("switch_version", newVersion)) {
            // 当前版本和数据库中相等或者小于则不更新
            ParentControlLogger.w(TAG, "applySwitchStatus -> not upper version, ignore");
            return;
        }
        SwitchStatusInfo switchStatusInfo = GsonUtil.gsonToBean(info.getContent(), SwitchStatusInfo.class);
        if (switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applySwitchStatus -> get invalid switchStatusInfo");
            return;
        }
        // The open flag is evaluated as an argument, before setVersion runs on the next line, so
        // it reflects the previously stored switch_version. The version is stored even when the
        // chosen sub-rating returns early on empty or unparsable input.
        applyParentRating(context, switchStatusInfo,
                StrategyVersionUtils.isOpenFromOldToNew("switch_version", newVersion));
        StrategyVersionUtils.setVersion("switch_version", newVersion);
    }

    /**
     * Routes on the content field of the parsed switch info; each branch writes only its own
     * rating, and isNeedTrackInfo only allows, never forces, a track event.
     */
    private void applyParentRating(
            final Context context, final SwitchStatusInfo switchStatusInfo, boolean isNeedTrackInfo) {
        String content = switchStatusInfo.getContent();
        ParentControlLogger.i(TAG, "applyParentRating -> " + content);
        // A switch on a null String throws NullPointerException, so null is mapped to the empty
        // string, which falls to the default branch.
        switch (content == null ? "" : content) {
            case "market":
                // 应用市场应用分级
                applyMarketRating(context, switchStatusInfo, isNeedTrackInfo);
                break;
            case "install":
                applyInstallRating(context, switchStatusInfo, isNeedTrackInfo);
                break;
            // Both labels run both appliers, so either content value updates the music, reader and
            // intelligent ratings together.
            case "musicAndReader":
            case "intelligent":
                applyMusicAndReaderRating(context, switchStatusInfo);
                applyIntelligentRating(context, switchStatusInfo, isNeedTrackInfo);
                break;
            case "video":
                applyVideoRating(context, switchStatusInfo, isNeedTrackInfo);
                break;
            case "educationAnswer":
                applyEduAnswerRating(context, switchStatusInfo);
                break;
            // Any unrecognised content, including null mapped to "", goes to the legacy handler
            // with the original value; for null, that handler returns without changes.
            default:
                applyOldParentVersionRating(context, content);
                break;
        }
    }

    /**
     * The grade string is stored as received; unlike the other sub-ratings, the previous value is
     * not compared.
     */
    private void applyVideoRating(final Context context, final SwitchStatusInfo switchStatusInfo, boolean isNeedTrackInfo) {
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyVideoRating -> context or switchStatusInfo null");
            return;
        }
        String videoControl = switchStatusInfo.getVideoControl();
        if (TextUtils.isEmpty(videoControl)) {
            ParentControlLogger.e(TAG, "applyVideoRating -> videoControl null");
            return;
        }
        // 分级以服务器下发为准
        ContentRatingUtils.putVideoGradeInfo(context, videoControl);

        // Records the track event whenever first-open tracking is requested, whether or not the
        // video grade actually changed.
        if (isNeedTrackInfo) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.content_restrict_movie_title), null);
        }
    }

    /**
     * No track event is recorded for this rating, and the isNeedTrackInfo flag is not passed in.
     */
    private void applyEduAnswerRating(final Context context, final SwitchStatusInfo switchStatusInfo) {
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyEduAnswerRating -> context or switchStatusInfo null");
            return;
        }
        String eduAnswerControl = switchStatusInfo.getEduAnswerControl();
        if (TextUtils.isEmpty(eduAnswerControl)) {
            ParentControlLogger.e(TAG, "applyEduAnswerRating -> eduAnswerControl null");
            return;
        }
        try {
            // A non-numeric value leaves the stored setting unchanged and is only logged.
            ContentRatingUtils.setEduAnswerRatingSwitchStatus(context, Integer.parseInt(eduAnswerControl));
        } catch (NumberFormatException e) {
            ParentControlLogger.e(TAG, "applyEduAnswerRating get NumberFormatException for eduAnswerControl");
        }
    }

    private void applyMetaServiceRating(final Context context, final SwitchStatusInfo switchStatusInfo) {
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyMetaServiceRating -> context or switchStatusInfo null");
            return;
        }
        String metaServiceControl = switchStatusInfo.getMetaServiceControl();
        if (TextUtils.isEmpty(metaServiceControl)) {
            ParentControlLogger.e(TAG, "applyMetaServiceRating -> metaServiceControl null");
            return;
        }
        try {
            ContentRatingUtils.setMetaServiceRatingSwitchStatus(context, Integer.parseInt(metaServiceControl));
        } catch (NumberFormatException e) {
            ParentControlLogger.e(TAG, "applyMetaServiceRating get NumberFormatException for metaServiceControl");
        }
    }

    /**
     * Parses the value, reads the current level, writes the new one, and tracks only if the level
     * changed; a parse failure skips all three steps.
     */
    private void applyIntelligentRating(final Context context, final SwitchStatusInfo switchStatusInfo,
                                        boolean isNeedTrackInfo) {
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyIntelligentRating -> context or switchStatusInfo null");
            return;
        }
        String intelligentControl = switchStatusInfo.getIntelligentControl();
        if (TextUtils.isEmpty(intelligentControl)) {
            ParentControlLogger.e(TAG, "applyIntelligentRating -> intelligentControl null");
            return;
        }
        try {
            int intelligentControlInt = Integer.parseInt(intelligentControl);
            // The previous level must be read before the setter runs, or the comparison below
            // would always see equal values.
            int preIntelLevel = ContentRatingUtils.getIntelligentRatingSwitchStatus(context);
            ContentRatingUtils.setIntelligentRatingSwitchStatus(context, intelligentControlInt);

            // Example: stored level 2, incoming "3", isNeedTrackInfo true: a track event is
            // recorded; incoming "2" records nothing.
            if (isNeedTrackInfo && (preIntelLevel != intelligentControlInt)) {
                TrackHelper.recordTrack(context, "ACTION_09",
                        String.valueOf(R.string.content_restrict_intelligent_title), null);
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.e(TAG, "applyIntelligentRating get NumberFormatException for intelligentControl");
        }
    }

    /**
     * Music and reader are handled independently: a parse failure for music is caught and the
     * reader value is still applied, while an empty music value returns before reader is read.
     */
    private void applyMusicAndReaderRating(final Context context, final SwitchStatusInfo switchStatusInfo) {

        boolean isNeedTrackInfo = false;
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyMusicAndReaderRating -> context or switchStatusInfo null");
            return;
        }
        String musicControl = switchStatusInfo.getMusicControl();
        if (TextUtils.isEmpty(musicControl)) {
            ParentControlLogger.e(TAG, "applyMusicAndReaderRating -> musicControl null");
            return;
        }
        try {
            int musicControlInt = Integer.parseInt(musicControl);
            int preMusicLevel = ContentRatingUtils.getMusicRatingSwitchStatus(context);
            ContentRatingUtils.setMusicRatingSwitchStatus(context, musicControlInt);

            // Tracking here depends only on whether the level changed, not on first-open status,
            // since this method receives no tracking flag.
            if (preMusicLevel != musicControlInt) {
                isNeedTrackInfo = true;
            }
            if (isNeedTrackInfo) {
                TrackHelper.recordTrack(context, "ACTION_09",
                        String.valueOf(R.string.content_restrict_music_title), null);
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.e(TAG, "applyMusicAndReaderRating get NumberFormatException for musicControl");
        }

        // An empty reader value ends the method after music has already been applied.
        String readerControl = switchStatusInfo.getReaderControl();
        if (TextUtils.isEmpty(readerControl)) {
            ParentControlLogger.e(TAG, "applyMusicAndReaderRating -> readerControl null");
            return;
        }

        try {
            int readerControlInt = Integer.parseInt(readerControl);
            int preReaderLevel = ContentRatingUtils.getReaderRatingSwitchStatus(context);
            ContentRatingUtils.setReaderRatingSwitchStatus(context, readerControlInt);

            // Reassigned rather than OR-ed, so the reader track decision does not carry over from
            // the music comparison above.
            isNeedTrackInfo = preReaderLevel != readerControlInt;
            if (isNeedTrackInfo) {
                TrackHelper.recordTrack(context, "ACTION_09",
                        String.valueOf(R.string.content_restrict_reader_title), null);
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.e(TAG, "applyMusicAndReaderRating get NumberFormatException for readerControl");
        }
    }

    /**
     * Applies the install level to both the install setting and the game installation restriction,
     * tracks a change when requested, and clears the market grade when the level is not "1".
     */
    private void applyInstallRating(final Context context, final SwitchStatusInfo switchStatusInfo, boolean isNeedTrackInfo) {
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyInstallRating -> context or switchStatusInfo null");
            return;
        }
        String installControl = switchStatusInfo.getInstallControl();
        if (TextUtils.isEmpty(installControl)) {
            ParentControlLogger.e(TAG, "applyInstallRating -> installControl null");
            return;
        }
        try {
            // The previous level is read before the write so the change test below compares
            // against the old value; the string is parsed again for each use, and any parse
            // failure skips all writes in this block.
            int preInstallLevel = ContentRatingUtils.getAppInstallSettings(context);
            ContentRatingUtils.setAppInstallSettings(context, Integer.parseInt(installControl));
            // support age rating settings
            ContentRatingUtils.setGameInstallationRestricted(context, Integer.parseInt(installControl));

            // Example: stored 1, incoming "2", tracking requested: a track event is recorded;
            // stored 2, incoming "2": nothing is recorded.
            if (isNeedTrackInfo && (preInstallLevel != Integer.parseInt(installControl))) {
                TrackHelper.recordTrack(context, "ACTION_09",
                        String.valueOf(R.string.content_restrict_install_title), null);
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.e(TAG, "applyInstallRating get NumberFormatException for installControl");
        }
        // This runs even after a NumberFormatException above; a non-numeric value is not "1", so
        // the market grade is cleared though the install setting is unchanged.
        if (!TextUtils.equals(installControl, "1")) {
            ParentControlLogger.i(TAG, "applyInstallRating -> clear APP_MARKET_GRADE_INFO.");
            ContentRatingUtils.putAppMarketGradeInfo(context, null);
        }
    }

    /**
     * A market grade is written only after the install switch is forced to 1, so
     * applyInstallRating's rule of clearing the grade when the level is not 1 holds once this
     * method finishes.
     */
    private void applyMarketRating(final Context context, final SwitchStatusInfo switchStatusInfo, boolean isNeedTrackInfo) {
        if (context == null || switchStatusInfo == null) {
            ParentControlLogger.e(TAG, "applyMarketRating -> context or switchStatusInfo null");
            return;
        }
        String marketControl = switchStatusInfo.getMarketControl();
        if (TextUtils.isEmpty(marketControl)) {
            ParentControlLogger.e(TAG, "applyMarketRating -> marketControl null");
            return;
        }
        // 确保安装管控开关为开启状态(1)
        if (ContentRatingUtils.getAppInstallSettings(context) != 1) {
            // The game installation restriction is kept in step with the install setting, and both
            // are set only when the install setting is not already 1.
            ContentRatingUtils.setAppInstallSettings(context, 1);
            // support age rating settings
            ContentRatingUtils.setGameInstallationRestricted(context, 1);
        }
        // The previous grade is read before putAppMarketGradeInfo overwrites it; TextUtils.equals
        // treats two nulls as equal, so a null old grade differs from any non-empty new one.
        String preRating = ContentRatingUtils.getAppMarketGradeSettings(context);
        // 分级根据服务器的来
        ContentRatingUtils.putAppMarketGradeInfo(context, marketControl);
        if (isNeedTrackInfo && !TextUtils.equals(preRating, marketControl)) {
            TrackHelper.recordTrack(context, "ACTION_09",
                    String.valueOf(R.string.content_restrict_install_title), null);
        }
    }

    /**
     * Maps legacy content values to install levels: exactly "off" gives 0 for both settings, and
     * every other non-null string gives 2.
     */
    private void applyOldParentVersionRating(final Context context, final String parentRating) {
        if (context == null || parentRating == null) {
            ParentControlLogger.e(TAG, "applyOldParentVersionRating -> context or contentSwitch null");
            return;
        }

        // 兼容旧版本亲子控制的开关
        if (parentRating.equals("off")) {
            // content为off，开关和分级都设置为0
            ContentRatingUtils.setAppInstallSettings(context, 0);
            // support age rating settings
            ContentRatingUtils.setGameInstallationRestricted(context, 0);
        } else {
            // 开关和分级都设置为2
            ContentRatingUtils.setAppInstallSettings(context, 2);
            // support age rating settings
            ContentRatingUtils.setGameInstallationRestricted(context, 2);
        }
    }

    /**
     * Uses compareVersion instead of isNewerVersion, so an equal version is applied again; only a
     * -1 result is rejected.
     */
    private void applyUnusedAlertInfo(StrategyInfo info, Context context) {
        String newVersion = info.getVersion();
        ParentControlLogger.i(TAG, "applyUnusedAlertInfo version: " + newVersion);
        // A result of -1 rejects the entry; 1 is passed below as the overwrite flag, and any other
        // result is still applied with that flag false.
        int updatePolicy = StrategyVersionUtils.compareVersion("unused_alert_version", newVersion);
        if (updatePolicy == -1) {
            ParentControlLogger.w(TAG, "applyUnusedAlertInfo -> not upper version:" + newVersion +
                ", ignore it.");
            return;
        }
        // Parse failure returns before the version is stored, so the same version can be applied
        // later.
        UnusedAlertRule unusedAlertRule = GsonUtil.gsonToBean(info.getContent(), UnusedAlertRule.class);
        if (unusedAlertRule == null) {
            ParentControlLogger.w(TAG, "unusedAlertRule is null");
            return;
        }

        // 应用长期未使用提醒规则
        UnusedAlertHelper.saveUnusedAlertStrategy(context, unusedAlertRule, updatePolicy == 1);

        // The version is stored after the rule is saved and before the report, so a report failure
        // does not cause the rule to be applied again.
        StrategyVersionUtils.setVersion("unused_alert_version", newVersion);

        // Sends a remote report with command "1022", the strategy type, and the parent user id
        // from the rule as the message.
        Bundle bundle = new Bundle();
        bundle.putString("command", "1022");
        bundle.putString("strategyType", "unusedAlert");
        bundle.putString("message", unusedAlertRule.getParentUserId());
        ReportManager.startRemoteRequest(context, bundle, null);
    }

    // 子女地理围栏策略
    private void applyChildFenceInfo(StrategyInfo info, final Context context) {
        // Child and elder fences share the geo_fence_version key, so accepting one kind updates
        // the version the other kind is compared against.
        String newVersion = info.getVersion();
        ParentControlLogger.i(TAG, "applyChildFenceInfo version: " + newVersion);
        // A -1 result rejects the entry; any other result is applied, and only 1 makes
        // applyFenceInfo overwrite the existing fences.
        int updatePolicy = StrategyVersionUtils.compareVersion(
            "geo_fence_version", newVersion);
        if (updatePolicy == -1) {
            ParentControlLogger.w(TAG, "applyChildFenceInfo -> not upper version:" + newVersion +
                ", ignore it.");
            return;
        }
        // The version is stored after applyFenceInfo returns, including when that method returns
        // early because the content did not parse.
        applyFenceInfo(info, context, "geoFence", updatePolicy);
        StrategyVersionUtils.setVersion("geo_fence_version", newVersion);
    }

    // 老人地理围栏策略
    private void applyEldersFenceInfo(StrategyInfo info, final Context context) {
        // Mirrors applyChildFenceInfo except for the type string passed on. Because the version
        // key is shared, an elder fence whose version compares as -1 against a newer child fence
        // version is dropped, and the reverse also holds.
        String newVersion = info.getVersion();
        ParentControlLogger.i(TAG, "applyEldersFenceInfo version: " + newVersion);
        // Compared against the same geo_fence_version key that child fences write.
        int updatePolicy = StrategyVersionUtils.compareVersion(
            "geo_fence_version", newVersion);
        if (updatePolicy == -1) {
            ParentControlLogger.w(TAG, "applyEldersFenceInfo -> not upper version:" + newVersion +
                ", ignore it.");
            return;
        }
        applyFenceInfo(info, context, "eldersGeoFence", updatePolicy);
        // Writes the shared key, which also moves the baseline for later child fence entries.
        StrategyVersionUtils.setVersion("geo_fence_version", newVersion);
    }

    /**
     * Parses the fence content, then cancels alarms, saves the fences and sets alarms again for
     * the same user id, in that order.
     */
    private void applyFenceInfo(StrategyInfo info, final Context context, final String strategyType, int updatePolicy) {
        ParentControlLogger.i(TAG, "applyFenceInfo strategyType: " + strategyType);
        if (TextUtils.isEmpty(strategyType)) {
            ParentControlLogger.e(TAG, "applyFenceInfo failed. strategyType is empty");
            return;
        }
        // Content that does not parse returns before any alarm is cancelled, so existing fences
        // and alarms remain as they were.
        GeoFenceInfo fenceInfo = GsonUtil.gsonToBean(info.getContent(), GeoFenceInfo.class);
        if (fenceInfo == null) {
            ParentControlLogger.w(TAG, "fenceInfo is null");
            return;
        }
        // The value returned by getChildUserId is used as parentUserId for the alarm calls and the
        // save call alike, so all three act on the same id.
        String parentUserId = fenceInfo.getChildUserId();
        List<GeoFenceInfo.Fence> fenceList = fenceInfo.getFenceList();

        // 更新策略为1时覆盖原有围栏
        boolean isCoverUnbindTime = (updatePolicy == 1);
        // Old alarms are cancelled before the new list is saved, and setAlarmsForFences runs only
        // after saveFenceList, so it sees the fences just written.
        OnTimeReminderHelper.cancelOldAlarms(context, parentUserId);

        // 保存围栏信息
        GeoFenceHelper.getInstance().saveFenceList(context, parentUserId, fenceList, isCoverUnbindTime);

        OnTimeReminderHelper.setAlarmsForFences(context, parentUserId);
    }
}
