// Stand-in for the vendor's account SDK's CloudAccount (not available from any registry); the host is com.huawei.hwid.HwIdHost.
package com.huawei.cloudservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import client.account.aidl.Account;

import com.huawei.hwid.HwIdHost;
import com.huawei.hwid.api.common.LoginTask;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.storage.AccountStore;

/** An account the host returned (bundle keys userId, accountName, serviceToken, ...) and the SDK's static calls. */
public class CloudAccount {
    private final Bundle accountBundle;

    CloudAccount(Bundle accountBundle) {
        this.accountBundle = accountBundle;
    }

    public Bundle getAccountBundle() {
        return accountBundle;
    }

    public String getServiceToken() {
        return accountBundle.getString("serviceToken");
    }

    public String getUserId() {
        return accountBundle.getString("userId");
    }

    public void getUserInfo(Context context, String queryRange, CloudRequestHandler handler) {
        post(() -> {
            Bundle account = HwIdHost.getAccount(context);
            if (account == null || !account.getString("userId").equals(getUserId())) {
                handler.onError(new ErrorStatus(31, "Account hasnot login"));
                return;
            }
            Bundle result = new Bundle();
            result.putParcelable("userInfo", new UserInfo(account.getString("loginUserName",
                account.getString("accountName")), account.getString("nickName"), account.getString("headPictureURL")));
            handler.onFinish(result);
        });
    }

    public static boolean checkIsInstallHuaweiAccount(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void getAccountsByType(Context context, String serviceType, Bundle options, LoginHandler handler) {
        new LoginTask(context, serviceType, options, new client.account.aidl.LoginHandler() {
            @Override
            public void onSuccess(Account[] accounts, int index) {
                CloudAccount[] cloudAccounts = new CloudAccount[accounts.length];
                for (int i = 0; i < accounts.length; i++) {
                    cloudAccounts[i] = new CloudAccount(accounts[i].getBundle());
                }
                handler.onLogin(cloudAccounts, index);
                handler.onFinish(cloudAccounts);
            }

            @Override
            public void onError(ErrorStatus errorStatus) {
                handler.onError(errorStatus);
            }
        }).start();
    }

    /** The account this app last logged in with, if it has that user id. */
    public static CloudAccount getCloudAccountByUserID(Context context, String userId) {
        HwAccount saved = AccountStore.getInstance(context).load();
        return saved != null && saved.getAccountId() != null && saved.getAccountId().equals(userId)
            ? new CloudAccount(saved.toBundle()) : null;
    }

    public static void setLogoutIntent(Context context, Intent intent, int priority, CloudRequestHandler handler) {
        HwIdHost.setLogoutIntent(context, intent, priority);
        Bundle result = new Bundle();
        result.putBoolean("isSuccess", true);
        post(() -> handler.onFinish(result));
    }

    public static void checkPasswordByUserId(Context context, String serviceType, String userId, String password,
            String accountType, String deviceId, String deviceType, String extra, CloudRequestHandler handler,
            Bundle options) {
        post(() -> {
            ErrorStatus error = HwIdHost.checkPassword(context, userId, password);
            if (error == null) {
                handler.onFinish(new Bundle());
            } else {
                handler.onError(error);
            }
        });
    }

    /** Shows the host's password screen for userId; HwIdHost.enterPassword answers it. */
    public static void checkHwIdPassword(Context context, String userId, boolean isCancelable,
            CloudRequestHandler handler, Bundle options) {
        HwIdHost.requestPassword(userId, handler);
    }

    /** The vendor's own accounts have type "0"; every other type signs in through a third party. */
    public static boolean isThirdAccount(String accountType) {
        return accountType != null && !accountType.isEmpty() && !"0".equals(accountType);
    }

    /** The host offers no newer version of the vendor's account to update to. */
    public static void updateHwId(Context context, Bundle options, CloudRequestHandler handler) {
        post(() -> handler.onError(new ErrorStatus(-1, "no account update available")));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
