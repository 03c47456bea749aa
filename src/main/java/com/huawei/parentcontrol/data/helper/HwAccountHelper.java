/*
 * Wraps the HMS account SDK behind a singleton. The token and age-range paths build a scope list,
 * get a silent sign-in task from getAuthAccountTask, and attach success and failure listeners that
 * turn the AuthAccount into a callback value plus a status string. The account-info paths instead
 * go through AccountHelper's AIDL login. The age-range listeners report an analytics event whether
 * the task succeeds or fails, and the token path and the update-user path persist the signed-in
 * uid through RemoteGuardKeyValueDbHelper.
 */
package com.huawei.parentcontrol.data.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

/**
 * get account
 *
 */
public final class HwAccountHelper {
    public static final String SUCCESS_MSG = "success";

    private static final String TAG = "HwAccountHelper";

    private static final String AUTH_ACCOUNT_NULL = "authAccount get null";

    /**
     * Same text as CREATE_ACCOUNT_TASK_FAILED_MSG, so callers comparing messages see one value for
     * both.
     */
    public static final String TASK_NULL_MSG = "create account task failed";

    /**
     * TASK_REP_FAILURE_MSG holds identical text, so the two cannot be told apart by value.
     */
    public static final String TASK_RSP_FAILURE_MSG = "account task return failure";

    public static final String TASK_REP_FAILURE_MSG = "account task return failure";

    public static final String ACCESS_TOKEN_NULL_MSG = "access token return null msg";

    public static final String AGE_RANGE_FORMAT_ERROR_MSG = "age range number format exception";

    public static final String CREATE_ACCOUNT_TASK_FAILED_MSG = "create account task failed";

    /**
     * obtain age range interface
     */
    public interface AgeRangeCallback {
        /**
         * ageRange is null whenever errorMsg is anything other than SUCCESS_MSG, and non-null when
         * it is SUCCESS_MSG.
         */
        void onAgeRangeCallback(Integer ageRange, String errorMsg);
    }

    public interface AccountCallback {
        /**
         * statusCode is SUCCESS_MSG from getAccountInfo, but the AIDL result code as a string from
         * getLoggedInAccountInfo.
         */
        void onAccountCallback(AccountInfo accountInfo, String statusCode);
    }

    public interface OnGetAccountAccessTokenListener {
        /**
         * get token success
         *
         * @param accessToken access token
         */
        void getTokenSuccess(String accessToken);

        /**
         * get token failed
         *
         * @param statusCode status code
         */
        void getTokenFailed(String statusCode);
    }

    /**
     * Reports code 0 before parsing, so a non-numeric or absent age range still counts as a
     * successful fetch in analytics; Integer.parseInt throws NumberFormatException on null too, so
     * both cases reach the format-error callback.
     */
    private void parseAgeRange(AgeRangeCallback ageRangeCallback, AuthAccount authAccount) {
        reportGetAgeRange(0);
        int ageRange;
        try {
            ageRange = Integer.parseInt(authAccount.getAgeRange());
        } catch (NumberFormatException e) {
            LogUtils.logWarn(TAG, "Integer.parseInt error");
            ageRangeCallback.onAgeRangeCallback(null, AGE_RANGE_FORMAT_ERROR_MSG);
            return;
        }
        ageRangeCallback.onAgeRangeCallback(ageRange, SUCCESS_MSG);
    }

    /**
     * Logs the ApiException message when present, reports code 1, and returns the generic failure
     * text whatever the exception was.
     */
    private void handleAgeRangeError(AgeRangeCallback ageRangeCallback, Exception e) {
        reportGetAgeRange(1);
        LogUtils.logWarn(TAG, "get AgeRange failed.");
        if (e instanceof ApiException) {
            LogUtils.logWarn(TAG, "ApiException" + e.getMessage());
        }
        ageRangeCallback.onAgeRangeCallback(null, HwAccountHelper.TASK_RSP_FAILURE_MSG);
    }

