/*
 * Handles work for the unused alert on the IntentService worker thread, one intent at a time,
 * chosen by the intent action. The clock start, stop and disable actions go straight to
 * UnusedAlertHelper. The notify action first makes sure an account is known, either cached in
 * LocationRequestClient or obtained through a queued login check, and then pushes an alert message
 * to each member user. Push results are gathered until every member has answered. Full success
 * restarts the clock, while failures or a missing network schedule a delayed resend with a retry
 * count, at most three of them.
 */
package com.huawei.parentcontrol.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.helper.UnusedAlertHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.logic.client.CommonPushClient;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unused alert service.
 */
public class UnusedAlertService extends IntentService {
    private static final String TAG = "UnusedAlertService";
    private static final String ACTION_ALERT_START_CLOCK = "service.UnusedAlertService.start_unused_clock";
    private static final String ACTION_ALERT_STOP_CLOCK = "service.UnusedAlertService.stop_unused_clock";
    private static final String ACTION_DISABLE_UNUSED_ALERT = "service.UnusedAlertService.disable_unused_alert";
    private static final String ACTION_ALERT_NOTIFY = "service.UnusedAlertService.unused_alert_notify";
    private static final String PARAM_TIMESTAMP_KEY = "clock_time";
    private static final String PARAM_RETRY_TIME = "retryTime";
    private static final String PARAM_MEMBER_USER_ID = "userIdList";
    private static final int RETRY_TIME_3 = 3;
    private static final int MAX_RETRY_TIME = RETRY_TIME_3;
    private static final int NO_RETRY_TIME = 0;
    /**
     * Milliseconds, so the delays below are 300000, 1800000 and 3600000.
     */
    private static final int ONE_MINUTE = 60 * 1000;
    private static final int DELAY_5_MINUTES = 5 * ONE_MINUTE;
    private static final int DELAY_30_MINUTES = 30 * ONE_MINUTE;
    private static final int DELAY_60_MINUTES = 60 * ONE_MINUTE;
    /**
     * Indexed by tag minus 1: retry 1 waits 5 minutes, retry 2 waits 30 and retry 3 waits 60; a
     * tag above MAX_RETRY_TIME is rejected before indexing.
     */
    private static final int[] RETRY_DELAYS_MS = { DELAY_5_MINUTES, DELAY_30_MINUTES, DELAY_60_MINUTES };
    private LocationRequestClient requestHandler;
    /**
     * The sender account for pushes, refreshed on each notify intent either from the request
     * client or from a successful login.
     */
    private AccountInfo accountInfo;
    private LocationLoginClient controlLogic;

    public UnusedAlertService() {
        super("UnusedAlertService");
    }

