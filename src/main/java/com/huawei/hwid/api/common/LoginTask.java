/*
 * Runs one account login through the remote account service and turns its outcome into callbacks
 * for the caller. execute fetches the service from ServiceManager and passes the service type,
 * options and a binder callback built by createCallback. On success, the callback names the
 * account if needed, stores it, looks it up among all accounts, reports the list with its index
 * and then notifies listeners. The inherited timeout flag is read before any result is handled,
 * and onFailure reports errors from outside the service callback.
 */
package com.huawei.hwid.api.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import client.account.aidl.Account;
import client.account.aidl.IAccountService;
import com.huawei.hwid.storage.AccountStore;
import com.huawei.hwid.notify.LoginNotifier;
import com.huawei.hwid.core.utils.log.LogUtil;
import com.huawei.hwid.core.utils.AccountUtil;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class LoginTask extends BaseTask {
    private Bundle mOptions;
    private String mServiceType;
    /**
     * Receives exactly one of onSuccess or onError for each result the service delivers.
     */
    private client.account.aidl.LoginHandler mCallback;
    /**
     * Kept separately for the service lookup, account store, account lookup and login notifier.
     */
    private Context mContext;

    public LoginTask(Context context, String serviceType, Bundle options, client.account.aidl.LoginHandler callback) {
        super(context);
        this.mContext = context;
        this.mServiceType = serviceType;
        mOptions = options;
        this.mCallback = callback;
    }

    @Override
    void execute() {
        // If no manager is available, execute returns without calling the service or the callback.
        ServiceManager serviceManager = ServiceManager.getInstance(mContext);
        // 首先检查ServiceManager是否为空
        if (serviceManager == null) {
            return;
        }
        // 如果不为空，获取服务
        IAccountService accountService = serviceManager.getService();

        try {
            // A fresh binder callback wraps mCallback for each call, so results route back to this
            // task's timeout state.
            accountService.login(mServiceType, mOptions, createCallback(mCallback));
        } catch (RemoteException e) {
            // The exception is only logged here, and mCallback gets no error from this path.
            LogUtil.info("LoginTask", "login remote exception", true);
        }
    }

    @Override
    public String toString() {
        // Shows only the service type and leaves out the options bundle and callback.
        return "LoginTask{" +
                "mServiceType='" + mServiceType + '\'' +
                '}';
    }

    @Override
    void onFailure(ErrorStatus errorStatus) {
        // Callers may pass null, so the caller always receives a status, with code 39 as the
        // default.
        if (errorStatus == null) {
            errorStatus = new ErrorStatus(39, "login timeout. retry again");
        }
        mCallback.onError(errorStatus);
    }

    private client.account.aidl.IAccountCallback createCallback(final client.account.aidl.LoginHandler callback) {
        return new client.account.aidl.IAccountCallback.Stub() {
            @Override
            public void onResult(int resultCode, Bundle result)
                    throws RemoteException {
                // 首先检查是否通过超时回调已经取消, 如果已经取消了后面的回调则直接返回不
                // 进行后面的回调处理
                if (mTimeoutCancelled.get()) {
                    // Returning here keeps a late service result from producing a second outcome
                    // after the timeout has fired.
                    LogUtil.info("LoginTask", "has cancelled by timeout, return directly", true);
                    return;
                }
                // 取消超时处理
                cancelTimeout();
                // RESULT_CANCELED maps to 31, 1 to 29 and 2 to 30. Any other code besides
                // RESULT_OK is passed to onError as it was received.
                if (resultCode == Activity.RESULT_OK) {
                    // 如果resultCode等于Activity.RESULT_OK,其实就是等于-1，说明结果成功
                    // 将bundle转换成HwAccount类
                    HwAccount account = new HwAccount().fromBundle(result);
                    // 确认账号的名称，如果名称为空那么为保存的账号赋一个默认的名称
                    ensureAccountName(account);
                    // 将账号信息保存在app中
                    AccountStore.getInstance(mContext).save(account);
                    // 获取所有账号
                    Account[] accounts = AccountLookup.getAccounts(mContext);
                    // An account with no ID searches for an empty string instead of null.
                    String validAccount = "";
                    if (!TextUtils.isEmpty(account.getAccountId())) {
                        validAccount = account.getAccountId();
                    }
                    // Logs only a fixed tag, not account data.
                    LogUtil.info("LoginTask", "loginResult", true);
                    // 查找当前登陆账号在所有账号中的位置
                    int defaultIndex = AccountLookup.findIndex(accounts, validAccount);
                    // 将登陆成功的账号信息回调给上层
                    callback.onSuccess(accounts, defaultIndex);
                    // 通知账号登陆成功
                    LoginNotifier.getInstance(mContext).notifyLogin(mContext, account);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // 账号未登录
                    ErrorStatus errorStatus = new ErrorStatus(31,
                            "Account hasnot login");
                    // 将未登录的状态回调给上层
                    callback.onError(errorStatus);
                } else if (resultCode == 1) {
                    // 假如签名错误则将错误信息回调给上层
                    ErrorStatus errorStatus = new ErrorStatus(29,
                            "Signature invalid");
                    // Result code 1 becomes status 29.
                    callback.onError(errorStatus);
                } else if (resultCode == 2) {
                    // serviceToken无效，回调对应的错误信息
                    ErrorStatus errorStatus = new ErrorStatus(30,
                            "serviceToken invalid");
                    // Result code 2 becomes status 30.
                    callback.onError(errorStatus);
                } else {
                    // 未知错误
                    LogUtil.info("LoginTask", "DONT KNOW RET_CODE:", true);
                    // For example, a raw code of 7 reaches the caller as ErrorStatus(7, "unknown
                    // result code").
                    callback.onError(new ErrorStatus(resultCode, "unknown result code"));
                }
            }

            // Sign-out events are ignored on the login path.
            @Override
            public void onSignOutSuccess(int code) throws RemoteException {

            }

            // Intent events are ignored here as well, so no activity is launched from this
            // callback.
            @Override
            public void onIntent(int stateCode, Intent intent) throws RemoteException {

            }

            @Override
            public void onExtra(int stateCode, Bundle result) throws RemoteException {

            }
        };
    }

    /**
     * Runs before the account is saved, so the stored copy carries the final name. A name that is
     * empty or the text "null" in any case, for example "NULL", is replaced by the default name
     * for index 0. A null default becomes an empty string.
     */
    private void ensureAccountName(HwAccount account) {
        String accountName = account.getAccountName();
        if (TextUtils.isEmpty(accountName) || "null".equalsIgnoreCase(accountName)) {
            String regName = AccountUtil.getDefaultAccountName(mContext,0);
            account.setAccountName(regName == null ? "" : regName);
        }
    }
}
