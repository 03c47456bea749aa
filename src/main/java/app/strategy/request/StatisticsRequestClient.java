/*
 * Fetches a monitored student's data from the remote guard service and turns the responses into
 * local database rows and refresh messages for the UI. Public entry points build request PDUs from
 * the phone environment info and the student's logged-in device list. Each request is wrapped in
 * an AbsTasker and submitted to MyThreadPool; the task's run makes the agent call, and its
 * onJobDone routes the result code to one of the callback fields. Those callbacks write to the
 * parent-side helpers and then post 103 or 104 messages to the shared handler. An app list
 * response also chains into a strategy query, whose callback applies or deletes strategies by
 * type.
 */
package app.strategy.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import c.d.j.init.RemoteGuardInitStrategy;
import c.d.j.callback.AppInstalledCallback;
import c.d.j.callback.DeviceStatusCallback;
import c.d.j.callback.StatisticsCallback;
import c.d.j.callback.StrategyCloudCallback;
import app.strategy.StrategyLoader;
import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppInstalledInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppBackgroundUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppNameDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeviceStatusDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentPhoneUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUsageHistoryDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.logic.agent.StatisticsRequestAgent;
import com.huawei.remoteguard.pdu.AppListRequestPdu;
import com.huawei.remoteguard.pdu.AppListResponsePdu;
import com.huawei.remoteguard.pdu.DeviceStatusRequestPdu;
import com.huawei.remoteguard.pdu.DeviceStatusResponsePdu;
import com.huawei.remoteguard.pdu.StatisticsRequestPdu;
import com.huawei.remoteguard.pdu.StatisticsResponsePdu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Statistics Request Client
 *
 */
public class StatisticsRequestClient {

    private static final String TAG = "StatisticsRequestClient";

    /**
     * Dimension strings sent as the request dimension; queryUsageInfoByStudentId pairs each one
     * with its own callback, so the "extendInfo" results land in the background usage table.
     */
    private static final String DIMENSION_PHONE_USAGE = "phoneUsage";
    private static final String DIMENSION_APP_USAGE = "appUsage";
    private static final String DIMENSION_APP_BACKGROUND_USAGE = "extendInfo";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static StatisticsRequestClient instance;
    /**
     * Agent that performs the remote calls; only the tasks' run methods use it.
     */
    private StatisticsRequestAgent requestAgent;
    /**
     * Account id passed to StrategyLoader; it stays null until loadUserId or onUserInfoReceived
     * gets a non-empty environment info.
     */
    private String userId;
    /**
     * Target of the 103 and 104 refresh messages; while null, those messages are skipped, but data
     * is still saved.
     */
    private Handler handler;

    /**
     * 访问应用时长统计信息回调
     */
    private final StatisticsCallback usageCallback = new StatisticsCallback() {
        // Stamps the requested student id on every record before saving, so rows are stored under
        // the student that was asked for.
        @Override
        public void onStatistics(String studentId, int granularity, List<ParentStatisticsInfo> statistics) {
            // On a null or empty list, nothing is saved and no refresh message is sent, so the
            // stored data stays as it was.
            if (statistics == null || statistics.isEmpty()) {
                LogUtils.logWarn(TAG, "mOnGetAppUsage onResponse: get empty statistics, query old data");
                return;
            }

            LogUtils.logInfo(TAG, "mOnGetAppUsage onResponse: statistics.size:" + statistics.size());
            for (ParentStatisticsInfo statisticInfo : statistics) {
                if (statisticInfo == null) {
                    LogUtils.logError(TAG, "mOnGetAppUsage onResponse: get null statistic info");
                    continue;
                }
                statisticInfo.setStudentId(studentId);
                ParentAppUsageDbHelper.getInstance().saveUsageStatInfo(statisticInfo);
            }
            // Only granularity 1 triggers a card refresh. queryUsageInfoByStudentId asks for app
            // usage at both 1 and 7, so only the first of those two responses posts a 104 message.
            if (granularity == 1) {
                sendRefreshUsageCardMsg(studentId);
            }
        }

        @Override
        public void onStatisticsError(String studentId, int errCode) {
            // Errors are only logged; no stored data is touched and no refresh is sent.
            LogUtils.logWarn(TAG, "mOnGetAppUsage onError: code:" + errCode);
        }
    };

