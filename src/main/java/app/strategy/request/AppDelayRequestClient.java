/*
 * Sends a parent's replies to children's app-delay requests and fetches pending delay records,
 * using one lazily built instance that owns a single AppDelayRequestAgent. Both flows need phone
 * environment info with a user id. When the registration client lacks it, the info is fetched
 * through RemoteGuardHelper, and the work continues in that callback on the thread pool. Fetched
 * records are stored through AppDelayRecordDbHelper. Then the icon handler, if one was set, is
 * told whether any records still await a reply. UI code must register its handlers through the two
 * setters before refresh messages can reach it.
 */
package app.strategy.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import c.d.j.callback.AppDelayCallback;
import app.job.AbstractJob;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.gsonstructure.AppDelayInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.MyFamilyHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.remoteguard.logic.agent.AppDelayRequestAgent;
import com.huawei.remoteguard.pdu.AppDelayRecordResponsePdu;

import java.util.List;

public class AppDelayRequestClient {
    /**
     * volatile, so that a thread reading a non-null reference also sees a fully constructed client
     * under the double-checked locking in getInstance.
     */
    private static volatile AppDelayRequestClient instance;

    private AppDelayRequestAgent agent;

    private Handler activityHandler;

    private Handler iconHandler;

    private AppDelayRequestClient() {
        this.agent = new AppDelayRequestAgent();
    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from building two clients.
     */
    public static AppDelayRequestClient getInstance() {
        if (instance == null) {
            synchronized (AppDelayRequestClient.class) {
                if (instance == null) {
                    instance = new AppDelayRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * With usable environment info, the reply starts on the caller's thread. Otherwise it waits
     * until the info arrives and then runs on the thread pool.
     */
    public void replyChildRequest(final AppDelayRecordInfoTable table) {
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // An info object whose user id is empty counts as missing, the same as null.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            ParentControlLogger.logInfo("AppDelayRequestClient", "replyChildRequest update environmentInfo and replyDelayRequest");
            RemoteGuardHelper.getEnvironmentInfoSync(info1 -> submitReplyDelay(table, info1));
        } else {
            this.sendDelayReply(table, info);
            ParentControlLogger.logInfo("AppDelayRequestClient", "replyChildRequest replyDelayRequest");
        }
    }

    private void replyDelayRequest(AppDelayRecordInfoTable info, PhoneEnvironmentInfo environmentInfo) {
        sendDelayReply(info, environmentInfo);
    }

    private void submitReplyDelay(AppDelayRecordInfoTable info, PhoneEnvironmentInfo environmentInfo) {
        MyThreadPool.getInstance().submit(() -> replyDelayRequest(info, environmentInfo));
    }

    /**
     * The chain gets an access token, refreshes the student's device rows with it, then reads
     * those rows and sends the reply to every listed device. An empty token, a token failure or an
     * empty device list each end the chain with only a log line.
     */
    private void sendDelayReply(final AppDelayRecordInfoTable info, final PhoneEnvironmentInfo environmentInfo) {
        HwAccountHelper.getInstance().getAccountAccessToken(new HwAccountHelper.OnGetAccountAccessTokenListener() {
            @Override
            public void getTokenSuccess(String token) {
                if (TextUtils.isEmpty(token)) {
                    ParentControlLogger.logInfo("AppDelayRequestClient", "replyDelayRequest -> getTokenSuccess failed");
                    return;
                }
                String studentId = info.getStudentId();
                MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
                ParentControlLogger.logInfo("AppDelayRequestClient", "replyDelayRequest -> begin updateChildDevice");
                // The send runs in the completion callback, so the device list is read only after
                // updateDatabaseChildDevice reports back.
                myFamilyHelper.updateDatabaseChildDevice(token, studentId, () -> sendDelayToChildDevices(studentId, environmentInfo, info));
            }

            private void sendDelayToChildDevices(String studentId, PhoneEnvironmentInfo environmentInfo, AppDelayRecordInfoTable info) {
                ParentControlLogger.logInfo("AppDelayRequestClient", "replyDelayRequest update database child device down");
                List<String> deviceList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(studentId);
                if (CollectionUtils.isEmpty(deviceList)) {
                    ParentControlLogger.logWarn("AppDelayRequestClient", "replyDelayRequest no new device need to send");
                    return;
                }
                ParentControlLogger.logInfo("AppDelayRequestClient", "replyDelayRequest send message to device");
                agent.replyDelayRequest(environmentInfo, info, deviceList);
            }

            @Override
            public void getTokenFailed(String msg) {
                ParentControlLogger.logWarn("AppDelayRequestClient", "replyDelayRequest -> get Token failed");
            }
        });
    }

    /**
     * Asks for delay records for every child in the local family table under a fresh trace id;
     * results go to delayRecordCallback, which stores them. With no children, requestDelayRecord
     * only logs.
     */
    public void requestChildrenDelayRecords() {
        List<String> studentIdList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        String traceId = TraceIdUtils.generateTraceId();
        this.requestDelayRecord(studentIdList, traceId, delayRecordCallback);
    }

    public void requestDelayRecord(final List<String> studentIdList, String traceId, AppDelayCallback callback) {
        // A null or empty student list, or an empty trace id, stops before any request is made,
        // and the callback is never called.
        if (studentIdList == null || studentIdList.isEmpty() || TextUtils.isEmpty(traceId)) {
            ParentControlLogger.logWarn("AppDelayRequestClient", "requestDelayRecord failed. studentIdList or traceId is empty");
            return;
        }
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (info != null && !TextUtils.isEmpty(info.getUserId())) {
            submitDelayRequest(info, studentIdList, traceId, callback);
        } else {
            RemoteGuardHelper.getEnvironmentInfoSync(info1 -> submitDelayRecordQuery(studentIdList, traceId, callback, info1));
        }
    }

    private void submitDelayRecordQuery(List<String> studentIdList, String traceId, AppDelayCallback callback, PhoneEnvironmentInfo info) {
        submitDelayRequest(info, studentIdList, traceId, callback);
    }

    /**
     * DelayRecordTask's run makes the agent request, and its onJobDone hands the response to the
     * callback.
     */
    private void submitDelayRequest(PhoneEnvironmentInfo info, List<String> studentIdList, String traceId, AppDelayCallback callback) {
        DelayRecordTask task = new DelayRecordTask(info, studentIdList, traceId, callback);
        MyThreadPool.getInstance().submit(task, task);
    }

    /**
     * Does nothing but log when no activity handler is set. The receiver tells messages apart by
     * their what code.
     */
    public void sendRefreshActivityMessage() {
        if (this.activityHandler == null) {
            ParentControlLogger.logWarn("AppDelayRequestClient", "sendMessageRefreshActivity:handler is null");
            return;
        }
        ParentControlLogger.logInfo("AppDelayRequestClient", "sendMessageRefreshActivity:send refresh usageCard info");
        Message msg = new Message();
        msg.what = 100;
        activityHandler.sendMessage(msg);
    }

    /**
     * isSent travels as a boxed Boolean in obj. Its what code differs from the one in the activity
     * refresh message.
     */
    public void sendRefreshDelayMessage(boolean isSent) {
        if (this.iconHandler == null) {
            ParentControlLogger.logWarn("AppDelayRequestClient", "sendRefreshDelayMsg:handler is null");
            return;
        }
        ParentControlLogger.logInfo("AppDelayRequestClient", "sendRefreshDelayMsg:send refresh delay message info");
        Message msg = new Message();
        msg.obj = isSent;
        msg.what = 105;
        iconHandler.sendMessage(msg);
    }

    /**
     * A null argument is ignored and leaves any earlier handler in place, so a handler cannot be
     * cleared through this setter.
     */
    public void setActivityHandler(Handler handler) {
        if (handler == null) {
            ParentControlLogger.logWarn("AppDelayRequestClient", "setDelayActivityHandler -> handler is null");
            return;
        }
        this.activityHandler = handler;
    }

    public void setIconHandler(Handler handler) {
        if (handler == null) {
            ParentControlLogger.logWarn("AppDelayRequestClient", "setDelayIconHandler -> handler is null");
            return;
        }
        this.iconHandler = handler;
    }


    /**
     * Initialized during construction, so it is ready as soon as getInstance returns. On new
     * records it converts them, inserts them, then counts the records with no reply. For example,
     * two unreplied rows give sendRefreshDelayMessage(true) and none give false.
     */
    private AppDelayCallback delayRecordCallback = new AppDelayCallback() {
        @Override
        public void onDelayInfo(List<AppDelayInfo> delayInfo) {
            // An empty or null list leaves both the database and the icon untouched.
            if (CollectionUtils.isEmpty(delayInfo)) {
                ParentControlLogger.logWarn("AppDelayRequestClient", "onResponse -> null info");
                return;
            }
            List<AppDelayRecordInfoTable> table =
                    AppDelayRecordDbHelper.getInstance().transToTable(delayInfo);
            AppDelayRecordDbHelper.getInstance().insertAppDelayInfo(table);
            List<AppDelayRecordInfoTable> noReplyLlist = AppDelayRecordDbHelper.getInstance().queryNoReplyDelayRecord();
            sendRefreshDelayMessage(noReplyLlist.size() > 0);
        }
        @Override
        public void onError(int errorCode) {
            ParentControlLogger.logWarn("AppDelayRequestClient", "IOnGetDelayRecord -> error:" + errorCode);
        }
    };

    /**
     * Runs one delay-record query. The trace id is kept in the inherited tag field and passed to
     * the agent as it is.
     */
    private class DelayRecordTask extends AbstractJob<AppDelayRecordResponsePdu> {
        PhoneEnvironmentInfo environmentInfo;

        List<String> studentIds;

        AppDelayCallback callback;

        DelayRecordTask(PhoneEnvironmentInfo environmentInfo, List<String> studentIds, String traceId, AppDelayCallback callback) {
            this.environmentInfo = environmentInfo;
            this.studentIds = studentIds;
            tag = traceId;
            this.callback = callback;
        }

        @Override
        public AppDelayRecordResponsePdu run() {
            return agent.requestDelayRecord(environmentInfo, studentIds, tag);
        }

        @Override
        public void onJobDone(AppDelayRecordResponsePdu result) {
            // A null response is only logged, so in that case the callback receives neither
            // onDelayInfo nor onError.
            if (this.callback == null || result == null) {
                ParentControlLogger.logWarn("AppDelayRequestClient",
                        "ReqQueryDelayRecordTask mCallback or mStrategyType null");
                return;
            }
            // Result code 0 means success; any other code goes to onError unchanged.
            if (result.getResultCode() == 0) {
                callback.onDelayInfo(result.getAppDelayRecordInfo());
            } else {
                this.callback.onError(result.getResultCode());
            }
        }
    }
}
