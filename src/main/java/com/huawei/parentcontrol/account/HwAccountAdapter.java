/*
 * Drives login to the device's cloud account and reports the outcome to a LoginCallback. login
 * resets the retry count and calls startLogin, which marks the login pending under LOCK, posts a
 * timeout message for 3000 ms and asks CloudAccount for accounts with this object as the
 * LoginHandler. onLogin either stores a valid AccountInfo and fetches extra profile data through
 * AccountExtraDataAdapter, whose result reaches notifyResult through onDataLoad, or falls back to
 * another AIDL request. Timeouts restart the request until the retry count passes three.
 * notifyResult clears the pending state so that later timeouts do nothing.
 */
package com.huawei.parentcontrol.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.LoginHandler;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.helper.MyFamilyHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class HwAccountAdapter implements LoginHandler {
    private static final String TAG = "HwAccountAdapter";
    private static final String CONTEXT_NAME = "com.huawei.parentcontrol";
    /**
     * The lock is static, so checks and updates of loginState are serialized across every instance
     * of the adapter.
     */
    private static final Object LOCK = new Object();
    private AccountInfo accountInfo = null;
    private Handler handler;
    private LoginCallback callback = null;
    private Context context = null;
    /**
     * Counts login requests made since the last login call; both startLogin and the onLogin
     * fallback increment it.
     */
    private int retryCount = 0;
    /**
     * Holds 1 while a login is pending and 0 once notifyResult has run; only startLogin sets it to
     * 1.
     */
    private int loginState = 0;
    private boolean connected = false;
    /**
     * Routes extra-data results back into onDataLoad, which completes the login report.
     */
    private AccountExtraDataAdapter.ExtraDataCallback extraDataCallback = (code, extraData) -> onDataLoad(code, extraData);

    public interface LoginCallback {
        void onLoginResult(AccountInfo accountInfo, int code);
    }

    private void initHandler(Looper looper) {
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                // Only what 100, the timeout message posted by startLogin, is handled; anything
                // else is logged and passed to the base handler.
                if (message.what != 100) {
                    ParentControlLogger.logError(TAG, "handleMessage ->> get unkown message: " + message.what);
                    super.handleMessage(message);
                    return;
                }
                HwAccountAdapter.this.handleLoginTimeout();
            }
        };
    }

    /**
     * On success it fills the nickname, icon URL and registered nickname from the fetched data. On
     * failure it uses the cached student display name and URL, but only when the cached student
     * user ID equals the stored account's ID; otherwise the fields are left as they were. In every
     * case it reports code 0 with a new AccountInfo built from the stored one, so a failed profile
     * fetch does not fail the login. It relies on accountInfo having been set by onLogin before
     * the fetch.
     */
    private AccountExtraDataAdapter.ExtraData onDataLoad(int code, AccountExtraDataAdapter.ExtraData extraData) {
        if (code == 0 && extraData != null) {
            ParentControlLogger.logDebug(TAG, "onDataLoad ->> pack account data.");
            this.accountInfo.setNickName(extraData.getLoginUserName());
            this.accountInfo.setIconUrl(extraData.getHeadPictureUrl());
            this.accountInfo.setRegistNickName(extraData.getNickName());
        } else if (CeSpDataHelper.getStudentUserId(this.context).equals(this.accountInfo.getUserId())) {
            ParentControlLogger.logDebug(TAG, "onDataLoad ->> pack account data error, then get cache data.");
            this.accountInfo.setNickName(CeSpDataHelper.getStudentDisplayName(this.context));
            this.accountInfo.setIconUrl(CeSpDataHelper.getStudentDisplayUrl(this.context));
        } else {
            ParentControlLogger.logDebug(TAG, "onDataLoad ->> empty do.");
        }
        notifyResult(new AccountInfo(this.accountInfo), 0);
        return new AccountExtraDataAdapter.ExtraData(extraData);
    }

    public HwAccountAdapter(Context context, LoginCallback loginCallback) {
        this.context = context;
        this.callback = loginCallback;
        // Off the main thread a dedicated HandlerThread is started so that timeout messages have a
        // running looper; on the main thread the main looper is used.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            initHandler(handlerThread.getLooper());
            return;
        }
        initHandler(Looper.getMainLooper());
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    // Retries a still pending login, giving up once more than three attempts have been made.
    private void handleLoginTimeout() {
        synchronized (LOCK) {
            // A login already reported through notifyResult has loginState 0, so stale timeout
            // messages stop here.
            if (this.loginState != 1) {
                return;
            }
        }
        // Example: login makes retryCount 1, successive timeouts raise it to 2, 3 and 4, and the
        // timeout that sees 4 reports code 10001 with no account instead of retrying.
        if (this.retryCount <= 3) {
            startLogin();
        } else {
            notifyResult(null, 10001);
        }
    }

    public void login() {
        // A second call while a login is pending does nothing, so it neither resets the count nor
        // posts another timeout.
        synchronized (LOCK) {
            if (this.loginState == 1) {
                ParentControlLogger.logDebug(TAG, "login ->> login is already lauched. Just wait.");
                return;
            }
        }
        resetRetryCount();
        startLogin();
    }

    @Override
    public void onError(ErrorStatus errorStatus) {
        // The callback hears about the error only when a status is present, but the stored account
        // is cleared either way.
        if (errorStatus != null) {
            int errorCode = errorStatus.getErrorCode();
            ParentControlLogger.logWarn(TAG, "onError ->> login get errorNo: " + errorCode + ", errorReason: " + errorStatus.getErrorReason());
            notifyResult(null, errorCode);
        }
        clearAccountInfo();
    }

    @Override
    public void onLogout(CloudAccount[] accounts, int index) {
        ParentControlLogger.logDebug(TAG, "onLogout ->> begin. index = " + index);
        if (accounts == null) {
            ParentControlLogger.logWarn(TAG, "the parameters of onLogin is error.");
        } else if (index < 0) {
            ParentControlLogger.logWarn(TAG, "the index < 0.");
        } else if (index >= accounts.length) {
            ParentControlLogger.logWarn(TAG, "the index > len.");
        } else {
            // The stored account is cleared only when the logged-out account has the same user ID;
            // bad arguments and other accounts only produce a log line.
            String userIdByAccountInfo = HwAccountHelper.getInstance().getUserIdByAccountInfo(accounts[index]);
            AccountInfo current = this.accountInfo;
            if (userIdByAccountInfo == null) {
                ParentControlLogger.logWarn(TAG, "usr id null");
            } else if (current == null) {
                ParentControlLogger.logWarn(TAG, "account null");
            } else if (userIdByAccountInfo.equals(current.getUserId())) {
                clearAccountInfo();
            }
        }
    }

    private void clearAccountInfo() {
        this.accountInfo = null;
    }

    public void loginWithAuth() {
        ParentControlLogger.logInfo(TAG, "loginWithAuth called");
        // The request proceeds when already connected or when network use is allowed; otherwise it
        // is dropped without any callback.
        if (!isConnected() && !CommonUtils.isAllowNetwork(this.context)) {
            ParentControlLogger.logError(TAG, "loginWithAuth -> not allow to connect network");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", 62000000);
        bundle.putInt("reqClientType", 62);
        bundle.putBoolean("needAuth", true);
        bundle.putBoolean("AIDL", false);
        // Before the user unlocks the device, the request goes through the device-encrypted
        // context, because credential-encrypted storage is not yet available.
        if (!BaseCommonUtils.isUserUnlocked(this.context)) {
            CloudAccount.getAccountsByType(ContextHelper.getDeviceEncryptedContext(this.context), CONTEXT_NAME, bundle, this);
            ParentControlLogger.logInfo(TAG, "loginWithAuth when the device is locked");
            return;
        }
        CloudAccount.getAccountsByType(this.context, CONTEXT_NAME, bundle, this);
    }

    /**
     * Sends the same request as loginWithAuth except that AIDL is true; startLogin and the onLogin
     * fallback use this variant.
     */
    private void loginWithAuthByAidl() {
        ParentControlLogger.logInfo(TAG, "loginWithAuthByAidl called");
        if (!isConnected() && !CommonUtils.isAllowNetwork(this.context)) {
            ParentControlLogger.logError(TAG, "loginWithAuthByAidl -> not allow to connect network");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("AIDL", true);
        bundle.putBoolean("needAuth", true);
        bundle.putInt("loginChannel", 62000000);
        bundle.putInt("reqClientType", 62);
        if (!BaseCommonUtils.isUserUnlocked(this.context)) {
            CloudAccount.getAccountsByType(ContextHelper.getDeviceEncryptedContext(this.context), CONTEXT_NAME, bundle, this);
            ParentControlLogger.logInfo(TAG, "loginWithAuthByAidl when the device is locked");
            return;
        }
        CloudAccount.getAccountsByType(this.context, CONTEXT_NAME, bundle, this);
    }

    private void resetRetryCount() {
        this.retryCount = 0;
    }

    private void setAccountInfo(AccountInfo info) {
        this.accountInfo = info;
    }

    @Override
    public void onLogin(CloudAccount[] accounts, int index) {
        ParentControlLogger.logDebug(TAG, "onLogin ->> begin. index = " + index);
        // An out-of-range index or null array falls back to the AIDL login while the login is
        // pending, and each fallback counts a retry.
        if (accounts != null && index >= 0 && index < accounts.length) {
            AccountInfo info = new AccountInfo(accounts[index]);
            // An invalid account is reported at once with code 10000 and no account.
            if (info.isValid()) {
                ParentControlLogger.logDebug(TAG, "onLogin ->> login account success");
                setAccountInfo(info);
                RegistrationRequestClient.getInstance().updateAccountEnvironmentInfo(info);
                // The profile fetch is asynchronous, and the login result is reported only when it
                // arrives through onDataLoad.
                fetchExtraData(accounts[index], this.extraDataCallback);
                // The group lookup runs only while the parent remote guard status is on. It only
                // stores the group ID in the registration client's phone environment info and does
                // not affect the login result.
                if (!new ProviderSettingsHelper().getParentRemoteGuardStatus(GlobalContextHelper.getAppContext())) {
                    ParentControlLogger.logInfo(TAG, "handleOnBackgroundSuccess -> family remote guard status is close");
                    return;
                } else {
                    MyFamilyHelper.getGroupInfo((groupInfoResp, status) -> {
                        ParentControlLogger.logInfo(TAG, "onLogin ->> end getGroupInfo");
                        if (groupInfoResp == null) {
                            ParentControlLogger.logInfo(TAG, "onLogin ->> groupInfo is null");
                            return;
                        }
                        ParentControlLogger.logInfo(TAG, "onLogin ->> groupId=" + ReporterUtils.anonymizeId(groupInfoResp.getGroupID()));
                        RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setGroupId(groupInfoResp.getGroupID());
                    });
                    return;
                }
            } else {
                ParentControlLogger.logError(TAG, "onLogin ->> login account get invalid");
                notifyResult(null, 10000);
            }
        } else {
            ParentControlLogger.logError(TAG, "loginWithAuthByAidl . login fail ,use aidl to login");
            synchronized (LOCK) {
                // The fallback stops when no login is pending or when more than three requests
                // have already been made.
                if (this.loginState != 1 || this.retryCount > 3) {
                    return;
                }
            }
            // Example: a first fallback right after login raises retryCount from 1 to 2.
            this.retryCount++;
            loginWithAuthByAidl();
        }
    }

    private void fetchExtraData(CloudAccount account, AccountExtraDataAdapter.ExtraDataCallback dataCallback) {
        new AccountExtraDataAdapter(account, dataCallback).requestExtraData(this.context);
    }

    private void startLogin() {
        ParentControlLogger.logDebug(TAG, "loginRequest in");
        synchronized (LOCK) {
            this.loginState = 1;
            Handler loginHandler = this.handler;
            // Each call posts another timeout message without removing earlier ones, and those
            // messages act only while loginState is 1.
            loginHandler.sendMessageDelayed(loginHandler.obtainMessage(100), 3000);
        }
        this.retryCount++;
        loginWithAuthByAidl();
    }

    /**
     * The pending state is cleared before the callback runs, so a callback that calls login starts
     * a fresh attempt instead of being ignored.
     */
    private void notifyResult(AccountInfo info, int code) {
        synchronized (LOCK) {
            this.loginState = 0;
        }
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onLoginResult(info, code);
        }
    }

    @Override
    public void onFinish(CloudAccount[] accounts) {
    }
}
