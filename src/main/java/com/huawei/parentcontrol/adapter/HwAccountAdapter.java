package com.huawei.parentcontrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.adapter.HwAccountExtraDataAdapter.AccountExtraData;
import com.huawei.parentcontrol.adapter.HwAccountExtraDataAdapter.IAccountExtraDataListener;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

import java.security.InvalidParameterException;

/**
 * Huawei cloud account adapter class.
 *
 */
public class HwAccountAdapter implements LoginHandler {
    /**
     * Login state machine. mLoginPhase is START while a request is pending. A 3 s check message
     * retries the request, and setLoginResult() is the only place that returns the phase to END.
     */
    private static final String TAG = "HwAccountAdapter";

    // 1:the login function has been called, and is logging.
    private static final int LOGIN_START_PHASE = 1;

    // 0:no login is in progress.
    private static final int LOGIN_END_PHASE = 0;

    // 100:message to check the login action.
    private static final int MSG_ON_LOGGIN = 100;

    private AccountInfo mAccount = null;

    private AccoutLoginListener mLoginListener = null;

    private Context mContext = null;

    private int mLoginCount = 0;

    private int mLoginPhase = LOGIN_END_PHASE;

    private final Object mLock = new Object();

    /**
     * Interface that responds to account login result.
     *
     * @see LoginHandler
     */
    public interface AccoutLoginListener {
        /**
         * Login function callback when it finish, no matter login success or
         * not.
         *
         * @param account
         *            The login result when it is not empty, or login
         *            unsuccessfully when it is empty.
         */
        void onLoginResult(AccountInfo account);
    }

    /**
     * Construction.
     *
     * @param context
     *            Application context
     * @param callback
     *            login result call back
     */
    public HwAccountAdapter(Context context, AccoutLoginListener callback) {
        if (null == context) {
            throw new InvalidParameterException("Input null context.");
        }

        mContext = context;
        mLoginListener = callback;
    }

    /**
     * Login callback.
     *
     * @param cloudAccounts Account array of cloud login.
     * @param callPkgType Index of the logged-in account in the array.
     * @see LoginHandler
     */
    @Override
    public void onLogin(CloudAccount[] cloudAccounts, int callPkgType) {
        Logger.d(TAG, "onLogin ->> begin. index = " + callPkgType);

        // A null array or an out-of-range index is not reported as a failure. It retries through
        // AIDL while the login is pending, and each retry uses up the retry count.
        if ((null != cloudAccounts) && (0 <= callPkgType) && (callPkgType < cloudAccounts.length)) {
            AccountInfo account = new AccountInfo(cloudAccounts[callPkgType]);
            if (account.isValid()) {
                Logger.d(TAG, "onLogin ->> login account success. account = " + account);
                setAccount(account);

                // Get extra data of the account.
                HwAccountAdapter.this.loadExtraAccountData(cloudAccounts[callPkgType],
                                                           mExtraDataListner);
            } else {
                Logger.w(TAG, "onLogin ->> login account get invalid =" + account);
                HwAccountAdapter.this.setLoginResult(null);
            }
        } else {
            Logger.w(TAG, "loginWithAuthByAidl . login fail ,use aidl to login");
            boolean pending;
            synchronized (mLock) {
                pending = (LOGIN_START_PHASE == mLoginPhase);
            }
            if (pending && mLoginCount <= 3) {
                mLoginCount++;
                HwAccountAdapter.this.loginWithAuthByAidl();
            }
        }

        return;
    }

    private void loadExtraAccountData(CloudAccount account,
                                      IAccountExtraDataListener callback) {
        HwAccountExtraDataAdapter extraDataAdapter =
                                  new HwAccountExtraDataAdapter(account, callback);

        extraDataAdapter.getExtraData(mContext);
    }

    /**
     * Logout callback.
     *
     * @param cloudAccounts Account array of cloud login.
     * @param callPkgType Index of the logged-out account in the array.
     * @see LoginHandler
     */
    @Override
    public void onLogout(CloudAccount[] cloudAccounts, int callPkgType) {
        Logger.d(TAG, "onLogout ->> begin. index = " + callPkgType);

        // Only a logout of the account currently held clears it. Logouts of other user ids are
        // ignored.
        if ((null != cloudAccounts) && (0 <= callPkgType) && (callPkgType < cloudAccounts.length)) {
            HwAccountHelper accountHelper = new HwAccountHelper();
            String usrId = accountHelper.getUserIdByAccountInfo(cloudAccounts[callPkgType]);
            if (null != usrId && null != mAccount && usrId.equals(mAccount.getUserId())) {
                clearAccount();
            }
        } else {
        	Logger.w(TAG, "the parameters of onLogin is error.");
        }

        return;
    }

    /**
     * Login error callback.
     *
     * @param eStatus Error status of login.
     * @see LoginHandler
     */
    @Override
    public void onError(ErrorStatus eStatus) {
        Logger.d(TAG, "onLogout ->> begin. eStatus = " + eStatus);

        if (null != eStatus) {
            Logger.e(TAG, "onError ->> login get errorNo: " + eStatus.getErrorCode()
                    + ", errorReason: " + eStatus.getErrorReason());
        }
        // An error both drops the held account and ends the login phase with a null result.
        clearAccount();

        setLoginResult(null);
    }

    /**
     * Set login result.
     *
     * @param account
     *            AccountInfo object.
     */
    private void setLoginResult(AccountInfo account) {
        // The phase is reset before the listener runs, so a listener that calls login() starts a
        // new request instead of getting the "already launched" path.
        synchronized (mLock) {
            mLoginPhase = LOGIN_END_PHASE;
        }

        if (null != mLoginListener) {
            mLoginListener.onLoginResult(account);
        }
    }

