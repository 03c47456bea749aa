/*
 * A lazily created singleton that sends strategy PDUs toward upload and queries the cloud for
 * strategy state. generateStrategy builds an app-limit PDU on a pool thread from stored group and
 * app-time data. Its listener then passes the PDU to sendStrategy, which tags it and hands it to
 * UploadDispatcher. A query first needs phone environment info with a user id, which is fetched
 * when missing. It then runs a ReqStrategyTask on the pool, whose onJobDone maps the response onto
 * the caller's callback. Two in-memory maps hold per-parent strategy versions and load results.
 */
package app.strategy.request;

import android.content.Context;
import android.text.TextUtils;

import c.d.j.callback.StrategyCloudCallback;
import app.usage.chart.ContractConfigUtils;
import app.usage.chart.ContractFlagUtils;
import app.usage.chart.ControlItem;
import app.job.AbstractJob;
import app.strategy.UploadDispatcher;

import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.remoteguard.logic.agent.StrategyRequestAgent;
import com.huawei.remoteguard.pdu.AppLimitsPdu;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.remoteguard.pdu.StrategyQueryRspPdu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 策略云端请求客户端
 */
public class StrategyRequestClient {
    private static final String TAG = "StrategyRequestClient";

    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile StrategyRequestClient instance;

    /**
     * Created once in the constructor and shared by every ReqStrategyTask to perform the cloud
     * query.
     */
    private StrategyRequestAgent cacheRetry = null;

    /**
     * 被控端将要生成策略保存到云端时的版本记录 不做持久化操作，应用重启后需重新获取
     * key : studentId
     * value : strategyType, version
     */
    private Map<String, Map<String, String>> versionCache = new HashMap<>();

    /**
     * 家长从云端获取到的被控端策略装载至应用结果，不做持久化处理，应用重启后需重新获取 key : studentId value : strategyType, status
     */
    private Map<String, Map<String, Integer>> loadCache = new HashMap<>();

    private StrategyRequestClient() {
        cacheRetry = new StrategyRequestAgent();
    }

