/*
 * Asks CloudAccount.getAccountsByType for the device account and reports the first non-empty user
 * id, or a failure code, to a LoginCallback. loginInBackground and loginInForeground build the
 * same request bundle; they differ in the "AIDL" flag and in the background flag held by the
 * private LoginHandler, which passes that flag back with every callback. A foreground attempt that
 * finds no user id is not reported but sent once more through startLogin. isLoginRetryCode is a
 * separate predicate that callers can apply to a failure code.
 */
package com.huawei.parentcontrol.account2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 账号登录代理
 */
class AccountLoginProxy {
    /**
     * Builds the same bundle as the background path, AIDL true, but takes its handler from the
     * caller; it is private and only onLogin's foreground retry calls it.
     */
    private void startLogin(Context context, com.huawei.cloudservice.LoginHandler handler) {
        Bundle loginBundle = new Bundle();
        loginBundle.putInt("loginChannel", 62000000);
        loginBundle.putInt("reqClientType", 62);
        loginBundle.putBoolean("AIDL", true);
        loginBundle.putBoolean("needAuth", false);
        CloudAccount.getAccountsByType(context, "com.huawei.parentcontrol", loginBundle, handler);
    }

    void loginInBackground(Context context, LoginCallback callback) {
        Bundle loginBundle = new Bundle();
        loginBundle.putInt("loginChannel", 62000000);
        loginBundle.putInt("reqClientType", 62);
        loginBundle.putBoolean("AIDL", true);
        loginBundle.putBoolean("needAuth", false);
        // The handler is built with background=true, so an empty result is reported straight away
        // as onFailure(-1, true) and never retried.
        CloudAccount.getAccountsByType(context, "com.huawei.parentcontrol", loginBundle, new LoginHandler(context, callback, true));
    }

    void loginInForeground(Context context, LoginCallback callback) {
        Bundle loginBundle = new Bundle();
        loginBundle.putInt("loginChannel", 62000000);
        loginBundle.putInt("reqClientType", 62);
        // Apart from the handler's flag, this AIDL value of false is the only difference from
        // loginInBackground.
        loginBundle.putBoolean("AIDL", false);
        loginBundle.putBoolean("needAuth", false);
        CloudAccount.getAccountsByType(context, "com.huawei.parentcontrol", loginBundle, new LoginHandler(context, callback, false));
    }

    /**
     * Returns true for exactly 31 and 3002; every other code gives false, including the -1 and -2
     * that LoginHandler produces itself.
     */
    boolean isLoginRetryCode(int errorCode) {
        if (errorCode == 31) {
            return true;
        }
        if (errorCode == 3002) {
            return true;
        }
        return false;
    }

    private class LoginHandler implements com.huawei.cloudservice.LoginHandler {
        private Context context;

        private LoginCallback callback;

        /**
         * Passed back as the second argument of every callback; in onLogin, false makes an empty
         * result trigger the retry and true makes it fail at once.
         */
        private boolean background;

        private LoginHandler(Context context, LoginCallback callback, boolean background) {
            this.context = context;
            this.callback = callback;
            this.background = background;
        }

        @Override
        public void onLogin(CloudAccount[] accountInfo, int errorCode) {
            String name = "";
            boolean success = false;
            // The array is scanned only when errorCode is a valid index into it; for example, with
            // two accounts, errorCode 0 or 1 allows the scan, while 2 or -1 leaves success false.
            if (accountInfo != null && (errorCode >= 0 && errorCode < accountInfo.length)) {
                // The first entry with a non-empty user id wins; null entries and entries with
                // empty ids are skipped, and success stays false if none qualifies.
                for (CloudAccount info : accountInfo) {
                    if (info != null) {
                        name = info.getUserId();
                        if (!TextUtils.isEmpty(name)) {
                            success = true;
                            break;
                        }
                    }
                }
            }

            // A failed foreground login is not reported but re-sent once through startLogin to a
            // handler without a context, so that handler's failure ends with onFailure(-1).
            if (!background && !success) {
                // Also covers a first foreground call made with a null context, which then fails
                // at once without any retry.
                if (context == null) {
                    ParentControlLogger.logWarn("PswAccountLoginProxy", "loginBackground context is null");
                    if (callback != null) {
                        callback.onFailure(-1, background);
                    }
                    return;
                }

                ParentControlLogger.logError("PswAccountLoginProxy", "MyLoginHandler onLogin call loginBackground");
                startLogin(context, new LoginHandler(null, callback, false));
                return;
            }

            // Background results and foreground successes arrive here; with a null callback the
            // result is silently dropped.
            if (callback != null) {
                if (success) {
                    callback.onSuccess(name, background);
                } else {
                    callback.onFailure(-1, background);
                }
            }
        }

        /**
         * onLogout and onFinish are empty, so only onLogin and onError reach the callback.
         */
        @Override
        public void onLogout(CloudAccount[] accountInfo, int errorCode) {
        }

        @Override
        public void onFinish(CloudAccount[] accountInfo) {
        }

        @Override
        public void onError(ErrorStatus errorStatus) {
            // A null ErrorStatus is reported as -2 with an empty reason, distinct from onLogin's
            // -1; onError never starts the foreground retry.
            int errorCode = -2;
            String errorMsg = "";
            if (errorStatus != null) {
                errorCode = errorStatus.getErrorCode();
                errorMsg = errorStatus.getErrorReason();
            }

            ParentControlLogger.logError("PswAccountLoginProxy", "MyLoginHandler onError: "
                    + "code=" + errorCode + ", reason=" + errorMsg + ", isBg=" + background);
            if (callback != null) {
                callback.onFailure(errorCode, background);
            }
        }
    }

    /**
     * Both methods receive the flag of the handler that produced the result; a retried foreground
     * attempt still reports false.
     */
    interface LoginCallback {

        /**
         * 登录成功
         *
         * @param userId     华为账号
         * @param background 是否在后台
         */
        void onSuccess(String userId, boolean background);

        /**
         * 登录失败
         *
         * @param errorCode  错误码
         * @param background 是否在后台
         */
        void onFailure(int errorCode, boolean background);
    }
}