    /**
     * Set logged account.
     *
     * @param acc
     *            Account that get after login successfully.
     */
    private void setAccount(AccountInfo acc) {
        mAccount = acc;
    }

    /**
     * Clear current account, called when call login failed.
     */
    private void clearAccount() {
        mAccount = null;
    }

    /**
     * Login to huawei cloud service.
     *
     * @return true: found account for login or will start to login when it is
     *         at runtime, false: no available account, login failed.
     */
    public boolean login() {
        synchronized (mLock) {
            // A second login() while one is pending returns true without a new request. The caller
            // gets the pending request's result.
            if (LOGIN_START_PHASE == mLoginPhase) {
                Logger.d(TAG, "login ->> login is already lauched. Just wait ...");

                return true;
            }
        }

        // Each fresh login() gets the full retry budget.
        resetCount();
        return loginRequest();
    }

    /**
     * Reset login count.
     */
    private void resetCount() {
        mLoginCount = 0;
    }

    /**
     * Handler to check the login action.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The Handler is created without a Looper, so it binds to the Looper of the thread that
        // constructs this adapter. That thread must have one.
        public void handleMessage(Message msg) {
            if (MSG_ON_LOGGIN == msg.what) {
                // Each check runs on a new thread, not on the handler's thread.
                new Thread(new Runnable() {
                    public void run() {
                        checkLoginAction();
                    }
                }).start();
            } else {
                Logger.w(TAG, "handleMessage ->> get unkown message: " + msg.what);
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Login action checkout.
     *
     */
    private void checkLoginAction() {
        synchronized (mLock) {
            if (LOGIN_START_PHASE != mLoginPhase) {
                // The login has be end of sth.
                return;
            }
        }

        // With the count starting at 1, requests go out at 0, 3, 6 and 9 s (counts 1 to 4). The
        // check at 12 s sees 4 and reports null.
        if (mLoginCount <= 3)
        {
            if (!loginRequest()) {
                setLoginResult(null);
            }
        } else {
            setLoginResult(null);
        }
    }

    /**
     * Login request.
     *
     * @return true for sent login request, false for error happened.
     */
    private boolean loginRequest() {
        Logger.d(TAG, " loginRequest in");
        boolean result = hasLoginAccount();

        // With no Huawei account app or no logged-in account, this returns false before the phase
        // is set and no check is scheduled.
        if (!result) {
            return false;
        } else {
            synchronized (mLock) {
                // The phase is set and the 3 s check is queued under the same lock, before the
                // request is sent.
                mLoginPhase = LOGIN_START_PHASE; // mark at start phase of
                                                 // logging
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ON_LOGGIN), 3 * 1000);
            }

            mLoginCount++;

            loginWithAuthByAidl();

            return true;
        }
    }

    /**
     * Check whether there have account login.
     *
     * @return true: has login, false: there is no Huawei account has login.
     */
    private boolean hasLoginAccount() {
        if (!CloudAccount.checkIsInstallHuaweiAccount(mContext)) {
            Logger.e(TAG, "Huawei account apk has not installed");

            return false;
        }

        if (AccountHelper.hasLoginAccount(mContext)) {
            return true;
        } else {

            Logger.w(TAG, "there is not huawei account has login");

            return false;
        }
    }

    /**
     * Login with Auth.
     */
    public void loginWithAuth() {
        // Both login builders send the same channel and client type values. They differ only in
        // the AIDL flag, and both deliver results to this object.
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", 62000000);
        bundle.putInt("reqClientType", 62);
        // when authorize is needed, you can set true.
        bundle.putBoolean("needAuth", true);
        // whether use aidl to get account.
        bundle.putBoolean("AIDL", false);
        CloudAccount.getAccountsByType(mContext, "com.huawei.parentcontrol", bundle, this);
    }

    /**
     * Login with Auth by aidl.
     */
    private void loginWithAuthByAidl() {
        Bundle bundle = new Bundle();
        // whether use aidl to get account.
        bundle.putBoolean("AIDL", true);
        // when authorize is needed, you can set true.
        bundle.putBoolean("needAuth", true);
        bundle.putInt("loginChannel", 62000000);
        bundle.putInt("reqClientType", 62);
        CloudAccount.getAccountsByType(mContext, "com.huawei.parentcontrol", bundle, this);
    }

    IAccountExtraDataListener mExtraDataListner = new IAccountExtraDataListener() {
        public AccountExtraData onDataLoad(int result,
                AccountExtraData data) {
            // Fresh data from the cloud wins. Cached nickname and icon are used only when the
            // cached user id matches the held account.
            if (0 == result && null != data) {
                Logger.d(TAG, "onDataLoad ->> pack account data.");
                mAccount.setNickName(data.getNickName());
                mAccount.setIconURL(data.getIconURL());
            } else if (SharedPreferencesUtils.getStringValue(mContext, "key_usrId")
                                             .equals(mAccount.getUserId())) {
                Logger.d(TAG, "onDataLoad ->> pack account data error, then get cache data.");
                mAccount.setNickName(SharedPreferencesUtils.getNickName(mContext));
                mAccount.setIconURL(SharedPreferencesUtils.getImgUrl(mContext));
            }

            Logger.d(TAG, "AccountExtraData onDataLoad account= " + mAccount);
            // The listener receives a new AccountInfo built from mAccount, not mAccount itself.
            setLoginResult(new AccountInfo(mAccount));

            // HwAccountExtraDataAdapter.notifyDataChanged ignores this return value.
            return new AccountExtraData(data);
        }
    };
}
