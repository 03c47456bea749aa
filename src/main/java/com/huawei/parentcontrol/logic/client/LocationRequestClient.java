/*
 * Gives callers an asynchronous front end to one LocationRequestAgent, which performs requests for
 * strategies, usage reports, location replies, binding, unbinding and member lists. Most public
 * methods submit one agent call to MyThreadPool with a listener that hands the result to an
 * optional callback. Some first resolve a PhoneEnvironmentInfo: they use the copy cached by
 * RegistrationRequestClient when it has a user id, and otherwise ask RemoteGuardHelper for one.
 * The agent's account follows LocationLoginClient through an account listener, and a 401 result
 * code from the agent queues a new login. Results arrive only through callbacks; the
 * boolean-returning methods report only whether a job was submitted.
 */
package com.huawei.parentcontrol.logic.client;

import android.text.TextUtils;

import com.huawei.parentcontrol.callback.AccountFilter;
import com.huawei.parentcontrol.callback.IntPredicate;
import com.huawei.parentcontrol.callback.StringConsumer;
import com.huawei.parentcontrol.callback.StringParser;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.data.UserRole;
import com.huawei.parentcontrol.data.gsonstructure.AppDuration;
import com.huawei.parentcontrol.data.gsonstructure.AppUsedDelayDuration;
import com.huawei.parentcontrol.data.gsonstructure.GroupDurationInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.agent.LocationRequestAgent;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.List;

public class LocationRequestClient {
    /**
     * Created by the first getInstance call and read by onReLogin; it stays null until then.
     */
    private static LocationRequestClient instance;

    /**
     * A single agent is shared by every job this class submits, so an account set by the listener
     * or by updateAccount applies to all later requests.
     */
    private LocationRequestAgent service;

    /**
     * Registered with the LocationLoginClient so that each account change is pushed into the
     * agent.
     */
    private LocationLoginClient.AccountListener accountCallback;

    private LocationRequestClient(LocationLoginClient client) {
        service = null;
        // The anonymous listener reads the service field when it fires, not when it is created, so
        // assigning the agent a few lines later is enough.
        accountCallback = new LocationLoginClient.AccountListener() {
            @Override
            public void onAccountChanged(AccountInfo account) {
                service.setAccountInfo(account);
            }
        };

        service = new LocationRequestAgent();
        // With a null client the agent still exists, but neither the account listener nor the
        // result listener is registered. Accounts must then be set through updateAccount, and a
        // 401 queues no login.
        if (client == null) {
            ParentControlLogger.logError("LocationRequestClient",
                "LocationRequestClient ->> get null parameter.");

            return;
        }

        client.addAccountListener(accountCallback);
        // Every result code is logged. The login is queued on the client captured here, with
        // AccountInfoDispatcher.INSTANCE as its argument.
        service.setListener(result -> {
            ParentControlLogger.logDebug("LocationRequestClient",
                "setRequestCallback: result code:" + result);

            // 401: 鉴权失败，重新登录
            if (result == 401) {
                client.queueLogin(AccountInfoDispatcher.INSTANCE);
            }
        });
    }

    // 单例
    public static synchronized LocationRequestClient getInstance(LocationLoginClient client) {
        // The client argument is used only on the first call. Later calls return the existing
        // instance and ignore the argument, even when it differs or is null. Synchronization keeps
        // two concurrent first callers from building two instances.
        if (instance == null) {
            instance = new LocationRequestClient(client);
        }

        return instance;
    }

    /**
     * Called as a MyThreadPool job. It returns "" without a request when there is no current user
     * role, when the type is empty, or when the type is neither in the role's query strategy types
     * nor "allStrategy". For example, "allStrategy" is still sent when the role's list lacks it.
     * isSelf selects the agent's self query over the general one; both take the role name.
     */
    private String queryStrategy(String type, boolean isSelf, String queryUserId) {
        UserRole userRole = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (userRole == null || TextUtils.isEmpty(type)) {
            ParentControlLogger
                .logWarn("LocationRequestClient",
                    "queryStrategyService failed. userRole is null or strategy is empty");
            return "";
        }

        if (!userRole.getQueryStrategyType().contains(type)) {
            // 当type = "allStrategy"时
            if (!"allStrategy".equals(type)) {
                return "";
            }
        }

        if (isSelf) {
            return service.querySelfStrategyService(type, userRole.getRoleName(), queryUserId);
        }
        return service.queryStrategyService(type, userRole.getRoleName(), queryUserId);
    }

