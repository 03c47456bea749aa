/*
 * Drives account login and location-token registration as a state machine held in accountStatus.
 * Most transitions run on one worker HandlerThread through message codes 100 to 104. Public
 * methods queue callbacks and post messages. The push-token and account-adapter callbacks store
 * their results in fields and post 101 or 102, so the handlers can move the status from 0 through
 * push token (2) and login (3, 4) to registered (6). Queued AccountUpdater and LogoutListener
 * objects are called once and then dropped. Any non-zero login result arms an alarm that starts
 * MainService again 30 minutes later. accountStatus is also set directly by public methods and by
 * adapter callbacks.
 */
package com.huawei.parentcontrol.logic.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.account.HwAccountAdapter;
import com.huawei.parentcontrol.account.PushTokenAdapter;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.environment.EnvironmentHelper;
import com.huawei.parentcontrol.logic.agent.LocationRequestAgent;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationLoginClient {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static LocationLoginClient instance = null;
    // -1 service token invalid, 0 logged out, 1 fetching push token, 2 push token ready,
    // 3 logging in, 4 logged in, 5 registering location, 6 location registered
    private int accountStatus;
    /**
     * Kept for the life of the client and told about every account change. loginCallbacks and
     * logoutListeners are one-shot: they are cleared after each notification.
     */
    private final List<AccountListener> accountListeners;
    private AccountInfo accountInfo;
    private final List<AccountUpdater> loginCallbacks;
    private final List<LogoutListener> logoutListeners;
    private PushTokenAdapter pushTokenManager;
    private HwAccountAdapter loginClient;
    private Context context;
    private Handler handler;
    private HandlerThread workThread;
    private LocationRequestAgent registrar;
    /**
     * Last push token, either restored by fetchPushToken or delivered through tokenListener. It is
     * read by handlePushToken and passed unchecked to the registrar in registerCloudToken.
     */
    private String pushToken;

    /**
     * Only stores the token here. The validity check and the state change happen in
     * handlePushToken on the worker thread, through message 101.
     */
    private PushTokenAdapter.PushTokenCallback tokenListener = new PushTokenAdapter.PushTokenCallback() {
        @Override
        public void onTokenReceived(String pushTokenValue) {
            pushToken = pushTokenValue;
            handler.sendMessage(handler.obtainMessage(101));
        }
    };
    private HwAccountAdapter.LoginCallback loginListener = new HwAccountAdapter.LoginCallback() {
        @Override
        public void onLoginResult(AccountInfo accountInfoTemp, int reason) {
            // On an error code the status falls back to 2 if a valid push token is already held,
            // otherwise to 0. Message 102 is still posted. There, with status below 4 and an
            // invalid or null account, handleLoginResult sets the status to 2 and reports result
            // 2.
            if (reason != 0) {
                ParentControlLogger.logWarn("LocationLoginClient", "onLoginResult: error code:" + reason);
                if (pushTokenManager.isValidToken(pushToken)) {
                    accountStatus = 2;
                } else {
                    accountStatus = 0;
                }
            }
            // Replaced and broadcast even on error, so listeners and the registrar can receive
            // null or invalid account info.
            accountInfo = accountInfoTemp;
            notifyAccountChanged(accountInfo);
            registrar.setAccountInfo(accountInfoTemp);
            handler.sendMessage(handler.obtainMessage(102));
        }
    };

    /**
     * The handler is built by initWorkThread before any adapter callback can post to it. The
     * registrar is created last, so a callback arriving earlier would find it null.
     */
    private LocationLoginClient(Context contextValue) {
        accountStatus = 0;
        pushTokenManager = null;
        loginClient = null;
        context = null;
        handler = null;
        workThread = null;
        registrar = null;
        pushToken = null;
        accountInfo = null;
        accountListeners = new ArrayList(0);
        loginCallbacks = new ArrayList(0);
        logoutListeners = new ArrayList(0);
        context = contextValue;
        EnvironmentHelper.setAppContext(contextValue);
        pushTokenManager = new PushTokenAdapter(contextValue, tokenListener);
        loginClient = new HwAccountAdapter(GlobalContextHelper.getAppContext(), loginListener);
        initWorkThread();
        registrar = new LocationRequestAgent();
    }

    /**
     * Only the context from the first call is kept; later context arguments are ignored.
     */
    public static synchronized LocationLoginClient getInstance(Context context) {
        LocationLoginClient locationLoginClient;
        synchronized (LocationLoginClient.class) {
            if (instance == null) {
                instance = new LocationLoginClient(context);
            }
            locationLoginClient = instance;
        }
        return locationLoginClient;
    }

    /**
     * The cloud-account query answers through LoginStatusCallback. onLogin leads to
     * handleCloudAccounts, which always posts 100. When network access is not allowed, nothing is
     * posted, so queued login callbacks keep waiting.
     */
    private void handleCheckLoginStatus() {
        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError("LocationLoginClient", "handleCheckLoginStatus -> not allow to connect network");
            return;
        }
        Bundle option = new Bundle();
        option.putBoolean("AIDL", true);
        option.putBoolean("needAuth", true);
        option.putInt("loginChannel", 62000000);
        option.putInt("reqClientType", 62);
        LoginStatusCallback loginStatusCallback = new LoginStatusCallback();
        // Before the user unlocks the device, credential-encrypted storage is unavailable, so the
        // query goes through the device-encrypted context instead.
        if (!BaseCommonUtils.isUserUnlocked(context)) {
            CloudAccount.getAccountsByType(ContextHelper.getDeviceEncryptedContext(context), "com.huawei.parentcontrol", option, loginStatusCallback);
            ParentControlLogger.logInfo("LocationLoginClient", "handleCheckLoginStatus when the device is locked");
            return;
        }
        CloudAccount.getAccountsByType(context, "com.huawei.parentcontrol", option, loginStatusCallback);
    }

    /**
     * Example: from status 0, fetchPushToken sets 1. If it restores a valid token it sets 2, and
     * startLogin then sets 3. If the restored token is invalid, the status stays 1 and login waits
     * for message 101. Status -1 takes the same path as 0. Statuses 1, 3 and 5 are ignored, so a
     * login or registration already running is not started twice.
     */
    private void handleLogin() {
        String token;
        ParentControlLogger.logDebug("LocationLoginClient", "handleLoginMsg -> account status: " + accountStatus);
        if (accountStatus <= 0) {
            token = fetchPushToken();
            if (pushTokenManager.isValidToken(token)) {
                startLogin();
            }
        } else if (accountStatus == 2) {
            startLogin();
        } else if (accountStatus == 4) {
            registerLocation();
        } else if (accountStatus == 6) {
            notifyLoginResult(0);
        } else {
            ParentControlLogger.logDebug("LocationLoginClient", "handleLoginMsg -> ignore status");
        }
    }

    private void handleLoginResult() {
        ParentControlLogger.logDebug("LocationLoginClient", "handleLoginResultMsg ->> begin. account status: " + accountStatus);
        // A result that arrives after login already got this far is not processed again. An
        // account whose location is already registered reports success to waiting callbacks.
        if (accountStatus >= 4) {
            if (accountStatus == 6) {
                notifyLoginResult(0);
            }
            return;
        }
        // An invalid account drops back to 2, the push-token-ready state, and reports result 2.
        // Because the result is non-zero, the retry alarm is armed.
        if (accountInfo == null || !accountInfo.isValid()) {
            accountStatus = 2;
            notifyLoginResult(2);
            return;
        }
        accountStatus = 4;
        registerLocation();
    }

    /**
     * Acts only when registered and the id matches the current account. In every other case the
     * listener queued by logout stays in the list and is not called until a later logout succeeds.
     */
    private void handleLogout(String userId) {
        ParentControlLogger.logDebug("LocationLoginClient", "handleLogoutMsg ->> begin. account status: " + accountStatus);
        if (userId == null || "".equals(userId)) {
            ParentControlLogger.logWarn("LocationLoginClient", "handleLogoutMsg ->> get unknown student id: " + userId);
        } else if (accountStatus == 6) {
            if (userId.equals(accountInfo.getUserId())) {
                resetLoginState();
                notifyLogout(userId);
            }
        } else {
            ParentControlLogger.logError("LocationLoginClient", "handleLogoutMsg ->> get logout message in status: " + accountStatus);
        }
    }

    /**
     * usableIndex is the reason value from onLogin, used as an index into the account array.
     * Status 6 is kept only when an account exists at that index and its user id equals the
     * current one; every other case resets to 0. Message 100 then either re-reports success or
     * restarts from push-token fetching.
     */
    private void handleCloudAccounts(CloudAccount[] infos, int usableIndex) {
        // A null array, or an index past the end or below zero, counts as no account.
        if ((infos == null || usableIndex >= infos.length) ? true : false || usableIndex < 0) {
            ParentControlLogger.logWarn("LocationLoginClient", "no cloud account");
            accountStatus = 0;
        } else if (accountInfo == null) {
            ParentControlLogger.logWarn("LocationLoginClient", "cur accountInfo null");
            accountStatus = 0;
        } else if (accountStatus != 6) {
            ParentControlLogger.logWarn("LocationLoginClient", "cur account status:" + accountStatus);
            accountStatus = 0;
        } else {
            AccountInfo accountInfoTemp = new AccountInfo(infos[usableIndex]);
            if (accountInfo.getUserId().equals(accountInfoTemp.getUserId())) {
                ParentControlLogger.logDebug("LocationLoginClient", "cur account info is valid, status:" + accountStatus);
            } else {
                ParentControlLogger.logWarn("LocationLoginClient", "cur accountInfo user id not equals cloud account user id");
                accountStatus = 0;
            }
        }
        ParentControlLogger.logDebug("LocationLoginClient", "start login");
        handler.sendMessage(handler.obtainMessage(100));
    }

    /**
     * Ignored once the status is 2 or higher, because a token is already in use. A valid token
     * starts login. An invalid one resets to 0 and reports result 1, which arms the retry alarm.
     */
    private void handlePushToken() {
        ParentControlLogger.logDebug("LocationLoginClient", "handlePushTokenMsg -> account status: " + accountStatus);
        if (accountStatus >= 2) {
            return;
        }
        if (pushTokenManager.isValidToken(pushToken)) {
            accountStatus = 2;
            startLogin();
            return;
        }
        accountStatus = 0;
        notifyLoginResult(1);
    }

    /**
     * All handle methods run in order on this single thread, so their accountStatus checks and
     * updates do not interleave with each other.
     */
    private void initWorkThread() {
        workThread = new HandlerThread("LocationLoginWorkThread");
        workThread.start();
        Looper looper = workThread.getLooper();
        if (looper == null) {
            ParentControlLogger.logWarn("LocationLoginClient", "initWorkThread ->> get null looper, error: ");
        } else {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    if (!processMsg(msg)) {
                        super.handleMessage(msg);
                    }
                }
            };
        }
    }

    /**
     * Returns false only for unknown codes, so the base Handler sees them. A 103 message whose obj
     * is not a String is dropped and its queued logout listener stays waiting.
     */
    private boolean processMsg(Message msg) {
        int msgWhat = msg.what;
        ParentControlLogger.logError("LocationLoginClient", "processMsg -> msgWhat=" + msgWhat);
        switch (msgWhat) {
            case 100:
                handleLogin();
                break;
            case 101:
                handlePushToken();
                break;
            case 102:
                handleLoginResult();
                break;
            case 103:
                Object msgObj = msg.obj;
                if (msgObj instanceof String) {
                    handleLogout((String) msgObj);
                    break;
                }
                break;
            case 104:
                handleCheckLoginStatus();
                break;
            default:
                ParentControlLogger.logError("LocationLoginClient", "processMsg ->> get unkown message: " + msgWhat);
                return false;
        }
        return true;
    }

    /**
     * Status 3 is set before the login call, so further 100 messages are ignored while login runs.
     * The outcome comes back through loginListener as message 102.
     */
    private void startLogin() {
        accountStatus = 3;
        loginClient.login();
    }

    /**
     * Status 1 marks the wait for a token. If the restored token is invalid, the status stays 1,
     * and a token arriving later through message 101 drives login in handlePushToken.
     */
    private String fetchPushToken() {
        accountStatus = 1;
        String tokenValue = pushTokenManager.tryRestorePush(context);
        if (pushTokenManager.isValidToken(tokenValue)) {
            pushToken = tokenValue;
            accountStatus = 2;
        }
        return tokenValue;
    }

    /**
     * Status 5 covers the registrar call. Return code 0 moves to 6 and reports success. Any other
     * code falls back to 4 and reports 3, so the next message 100 retries registration without
     * logging in again.
     */
    private void registerLocation() {
        ParentControlLogger.logDebug("LocationLoginClient", "requestRegisterLoaction ->> begin.");
        accountStatus = 5;
        if (registerCloudToken() == 0) {
            accountStatus = 6;
            notifyLoginResult(0);
            return;
        }
        accountStatus = 4;
        notifyLoginResult(3);
    }

    /**
     * Returning to 2 keeps the push token, so the next message 100 can call startLogin directly.
     */
    private void resetLoginState() {
        accountStatus = 2;
        clearAccountInfo();
        notifyAccountChanged(null);
        registrar.setAccountInfo(null);
    }

    private void clearAccountInfo() {
        accountInfo = null;
    }

    private void notifyAccountChanged(AccountInfo info) {
        synchronized (accountListeners) {
            for (AccountListener listener : accountListeners) {
                if (listener != null) {
                    listener.onAccountChanged(info);
                }
            }
        }
    }

    /**
     * Result 0 cancels the retry alarm; any other value sets it. Each callback receives its own
     * copy of the account info. The list is then cleared, so a queued callback hears exactly one
     * result.
     */
    private void notifyLoginResult(int result) {
        ParentControlLogger.logDebug("LocationLoginClient", "notifyLoginResult ->> result: " + result);
        operateLoginAlarm(result != 0);
        synchronized (loginCallbacks) {
            for (AccountUpdater updater : loginCallbacks) {
                if (updater != null) {
                    updater.updateAccount(result, copyAccountInfo());
                }
            }
            loginCallbacks.clear();
        }
    }

    private void notifyLogout(String userId) {
        synchronized (logoutListeners) {
            for (LogoutListener listener : logoutListeners) {
                if (listener != null) {
                    listener.onLogout(userId);
                }
            }
            logoutListeners.clear();
        }
    }

    /**
     * The intent target, action and request code are the same on every call, so each PendingIntent
     * matches the alarm set earlier and cancel can remove it.
     */
    private PendingIntent createLoginAlarmIntent() {
        Intent intent = new Intent(context, MainService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("service.MainService.action_login_account");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Any pending alarm is cancelled first, so at most one retry is scheduled. 1800000 ms is 30
     * minutes, measured in wall-clock RTC time, which does not wake the device.
     */
    private void operateLoginAlarm(boolean needToSet) {
        ParentControlLogger.logDebug("LocationLoginClient", "operateLoginAlarm ->> enable: " + needToSet);
        PendingIntent alarmIntent = createLoginAlarmIntent();
        if (context == null) {
            ParentControlLogger.logDebug("LocationLoginClient", "operateLoginAlarm ->> mContext is null.");
            return;
        }
        Object alarmService = context.getSystemService(Context.ALARM_SERVICE);
        if (alarmService instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) alarmService;
            alarmManager.cancel(alarmIntent);
            if (needToSet) {
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1800000, alarmIntent);
            }
        }
    }

    /**
     * Null is returned as is; otherwise a new AccountInfo is built from the current one, so
     * callbacks cannot alter this client's copy.
     */
    private AccountInfo copyAccountInfo() {
        if (accountInfo == null) {
            return accountInfo;
        }
        return new AccountInfo(accountInfo);
    }

    public void addAccountListener(AccountListener listener) {
        synchronized (accountListeners) {
            accountListeners.add(listener);
        }
    }

    /**
     * The listener is queued before the message is posted, so it is already in the list when
     * handleLogout runs on the worker thread.
     */
    public void logout(String userId, LogoutListener listener) {
        synchronized (logoutListeners) {
            logoutListeners.add(listener);
        }
        handler.sendMessage(handler.obtainMessage(103, userId));
    }

    /**
     * Calls the account adapter directly instead of posting a message. The callback is answered
     * whenever a later result passes through notifyLoginResult.
     */
    public void queueLogin(AccountUpdater callback) {
        synchronized (loginCallbacks) {
            loginCallbacks.add(callback);
        }
        loginClient.loginWithAuth();
    }

    /**
     * The check runs on the worker thread through message 104. The callback waits until some path
     * reaches notifyLoginResult.
     */
    public void queueLoginCheck(AccountUpdater callback) {
        ParentControlLogger.logDebug("LocationLoginClient", "start login");
        synchronized (loginCallbacks) {
            loginCallbacks.add(callback);
        }
        handler.sendMessage(handler.obtainMessage(104));
    }

    public void removeLoginCallback(AccountUpdater callback) {
        synchronized (loginCallbacks) {
            loginCallbacks.remove(callback);
        }
    }

    /**
     * Only the registered state, 6, counts as logged in; 4, logged in but not registered, does
     * not.
     */
    public boolean isLoggedIn() {
        return accountStatus == 6;
    }

    /**
     * Status 1 makes handleLogin ignore message 100, while handlePushToken, which acts below 2,
     * still accepts a token.
     */
    public void setStatusPending() {
        accountStatus = 1;
    }

    /**
     * Invalid tokens are only logged; queued callbacks are not told about them.
     */
    public void onPushToken(String token) {
        if (pushTokenManager.isValidToken(token)) {
            pushTokenManager.onGetPushToken(token);
        } else {
            ParentControlLogger.logError("LocationLoginClient", "onPushToken ->> get invalid push token: ");
        }
    }

    /**
     * An empty token is only logged and is still passed on. The registrar's return code is
     * returned, and registerLocation treats 0 as success.
     */
    public int registerCloudToken() {
        if (TextUtils.isEmpty(pushToken)) {
            ParentControlLogger.logWarn("LocationLoginClient", "registerCloudToken failed. token is invalid");
        }
        return registrar.registerToken(pushToken);
    }

    /**
     * Sets the status back to logged out without clearing the account info or the queued
     * callbacks.
     */
    public void resetStatus() {
        accountStatus = 0;
    }

    class LoginStatusCallback implements LoginHandler {
        @Override
        public void onLogout(CloudAccount[] accountInfos, int reason) {
            ParentControlLogger.logDebug("LocationLoginClient", "handleCheckLoginStatus -> onLogout");
        }

        @Override
        public void onLogin(CloudAccount[] accountInfos, int reason) {
            ParentControlLogger.logDebug("LocationLoginClient", "handleCheckLoginStatus -> onLogin");
            // The reason value is used as the index of the usable account.
            handleCloudAccounts(accountInfos, reason);
        }

        @Override
        public void onFinish(CloudAccount[] accountInfos) {
            ParentControlLogger.logDebug("LocationLoginClient", "handleCheckLoginStatus -> onFinish");
        }

        /**
         * A null status resets to 0 without posting, so nothing restarts login. For other errors
         * that are not code 30, the status resets to 0 and message 100 restarts login.
         */
        @Override
        public void onError(ErrorStatus errorStatus) {
            if (errorStatus == null) {
                ParentControlLogger.logWarn("LocationLoginClient", "onError: handleCheckLoginStatus: errorStatus null");
                accountStatus = 0;
                return;
            }
            int errorCode = errorStatus.getErrorCode();
            // Status -1 records that loginWithAuth was already started, so repeated code-30 errors
            // do not launch it again. This path posts no message.
            if (AccountHelper.isCode30(errorCode)) {
                ParentControlLogger.logWarn("LocationLoginClient", "onError: handleCheckLoginStatus: service token invalid");
                if (accountStatus != -1) {
                    loginClient.loginWithAuth();
                    accountStatus = -1;
                } else {
                    ParentControlLogger.logWarn("LocationLoginClient", "onError: handleCheckLoginStatus: already know service token invalid");
                }
            } else {
                ParentControlLogger.logWarn("LocationLoginClient", "onError: handleCheckLoginStatus: error code:" + errorCode);
                accountStatus = 0;
                handler.sendMessage(handler.obtainMessage(100));
            }
        }
    }

    public interface AccountListener {
        void onAccountChanged(AccountInfo accountInfo);
    }

    public interface LogoutListener {
        void onLogout(String userId);
    }
}