    /**
     * singleton hodler
     */
    private static class HwAccountHelperHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialisation makes that thread-safe without locking.
         */
        private static final HwAccountHelper INSTANCE = new HwAccountHelper();
    }

    /**
     * return an instance
     *
     * @return HwAccountHelper instance
     */
    public static HwAccountHelper getInstance() {
        return HwAccountHelperHolder.INSTANCE;
    }

    /**
     * Unlike parseAgeRange, this checks for a null account and may persist the uid. The uid is
     * saved when parent privacy is agreed or the age range is 1 or 2, the values isYouthByAgeRange
     * accepts; for example range 3 without agreement still returns 3 with SUCCESS_MSG but stores
     * nothing. A parse failure skips the save because parseInt throws before the condition runs.
     */
    private void handleAgeRangeAndUpdateUser(AgeRangeCallback ageRangeCallback, AuthAccount authAccount) {
        LogUtils.logInfo(TAG, "getAgeRangeAndUpdateUserInfo get authAccount success");
        reportGetAgeRange(0);
        if (authAccount == null) {
            ageRangeCallback.onAgeRangeCallback(null, AUTH_ACCOUNT_NULL);
            return;
        }
        int ageRange;
        try {
            ageRange = Integer.parseInt(authAccount.getAgeRange());
            if (CommonUtils.isParentPrivacyAgreed(GlobalContextHelper.getAppContext())
                || 2 == ageRange
                || 1 == ageRange) {
                LogUtils.logInfo(TAG, "getAgeRangeAndUpdateUserInfo set uid");
                RemoteGuardKeyValueDbHelper.getInstance().setLoginUserId(authAccount.getUid());
            }
        } catch (NumberFormatException e) {
            LogUtils.logWarn(TAG, "Integer.parseInt error");
            ageRangeCallback.onAgeRangeCallback(null, AGE_RANGE_FORMAT_ERROR_MSG);
            return;
        }
        ageRangeCallback.onAgeRangeCallback(ageRange, SUCCESS_MSG);
    }

    private void handleAgeRangeUpdateError(AgeRangeCallback ageRangeCallback, Exception e) {
        reportGetAgeRange(1);
        LogUtils.logWarn(TAG, "get AgeRange failed.");
        if (e instanceof ApiException) {
            LogUtils.logWarn(TAG, "ApiException" + e.getMessage());
        }
        ageRangeCallback.onAgeRangeCallback(null, HwAccountHelper.TASK_RSP_FAILURE_MSG);
    }

    /**
     * report get age range result
     *
     * @param failedReason result code
     */
    private void reportGetAgeRange(int failedReason) {
        // RESULT and ERRORCODE carry the same value, 0 after a successful fetch and 1 after a
        // failure, with TYPE fixed at 3 for event 2884.
        Map<String, Object> param = ReporterUtils.buildParam("RESULT", failedReason);
        param.put("ERRORCODE", failedReason);
        param.put("TYPE", 3);
        ReporterUtils.reportEventWithContent(2884, param);
    }

    /**
     * report get logged in account result
     *
     * @param status status
     */
    public static void reportGetLoggedInAccount(int status) {
        // Same RESULT and ERRORCODE shape as reportGetAgeRange but without TYPE, under event 2889.
        Map<String, Object> map = ReporterUtils.buildParam("RESULT", status);
        map.put("ERRORCODE", status);
        ReporterUtils.reportEventWithContent(2889, map);
    }

    /**
     * get account access token
     *
     * @param callback listener
     */
    public void getAccountAccessToken(OnGetAccountAccessTokenListener callback) {
        // Requests the device and age-range scopes; getAuthAccountTask appends the read scope, so
        // the sign-in asks for three. A missing task, a failed task and an empty token each map to
        // a different failure message.
        if (callback == null) {
            LogUtils.logWarn(TAG, "getAccountAccessToken callback is null");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope(context.getResources().getString(R.string.get_device_scope_url)));
        scopeList.add(new Scope(UrlConfig.getAgeRangeScope()));
        Task<AuthAccount> accountTask = getAuthAccountTask(context, scopeList);
        if (accountTask == null) {
            LogUtils.logWarn(TAG, "getAccountAccessToken -> getAuthAccountTask return null");
            callback.getTokenFailed(CREATE_ACCOUNT_TASK_FAILED_MSG);
            return;
        }
        accountTask.addOnFailureListener((Exception exp) -> {
            if (exp instanceof ApiException) {
                LogUtils.logWarn(TAG,
                    "getAccountAccessToken -> failure errorCode:" + ((ApiException) exp).getStatusCode());
            }
            callback.getTokenFailed(TASK_RSP_FAILURE_MSG);
        });
        accountTask.addOnSuccessListener((AuthAccount authAccount) -> {
            // An account with a null or empty token is treated the same as a missing account.
            if (authAccount == null || TextUtils.isEmpty(authAccount.getAccessToken())) {
                LogUtils.logWarn(TAG, "getAccountAccessToken -> get accessToken failed");
                callback.getTokenFailed(ACCESS_TOKEN_NULL_MSG);
                return;
            }
            // The uid is stored before getTokenSuccess, so code run from the listener already sees
            // it.
            RemoteGuardKeyValueDbHelper.getInstance().setLoginUserId(authAccount.getUid());
            LogUtils.logInfo(TAG, "getAccountAccessToken -> get accessToken success");
            callback.getTokenSuccess(authAccount.getAccessToken());
        });
    }

    /**
     * get account info
     *
     * @param callback account info callback
     */
    public void getAccountInfo(AccountCallback callback) {
        if (callback == null) {
            LogUtils.logWarn(TAG, "getAccountInfo -> callback is null");
            return;
        }
        // Tries the AIDL login first and falls back to loginWithoutAidl only when
        // isSupportedLoginCode accepts the result code. The callback fires only with a non-null
        // account and SUCCESS_MSG; unsupported codes and a null fallback account are just logged,
        // so a caller waiting for a failure report gets none.
        AccountHelper accountHelper = new AccountHelper(GlobalContextHelper.getAppContext(), null);
        accountHelper.loginWithAidlCallback((AccountInfo account, int resultCode) -> {
            if (account != null) {
                callback.onAccountCallback(account, SUCCESS_MSG);
                return;
            }
            if (!AccountHelper.isSupportedLoginCode(resultCode)) {
                LogUtils.logInfo(TAG, "getAccount -> loginWithAuthAidl failed resultCode is:" + resultCode);
                return;
            }
            accountHelper.loginWithoutAidl((AccountInfo accountInfo, int code) -> {
                if (accountInfo == null) {
                    LogUtils.logError(TAG, "getAccount ->  account is null code is:" + code);
                    return;
                }
                callback.onAccountCallback(accountInfo, SUCCESS_MSG);
            });
        });
    }

    /**
     * get the age range info
     *
     * @param ageRangeCallback Age Range callback
     */
    public void getAgeRange(AgeRangeCallback ageRangeCallback) {
        // Reads the age range only, without saving the uid; a null task is reported as
        // TASK_NULL_MSG and sends no analytics event.
        if (ageRangeCallback == null) {
            LogUtils.logWarn(TAG, "callback is null");
            return;
        }
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope(UrlConfig.getAgeRangeScope()));
        Task<AuthAccount> accountTask =
            getAuthAccountTask(GlobalContextHelper.getAppContext(), scopeList);
        if (accountTask == null) {
            LogUtils.logWarn(TAG, "account task is null");
            ageRangeCallback.onAgeRangeCallback(null, TASK_NULL_MSG);
            return;
        }

        accountTask.addOnSuccessListener((AuthAccount authAccount) -> parseAgeRange(ageRangeCallback, authAccount));
        accountTask.addOnFailureListener((Exception e) -> handleAgeRangeError(ageRangeCallback, e));
    }

    /**
     * get the age range and update user info
     *
     * @param ageRangeCallback Age Range callback
     */
    public void getAgeRangeAndUpdateUserInfo(AgeRangeCallback ageRangeCallback) {
        if (ageRangeCallback == null) {
            LogUtils.logWarn(TAG, "getAgeRangeAndUpdateUserInfo callback is null");
            return;
        }
        // Same flow as getAgeRange, but results go through handleAgeRangeAndUpdateUser, which can
        // store the uid.
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope(UrlConfig.getAgeRangeScope()));
        LogUtils.logInfo(TAG, "getAgeRangeAndUpdateUserInfo begin get authAccount task");
        Task<AuthAccount> accountTask =
            getAuthAccountTask(GlobalContextHelper.getAppContext(), scopeList);
        if (accountTask == null) {
            LogUtils.logWarn(TAG, "account task is null");
            ageRangeCallback.onAgeRangeCallback(null, CREATE_ACCOUNT_TASK_FAILED_MSG);
            return;
        }

        accountTask.addOnSuccessListener((AuthAccount authAccount) -> handleAgeRangeAndUpdateUser(ageRangeCallback, authAccount));
        accountTask.addOnFailureListener((Exception exception) -> handleAgeRangeUpdateError(ageRangeCallback, exception));
    }

    /**
     * Create a silent sign in task for the given scopes.
     *
     * @param context   The android context
     * @param scopeList scopes
     * @return task result
     */
    public Task<AuthAccount> getAuthAccountTask(Context context, List<Scope> scopeList) {
        if (scopeList == null || context == null) {
            LogUtils.logWarn(TAG, "getAuthAccountTask scopeList or context is null");
            return null;
        }
        // Appends the read scope to the caller's list, so the list is changed and passing the same
        // list twice adds the scope twice.
        scopeList.add(new Scope(context.getResources().getString(R.string.get_read_scope_url)));
        final AccountAuthParamsHelper helper = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        // setAccessToken and setUid ask the SDK to include the token and uid in the AuthAccount
        // that the listeners read.
        helper.setAccessToken().setUid().setScopeList(scopeList);
        // A ConcurrentModificationException while building the service is logged and becomes a
        // null return, which each caller in this class handles as a task-creation failure.
        try {
            return AccountAuthManager.getService(context, helper.createParams()).silentSignIn();
        } catch (ConcurrentModificationException e) {
            LogUtils.logWarn(TAG, "getAuthAccountTask ConcurrentModificationException");
        }
        return null;
    }

    /**
     * get logged in account info
     *
     * @param callback callback
     */
    public void getLoggedInAccountInfo(AccountCallback callback) {
        if (callback == null) {
            LogUtils.logWarn(TAG, "getLoggedInAccountInfo -> callback is null");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        // Before the user unlocks, credential-encrypted storage is unavailable, so the
        // device-encrypted context is used instead.
        if (context != null && !BaseCommonUtils.isUserUnlocked(context)) {
            context = ContextHelper.getDeviceEncryptedContext(context);
            LogUtils.logInfo(TAG, "getLoggedInAccountInfo when the device is locked");
        }
        AccountHelper accountHelper = new AccountHelper(context, null);
        // Unlike getAccountInfo there is no fallback: the callback always receives the AIDL
        // result, with a possibly null account and the result code as text.
        accountHelper.loginWithAidlCallback((AccountInfo account, int resultCode) -> {
            LogUtils.logInfo(TAG, "getLoggedInAccountInfo -> loginWithAuthAidl resultCode is:" + resultCode);
            callback.onAccountCallback(account, String.valueOf(resultCode));
        });
    }

    /**
     * get userId in accountInfo
     *
     * @param accountInfo account info
     * @return user id
     */
    public String getUserIdByAccountInfo(com.huawei.cloudservice.CloudAccount accountInfo) {
        // Reads the userId straight from the CloudAccount bundle; a null account or bundle logs an
        // error and returns null.
        if (accountInfo == null) {
            LogUtils.logError(TAG, "getUserIdByAccountInfo -> get null parameter.");
            return null;
        }
        Bundle bundle = accountInfo.getAccountBundle();
        if (bundle == null) {
            LogUtils.logError(TAG, "getUserIdByAccountInfo -> get null data.");
            return null;
        }
        // Returns null when the bundle has no userId entry.
        return bundle.getString("userId");
    }

    /**
     * get isYouth
     *
     * @param ageRange age range
     * @return whether the age range is a youth one
     */
    public boolean isYouthByAgeRange(Integer ageRange) {
        // The null check comes first because comparing a null Integer with an int would unbox it
        // and throw; for example 2 gives true, while 3 or null gives false.
        return ageRange != null
            && (ageRange == 2
            || ageRange == 1);
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private HwAccountHelper() {
    }
}