    /**
     * The argument order suits the environment lambda in replyEnvironmentStatus; the method only
     * forwards to replyDeviceStatus.
     */
    private void replyWithEnvironment(IntPredicate callback, PhoneEnvironmentInfo environmentInfo) {
        replyDeviceStatus(environmentInfo, callback);
    }

    /**
     * The current user role is checked only for presence; its value is not sent. Without a role,
     * no request is made and "" is returned.
     */
    private String reportAppsUsageTime(String userId, List usageTimeList, List durationGroupList) {
        UserRole userRole = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (userRole != null) {
            return service.reportAppsUsageTime(userId, usageTimeList, durationGroupList);
        }
        ParentControlLogger
            .logWarn("LocationRequestClient", "reportAppsUsageTime failed. userRole is null");
        return "";
    }

    /**
     * Same role guard as reportAppsUsageTime.
     */
    private String reportDelayUsageTime(String userId, List<AppUsedDelayDuration> usageTime) {
        UserRole userRole = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (userRole != null) {
            return service.reportDelayUsageTime(userId, usageTime);
        }
        ParentControlLogger
            .logWarn("LocationRequestClient", "reportDelayUsageTime failed. userRole is null");
        return "";
    }

    /**
     * Unlike the report methods, this checks no user role before the agent call, and its result is
     * an Integer code rather than a string.
     */
    private Integer pushMessage(String userId, PushMessage message, boolean isChild,
        boolean isNeedDisconnect) {
        return service.reportAllStatistics(userId, message, isChild, isNeedDisconnect);
    }

    /**
     * Same role guard as reportAppsUsageTime; screenTime is passed through unchanged.
     */
    private String reportTotalUsageTime(String userId, int screenTime) {
        UserRole userRole = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (userRole != null) {
            return service.reportTotalUsageTime(userId, screenTime);
        }
        ParentControlLogger
            .logWarn("LocationRequestClient", "reportTotalUsageTime failed. userRole is null");
        return "";
    }