    /**
     * Builds an explicit intent for this service with the given action and optional extras; with a
     * null context nothing starts.
     */
    public static void start(Context context, String action, Bundle args) {
        ParentControlLogger.logInfo(TAG, "startUnusedAlertService action: " + action);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "startUnusedAlertService -> null context");
            return;
        }
        Intent intent = new Intent(context, UnusedAlertService.class);
        intent.setAction(action);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both clients are fetched once here, before any onHandleIntent call uses them; the
        // request client is built on the login client.
        controlLogic = LocationLoginClient.getInstance(this.getApplicationContext());
        requestHandler = LocationRequestClient.getInstance(controlLogic);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            ParentControlLogger.logError(TAG, "onHandleIntent intent is null");
            return;
        }
        String action = intent.getAction();
        ParentControlLogger.logInfo(TAG, "onHandleIntent action: " + action);
        if (TextUtils.isEmpty(action)) {
            ParentControlLogger.logWarn(TAG, "action is empty");
            return;
        }
        switch (action) {
            case ACTION_ALERT_NOTIFY:
                // The resend runs only once an account is available; if the login fails, it never
                // runs for this intent.
                ensureLoggedIn(intent, this::resendUnusedAlert);
                break;
            case ACTION_ALERT_START_CLOCK:
                UnusedAlertHelper.restartClocking(this, true);
                break;
            case ACTION_ALERT_STOP_CLOCK:
                UnusedAlertHelper.stopClocking(this);
                break;
            case ACTION_DISABLE_UNUSED_ALERT:
                UnusedAlertHelper.disableUnusedAlert(this);
                break;
            default:
                ParentControlLogger.logWarn(TAG, "unSupport action: " + action);
        }
    }

    private void ensureLoggedIn(Intent intent, Consumer<Intent> callback) {
        // The account passed in is ignored and the consumer only replays the original intent, so
        // the cached path and the login path run the same work.
        Consumer<AccountInfo> action = info -> callback.accept(intent);

        // A non-null cached account skips login and runs the work at once on this thread.
        accountInfo = requestHandler.getAccountInfo();
        if (accountInfo != null) {
            action.accept(accountInfo);
            return;
        }
        login(action);
    }

    private void login(Consumer<AccountInfo> action) {
        // Whether the work runs depends on the result later delivered to onLogin.
        controlLogic.queueLoginCheck(new UnusedAlertCallback(this, action));
    }

    private void resendUnusedAlert(Intent intent) {
        ArrayList<String> userList = SafeIntent.getStringArrayListExtra(intent, PARAM_MEMBER_USER_ID);
        // The retry count is carried in the intent. A first notify has none, so 0 becomes 1 after
        // the increment, and each scheduled resend is given that incremented value.
        int tag = SafeIntent.getIntExtra(intent, PARAM_RETRY_TIME, NO_RETRY_TIME);
        tag++;

        // Without a validated network the alert is rescheduled with the same user list, which may
        // be null.
        if (!CommonUtils.isNetworkValidated(this)) {
            ParentControlLogger.logInfo(TAG, "reSendNotify. network is not available");

            scheduleRetry(tag, userList);
            return;
        }

        long timeStamp = System.currentTimeMillis();
        if (userList == null) {
            userList = new ArrayList<>();
        }
        // An empty list means all bound members, whose user IDs are collected without duplicates.
        // If there are no bound members either, a retry is scheduled with no list, so the next
        // round looks them up again.
        if (CollectionUtils.isEmpty(userList)) {
            List<AccountInfo> bindUserIds = BindInfosProviderHelper.getInstance().getBindingInfos(GlobalContextHelper.getAppContext());
            if (CollectionUtils.isEmpty(bindUserIds)) {
                ParentControlLogger.logInfo(TAG, "reSendNotify. userList is empty");
                scheduleRetry(tag, null);
                return;
            }

            for (AccountInfo memberId:bindUserIds) {
                String uid = memberId.getUserId();
                if (!userList.contains(uid)) {
                    userList.add(uid);
                }
            }
        }

        int size = userList.size();
        ParentControlLogger.logInfo(TAG, "handleUnusedAlertNotify userList size: " + size);

        if (size == 0) {
            return;
        }

        // The message carries the time elapsed since the clock stamp: with now at 1,000,000 ms and
        // a stamp of 400,000 ms it sends 600000. With no stamp it sends -1.
        long clockStamp = SafeIntent.getLongExtra(intent, PARAM_TIMESTAMP_KEY, -1);
        if (clockStamp != -1) {
            timeStamp -= clockStamp;
        } else {
            timeStamp = clockStamp;
        }
        sendUnusedAlert(tag, userList, timeStamp);
    }

    public AccountInfo onLogin(Consumer action, int result, AccountInfo info) {
        return onLoginResult(action, result, info);
    }

    private AccountInfo onLoginResult(Consumer action, int result, AccountInfo info) {
        AccountInfo accountInfo = info;
        ParentControlLogger.logInfo(TAG, "doLogin result: " + result);

        // Only a zero result with a non-null account stores the account and runs the pending work;
        // any other result is only logged, and the work is dropped.
        if ((info != null) && (result == 0)) {
            this.accountInfo = accountInfo;
            action.accept(info);
        }
        return accountInfo;
    }

    private void scheduleRetry(int tag, ArrayList<String> userIdList) {
        // The tag counts from 1, so retries 1 to 3 are scheduled and a fourth is refused, which
        // ends the resend chain.
        if (tag > MAX_RETRY_TIME) {
            ParentControlLogger.logError(TAG, "ignore. retry max times");
            return;
        }

        ParentControlLogger.logInfo(TAG, "reSendNotify retryTime: " + tag);

        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_RETRY_TIME, tag);
        // An empty or null list is left out of the bundle, and PARAM_MEMBER_USER_ID is then simply
        // absent.
        if (!CollectionUtils.isEmpty(userIdList)) {
            bundle.putStringArrayList(PARAM_MEMBER_USER_ID, userIdList);
        }
        // The delay is picked by tag minus 1; for example, tag 2 gives 30 minutes.
        UnusedAlertHelper.startClocking(this, RETRY_DELAYS_MS[tag - 1], false, bundle);
    }

    private void sendUnusedAlert(int tag, ArrayList<String> userIdList, long messageData) {
        final int size = userIdList.size();
        Consumer<Pair<String, String>> result = new Consumer<Pair<String, String>>() {
            // Counts down once per push result, so the summary step below runs only after all size
            // results have arrived.
            private CountDownLatch latch = new CountDownLatch(size);

            private ArrayList<String> failedUsers = new ArrayList<>();

            @Override
            public void accept(Pair<String, String> rst) {
                latch.countDown();
                // A result with a user ID in first and an empty second counts as a failure for
                // that user.
                if (!TextUtils.isEmpty(rst.first) && TextUtils.isEmpty(rst.second)) {
                    failedUsers.add(rst.first);
                }

                if (latch.getCount() != 0) {
                    return;
                }

                Context context = GlobalContextHelper.getAppContext();
                // With no failures the clock restarts; otherwise only the failed users are
                // retried, with the same tag as this round.
                if (CollectionUtils.isEmpty(failedUsers)) {
                    UnusedAlertHelper.restartClocking(context, false);
                    return;
                }
                ParentControlLogger.logInfo(TAG, "reSendNotify. failedUserList size: " + failedUsers.size());
                scheduleRetry(tag, failedUsers);
            }
        };

        try {
            JSONObject msgJson = new JSONObject();
            msgJson.put("command", "1028");
            // The same JSON text goes to every target; only the target user differs.
            msgJson.put("message", String.valueOf(messageData));
            for (String targetUser:userIdList) {
                CommonPushClient.getInstance().sendNotifyMessageTo(accountInfo, msgJson.toString(), targetUser, result);
            }
            // Reported once after the sends are issued, not when their results come back.
            ReporterUtils.reportEmptyEvent(2834);
        } catch (JSONException e) {
            // On a JSON error nothing is sent and no retry is scheduled.
            ParentControlLogger.logWarn(TAG, "handleUnusedAlertNotify JSONException");
        }
    }
}