    /**
     * App后台访问情况回调
     */
    private final StatisticsCallback backgroundUsageCallback = new StatisticsCallback() {
        // Same flow as usageCallback, but the rows go to the background usage helper.
        @Override
        public void onStatistics(String studentId, int granularity, List<ParentStatisticsInfo> statistics) {
            if (statistics == null || statistics.isEmpty()) {
                LogUtils.logWarn(TAG, "mOnGetAppBackgroundUsage onResponse: get empty statistics, query old data");
                return;
            }

            LogUtils.logInfo(TAG, "mOnGetAppBackgroundUsage onResponse: statistics.size:" + statistics.size());
            for (ParentStatisticsInfo statisticInfo : statistics) {
                if (statisticInfo == null) {
                    LogUtils.logError(TAG, "mOnGetAppBackgroundUsage onResponse: get null statistic info");
                    continue;
                }
                statisticInfo.setStudentId(studentId);
                ParentAppBackgroundUsageDbHelper.getInstance().saveUsageStatInfo(statisticInfo);
            }
            // As with app usage, granularity 7 responses are stored without posting a refresh.
            if (granularity == 1) {
                sendRefreshUsageCardMsg(studentId);
            }
        }

        @Override
        public void onStatisticsError(String studentId, int errCode) {
            LogUtils.logWarn(TAG, "mOnGetAppBackgroundUsage onError: code:" + errCode);
        }
    };

    /**
     * 统计应用手机使用情况回调
     */
    private final StatisticsCallback phoneUsageCallback = new StatisticsCallback() {
        // Each record is written twice, to the phone usage table and to the usage history table.
        @Override
        public void onStatistics(String studentId, int granularity, List<ParentStatisticsInfo> statistics) {
            if (statistics == null || statistics.isEmpty()) {
                LogUtils.logWarn(TAG, "mOnGetPhoneUsage onResponse: get empty statistics, query old data");
                return;
            }

            LogUtils.logInfo(TAG, "mOnGetPhoneUsage onResponse: statistics.size:" + statistics.size());
            for (ParentStatisticsInfo statisticInfo : statistics) {
                if (statisticInfo == null) {
                    LogUtils.logError(TAG, "mOnGetPhoneUsage onResponse: get null statistic info");
                    continue;
                }
                statisticInfo.setStudentId(studentId);
                ParentPhoneUsageDbHelper.getInstance().saveUsageStatInfo(statisticInfo);
                ParentUsageHistoryDbHelper.getInstance().saveUsageHistoryData(statisticInfo);
            }
            // Unlike the other two statistics callbacks, this refresh does not depend on
            // granularity; it is only skipped when the list was empty.
            sendRefreshUsageCardMsg(studentId);
        }

        @Override
        public void onStatisticsError(String studentId, int errCode) {
            LogUtils.logWarn(TAG, "mOnGetPhoneUsage onError -> code:" + errCode);
        }
    };