    /**
     * Reports the app list through reportAppList, without environment data. The code goes to
     * result when result is non-null, and the boolean that test returns is ignored.
     */
    public void replyCurrentStatus(IntPredicate result) {
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Integer>() {
            @Override
            public Integer run() {
                return service.reportAppList();
            }
        }, (Integer code) -> {
            if (result != null) {
                result.test(code);
            }
        });
    }

    /**
     * The cached environment counts only when it is non-null and has a user id. Otherwise it is
     * fetched through RemoteGuardHelper, and the query starts from that callback. The return after
     * the fetch keeps the query from also running with the unusable cache.
     */
    public void queryAppUseDelay(String userId, StringConsumer stringConsumer) {
        PhoneEnvironmentInfo cachedEnvironment =
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (cachedEnvironment == null || TextUtils.isEmpty(cachedEnvironment.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                new RemoteGuardHelper.OnEnvironmentCallback() {
                    @Override
                    public void onEnvironmentReady(PhoneEnvironmentInfo environmentInfo) {
                        queryAllAppUseDelay(userId, environmentInfo, stringConsumer);
                    }
                });
            return;
        }
        queryAllAppUseDelay(userId, cachedEnvironment, stringConsumer);
    }

    /**
     * The parameter order here is type, queryUserId, isSelf, while queryStrategy takes type,
     * isSelf, queryUserId. The listener receives "" for any of queryStrategy's early exits.
     */
    public void queryStrategyService(String type, String queryUserId, boolean isSelf,
        StringConsumer stringConsumer) {
        MyThreadPool.getInstance().submit(() -> queryStrategy(type, isSelf, queryUserId), result -> {
            ParentControlLogger.logInfo("LocationRequestClient", "queryStrategyService -> onJobDone");
            if (stringConsumer != null) {
                stringConsumer.accept(result);
            }
        });
    }

    /**
     * BindReplyTask acts as both job and listener, so the code from the agent's replyBindCmd
     * reaches stringConsume. The method always returns true, because the outcome is known only
     * later.
     */
    public boolean replyBindCmdAsync(String userId, int type, IntPredicate stringConsume) {
        BindReplyTask task = new BindReplyTask(userId, type, stringConsume);
        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    /**
     * Runs the agent's replyDefaultStrategy on the pool and passes its Integer code to the
     * predicate when one was given.
     */
    public void replyDefaultStrategy(IntPredicate stringConsumer) {
        ParentControlLogger.logDebug("LocationRequestClient", "replyDefaultStrategy");

        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Integer>() {
            @Override
            public Integer run() {
                return service.replyDefaultStrategy();
            }
        }, new MyThreadPool.IJobListener<Integer>() {
            @Override
            public void onJobDone(Integer result) {
                if (stringConsumer != null) {
                    stringConsumer.test(result);
                }
            }
        });
    }

    /**
     * All values are set on the task before submission, so the job sees them when it runs. The
     * method always returns true; a null callback is accepted, and the result is then dropped.
     */
    public boolean replyLocation(String user, String nickName, double latitude, double longitude, int radius,
        IntPredicate callback) {
        LocationReplyTask task = new LocationReplyTask(callback);
        task.setAccountId(user);
        task.setNickName(nickName);
        task.setLatitude(latitude);
        task.setLongitude(longitude);
        task.setRadius(radius);
        MyThreadPool.getInstance().submit(task, task);

        return true;
    }

    /**
     * Unlike replyLocation, this rejects an empty target id or a missing callback at once with
     * false and submits nothing. Otherwise it sends the values through the agent's
     * uploadSelfLocation.
     */
    public boolean replyLocationRemoteGuard(String toUserId, double latitude, double longitude, int radius,
        IntPredicate callback) {
        if (TextUtils.isEmpty(toUserId) || callback == null) {
            ParentControlLogger.logError("LocationRequestClient",
                "replyLocationCmdRemoteGuard get null touserid or onRspCb");
            return false;
        }
        LocationCommandTask task = new LocationCommandTask(callback);
        task.setAccountId(toUserId);
        task.setLatitude(latitude);
        task.setLongitude(longitude);
        task.setRadius(radius);
        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    /**
     * When hasEnvironmentInfo is true, the report goes through newReportAppList with a cached or
     * freshly fetched environment. When it is false, replyCurrentStatus sends reportAppList with
     * no environment.
     */
    public void replyEnvironmentStatus(boolean hasEnvironmentInfo,
        IntPredicate stringConsumer) {
        if (hasEnvironmentInfo) {
            PhoneEnvironmentInfo cachedEnvironment =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
            if (cachedEnvironment == null || TextUtils.isEmpty(cachedEnvironment.getUserId())) {
                RemoteGuardHelper.getEnvironmentInfoSync(environmentInfo ->
                    replyWithEnvironment(stringConsumer, environmentInfo));
            } else {
                replyDeviceStatus(cachedEnvironment, stringConsumer);
            }
        } else {
            replyCurrentStatus(stringConsumer);
        }
    }

    /**
     * The listener receives "" when there is no current user role, because reportAppsUsageTime
     * then skips the request.
     */
    public void reportAppsUsageTimeAsync(String userId, List<AppDuration> usageTimeList,
        List<GroupDurationInfo> durationGroupList, StringConsumer stringConsumer) {
        MyThreadPool.getInstance()
            .submit(() -> reportAppsUsageTime(userId, usageTimeList, durationGroupList), result -> {
                ParentControlLogger
                    .logInfo("LocationRequestClient", "reportAppsUsageTime -> onJobDone");
                if (stringConsumer != null) {
                    stringConsumer.accept(result);
                }
            });
    }

    /**
     * The listener receives "" when there is no current user role.
     */
    public void reportDelayUsageTimeAsync(String userId, List<AppUsedDelayDuration> usageTime,
        StringConsumer stringConsumer) {
        MyThreadPool.getInstance().submit(() -> reportDelayUsageTime(userId, usageTime), result -> {
            ParentControlLogger
                .logInfo("LocationRequestClient", "reportDelayUsageTime -> onJobDone");
            if (stringConsumer != null) {
                stringConsumer.accept(result);
            }
        });
    }

    /**
     * The Integer code from reportAllStatistics goes to the predicate; no user role is required on
     * this path.
     */
    public void pushMessageAsync(String userId, PushMessage message, boolean isChild,
        boolean isNeedDisconnect, IntPredicate stringConsumer) {
        MyThreadPool.getInstance().submit(() -> pushMessage(userId, message, isChild, isNeedDisconnect), result -> {
            if (stringConsumer != null) {
                stringConsumer.test(result);
            }
        });
    }

    /**
     * The listener receives "" when there is no current user role.
     */
    public void reportTotalUsageTimeAsync(String userId, int screenTime,
        StringConsumer stringConsumer) {
        MyThreadPool.getInstance().submit(() -> reportTotalUsageTime(userId, screenTime), result -> {
            ParentControlLogger
                .logInfo("LocationRequestClient", "reportTotalUsageTime -> onJobDone");
            if (stringConsumer != null) {
                stringConsumer.accept(result);
            }
        });
    }

    // 用户状态查询
    public void queryUserStatus(String userId, int statue, StringConsumer callBack) {
        // Resolves the environment with the same rule as queryAppUseDelay. statue is passed
        // unchanged to sendAppDelayUseRequest.
        PhoneEnvironmentInfo cachedEnvironment =
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (cachedEnvironment == null || TextUtils.isEmpty(cachedEnvironment.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                new RemoteGuardHelper.OnEnvironmentCallback() {
                    @Override
                    public void onEnvironmentReady(PhoneEnvironmentInfo environmentInfo) {
                        queryUserStatusByEnv(environmentInfo, userId, statue, callBack);
                    }
                });
            return;
        }
        queryUserStatusByEnv(cachedEnvironment, userId, statue, callBack);
    }

    // 查询成员
    public boolean queryMembers(AccountFilter filter, String userId) {
        // The list returned by requestMembers reaches filter.filterAccounts; the true result only
        // says the task was queued.
        RequestMembersTask task = new RequestMembersTask(filter, userId);
        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    /**
     * The string from the agent's requestSelfAccountQrCode goes to parser.parse when the job
     * finishes.
     */
    public boolean requestSelfAccountQrCode(StringParser parser) {
        QrCodeTask task =new QrCodeTask(parser);

        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    public boolean requestUnbindAccount(String owner, IntPredicate parser) {
        // owner is the user id handed to the agent's requestUnbindAccount; the Integer code goes
        // to parser.
        UnbindAccountTask task = new UnbindAccountTask(owner, parser);

        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    /**
     * Runs StudentUnbindTask, whose job calls requestUnbindAccountByStudent.
     */
    public boolean requestUnbindAccountByStudent(IntPredicate callback) {
        StudentUnbindTask task = new StudentUnbindTask(callback);
        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    // 查询所有被延时的软件
    public void queryAllAppUseDelay(String userId, final PhoneEnvironmentInfo phoneEnvironmentInfo,
        StringConsumer stringConsumer) {
        // Public, so callers that already hold an environment can skip the cache check in
        // queryAppUseDelay. The environment is passed to the agent unchanged.
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<String>() {
            @Override
            public String run() {
                return service.queryAppUsedDelayResult(userId, phoneEnvironmentInfo);
            }
        }, result -> {
            ParentControlLogger.logInfo("LocationRequestClient", "queryAllAppUseDelay -> onJobDone");
            if (stringConsumer != null) {
                stringConsumer.accept(result);
            }
        });
    }

    public void queryUserStatusByEnv(PhoneEnvironmentInfo environmentInfo, String userId, int statue,
        StringConsumer callback) {
        // The reply string from sendAppDelayUseRequest goes to callback when it is non-null.
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<String>() {
            @Override
            public String run() {
                return service.sendAppDelayUseRequest(environmentInfo, userId, statue);
            }
        }, new MyThreadPool.IJobListener<String>() {
            @Override
            public void onJobDone(String result) {
                if (callback != null) {
                    callback.accept(result);
                }
            }
        });
    }

    public void updateAccount(AccountInfo info) {
        // Sets the agent's account directly, as the account listener does.
        service.setAccountInfo(info);
    }

    public AccountInfo getAccountInfo() {
        return service.getAccountInfo();
    }

    /**
     * Result of the login queued on a 401: a successful login hands the new account to the agent.
     */
    static void onReLogin(int result, AccountInfo accountInfo) {
        // A non-zero result, a missing instance or a null account leaves the agent's account
        // unchanged.
        if (result == 0 && instance != null && accountInfo != null) {
            instance.updateAccount(accountInfo);
        }
    }

    // 上报设备和应用状态信息
    public void replyDeviceStatus(final PhoneEnvironmentInfo phoneEnvironmentInfo,
        IntPredicate callback) {
        // Reports through newReportAppList with the given environment. It is reached directly,
        // through replyWithEnvironment, or from replyEnvironmentStatus with a cached environment.
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Integer>() {
            @Override
            public Integer run() {
                return service.newReportAppList(phoneEnvironmentInfo);
            }
        }, (Integer code) -> {
            if (callback != null) {
                callback.test(code);
            }
        });
    }

    /**
     * Each task class is submitted as both job and listener. run makes one agent call, and
     * onJobDone passes the result to the stored callback if one is set.
     */
    private class RequestMembersTask extends AbsTasker<List<AccountInfo>> {
        private AccountFilter callback;
        private String userId;

        RequestMembersTask(AccountFilter filter, String userId) {
            callback = filter;
            this.userId = userId;
        }

        @Override
        public void onJobDone(List<AccountInfo> result) {
            if (callback != null) {
                ParentControlLogger.logDebug("LocationRequestClient",
                    "RequestMembersTask::onJobDone ->> begin.");
                callback.filterAccounts(result);
            }
        }

        @Override
        public List<AccountInfo> run() {
            List<AccountInfo> tmp = service.requestMembers(userId);
            ParentControlLogger.logDebug("LocationRequestClient",
                "RequestMembersTask::run ->> begin.");
            return tmp;
        }
    }

    private class UnbindAccountTask extends AbsTasker<Integer> {
        IntPredicate callback;
        String userId;

        UnbindAccountTask(String userId, IntPredicate callback) {
            this.callback = callback;
            this.userId = userId;
        }

        @Override
        public void onJobDone(Integer result) {
            if (callback != null) {
                callback.test(result);
            }
        }

        @Override
        public Integer run() {
            // The id stored here is the owner passed to requestUnbindAccount.
            return service.requestUnbindAccount(userId);
        }
    }

    private class QrCodeTask extends AbsTasker<String> {
        StringParser callback;

        QrCodeTask(StringParser parser) {
            callback = parser;
        }

        @Override
        public void onJobDone(String result) {
            if (callback != null) {
                callback.parse(result);
            }
        }

        @Override
        public String run() {
            return service.requestSelfAccountQrCode();
        }
    }

    /**
     * Needs no account id, because the agent call takes no arguments.
     */
    private class StudentUnbindTask extends AbsTasker<Integer> {
        IntPredicate callback;

        StudentUnbindTask(IntPredicate callback) {
            this.callback = callback;
        }

        @Override
        public void onJobDone(Integer result) {
            if (callback != null) {
                callback.test(result);
            }
        }

        @Override
        public Integer run() {
            return service.requestUnbindAccountByStudent();
        }
    }

    private class BindReplyTask extends AbsTasker<Integer> {
        String userId;
        /**
         * Holds the type given to replyBindCmdAsync; it is sent to replyBindCmd unchanged.
         */
        int choice;
        IntPredicate callback;

        BindReplyTask(String userId, int type, IntPredicate callback) {
            this.userId = userId;
            this.choice = type;
            this.callback = callback;
        }

        @Override
        public void onJobDone(Integer result) {
            if (callback != null) {
                callback.test(result);
            }
        }

        @Override
        public Integer run() {
            return service.replyBindCmd(userId, choice);
        }
    }

    /**
     * replyLocation fills these fields through the setters before submission. run sends them, with
     * the nick name, through the agent's replyLocation.
     */
    private class LocationReplyTask extends AbsTasker<Integer> {
        double latitude;
        IntPredicate callback;
        int radius;
        double longitude;
        String accountId;
        String nickName;

        LocationReplyTask(IntPredicate callback) {
            this.callback = callback;
        }

        private void setNickName(String nickName) {
            this.nickName = nickName;
        }

        private void setRadius(int radius) {
            this.radius = radius;
        }

        private void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        private void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        private void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public void onJobDone(Integer result) {
            if (callback != null) {
                callback.test(result);
            }
        }

        @Override
        public Integer run() {
            return service.replyLocation(accountId, nickName, latitude, longitude, radius);
        }
    }

    /**
     * Same as LocationReplyTask but without a nick name; run sends through uploadSelfLocation.
     */
    private class LocationCommandTask extends AbsTasker<Integer> {
        double latitude;
        IntPredicate callback;
        int radius;
        double longitude;
        String accountId;

        LocationCommandTask(IntPredicate callback) {
            this.callback = callback;
        }

        private void setRadius(int radius) {
            this.radius = radius;
        }

        private void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        private void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        private void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public void onJobDone(Integer result) {
            if (callback != null) {
                callback.test(result);
            }
        }

        @Override
        public Integer run() {
            return service.uploadSelfLocation(accountId, latitude, longitude, radius);
        }
    }
}
