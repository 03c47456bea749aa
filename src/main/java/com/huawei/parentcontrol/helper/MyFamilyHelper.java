/*
 * Wraps the SNS family client so the app can read the signed-in account's family group, its
 * members and the children's login devices, report each outcome as an event, and copy the results
 * into local tables. Most public entry points first get an auth account task from HwAccountHelper,
 * then call the family client, and answer through the callback interfaces declared at the end of
 * the class. Some state is shared between calls on one instance: getFamilyMemberList stores the
 * latest member list, which updateGroupInfoAndMembers later writes, and getChildrenDeviceList
 * fills userDeviceMap, which getUserDeviceMap returns and updateUserLoginDevices can persist.
 * Device fetches for several children run on MyThreadPool and block on a latch for up to eight
 * seconds.
 */
package com.huawei.parentcontrol.helper;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.api.entity.sns.internal.FamilyIntentReq;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupInfoResp;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp.GroupMember;
import com.huawei.hms.support.api.entity.sns.internal.GetUserLoginDeviceReq;
import com.huawei.hms.support.api.entity.sns.internal.GetUserLoginDeviceResp;
import com.huawei.hms.support.api.entity.sns.json.SnsOutIntent;
import com.huawei.hms.support.api.sns.json.FamilyClient;
import com.huawei.hms.support.api.sns.json.Sns;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyGroupInfoTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyGroupInfoDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MyFamilyHelper {
    private static final String TAG = "MyFamilyHelper";
    /**
     * Status code that this class reads as "the user has no family". getGroupInfoTask answers it
     * with a made-up group whose id is "-1" and whose member count is 1. FamilyFailureListener
     * answers it with an empty member list.
     */
    private static final int GROUP_MEMBER_ERROR = 907134508;

    /**
     * Used to build the family client and to load the device scope string. The family page intent
     * is started with it, and FamilyFailureListener starts exception resolution with it only when
     * it is an Activity.
     */
    private final Context context;
    /**
     * Built once per instance with a null second argument, and used by every instance method that
     * calls the family service. The static getGroupInfo path builds its own client from the app
     * context instead.
     */
    private final FamilyClient familyClient;
    private ParentFamilyMemberDbHelper memberDbHelper;
    private ParentFamilyGroupInfoDbHelper groupInfoDbHelper;
    /**
     * Assigned only by getChildrenLoginDevices, and only when all child requests finish within the
     * wait. It stays null until then, and keeps its previous value after a timeout or interrupt.
     */
    private Map<String, List<GetUserLoginDeviceResp.DeviceInfo>> userDeviceMap;
    /**
     * Latest member list stored by onFamilyMemberListResult and read by updateGroupInfoAndMembers.
     * It is null until a member fetch on this same instance has succeeded.
     */
    private List<GetFamilyGroupMemberResp.GroupMember> groupMemberList;
    /**
     * Optional; when set, sendRefreshMessage posts message 1004 to it after the family page has
     * been started.
     */
    private Handler handler;

    /**
     * The two database helpers are process-wide singletons, so every instance reads and writes the
     * same member and group tables.
     */
    public MyFamilyHelper(Context context) {
        this.context = context;
        this.familyClient = Sns.getFamilyClient(this.context, null);
        this.memberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        this.groupInfoDbHelper = ParentFamilyGroupInfoDbHelper.getInstance();
    }

    /**
     * get group info
     *
     * @param listener result callback, if failed, GetFamilyGroupInfoResp is null
     */
    public static void getGroupInfo(final GroupInfoCallback listener) {
        // A null listener is only logged: nothing is requested and no event is reported. Otherwise
        // the listener is called exactly once on every path below.
        if (listener == null) {
            ParentControlLogger.logWarn(TAG, "OnGetGroupInfoListener callback is null");
            return;
        }
        ParentControlLogger.logInfo(TAG, "getGroupInfo start");

        // The auth request carries no extra scopes here, unlike getChildrenDeviceList, which adds
        // the device scope.
        List<Scope> scopes = new ArrayList<>();

        Task<AuthAccount> authTask = HwAccountHelper.getInstance().getAuthAccountTask(
                GlobalContextHelper.getAppContext(), scopes);

        // When no auth task can be created, the listener gets (null, null) at once and no event is
        // reported.
        if (authTask == null) {
            ParentControlLogger.logWarn(TAG, "getGroupInfo -> authAccountTask return null");
            listener.onResult(null, null);
            return;
        }

        getGroupInfoTask(listener, authTask);
    }

    /**
     * On auth failure it reports event 2884 (result 1, type 1) and answers (null, null). On auth
     * success with an empty token it answers (null, null) without a report. Otherwise it reports
     * the auth success, asks for the group info, and forwards the access token with every answer.
     * The no-family status becomes a made-up group, any other failure reports 2886 with result 1,
     * and a success reports 2886 with result 0.
     */
    private static void getGroupInfoTask(final GroupInfoCallback listener, Task<AuthAccount> authTask) {
        authTask.addOnFailureListener(e -> {
            ParentControlLogger.logWarn(TAG, "getGroupInfo -> create account task failed");

            // report failed result
            reportFamilyEvent(1, 1, 1);
            listener.onResult(null, null);
        });
        authTask.addOnSuccessListener(authAccount -> {
            if (authAccount == null || TextUtils.isEmpty(authAccount.getAccessToken())) {
                ParentControlLogger.logWarn(TAG, "getGroupInfo -> get authAccount or accessToken is empty");
                listener.onResult(null, null);
                return;
            }
            // report successful result
            reportFamilyEvent(0, 0, 1);
            // A new client built from the app context, because this static path has no instance
            // client to use.
            FamilyClient familyClient = Sns.getFamilyClient(GlobalContextHelper.getAppContext(), null);
            Task<GetFamilyGroupInfoResp> task = familyClient.getGroupInfo();
            task.addOnFailureListener(exception -> {
                ParentControlLogger.logWarn(TAG, "getGroupInfo failure");
                // Exceptions that carry no status code keep 1; for example, a plain
                // RuntimeException is reported as error code 1.
                int errorCodeFinal = 1;

                if (exception instanceof ResolvableApiException) {
                    ResolvableApiException apiException = (ResolvableApiException) exception;
                    errorCodeFinal = apiException.getStatusCode();
                    ParentControlLogger.logWarn(TAG, "getGroupInfo -> errorCode:" + apiException.getStatusCode());
                }

                // If the exception is also an ApiException, this block runs after the one above
                // and its status code is the one kept. Only this block checks for the no-family
                // status.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    errorCodeFinal = apiException.getStatusCode();
                    ParentControlLogger.logWarn(TAG, " onFailure errorCode:" + apiException.getStatusCode());
                    if (apiException.getStatusCode() == GROUP_MEMBER_ERROR) {
                        // current user have no family
                        // if onFailure return this error code, we think current user have no family.
                        GetFamilyGroupInfoResp noFamilyInfo = new GetFamilyGroupInfoResp();
                        // updateGroupInfoAndMembers and updateFamilyMemberInDatabase test for the
                        // "-1" id and clear the member table when they see it. A member count of 1
                        // counts the user alone. This path returns before the 2886 failure report.
                        noFamilyInfo.setGroupID("-1");
                        noFamilyInfo.setMemberNum(1);
                        listener.onResult(noFamilyInfo, authAccount.getAccessToken());
                        return;
                    }
                }

                // report get group info failed
                reportGroupInfoResult(1, errorCodeFinal);
                listener.onResult(null, authAccount.getAccessToken());
            });
            task.addOnSuccessListener(resp -> {
                reportGroupInfoResult(0, 0);
                // Both branches forward resp unchanged. A null response therefore arrives as
                // (null, token) after a result 0 has already been reported.
                if (resp == null) {
                    listener.onResult(null, authAccount.getAccessToken());
                } else {
                    listener.onResult(resp, authAccount.getAccessToken());
                }
            });
        });
    }

    /**
     * get current user role in family
     *
     * @param listener result callback, if failed role is null, message is error msg
     */
    public void getCurrentUserRole(final RoleCallback listener) {
        // The token only gates the lookup and is not passed on. A fresh helper then fetches the
        // members, and the member whose user id equals the stored login user id supplies the role.
        // The listener gets (role, "success"), or null with a message when the token fails, the
        // list is empty or no member matches.
        HwAccountHelper.getInstance().getAccountAccessToken(new HwAccountHelper.OnGetAccountAccessTokenListener() {
            @Override
            public void getTokenFailed(String message) {
                // failed
                listener.onResult(null, message);
            }

            @Override
            public void getTokenSuccess(String accessToken) {
                // get family group member list
                MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
                myFamilyHelper.getFamilyMemberList((groupMemberList, message) -> {
                    // An empty list, which is what the no-family status produces, gets the same
                    // message as a user who is not found.
                    if (CollectionUtils.isEmpty(groupMemberList)) {
                        ParentControlLogger.logInfo(TAG, "groupMemberList is empty");
                        listener.onResult(null, "not found current user in family member");
                        return;
                    }

                    // The user id is read from the local key-value table rather than from the
                    // account just used, so the match depends on that table being current.
                    String userId = RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId();
                    // current login user
                    GroupMember currentUser = null;
                    for (GroupMember groupMember : groupMemberList) {
                        // Null entries are skipped, and the first member with a matching id wins
                        // because of the break.
                        if (groupMember == null) {
                            ParentControlLogger.logInfo(TAG, "member is null ");
                            continue;
                        }

                        // get out AuthAccount userId, if group member list have this userId,
                        // the user is family member, otherwise not
                        if (userId.equals(groupMember.getUserID())) {
                            currentUser = groupMember;
                            break;
                        }
                    }
                    if (currentUser == null) {
                        ParentControlLogger.logWarn(TAG, "user is not in family");

                        listener.onResult(null, "not found current user in family member");
                        return;
                    }
                    // The role is the Integer taken directly from the matching GroupMember.
                    listener.onResult(currentUser.getRole(), "success");
                });
            }
        });
    }

    /**
     * report interface result
     *
     * @param result result(0:success, 1:failed)
     * @param errorCode error code, success code is 0
     * @param userRole current user role
     * @param userId current user id
     * @param childrenSize children number
     */
    public void reportRoleResult(int result, int errorCode, int userRole, String userId, int childrenSize) {
        // Builds event 2885 with the user id anonymized before it is sent. FamilyFailureListener
        // calls it with result 1, role -1, an empty user id and a children size of -1.
        Map<String, Object> maps = ReporterUtils.buildParam("RESULT", result);
        maps.put("ERRORCODE", errorCode);
        maps.put("USERROLE", userRole);
        maps.put("CHILDRENSIZE", childrenSize);
        maps.put("USERID", ReporterUtils.anonymizeId(userId));
        ReporterUtils.reportEventWithContent(2885, maps);
    }

    /**
     * get and store family members.
     *
     * @param callback return GroupMember, if failed string is error msg
     */
    public void getFamilyMemberList(final FamilyMemberCallback callback) {
        // There is no auth step here; the instance client is called directly. Failures go to
        // FamilyFailureListener, which can turn the no-family status into an empty list. Successes
        // go to onFamilyMemberListResult, which stores the list before calling back.
        if (callback == null) {
            ParentControlLogger.logWarn(TAG, "getFamilyGroupMemberList callback is null");
            return;
        }
        Task<GetFamilyGroupMemberResp> task = familyClient.getGroupMemberList();
        task.addOnFailureListener(new FamilyFailureListener("getFamilyMemberList", callback));
        task.addOnSuccessListener(resp -> onFamilyMemberListResult(callback, resp));
    }

    /**
     * get current user authority and family member list
     *
     * @param callback result callback, if failed, string is error msg.
     */
    public void getAuthorityAndFamilyMembers(FamilyMemberCallback callback) {
        // Unlike getGroupInfo, the callback is not null-checked. An auth task that cannot be
        // created, or that fails, answers (null, "auth account task error"). A failure also
        // reports event 2884 with type 0.
        Task<AuthAccount> authTask = HwAccountHelper.getInstance()
                .getAuthAccountTask(context, new ArrayList<Scope>());
        if (authTask == null) {

            ParentControlLogger.logWarn(TAG, "getAuthorityAndFamilyMemberList return null");
            callback.onResult(null, "auth account task error");
            return;
        }
        authTask.addOnFailureListener(e -> {
            ParentControlLogger.logWarn(TAG, "getAuthorityAndFamilyMemberList FailureListener message = " + e.getMessage());

            reportFamilyEvent(1, 1, 0);
            callback.onResult(null, "auth account task error");
        });
        // The auth result only gates the member fetch; the account's token is not checked on this
        // path.
        authTask.addOnSuccessListener(authAccount -> onAuthorityAccountSuccess(callback, authAccount));
    }

    /**
     * update login devices of a user in local db.
     *
     * @param callback result callback
     */
    public void updateDatabaseChildDevice(String accessToken, String userId, DoneCallback callback) {
        // The callback's onDone runs exactly once on every path: here for bad input, and later for
        // a device error, a null response or a completed database write.
        if (callback == null) {
            ParentControlLogger.logWarn(TAG, "updateDatabaseChildDevice callback is null");
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            ParentControlLogger.logWarn(TAG, "updateDatabaseChildDevice accessToken or userId is null");
            callback.onDone();
            return;
        }
        // The pool thread only issues the request; the database write happens in the task listener
        // in updateLoginDevice.
        MyThreadPool.getInstance().submit(() -> updateLoginDeviceInDatabase(userId, accessToken, callback));
    }

    /**
     * get and store children device.
     *
     * @param listener result callback, if failed, result is 1 and string is error msg
     */
    public void getChildrenDeviceList(final ResultCallback listener) {
        // Requests an auth account that carries the device scope read from resources. On success
        // the children's devices are fetched on the pool, and the listener receives 0 with
        // "success" or 1 with a message.
        ParentControlLogger.logInfo(TAG, "getChildrenDeviceList, start");
        if (listener == null) {
            ParentControlLogger.logWarn(TAG, "getChildrenDeviceList -> callback is null");
            return;
        }

        List<Scope> scopes = new ArrayList<>();
        scopes.add(new Scope(context.getResources().getString(R.string.get_device_scope_url)));

        Task<AuthAccount> task = HwAccountHelper.getInstance().getAuthAccountTask(context, scopes);
        if (task == null) {
            ParentControlLogger.logWarn(TAG, "getChildrenDeviceList -> getAuthAccountTask return null");
            callbackFailure(listener, "create account task failed");
            return;
        }
        task.addOnSuccessListener(authAccount -> onChildrenAuthAccount(listener, authAccount));
        // A task completes only once, so only one of the two listeners registered above runs.
        task.addOnFailureListener(exception -> onChildrenAuthFailure(listener, exception));
    }

    /**
     * get login device list of a user
     *
     * @param deviceReq login device info
     * @param callback result callback
     */
    public void getChildDeviceList(GetUserLoginDeviceReq deviceReq, LoginDeviceCallback callback) {
        // Single-user device lookup with no event reporting: failure status codes are only logged,
        // and onSuccess may receive a null response.
        if (callback == null) {
            ParentControlLogger.logWarn(TAG, "getChildDeviceList deviceReq or callback is null");
            return;
        }

        // Input is checked only after the callback check, so a null callback returns silently
        // while bad input reaches onError.
        if (deviceReq == null || TextUtils.isEmpty(deviceReq.getUserId())
                || TextUtils.isEmpty(deviceReq.getAccessToken())) {
            ParentControlLogger.logWarn(TAG, "getChildDeviceList deviceReq userId or accessToken is empty");

            callback.onError();
            return;
        }

        ParentControlLogger.logInfo(TAG, "getChildrenDeviceList -> begin get user login device");
        Task<GetUserLoginDeviceResp> deviceTask = familyClient.getUserLoginDevice(deviceReq);
        deviceTask.addOnFailureListener(e -> {
            ParentControlLogger.logWarn(TAG, "getChildDeviceList -> get current child login device failure");
            if (e instanceof ResolvableApiException) {
                ResolvableApiException apiException = (ResolvableApiException) e;
                ParentControlLogger.logWarn(TAG, "getChildDeviceList -> ResolvableApiException: " + apiException.getStatusCode());
            }

            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                ParentControlLogger.logWarn(TAG, "getChildDeviceList -> ApiException: " + apiException.getStatusCode());
            }
            callback.onError();
        });
        deviceTask.addOnSuccessListener(deviceResp -> {
            ParentControlLogger.logInfo(TAG, "getChildrenDeviceList -> get deviceList success");

            callback.onSuccess(deviceResp);
        });
    }

    /**
     * update user login device table in db
     */
    public void updateUserLoginDevices(Map<String, List<GetUserLoginDeviceResp.DeviceInfo>> deviceMap) {
        // Flattens the map into one row per non-null device, tagged with the map key as the user
        // id, and writes all rows in a single updateAll call. Example: {A:[d1,d2], B:[d3]} gives
        // three rows with user ids A, A and B. A user whose device list is null adds no rows.
        ParentControlLogger.logInfo(TAG, "updateUserLoginDevice -> begin");
        if (deviceMap == null) {
            ParentControlLogger.logWarn(TAG, "updateUserLoginDevice -> userDeviceMap is null");
            return;
        }
        // update device manufactory and model info
        List<ParentUserLoginDeviceTable> deviceList = new ArrayList<>();

        for (Map.Entry<String, List<GetUserLoginDeviceResp.DeviceInfo>> entry : deviceMap.entrySet()) {
            // key:userId, value:device info list
            List<ParentUserLoginDeviceTable> tableList = convertToLoginDeviceTables(entry.getValue(), entry.getKey());
            deviceList.addAll(tableList);
        }

        ParentUserLoginDeviceDbHelper.getInstance().updateAll(deviceList);
    }

    /**
     * Returns the instance's map itself, which is null until a children fetch has finished within
     * the wait.
     */
    public Map<String, List<GetUserLoginDeviceResp.DeviceInfo>> getUserDeviceMap() {
        return userDeviceMap;
    }

    /**
     * Event 2884 (result 0, type 0) is sent right after the member request starts, not after it
     * completes.
     */
    private void onAuthorityAccountSuccess(FamilyMemberCallback callback, AuthAccount authAccount) {
        ParentControlLogger.logInfo(TAG, "getAuthorityAndFamilyMemberList success");
        getFamilyMemberList(callback);

        reportFamilyEvent(0, 0, 0);
    }

    /**
     * Error code 1 is reported unless the exception is an ApiException, whose status code is used
     * instead. The report uses type 2.
     */
    private void onChildrenAuthFailure(ResultCallback listener, Exception exception) {
        int errorCode = 1;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            errorCode = apiException.getStatusCode();
            ParentControlLogger.logWarn(TAG, "getChildrenDeviceList -> failure errorCode:" + apiException.getStatusCode());
        }

        reportFamilyEvent(1, errorCode, 2);
        callbackFailure(listener, "account task return failure");
    }

    /**
     * Auth success is reported before the token is checked, so an empty token still counts as a
     * success in event 2884 and then fails the listener.
     */
    private void onChildrenAuthAccount(ResultCallback listener, AuthAccount authAccount) {
        reportFamilyEvent(0, 0, 2);

        if (authAccount == null || TextUtils.isEmpty(authAccount.getAccessToken())) {
            ParentControlLogger.logWarn(TAG, "getChildrenDeviceList -> get accessToken failed");
            callbackFailure(listener, "access token return null msg");
            return;
        }

        ParentControlLogger.logInfo(TAG, "getChildrenDeviceList get authAccount success");

        // get children login device async
        getChildrenLoginDeviceAsync(authAccount.getAccessToken(), listener);
    }

    /**
     * The child ids come from the local member table, so that table must already have been filled,
     * for example by updateGroupInfoAndMembers. With no children the listener gets result 1
     * without any network call.
     */
    private void getChildrenLoginDeviceAsync(String accessToken, ResultCallback listener) {
        if (listener == null) {
            ParentControlLogger.logWarn(TAG, "getChildrenLoginDeviceAsync -> callback is null.");
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            ParentControlLogger.logWarn(TAG, "getChildrenLoginDeviceAsync -> accessToken is null.");
            callbackFailure(listener, "access token return null msg");
            return;
        }
        // get family members who are children
        List<String> childrenMemberList = memberDbHelper.queryChildrenMembers();
        if (childrenMemberList == null || childrenMemberList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "getChildrenLoginDeviceAsync -> childrenMemberList is empty.");
            callbackFailure(listener, "children member list is null");
            return;
        }

        // use thread pool to get children login device
        MyThreadPool.getInstance().submit(() -> fetchChildrenLoginDevices(accessToken, childrenMemberList, listener));
    }

    /**
     * callbackSuccess always runs once the wait ends, even after a timeout, an interrupt or failed
     * child requests. Result 0 only means the fetch step finished.
     */
    private void fetchChildrenLoginDevices(String accessToken, List<String> childrenMemberList, ResultCallback listener) {
        ParentControlLogger.logInfo(TAG, "getChildrenLoginDeviceAsync -> start get children login devices.");
        getChildrenLoginDevices(accessToken, childrenMemberList);
        ParentControlLogger.logInfo(TAG, "getChildrenLoginDeviceAsync -> get children login devices end.");
        callbackSuccess(listener);
    }

    /**
     * A null response gives (null, message). Otherwise the list is logged on the pool and stored
     * in groupMemberList before the callback runs, so a callback can go on to call
     * updateGroupInfoAndMembers on this instance.
     */
    private void onFamilyMemberListResult(FamilyMemberCallback callback, GetFamilyGroupMemberResp resp) {
        if (resp == null) {
            callback.onResult(null, "group member list is null");
            ParentControlLogger.logWarn(TAG, "getFamilyMemberList task result return null");
            return;
        }
        List<GroupMember> memberList = resp.getGroupMemList();
        ParentControlLogger.logInfo(TAG, "getFamilyMemberList get memberList size: " + memberList.size());
        logFamilyMemberList(memberList);
        groupMemberList = memberList;

        callback.onResult(memberList, "success");
    }

    /**
     * The message is not used. A group id of "-1" stores an empty member list. Any other id stores
     * the converted list, with stored guard and contract statuses kept. A null list stores nothing.
     */
    private void updateFamilyMemberInDatabase(String groupId, List<GroupMember> memberList, String msg) {
        // This check runs before the null check, so for a "-1" group the member table is emptied
        // even when the member fetch failed and passed a null list.
        if ("-1".equals(groupId)) {
            ParentControlLogger.logError(TAG, "updateFamilyMemberInDatabase current user have no family.");
            memberDbHelper.updateAll(new ArrayList<ParentFamilyMemberTable>());
            return;
        }
        if (memberList == null) {
            ParentControlLogger.logWarn(TAG, "updateFamilyMemberInDatabase memberList is null");
            return;
        }
        // changeMemberStructureList reads the stored statuses for each member before updateAll
        // writes the new rows.
        List<ParentFamilyMemberTable> memberTable = changeMemberStructureList(memberList, groupId);
        memberDbHelper.updateAll(memberTable);
    }

    /**
     * Body of the task submitted by updateDatabaseChildDevice; it delegates to updateLoginDevice
     * with the same arguments.
     */
    private void updateLoginDeviceInDatabase(String userId, String accessToken, DoneCallback callback) {
        updateLoginDevice(userId, accessToken, callback);
    }

    /**
     * Reports event 2887 with result 1 and either the status code or 1. The latch is counted down
     * on failure too, so a failed child does not hold the wait for the full eight seconds; that
     * child simply gets no map entry.
     */
    private void onChildLoginDeviceFailure(String userId, CountDownLatch countDownLatch, Exception exception) {
        int errorCode = 1;
        ParentControlLogger.logWarn(TAG, "getChildLoginDevice -> get current child login device failure");
        if (exception instanceof ResolvableApiException) {
            ResolvableApiException apiException = (ResolvableApiException) exception;
            errorCode = apiException.getStatusCode();
            ParentControlLogger.logWarn(TAG, "getChildLoginDevice -> ResolvableApiException, errorCode: " + apiException.getStatusCode());
        }

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            errorCode = apiException.getStatusCode();
            ParentControlLogger.logWarn(TAG, "getChildLoginDevice -> ApiException, errorCode: " + apiException.getStatusCode());
        }

        reportChildLoginDeviceResult(1, errorCode, userId);
        countDownLatch.countDown();
    }

    /**
     * Counts down in every case. A null response adds no entry, while a response with a null
     * device list adds the user id mapped to null, which updateUserLoginDevices later turns into
     * no rows.
     */
    private void onChildLoginDeviceSuccess(String userId, Map<String, List<GetUserLoginDeviceResp.DeviceInfo>> deviceMap, CountDownLatch countDownLatch, GetUserLoginDeviceResp deviceResp) {
        reportChildLoginDeviceResult(0, 0, userId);
        ParentControlLogger.logInfo(TAG, "get child login deviceList success");
        if (deviceResp != null) {
            ParentControlLogger.logInfo(TAG, "login device list size:"
                    + (deviceResp.getDeviceList() == null ? 0 : deviceResp.getDeviceList().size()));
            deviceMap.put(userId, deviceResp.getDeviceList());
        }
        countDownLatch.countDown();
    }

    /**
     * Fetches one user's devices and writes them with updateByUerId, scoped to that user id,
     * instead of the updateAll used for the whole map.
     */
    private void updateLoginDevice(String userId, String accessToken, DoneCallback callback) {
        GetUserLoginDeviceReq loginDeviceReq = new GetUserLoginDeviceReq();
        loginDeviceReq.setUserId(userId);
        loginDeviceReq.setAccessToken(accessToken);

        getChildDeviceList(loginDeviceReq, new LoginDeviceCallback() {
            @Override
            public void onError() {
                ParentControlLogger.logWarn(TAG, "updateLoginDevice get device error");
                callback.onDone();
            }

            @Override
            public void onSuccess(GetUserLoginDeviceResp resp) {
                if (resp == null) {
                    ParentControlLogger.logWarn(TAG, "updateLoginDevice deviceList is null");
                    callback.onDone();
                    return;
                }

                // update device manufactory and model info
                List<ParentUserLoginDeviceTable> deviceList = convertToLoginDeviceTables(resp.getDeviceList(), userId);
                ParentUserLoginDeviceDbHelper.getInstance().updateByUerId(deviceList, userId);
                callback.onDone();
            }
        });
    }

    /**
     * get children device
     */
    private void getChildrenLoginDevices(String accessToken, List<String> childrenMemberList) {
        // An empty token returns at once and leaves userDeviceMap unchanged.
        if (TextUtils.isEmpty(accessToken)) {
            ParentControlLogger.logWarn(TAG, "getChildLoginDevice -> accessToken is null.");
            return;
        }
        ParentControlLogger.logInfo(TAG, "getChildLoginDevice -> start get child login device.");

        // key:childUserId, value:DeviceInfo list
        Map<String, List<GetUserLoginDeviceResp.DeviceInfo>> deviceMap = new HashMap<>();
        // use CountDownLatch to return asynchronous task to synchronous
        CountDownLatch countDownLatch = new CountDownLatch(childrenMemberList.size());
        // One request per child, each counting the latch down once. Example: with three ids the
        // latch starts at 3; if all three answer within eight seconds, await returns true and the
        // map replaces userDeviceMap, even when a failed child left it with only two entries. A
        // repeated id counts twice, but its later answer overwrites the same key.
        for (String userId : childrenMemberList) {
            GetUserLoginDeviceReq userLoginDeviceReq = new GetUserLoginDeviceReq();
            userLoginDeviceReq.setUserId(userId);
            userLoginDeviceReq.setAccessToken(accessToken);

            // get child login device async
            Task<GetUserLoginDeviceResp> loginDeviceTask = familyClient.getUserLoginDevice(userLoginDeviceReq);
            loginDeviceTask.addOnFailureListener(e -> onChildLoginDeviceFailure(userId, countDownLatch, e));
            loginDeviceTask.addOnSuccessListener(deviceResp -> onChildLoginDeviceSuccess(userId, deviceMap, countDownLatch, deviceResp));
        }

        // The latch turns the callbacks back into a blocking wait, so this method must run on a
        // worker thread, as fetchChildrenLoginDevices does.
        try {
            ParentControlLogger.logInfo(TAG, "getChildDevice begin wait");

            // return asynchronous task to synchronous, 8.0s is max wait time
            if (countDownLatch.await(8L, TimeUnit.SECONDS)) {
                // On timeout, await returns false and the partly filled map is discarded, leaving
                // userDeviceMap as it was.
                ParentControlLogger.logInfo(TAG, "getChildDevice lower than max wait time");
                userDeviceMap = deviceMap;
            }

        } catch (InterruptedException interruptedException) {
            // An interrupt is only logged; userDeviceMap keeps its earlier value.
            ParentControlLogger.logWarn(TAG, "getChildDevice InterruptedException");
        }
    }

    /**
     * change family group memberList type
     *
     * @param dataList family memberList
     * @param groupId family group Id
     * @return List<ParentFamilyMemberTable>
     */
    private List<ParentFamilyMemberTable> changeMemberStructureList(List<GetFamilyGroupMemberResp.GroupMember> dataList, String groupId) {
        // Builds one row per non-null member, with two table lookups per member for the stored
        // contract and guard statuses. A null list or an empty group id gives an empty list, which
        // callers then pass straight to updateAll.
        if (dataList == null || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "changeMemberStructureList -> memberList or groupId is null");
            return new ArrayList<>(0);
        }
        List<ParentFamilyMemberTable> resultList = new ArrayList<>();
        for (GetFamilyGroupMemberResp.GroupMember item : dataList) {
            if (item == null) {
                ParentControlLogger.logWarn(TAG, "changeMemberStructureList -> member is null");
                continue;
            }
            ParentFamilyMemberTable table = new ParentFamilyMemberTable();
            table.setGroupId(groupId);
            table.setUserId(item.getUserID());
            table.setNickName(item.getNickName());
            table.setImageUrl(item.getImageURL());
            table.setJoinTime(item.getJoinTime());
            table.setAge(item.getAge());
            table.setRole(item.getRole());
            // keep the stored contract status
            int contractStatus = ParentFamilyMemberDbHelper.getInstance().queryContractStatusByStudentId(item.getUserID());
            table.setContractStatus(contractStatus);
            // a new member gets the default guard status
            ParentFamilyMemberTable memberTable = memberDbHelper.queryMemberInfoByUserId(item.getUserID());
            if (memberTable == null) {
                table.setGuardStatus(1);
            } else {
                // if exist, guard status unchanged
                table.setGuardStatus(memberTable.getGuardStatus());
            }
            resultList.add(table);
        }
        return resultList;
    }

    /**
     * Turns each non-null device into a row for userId. The type comes from switchDeviceTypeToNum
     * and the id fields from setDeviceIdAndType, so a device whose id types don't match keeps no
     * id. A null list gives an empty list.
     */
    private List<ParentUserLoginDeviceTable> convertToLoginDeviceTables(List<GetUserLoginDeviceResp.DeviceInfo> deviceList, String userId) {
        ParentControlLogger.logInfo(TAG, "addUserLoginDevice -> begin userId=" + ReporterUtils.anonymizeId(userId));

        List<ParentUserLoginDeviceTable> tableList = new ArrayList<>();
        if (deviceList == null) {
            ParentControlLogger.logWarn(TAG, "addUserLoginDevice deviceList is null");
            return tableList;
        }
        for (GetUserLoginDeviceResp.DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo == null) {
                ParentControlLogger.logWarn(TAG, "addUserLoginDevice device is null");
                continue;
            }

            String deviceType = switchDeviceTypeToNum(deviceInfo.getDeviceType());
            ParentUserLoginDeviceTable userLoginDevice = new ParentUserLoginDeviceTable();
            setDeviceIdAndType(deviceInfo, userLoginDevice);

            userLoginDevice.setUserId(userId);
            userLoginDevice.setDeviceType(deviceType);
            userLoginDevice.setDeviceModel(deviceInfo.getDeviceModel());
            userLoginDevice.setManufactory(deviceInfo.getManufactory());
            userLoginDevice.setDeviceName(deviceInfo.getDeviceName());
            userLoginDevice.setBrandName(deviceInfo.getBrandName());
            userLoginDevice.setLoginTime(deviceInfo.getLoginTime());
            userLoginDevice.setLogoutTime(deviceInfo.getLogoutTime());
            tableList.add(userLoginDevice);
        }
        return tableList;
    }

    /**
     * The first id pair is checked first, so when both types are 9 the first pair wins. When
     * neither is 9, the row keeps no id or id type.
     */
    private void setDeviceIdAndType(GetUserLoginDeviceResp.DeviceInfo deviceInfo, ParentUserLoginDeviceTable userLoginDevice) {
        if (deviceInfo == null || userLoginDevice == null) {
            ParentControlLogger.logWarn(TAG, "setDeviceIdAndDeviceIdType -> deviceInfo or userLoginDevice is null.");
            return;
        }

        // device id type 9 is udid
        if (deviceInfo.getDeviceIdType1().intValue() == 9) {
            userLoginDevice.setDeviceId(deviceInfo.getDeviceID1());
            userLoginDevice.setDeviceIdType(deviceInfo.getDeviceIdType1());
        } else if (deviceInfo.getDeviceIdType2().intValue() == 9) {
            userLoginDevice.setDeviceId(deviceInfo.getDeviceID2());
            userLoginDevice.setDeviceIdType(deviceInfo.getDeviceIdType2());
        } else {
            ParentControlLogger.logWarn(TAG, "setDeviceIdAndDeviceIdType -> deviceIdType is not udid. type1:" + deviceInfo.getDeviceIdType1() + "type2:" + deviceInfo.getDeviceIdType2());
        }
    }

    /**
     * switch device type to num/int
     *
     * @param deviceType device type
     * @return device type
     */
    private String switchDeviceTypeToNum(String deviceType) {
        // Exactly two literal type strings map to "14" and "17". Any other value, including null
        // or empty, gives "", which is then stored as the device type.
        if (!TextUtils.isEmpty(deviceType)) {
            switch (deviceType) {
                case "\u624b\u673a":
                    return "14";
                case "\u5e73\u677f":
                    return "17";
                default:
                    ParentControlLogger.logWarn(TAG, "switchDeviceTypeToNum -> deviceType is not phone and pad");
                    break;
            }
        } else {
            ParentControlLogger.logWarn(TAG, "switchDeviceTypeToNum -> deviceType is null");
        }
        return "";
    }

    /**
     * jump to family group page
     */
    public void jumpToFamilyGroupPage() {
        // Sends request type 1; jumpToFamilyHome sends a request with no type set. Both go through
        // startFamilyIntent.
        FamilyIntentReq familyIntentReq = new FamilyIntentReq();
        familyIntentReq.setType(1);
        startFamilyIntent(familyIntentReq);
    }

    /**
     * Writes each non-null member with the caller's guard status, one insertOrUpdate at a time.
     * Unlike changeMemberStructureList, it does not keep the stored guard status and sets no
     * contract status. A null list or an empty group id writes nothing.
     */
    public void insertOrUpdateMembers(List<GetFamilyGroupMemberResp.GroupMember> memberList, String groupId,
           int guardStatus) {
        if (memberList == null || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "memberList or groupId is null");
            return;
        }
        for (GetFamilyGroupMemberResp.GroupMember item : memberList) {
            if (item == null) {
                ParentControlLogger.logWarn(TAG, "member is null");
                continue;
            }
            ParentFamilyMemberTable table = new ParentFamilyMemberTable();
            table.setGroupId(groupId);
            table.setUserId(item.getUserID());
            table.setNickName(item.getNickName());
            table.setImageUrl(item.getImageURL());
            table.setJoinTime(item.getJoinTime());
            table.setAge(item.getAge());
            table.setRole(item.getRole());
            table.setGuardStatus(guardStatus);
            memberDbHelper.insertOrUpdate(table);
        }
    }

    /**
     * May be called at any time; sendRefreshMessage reads the field only when the family page has
     * been started.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Message.obtain ties message 1004 to the handler, and it is delivered 500 ms later. Without a
     * handler nothing happens.
     */
    private void sendRefreshMessage() {
        if (handler != null) {
            Message msg = Message.obtain(handler, 1004);
            handler.sendMessageDelayed(msg, 500L);
        }
    }

    /**
     * Runs the auth and member fetch, then writes the result under the given group id through
     * updateFamilyMemberInDatabase. The fetched list is also stored on this instance.
     */
    public void updateFamilyMemberByGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "updateFamilyMemberInDatabase groupId is empty");
            return;
        }
        getAuthorityAndFamilyMembers((resultList, msg) -> updateFamilyMemberInDatabase(groupId, resultList, msg));
    }

    /**
     * The group row is written first, even for the no-family id "-1", which is then followed by an
     * empty member table. Example: the made-up group from getGroupInfo (id "-1", member count 1)
     * stores one group row and clears the members.
     */
    public void updateGroupInfoAndMembers(GetFamilyGroupInfoResp infoResp) {
        if (infoResp == null) {
            ParentControlLogger.logWarn(TAG, "updateFamilyMemberListAndGroupInfo groupInfo is null");
            return;
        }
        ParentControlLogger.logInfo(TAG, "updateFamilyMemberListAndGroupInfo start.");

        // update group info to table,but if current user not have family, that groupId value is "-1".
        String groupId = infoResp.getGroupID();
        ParentFamilyGroupInfoTable groupInfoTable = new ParentFamilyGroupInfoTable(groupId,
                infoResp.getManagerID(), infoResp.getCreateTime(), infoResp.getMemberNum().intValue());

        groupInfoDbHelper.updateAll(groupInfoTable);

        if ("-1".equals(groupId)) {
            ParentControlLogger.logError(TAG, "current user have no family.");
            memberDbHelper.updateAll(new ArrayList<>());
            return;
        }

        // update family member list to table, and change structure
        List<ParentFamilyMemberTable> memberTable = changeMemberStructureList(groupMemberList, groupId);
        memberDbHelper.updateAll(memberTable);
    }

    /**
     * jump family home
     */
    public void jumpToFamilyHome() {
        FamilyIntentReq familyIntentReq = new FamilyIntentReq();
        startFamilyIntent(familyIntentReq);
    }

    /**
     * Failures use FamilyFailureListener without a callback, so they are only logged, may start
     * resolution and report event 2885. A response without an intent does nothing and sends no
     * refresh; otherwise the intent is started and a refresh message follows.
     */
    private void startFamilyIntent(FamilyIntentReq familyIntentReq) {
        Task<SnsOutIntent> snsOutIntentTask = familyClient.getFamilyIntent(familyIntentReq);
        snsOutIntentTask.addOnFailureListener(new FamilyFailureListener("getFamilyIntent"));
        snsOutIntentTask.addOnSuccessListener(new OnSuccessListener<SnsOutIntent>() {
            @Override
            public void onSuccess(SnsOutIntent outIntent) {
                if (outIntent == null || outIntent.getIntent() == null) {
                    return;
                }
                SafeContext.startActivitySafely(context, outIntent.getIntent(), TAG + ": RemoteGuardActivity");
                ParentControlLogger.logInfo(TAG, "jump to family home success");
                sendRefreshMessage();
            }
        });
    }

    /**
     * The loop runs on the pool over the same list object that the callback receives, and logs
     * only anonymized user ids.
     */
    private void logFamilyMemberList(List<GetFamilyGroupMemberResp.GroupMember> memberList) {
        MyThreadPool.getInstance().submit(() -> {
            for (GetFamilyGroupMemberResp.GroupMember groupMember : memberList) {
                if (groupMember == null) {
                    ParentControlLogger.logInfo(TAG, "familyMemberListLog groupMember null element");
                    continue;
                }
                ParentControlLogger.logInfo(TAG, "familyMemberListLog userId:" + ReporterUtils.anonymizeId(groupMember.getUserID()));
            }
        });
    }

    /**
     * Result code 1 marks failure; together with callbackSuccess's 0, these are the only codes
     * this class passes to a ResultCallback.
     */
    private void callbackFailure(ResultCallback listener, String failedMsg) {
        listener.onResult(1, failedMsg);
    }

    private void callbackSuccess(ResultCallback listener) {
        listener.onResult(0, "success");
    }

    /**
     * Sends event 2884. The type tells the callers apart: 1 from the getGroupInfo auth step, 0
     * from getAuthorityAndFamilyMembers and 2 from getChildrenDeviceList.
     */
    private static void reportFamilyEvent(int result, int errorCode, int type) {
        Map<String, Object> maps = ReporterUtils.buildParam("RESULT", result);
        maps.put("ERRORCODE", errorCode);
        maps.put("TYPE", type);
        ReporterUtils.reportEventWithContent(2884, maps);
    }

    /**
     * Sends event 2886 for the group info request: result 0 with code 0 on success, or result 1
     * with the status code or 1.
     */
    private static void reportGroupInfoResult(int result, int errorCode) {
        Map<String, Object> maps = ReporterUtils.buildParam("RESULT", result);
        maps.put("ERRORCODE", errorCode);
        ReporterUtils.reportEventWithContent(2886, maps);
    }

    /**
     * Sends event 2883 with the same three fields as reportFamilyEvent, and is public and static
     * so it can be called from outside.
     */
    public static void reportMemberResult(int result, int errorCode, int type) {
        Map<String, Object> maps = ReporterUtils.buildParam("RESULT", result);
        maps.put("ERRORCODE", errorCode);
        maps.put("TYPE", type);
        ReporterUtils.reportEventWithContent(2883, maps);
    }

    /**
     * Sends event 2887 once per child request, with the child's user id anonymized.
     */
    private void reportChildLoginDeviceResult(int result, int errorCode, String userId) {
        Map<String, Object> maps = ReporterUtils.buildParam("RESULT", result);
        maps.put("ERRORCODE", errorCode);
        maps.put("USERID", ReporterUtils.anonymizeId(userId));
        ReporterUtils.reportEventWithContent(2887, maps);
    }

    /**
     * getUserLoginDeviceListener
     */
    public interface LoginDeviceCallback {
        /**
         * onSuccess
         *
         * @param resp response
         */
        void onSuccess(GetUserLoginDeviceResp resp);

        /**
         * onError
         */
        void onError();
    }

    /**
     * get role
     */
    public interface RoleCallback {
        /**
         * result
         * @param role role
         * @param resultMsg resultmsg
         */
        void onResult(Integer role, String resultMsg);
    }

    /**
     * Receives a null list with a message on failure, an empty list for the no-family status, or
     * the response's list with "success".
     */
    public interface FamilyMemberCallback {
        /**
         * onResult
         *
         * @param resultMemberList resultMemberList
         * @param resultMsg  result message
         */
        void onResult(List<GetFamilyGroupMemberResp.GroupMember> resultMemberList, String resultMsg);
    }

    /**
     * resultCode is 0 for success or 1 for failure, as set by callbackSuccess and callbackFailure.
     */
    public interface ResultCallback {
        void onResult(int resultCode, String msg);
    }

    /**
     * Called exactly once per updateDatabaseChildDevice call that has a non-null callback.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * GroupInfoCallback
     */
    public interface GroupInfoCallback {
        /**
         * onResult
         *
         * @param groupInfo group info
         * @param accessToken accessToken
         */
        void onResult(GetFamilyGroupInfoResp groupInfo, String accessToken);
    }

    /**
     * Inner (non-static) class, so it can reach context and reportRoleResult on the outer
     * instance. The callback is optional: startFamilyIntent passes none, so a failure there only
     * logs, tries resolution and reports.
     */
    private class FamilyFailureListener implements OnFailureListener {
        private String operationName;
        private FamilyMemberCallback callback;

        FamilyFailureListener(String operationName, FamilyMemberCallback callback) {
            this.operationName = operationName;
            this.callback = callback;
        }

        FamilyFailureListener(String operationName) {
            this.operationName = operationName;
        }

        @Override
        public void onFailure(Exception exception) {
            // The message logged here is the same one passed to the callback at the end.
            ParentControlLogger.logWarn(TAG, operationName + " onFailure msg:" + exception.getMessage());
            int errorCode = 1;

            if (exception instanceof ResolvableApiException) {
                ResolvableApiException apiException = (ResolvableApiException) exception;
                errorCode = apiException.getStatusCode();
                ParentControlLogger.logWarn(TAG, operationName + " onFailure errorCode:" + apiException.getStatusCode());

                // With a callback, the no-family status answers an empty list and returns before
                // resolution and reporting. Without a callback it goes on to resolution below.
                if (apiException.getStatusCode() == GROUP_MEMBER_ERROR && callback != null) {
                    // current user have no family
                    callback.onResult(new ArrayList<GroupMember>(0), "group member list is null");
                    return;
                }

                // Resolution starts only when the context is an Activity, using request code 0. A
                // SendIntentException is logged, and the method then goes on to the checks below.
                try {
                    if (context instanceof Activity) {
                        apiException.startResolutionForResult((Activity) context, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                    ParentControlLogger.logError(TAG, operationName + " onFailure exception = " + e.getLocalizedMessage());
                }
            }

            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                errorCode = apiException.getStatusCode();
                ParentControlLogger.logWarn(TAG, operationName + " onFailure errorCode:" + apiException.getStatusCode());

                // The same no-family check for ApiException. An exception that already returned in
                // the block above never reaches it.
                if (apiException.getStatusCode() == GROUP_MEMBER_ERROR && callback != null) {
                    // current user have no family
                    callback.onResult(new ArrayList<GroupMember>(0), "group member list is null");
                    return;
                }

                // For status 6005, this also starts getFamilyInfoInAdvance, then reports the
                // failure like any other.
                if (apiException.getStatusCode() == 6005) {
                    ParentControlLogger.logWarn(TAG, operationName + " ApiException errorCode:" + apiException.getStatusCode());
                    new RemoteGuardHelper(GlobalContextHelper.getAppContext()).getFamilyInfoInAdvance();
                }
            }

            // Every failure that reaches this point reports event 2885 with result 1 and the last
            // status code read, or 1. A present callback then gets a null list and the exception
            // message.
            reportRoleResult(1, errorCode, -1, "", -1);
            if (callback != null) {
                callback.onResult(null, exception.getMessage());
            }
        }
    }
}