    /**
     * 请求策略回调
     */
    private final StrategyCloudCallback strategyCallback = new StrategyCloudCallback() {
        // Only error code 2 leads to action, a local initialization of the student's strategy; any
        // other code is just logged.
        @Override
        public void onFailure(int errCode, String studentId) {
            LogUtils.logInfo(TAG, "requestAllStrategy -> errorCode:" + errCode);
            if (errCode == 2) {
                new RemoteGuardInitStrategy().initStudentStrategy(studentId);
            }
        }

        @Override
        public void onCloudStrategies(List<StrategyCloudInfo> allStrategy, String studentId) {
            // A null list is rejected, but an empty list gets through and then deletes every
            // contract type in the loop below.
            if (allStrategy == null || TextUtils.isEmpty(studentId)) {
                LogUtils.logError(TAG, "IOnGetStrategy -> null parameter");
                return;
            }
            LogUtils.logInfo(TAG, "mOnGetAllStrategy onResponse");
            // 判断是否需要删除
            StrategyLoader strategyLoader = new StrategyLoader(userId, studentId, GlobalContextHelper.getAppContext());
            // contractTypes serves as a worklist: types found in the cloud list are applied and
            // removed, and whatever is left is deleted. For example, with keys [A, B, C] and cloud
            // types [A, C, A, X], A and C are applied once each, the second A and the unknown X
            // are ignored, and B is deleted.
            List<String> contractTypes = ContractFlagUtils.getContractItemKeys();
            for (StrategyCloudInfo strategyCloudInfo : allStrategy) {
                if (contractTypes.contains(strategyCloudInfo.getStrategyType())) {
                    strategyLoader.applyStrategy(strategyCloudInfo);
                    // Removing the type means a repeated entry of the same type is skipped, and
                    // the type is kept out of the delete pass.
                    contractTypes.remove(strategyCloudInfo.getStrategyType());
                }
            }
            for (String contractType : contractTypes) {
                strategyLoader.deleteStrategy(contractType);
            }

            // Message 103 carries no student id and is posted only after every apply and delete
            // has run.
            if (handler != null) {
                Message msg = new Message();
                msg.what = 103;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * App列表请求回调
     */
    private final AppInstalledCallback appListCallback = new AppInstalledCallback() {
        @Override
        public void onInstalledApps(String studentId, List<ParentAppInstalledInfo> appInstalledInfo) {
            // Holds the shared lock for the whole save-and-refresh sequence, so two app list
            // responses cannot interleave their database writes and cache reloads; the early
            // return below also releases it.
            synchronized (ParentControlUris.lock) {
                if (appInstalledInfo == null || appInstalledInfo.isEmpty()) {
                    LogUtils.logWarn(TAG, "mOnGetAppList -> get empty appListInfo");
                    return;
                }

                LogUtils.logInfo(TAG, "mOnGetAppList onResponse -> appListInfo.size:" + appInstalledInfo.size());
                List<AppListInfo> allApps = new ArrayList<>();
                // Flattens the per-device app lists into one list; null entries and devices with
                // no apps are skipped.
                for (ParentAppInstalledInfo installedInfo : appInstalledInfo) {
                    if (installedInfo == null) {
                        LogUtils.logError(TAG, "mOnGetAppList onResponse -> get null app info");
                        continue;
                    }

                    List<AppListInfo> eachApps = installedInfo.getAppList();
                    if (eachApps == null || eachApps.isEmpty()) {
                        LogUtils.logError(TAG, "mOnGetAppList onResponse -> get null app info");
                        continue;
                    }

                    allApps.addAll(eachApps);
                }

                // Duplicates are removed before the bulk insert and the name save, so both get the
                // same deduplicated list.
                List<AppListInfo> resultApps = ParentAppListDbHelper.getInstance().removeDuplicateApp(allApps);
                // 保存AppList信息
                ParentAppListDbHelper.getInstance().bulkInsertApps(studentId, resultApps);
                // 保存应用列表包名
                ParentAppNameDbHelper.getInstance().saveAppNameInfo(resultApps);

                // 更新缓存AppList
                AppInfoDataSource.getInstance().loadParentAppList();
                // Both cache calls run after the database writes above, and the strategy query and
                // icon load come after them, still under the lock.
                AppInfoDataSource.getInstance().refreshParentAppTimes();

                // 查询学生策略
                StrategyRequestClient.getInstance().queryStrategy(studentId, strategyCallback);
                // 获取App的图标
                ParentAppListDbHelper.getInstance().loadAppIcon(studentId);
            }
        }

        @Override
        public void onError(int errCode) {
            LogUtils.logWarn(TAG, "mOnGetAppList onError -> code:" + errCode);
        }
    };

    /**
     * 设备状态回调
     */
    private final DeviceStatusCallback deviceStatusCallback = new DeviceStatusCallback() {
        // Server entries with status 1 are saved as bound devices; any other status removes that
        // device's row.
        @Override
        public void onDeviceStatus(String studentId, List<ParentDeviceStatusInfo> deviceStatusInfos) {
            if (deviceStatusInfos == null || deviceStatusInfos.isEmpty()) {
                LogUtils.logWarn(TAG, "mOnGetDeviceStatus:onResponse invalid list");
                return;
            }
            ParentDeviceStatusDbHelper parentDeviceStatusDbHelper = ParentDeviceStatusDbHelper.getInstance();
            for (ParentDeviceStatusInfo parentDeviceStatusInfo : deviceStatusInfos) {
                if (parentDeviceStatusInfo == null) {
                    continue;
                }
                // A null entry is skipped, so it neither saves nor deletes anything.
                if (parentDeviceStatusInfo.getDeviceStatus() == 1) {
                    parentDeviceStatusDbHelper.saveUsageStatInfo(studentId, parentDeviceStatusInfo.getDeviceId());
                } else {
                    parentDeviceStatusDbHelper.deleteByStudentDeviceId(studentId, parentDeviceStatusInfo.getDeviceId());
                }
            }
            // 检查并删除脏数据
            List<ParentDeviceStatusTable> bindDeviceInfos = ParentDeviceStatusDbHelper.getInstance()
                    .queryBindListByStudentId(studentId);
            // No bound rows left after the first pass means there is nothing to reconcile.
            if (CollectionUtils.isEmpty(bindDeviceInfos)) {
                LogUtils.logWarn(TAG, "mOnGetDeviceStatus: invalid bindList");
                return;
            }
            // Second pass: a locally bound device that is missing from the server list is deleted
            // as stale. For example, if rows exist for d1 and d2 and the server reports only d1,
            // d2 is removed.
            for (ParentDeviceStatusTable bindDeviceInfo : bindDeviceInfos) {
                if (bindDeviceInfo == null) {
                    continue;
                }
                if (!isDeviceInList(bindDeviceInfo, deviceStatusInfos)) {
                    parentDeviceStatusDbHelper.deleteByStudentDeviceId(studentId, bindDeviceInfo.getDeviceId());
                    LogUtils.logWarn(TAG, "mOnGetDeviceStatus: dirty data, delete it");
                }
            }
        }

        @Override
        public void onDeviceStatusError(String studentId, int errCode) {
            LogUtils.logWarn(TAG, "mOnGetDeviceStatus onError code:" + errCode);
        }
    };

    /**
     * Loads the user id right away, so userId is ready, or pending via the fallback, before any
     * strategy callback runs.
     */
    private StatisticsRequestClient() {
        this.requestAgent = new StatisticsRequestAgent();
        loadUserId();
    }

    /**
     * 单例
     *
     * @return 实例
     */
    public static StatisticsRequestClient getInstance() {
        // First check without locking keeps later calls cheap; the second check inside the lock
        // stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (StatisticsRequestClient.class) {
                if (instance == null) {
                    instance = new StatisticsRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the registration client's cached environment info when it holds a user id, and
     * otherwise asks RemoteGuardHelper, which reports back through onUserInfoReceived.
     */
    private void loadUserId() {
        PhoneEnvironmentInfo phoneEnvironmentInfo =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(phoneEnvironmentInfo.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(this::onUserInfoReceived);
        } else {
            this.userId = phoneEnvironmentInfo.getUserId();
        }
    }

    /**
     * A null info leaves userId unchanged; a non-null info overwrites it even when its user id is
     * empty.
     */
    private void onUserInfoReceived(PhoneEnvironmentInfo phoneEnvironmentInfo) {
        if (phoneEnvironmentInfo == null) {
            LogUtils.logWarn(TAG, "initData get info null");
            return;
        }
        userId = phoneEnvironmentInfo.getUserId();
    }

    /**
     * Only reorders arguments so the environment lookup lambda can forward to the request builder.
     */
    private void requestUsageStatWithInfo(String studentId, String dimension, int granularity,
                                                 StatisticsCallback statisticsCallback, PhoneEnvironmentInfo phoneEnvironmentInfo) {
        requestUsageStatWithPhoneEnvironmentInfo(phoneEnvironmentInfo, studentId, dimension, granularity,
                statisticsCallback);
    }

    /**
     * 查询用户设备使用时长
     * @param phoneEnvironmentInfo 终端环境信息
     * @param studentId 学生ID
     * @param dimension 维度，详见 {@link StatisticsRequestPdu}
     * @param granularity 粒度，详见 {@link StatisticsRequestPdu}
     * @param callback 获取统计信息回调
     */
    private void requestUsageStatWithPhoneEnvironmentInfo(PhoneEnvironmentInfo phoneEnvironmentInfo,
                                  String studentId, String dimension, int granularity, StatisticsCallback callback) {
        // A missing student id, dimension or callback ends the request with only a log line; the
        // callback is not called.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(dimension) || callback == null) {
            LogUtils.logWarn(TAG, "requestUsageStat: invalid params");
            return;
        }

        // The PDU is seeded from the environment info, then given the fixed scene "remoteControl"
        // and role "adults" plus the caller's dimension and granularity.
        StatisticsRequestPdu statisticsPdu = new StatisticsRequestPdu();
        statisticsPdu.initData(phoneEnvironmentInfo);
        statisticsPdu.setScene("remoteControl");
        statisticsPdu.setDimension(dimension);
        statisticsPdu.setUserRole("adults");
        statisticsPdu.setGranularity(granularity);

        List<String> deviceList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(studentId);
        // With no logged-in devices for the student, no request is sent and no error callback
        // fires, so the callback never hears about this request.
        if (deviceList.isEmpty()) {
            LogUtils.logWarn(TAG, "requestUsageStatWithPhoneEnvironmentInfo:deviceList is empty");
            return;
        }

        statisticsPdu.setTargetDeviceIdList(deviceList);
        // The window starts at the time TimeUtils derives from the granularity and ends now, both
        // as epoch millisecond strings.
        statisticsPdu.setBeginTime(String.valueOf(TimeUtils.getWeekStartTime(granularity)));
        statisticsPdu.setEndTime(String.valueOf(System.currentTimeMillis()));
        statisticsPdu.setTargetUserId(studentId);

        // A fresh trace id per request is logged here and sent in the PDU, so log lines can be
        // matched to the server call.
        String traceId = TraceIdUtils.generateTraceId();
        LogUtils.logInfo(TAG, "requestUsageStat: request traceId:" + traceId + " type:"
                + dimension + " granularity:" + granularity);
        statisticsPdu.setTraceId(traceId);
        // 请求接口统计信息
        requestMembersStatistics(statisticsPdu, callback);
    }

    /**
     * Same lookup as loadUserId: the cached environment info is used when it has a user id,
     * otherwise the request is built inside the RemoteGuardHelper callback with whatever info that
     * returns.
     */
    private void requestUsageStat(String studentId, String dimension, int granularity, StatisticsCallback callback) {
        PhoneEnvironmentInfo phoneEnvironmentInfo =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(phoneEnvironmentInfo.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync((info) -> {
                requestUsageStatWithInfo(studentId, dimension, granularity, callback, info);
            });
        } else {
            requestUsageStatWithPhoneEnvironmentInfo(phoneEnvironmentInfo, studentId, dimension, granularity,
                    callback);
        }
    }

    /**
     * Adapter for the lambda in requestDeviceStatusByStudentId; it always uses
     * deviceStatusCallback.
     */
    private void requestDeviceStatusWithInfo(String studentId, PhoneEnvironmentInfo phoneEnvironmentInfo) {
        requestDeviceStatus(phoneEnvironmentInfo, studentId, deviceStatusCallback);
    }

    private void requestDeviceStatus(PhoneEnvironmentInfo phoneEnvironmentInfo, String studentId,
                                            DeviceStatusCallback callback) {
        // Unlike the statistics path, a null environment info is rejected here.
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(studentId) || callback == null) {
            LogUtils.logWarn(TAG, "requestDeviceStatus: invalid params");
            return;
        }

        DeviceStatusRequestPdu request = new DeviceStatusRequestPdu();
        request.initData(phoneEnvironmentInfo);
        request.setScene("remoteControl");
        request.setUserRole("adults");
        List<String> deviceList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(studentId);
        // An empty device list ends the call without any callback, as in the statistics path.
        if (deviceList.isEmpty()) {
            LogUtils.logWarn(TAG, "requestDeviceStatus:deviceList is empty");
            return;
        }
        request.setTargetDeviceIdList(deviceList);
        request.setTargetUserId(studentId);

        // 请求发起的最上层加入traceId
        String traceId = TraceIdUtils.generateTraceId();
        LogUtils.logInfo(TAG, "requestDeviceStatus: request traceId:" + traceId);
        request.setTraceId(traceId);
        submitDeviceStatusTask(request, callback);
    }

    /**
     * Linear scan by device id; server entries that are null or have an empty id never match. A
     * bound row with a null id also never matches, so it is treated as stale.
     */
    private boolean isDeviceInList(ParentDeviceStatusTable targetDevice, List<ParentDeviceStatusInfo> deviceFromServer) {
        for (ParentDeviceStatusInfo oneDevice : deviceFromServer) {
            if (oneDevice == null || TextUtils.isEmpty(oneDevice.getDeviceId())) {
                continue;
            }
            if (oneDevice.getDeviceId().equals(targetDevice.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts message 104 with the student id as obj, so the receiver knows which student's card to
     * refresh.
     */
    private void sendRefreshUsageCardMsg(String studentId) {
        if (handler == null) {
            LogUtils.logWarn(TAG, "sendRefreshUsageCardMsg:handler is null");
            return;
        }

        LogUtils.logInfo(TAG, "sendRefreshUsageCardMsg:send refresh usageCard info");
        Message msg = new Message();
        msg.what = 104;
        msg.obj = studentId;
        handler.sendMessage(msg);
    }

    /**
     * 设置handler
     *
     * @param handler 注册handler
     */
    public void setHandler(Handler handler) {
        // 请求应用列表
        startRequestAppList(appListCallback);
        // The app list request above is sent before this check, so even a null argument triggers
        // it; a null handler is not stored, so any earlier handler stays in place.
        if (handler == null) {
            LogUtils.logWarn(TAG, "handler is null");
            return;
        }
        this.handler = handler;
    }

    /**
     * 获取学生App
     *
     * @param callback 获取App应用列表回调
     */
    public void startRequestAppList(AppInstalledCallback callback) {
        // Without a callback, no request is built.
        if (callback == null) {
            LogUtils.logWarn(TAG, "startRequestAppList:invalid onGetAppList");
            return;
        }

        // The student comes from the last selected account in shared preferences, not from a
        // parameter; it and its device list are sent without an emptiness check.
        String studentId = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account");
        AppListRequestPdu appListRequestPdu = new AppListRequestPdu();
        appListRequestPdu.setTargetUserId(studentId);
        appListRequestPdu.setIsNotify(1);
        // 获取终端设备ID信息
        List<String> deviceList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(studentId);
        appListRequestPdu.setTargetDeviceIdList(deviceList);
        submitAppListTask(appListRequestPdu, callback);
    }

    /**
     * 获取学生App应用使用情况
     *
     * @param studentId 学生ID
     */
    public void queryUsageInfoByStudentId(String studentId) {
        // Clears expired rows in the three usage tables first, then issues five independent
        // requests: phone usage at granularity 1, and app usage and background usage at
        // granularities 1 and 7 each. Responses may arrive in any order, and each goes to its own
        // callback.
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "queryUsageInfoByStudentId:invalid studentId");
            return;
        }
        // 清除过期数据
        ParentPhoneUsageDbHelper.getInstance().deleteUnusedDayInfo(studentId);
        ParentAppUsageDbHelper.getInstance().deleteUnusedInfo(studentId);
        ParentAppBackgroundUsageDbHelper.getInstance().deleteUnusedInfo(studentId);

        // 请求手机使用情况
        requestUsageStat(studentId, DIMENSION_PHONE_USAGE, 1,
                phoneUsageCallback);

        // 查询学生的应用使用统计信息
        requestUsageStat(studentId, DIMENSION_APP_USAGE, 1,
                usageCallback);
        // The granularity 7 response is saved but does not refresh the usage card; see
        // usageCallback.
        requestUsageStat(studentId, DIMENSION_APP_USAGE, 7,
                usageCallback);

        // 请求后台使用情况
        requestUsageStat(studentId, DIMENSION_APP_BACKGROUND_USAGE, 1,
                backgroundUsageCallback);
        // Like the app usage pair, only the granularity 1 request above triggers a refresh.
        requestUsageStat(studentId, DIMENSION_APP_BACKGROUND_USAGE, 7,
                backgroundUsageCallback);
    }

    /**
     * 请求学生设备状态
     *
     * @param studentId 学生ID
     */
    public void requestDeviceStatusByStudentId(String studentId) {
        // Same environment lookup as requestUsageStat; both branches end in requestDeviceStatus
        // with deviceStatusCallback.
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(phoneEnvironmentInfo.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(info -> requestDeviceStatusWithInfo(studentId, info));
        } else {
            requestDeviceStatus(phoneEnvironmentInfo, studentId, deviceStatusCallback);
        }
    }

    /**
     * Holds one app list request and its callback; run does the agent call and onJobDone routes
     * the response.
     */
    private class AppListTask extends AbsTasker<AppListResponsePdu> {
        AppListRequestPdu request;
        AppInstalledCallback callback;

        AppListTask(AppListRequestPdu requestPdu, AppInstalledCallback callback) {
            this.request = requestPdu;
            this.callback = callback;
        }

        @Override
        public AppListResponsePdu run() {
            return requestAgent.requestMembersAppList(request);
        }

        @Override
        public void onJobDone(AppListResponsePdu result) {
            if (callback == null) {
                return;
            }
            // A missing response is reported as error code 7, and no student id is passed along.
            if (result == null || request == null) {
                LogUtils.logWarn(TAG, "AppListResponsePdu result null or request null");
                callback.onError(7);
                return;
            }

            // Result code 0 counts as success and hands the apps over under the request's target
            // user id; any other code is forwarded unchanged to onError.
            if (result.getResultCode() == 0) {
                callback.onInstalledApps(request.getTargetUserId(), result.getAppListInfo());
            } else {
                callback.onError(result.getResultCode());
            }
        }
    }

    /**
     * 根据统计粒度，设备ID，统计类型(手机使用情况、App使用情况) 请求使用情况统计信息
     */
    private class StatisticsTask extends AbsTasker<StatisticsResponsePdu> {
        /**
         * granularity is read from the request when the task is built, so the callback gets the
         * granularity that was asked for, whatever the response contains.
         */
        StatisticsRequestPdu request;
        StatisticsCallback callback;
        int granularity;

        StatisticsTask(StatisticsRequestPdu requestPdu, StatisticsCallback callback) {
            this.request = requestPdu;
            this.callback = callback;
            granularity = request.getGranularity();
        }

        @Override
        public StatisticsResponsePdu run() {
            LogUtils.logInfo(TAG, "StatisticsResponsePdu run");
            return requestAgent.requestMembersStatistics(request);
        }

        @Override
        public void onJobDone(StatisticsResponsePdu result) {
            LogUtils.logInfo(TAG, "StatisticsResponsePdu onJobDone");
            if (callback == null) {
                LogUtils.logWarn(TAG, "onJobDone: callback is null");
                return;
            }
            // A null response, or a request without a header, gives error code 7 with an empty
            // student id, and no report is sent.
            if (result == null || request == null || request.getHeader() == null) {
                LogUtils.logWarn(TAG, "StatisticsResponsePdu result null or request null");
                callback.onStatisticsError("", 7);
                return;
            }
            // 上报响应参数
            Map<String, Object> param = ReporterUtils.buildParam("USERID",
                    ReporterUtils.anonymizeId(request.getUserId()));
            // The report holds the anonymized user id, the time window, the dimension and the
            // server's code, description and content. It is sent for failing result codes too,
            // before the callback is dispatched.
            param.put("BEGINTIME",
                    String.valueOf(request.getBeginTime()));
            param.put("ENDTIME",
                    String.valueOf(request.getEndTime()));
            param.put("DIMENSION",
                    String.valueOf(request.getDimension()));
            param.put("RESULTCODE", result.getResultCode());
            param.put("RESULTDESC", result.getResultDesc());
            param.put("CONTENT", result.getReportContent());

            ReporterUtils.reportEventWithContent(2859, param);

            // Code 0 delivers the statistics under the target user id; any other code goes to
            // onStatisticsError with that same id.
            if (result.getResultCode() == 0) {
                callback.onStatistics(request.getTargetUserId(), granularity, result.getStatistics());
            } else {
                callback.onStatisticsError(request.getTargetUserId(), result.getResultCode());
            }
        }
    }

    /**
     * 提交App列表任务
     *
     * @param requestPdu 请求Pud
     * @param callback 回调
     */
    public void submitAppListTask(AppListRequestPdu requestPdu, AppInstalledCallback callback) {
        // Null arguments end the call with only a log line; nothing is queued.
        if (requestPdu == null || callback == null) {
            LogUtils.logWarn(TAG, "requestMembersAppList:invalid params");
            return;
        }

        AppListTask task = new AppListTask(requestPdu, callback);
        // The same task is passed in both positions; it supplies both the request in run and the
        // result handling in onJobDone.
        MyThreadPool.getInstance().submit(task, task);
    }

    /**
     * 提交App使用情况任务
     *
     * @param statisticsRequestPdu 请求Pud
     * @param callback             回调
     */
    public void requestMembersStatistics(StatisticsRequestPdu statisticsRequestPdu,
        StatisticsCallback callback) {
        // Public entry for callers that build their own PDU; with null arguments nothing is queued
        // and the callback is not called.
        if (statisticsRequestPdu == null || callback == null) {
            LogUtils.logWarn(TAG, "requestMembersStatistics:invalid params");
            return;
        }
        StatisticsTask task = new StatisticsTask(statisticsRequestPdu, callback);
        MyThreadPool.getInstance().submit(task, task);
    }

    /**
     * 请求设备状态任务
     *
     * @param requestPdu 请求Pud
     * @param callback 回调
     */
    private void submitDeviceStatusTask(DeviceStatusRequestPdu requestPdu, DeviceStatusCallback callback) {
        // Same guard and submission pattern as submitAppListTask.
        if (requestPdu == null || callback == null) {
            LogUtils.logWarn(TAG, "requestDeviceStatus:invalid params");
            return;
        }

        DeviceStatusTask task = new DeviceStatusTask(requestPdu, callback);
        MyThreadPool.getInstance().submit(task, task);
    }

    /**
     * 请求设备状态
     */
    private class DeviceStatusTask extends AbsTasker<DeviceStatusResponsePdu> {
        /**
         * Holds one device status request and its callback.
         */
        DeviceStatusRequestPdu request;
        DeviceStatusCallback callback;

        DeviceStatusTask(DeviceStatusRequestPdu requestPdu, DeviceStatusCallback callback) {
            this.request = requestPdu;
            this.callback = callback;
        }

        @Override
        public DeviceStatusResponsePdu run() {
            LogUtils.logInfo(TAG, "ReqBindDeviceTask run");
            return requestAgent.requestDeviceStatus(request);
        }

        @Override
        public void onJobDone(DeviceStatusResponsePdu result) {
            LogUtils.logInfo(TAG, "ReqDeviceStatusTask onJobDone");
            if (callback == null) {
                LogUtils.logWarn(TAG, "ReqDeviceStatusTask onJobDone: callback is null");
                return;
            }

            // Same failure handling as StatisticsTask: code 7 and an empty student id when the
            // response or the request header is missing.
            if (result == null || request == null || request.getHeader() == null) {
                LogUtils.logWarn(TAG, "ReqDeviceStatusTask: result null or request null");
                callback.onDeviceStatusError("", 7);
                return;
            }

            // Code 0 passes the device status list to the callback; other codes are forwarded as
            // they are.
            if (result.getResultCode() == 0) {
                callback.onDeviceStatus(request.getTargetUserId(), result.getDeviceStatusDataInfos());
            } else {
                callback.onDeviceStatusError(request.getTargetUserId(), result.getResultCode());
            }
        }
    }

    /**
     * Keeps the first handler set, unlike setHandler, which replaces it, and does not start an app
     * list request. A null argument while no handler is set leaves it null.
     */
    public void setHandlerIfAbsent(Handler handler) {
        if (this.handler != null) {
            return;
        }
        this.handler = handler;
    }

    /**
     * 启动应用列表请求
     */
    public void startRequestAppListDefault() {
        // Same as the request inside setHandler, but the handler is left untouched.
        startRequestAppList(appListCallback);
    }
}
