/*
 * Holds the signed-in account's id and name in one process-wide instance, filled by an
 * HwAccountAdapter login callback. refreshAccount and forceLoginIfNeeded both start a login
 * through the same lazily created adapter and differ only in the flag passed to setConnected.
 * onLoginResult then stores or clears the fields and reports the login state to AccountPswReport.
 */
package com.huawei.parentcontrol.account2;

import android.app.Application;
import android.content.Context;

import com.huawei.parentcontrol.account.HwAccountAdapter;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

public class AccountSingleton {
    private HwAccountAdapter loginHelper;
    private String userId = "";
    private String userName = "";

    private static class SingletonHolder {
        private static final AccountSingleton INSTANCE = new AccountSingleton();
    }

    public static AccountSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void loginAccount(Context context, boolean isForce) {
        // The application context is used because the adapter is created once and kept for the
        // singleton's lifetime. Later calls reuse that adapter and its callback and change only
        // the setConnected flag.
        Context appContext = context instanceof Application ? context : context.getApplicationContext();
        if (appContext == null) {
            ParentControlLogger.logWarn("HwAccountSingleton", "login interrupted because get null appContext");
            return;
        }
        if (this.loginHelper == null) {
            this.loginHelper = new HwAccountAdapter(appContext, (account, eventCode) -> onLoginResult(account, eventCode));
        }
        this.loginHelper.setConnected(isForce);
        this.loginHelper.login();
    }

    private void onLoginResult(AccountInfo account, int eventCode) {
        // A null account or a non-zero event code counts as failure, and both fields are cleared
        // instead of keeping stale values.
        if (account == null || eventCode != 0) {
            this.userId = "";
            this.userName = "";
            AccountPswReport.setAccountLogin(false);
            return;
        }
        this.userId = account.getUserId();
        this.userName = account.getUserName();
        String nickName = account.getNickName();
        String picUrl = account.getIconUrl();
        AccountPswReport.setAccountLogin(true);
    }

    public void clearAccount() {
        this.userId = "";
        this.userName = "";
        AccountPswReport.setAccountLogin(false);
    }

    public void forceLoginIfNeeded(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("HwAccountSingleton", "forceLoginIfNeeded get null context");
        } else if (!CommonUtils.isOptbEnabled() || CommonUtils.isMyPhone(context)) {
            ParentControlLogger.logError("HwAccountSingleton", "forceLoginIfNeeded not correct scene.");
        } else {
            loginAccount(context, true);
        }
    }

    /**
     * Empty after a failed login or clearAccount. showAlert reads it to build the dialog's account
     * text.
     */
    public String getUserName() {
        return this.userName;
    }

    public String getUserId() {
        return this.userId;
    }

    public void refreshAccount(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("HwAccountSingleton", "refresh get null context");
        } else {
            loginAccount(context, false);
        }
    }

    private AccountSingleton() {
    }
}