    /**
     * 获取单例
     */
    public static StrategyRequestClient getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (StrategyRequestClient.class) {
                if (instance == null) {
                    instance = new StrategyRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * 根据家长id学生id生成策略
     */
    public void generateStrategy(final Context context, String parentId, String studentId, String traceId) {
        // All four arguments are required. Invalid input returns before the config flag is set or
        // any job is submitted.
        if (context == null || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || TextUtils.isEmpty(traceId)) {
            ParentControlLogger.logWarn(TAG, "generateStrategy -> Invalid param.");
            return;
        }
        ContractConfigUtils.setModifiedConfig(parentId, true);
        // A fresh trace id is generated for the upload. The traceId argument is used only in the
        // strategy head.
        String requestTraceId = TraceIdUtils.generateTraceId();
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                AppLimitInfo appLimitInfo = new AppLimitInfo();

                // 设置策略头数据
                appLimitInfo.initStrategyHead(parentId, studentId, traceId);

                List<AppLimitInfo.AppTimeJson> appTimes;
                List<AppLimitInfo.Group> groups;
                // Both lists are read while holding the appLimit control item's monitor, so any
                // code that locks the same object cannot interleave with these reads.
                synchronized (ControlItem.fromKey("appLimit")) {
                    // 获取组信息
                    groups = ParentGroupInfoDbHelper.getInstance().parseAllGroupInfo(context, parentId);
                    // Empty lists are not set on appLimitInfo, but the PDU below receives both
                    // lists either way.
                    if (!groups.isEmpty()) {
                        appLimitInfo.setGroupList(groups);
                    }

                    // 获取应用限时
                    appTimes = ParentAppTimeDbHelper.getInstance().parseSettingAppTimes(parentId);
                    if (!appTimes.isEmpty()) {
                        appLimitInfo.setAppTimeList(appTimes);
                    }
                }

                AppLimitsPdu pdu = new AppLimitsPdu();
                pdu.setAppTimeList(appTimes);
                pdu.setGroupList(groups);
                // Copies the header data set up on appLimitInfo into the PDU.
                pdu.initStrategyPduInfo(appLimitInfo);

                ParentControlLogger.logInfo(TAG, "generateStrategy -> " + pdu);
                return pdu;
            }
        }, new MyThreadPool.IJobListener<StrategyPdu>() {
            @Override
            public void onJobDone(StrategyPdu result) {
                // Runs after the pool job finishes. It always requests a push and uses the trace
                // id generated above.
                sendStrategy(result, true, requestTraceId);
            }
        });
    }

    /**
     * 移除策略包云端版本号
     *
     * @param parentId 家长id
     */
    public void removeVersionCache(String parentId) {
        if (!versionCache.containsKey(parentId)) {
            return;
        }
        versionCache.remove(parentId);
    }

    /**
     * 投递策略至云端
     *
     * @param strategyPdu 策略pdu
     * @param sendPush 是否发送推送
     * @param traceId 请求ID
     */
    public void sendStrategy(StrategyPdu strategyPdu, boolean sendPush, String traceId) {
        // A null PDU is dropped. Otherwise the push flag and trace id are written onto the
        // caller's PDU object before dispatch.
        if (strategyPdu == null) {
            ParentControlLogger.logWarn(TAG, "requestGenerateStrategy get invalid params");
            return;
        }
        strategyPdu.setSendPush(sendPush);
        strategyPdu.setTraceId(traceId);
        UploadDispatcher.dispatch(strategyPdu);
    }

    /**
     * 根据parentId查询策略应用情况
     *
     * @param parentId 家长id
     * @param callback 客户端请求云端策略回调
     */
    public void queryStrategy(String parentId, StrategyCloudCallback callback) {
        // Queries every contract item key under a newly generated trace id.
        requestQueryStrategy(parentId, ContractFlagUtils.getContractItemKeys(), TraceIdUtils.generateTraceId(),
                callback);
    }

    /**
     * 根据parentId查询策略应用情况
     *
     * @param parentId 家长id
     * @param strategyTypeList 待查询的策略类型列表
     * @param callback 客户端请求云端策略回调
     * @param traceId 请求Id
     */
    public void requestQueryStrategy(String parentId, List<String> strategyTypeList, String traceId,
        StrategyCloudCallback callback) {
        // On invalid input the callback is never invoked, so the caller gets no failure notice.
        if (TextUtils.isEmpty(parentId) || strategyTypeList == null || strategyTypeList.isEmpty()
                || TextUtils.isEmpty(traceId)) {
            ParentControlLogger.logWarn(TAG, "requestQueryStrategy failed. studentId or strategyType or traceId is empty");
            return;
        }

        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // Cached environment info is used only when it has a non-empty user id. Otherwise
        // getEnvironmentInfoSync supplies it, and the query continues in that lambda.
        if (info != null && !TextUtils.isEmpty(info.getUserId())) {
            submitQuery(info, parentId, strategyTypeList, traceId, callback);
        } else {
            RemoteGuardHelper
                    .getEnvironmentInfoSync(envInfo -> queryWithEnvInfo(parentId, strategyTypeList, traceId, callback, envInfo));
        }
    }

    private void queryWithEnvInfo(String parentId, List<String> strategyTypeList, String traceId,
                                  StrategyCloudCallback callback, PhoneEnvironmentInfo envInfo) {
        submitQuery(envInfo, parentId, strategyTypeList, traceId, callback);
    }

    private void submitQuery(PhoneEnvironmentInfo info, String parentId, List<String> strategyTypeList, String traceId,
                           StrategyCloudCallback callback) {
        ReqStrategyTask task = new ReqStrategyTask(info, parentId, strategyTypeList, traceId, callback);
        // The task is passed as both the job and its listener, so run executes on the pool and
        // onJobDone then receives its result.
        MyThreadPool.getInstance().submit(task, task);
    }

    /**
     * 保存策略版本号到策略版本号缓存中
     *
     * @param parentId 家长id
     * @param strategyType 策略类型
     * @param version 策略版本号
     */
    public void saveVersionCache(String parentId, String strategyType, String version) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(strategyType) || TextUtils.isEmpty(strategyType)) {
            return;
        }

        // The inner map is created on the first save for a parent.
        if (!versionCache.containsKey(parentId)) {
            versionCache.put(parentId, new HashMap<>());
        }
        ParentControlLogger.logError(TAG, "saveVersionCache -> save cache, type:" + strategyType);
        versionCache.get(parentId).put(strategyType, version);
    }

    /**
     * 获取已缓存的策略包版本号
     *
     * @param parentId 家长id
     * @param strategyType 策略类型
     * @return 策略包版本号，相关数据为空时返回空字符
     */
    public String getVersionCache(String parentId, String strategyType) {
        if (!versionCache.containsKey(parentId)) {
            return "";
        }

        String versionDetail = versionCache.get(parentId).get(strategyType);
        // A type that was never saved for a known parent also reads back as an empty string.
        return (versionDetail != null) ? versionDetail : "";
    }

    /**
     * 保存策略状态到策略状态缓存中
     *
     * @param parentId 家长id
     * @param strategyType 策略类型
     * @param status 策略状态
     */
    public void saveStrategyLoadCache(String parentId, String strategyType, int status) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(strategyType)) {
            return;
        }

        if (!loadCache.containsKey(parentId)) {
            loadCache.put(parentId, new HashMap<>());
        }
        ParentControlLogger.logError(TAG, "saveStrategyLoadCache -> save cache, type:" + strategyType);
        loadCache.get(parentId).put(strategyType, status);
    }

    /**
     * 获取已缓存的被控端装载策略装载结果
     *
     * @param parentId 家长id
     * @param strategyType 策略类型
     * @return 策略状态，相关数据为空时返回默认值-1
     */
    public int getStrategyLoadCache(String parentId, String strategyType) {
        // Both keys must be present. For example, a saved status 0 returns 0, while an unsaved
        // type returns -1.
        if (loadCache.containsKey(parentId) && loadCache.get(parentId).containsKey(strategyType)) {
            return loadCache.get(parentId).get(strategyType);
        }
        return -1;
    }

    /**
     * Job that queries the cloud through the shared agent. The inherited tag field carries the
     * request's trace id.
     */
    private class ReqStrategyTask extends AbstractJob<StrategyQueryRspPdu> {
        String parentId;

        List<String> strategyTypes;

        StrategyCloudCallback callback;

        PhoneEnvironmentInfo info;

        ReqStrategyTask(PhoneEnvironmentInfo info, String parentId, List<String> strategyTypes, String tag,
                StrategyCloudCallback callback) {
            this.info = info;
            this.parentId = parentId;
            this.strategyTypes = strategyTypes;
            // tag is inherited from AbstractJob and passed as the trace id argument to the agent.
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public StrategyQueryRspPdu run() {
            // Whatever the agent returns, including null, is passed to onJobDone, which handles
            // each case.
            return cacheRetry.requestQueryStrategy(info, parentId, strategyTypes, tag);
        }

        @Override
        public void onJobDone(StrategyQueryRspPdu result) {
            // Without a callback or strategy types there is no one to notify, so the result is
            // only logged.
            if (callback == null || strategyTypes == null || strategyTypes.isEmpty()) {
                ParentControlLogger.logWarn(TAG, "ReqStrategyTask mCallback or mStrategyType null");
                return;
            }

            // Checks run in a fixed order: a null result gives failure 3, code 400102 gives
            // failure 2, and any other non-zero code is forwarded as is. For example, 500 gives
            // onFailure(500, parentId). A success with a null list gives failure 3.
            if (result == null) {
                ParentControlLogger.logWarn(TAG, "ReqStrategyTask result null");
                callback.onFailure(3, parentId);
                return;
            }
            if (result.getResultCode() == 400102) {
                // 云端返回400102表示策略列表为空
                ParentControlLogger.logWarn(TAG, "ReqStrategyTask strategy info list size is zero");
                callback.onFailure(2, parentId);
                return;
            }
            if (result.getResultCode() != 0) {
                ParentControlLogger.logWarn(TAG, "ReqStrategyTask code is not success");
                callback.onFailure(result.getResultCode(), parentId);
                return;
            }

            List<StrategyCloudInfo> list = result.getStrategyCloudInfos();
            if (list == null) {
                ParentControlLogger.logWarn(TAG, "ReqStrategyTask strategy info list is null");
                callback.onFailure(3, parentId);
                return;
            }
            // Reached only for result code 0 with a non-null list, which may still be empty.
            callback.onCloudStrategies(list, parentId);
        }
    }
}
