/*
 * Singleton implementation of AccountPswFinder that caches one FinderData record for one
 * parent-control mode, loaded through FinderDbHelper, and runs the flows that set or verify that
 * record. Callers get it through getInstance or getInstanceForMode, which reload the cache when it
 * is invalid or when the requested mode differs, and each successful write through FinderDbHelper
 * reloads it again through refreshData. setFinder and checkFinder first pick one of two paths. The
 * child path uses the parent account read through OemInfoRecoverDataUtils with a local dialog or
 * web page. The parent path logs in through AccountLoginProxy and may go on to
 * CloudAccount.checkHwIdPassword. Each outcome ends in a callback carrying getFinderType() and, on
 * failure, a numeric error code.
 */
package com.huawei.parentcontrol.account2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.CloudAccount;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.ActionListener;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.ui.activity.ProtectionWebActivity;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

public class AccountPswFinderImpl implements AccountPswFinder {
    /**
     * Mode whose record is currently cached. getInstanceForMode compares against it, and it
     * changes only in initData after a valid load and in release.
     */
    private static int sControlMode;
    /**
     * Stays false until initData loads a record with a valid type. release clears it and so does
     * any reload that finds an invalid record, which forces the next getInstanceForMode to reload.
     */
    private boolean isDataValid;
    /**
     * Cached record from FinderDbHelper.queryData. It may be null, and it is left untouched when
     * initData receives a null context.
     */
    private FinderData mFinderData;
    /**
     * Raised just before a foreground login retry or a checkHwIdPassword call. Every login and
     * password-check callback clears it as its first step.
     */
    private boolean mIsLoginInProgress;
    /**
     * Cached CommonUtils.isOptbEnabled() result, re-read on construction and on every initData;
     * isNeedAlert returns only this value.
     */
    private boolean mIsSupported;

    /**
     * Handles the background login started by checkFinderAsParent. A non-empty uid either finishes
     * the check or, when the proxy asks for it, continues into a password check through
     * startFindPswAfterCheck.
     */
    class CheckParentFinderListener implements AccountLoginProxy.LoginCallback {
        private Context mContext;
        private FinderCallback mFinderCallback;
        private AccountLoginProxy mLoginProxy;

        private CheckParentFinderListener(Context context, FinderCallback callback, AccountLoginProxy loginProxy) {
            this.mContext = context;
            this.mFinderCallback = callback;
            this.mLoginProxy = loginProxy;
        }

        @Override
        public void onSuccess(String uid, boolean isCheckHwIdPswNeeded) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            // An empty uid counts as a login failure and is reported as error 6, the same code
            // used for login errors that are not retried.
            if (TextUtils.isEmpty(uid)) {
                if (this.mFinderCallback != null) {
                    this.mFinderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 6);
                }
                ParentControlLogger.logWarn("HwAccountPswFinder", "startFindPswAsParent onSuccess but uid is invalid");
            } else if (isCheckHwIdPswNeeded) {
                AccountPswFinderImpl.this.startFindPswAfterCheck(this.mContext, uid, this.mFinderCallback);
            } else if (this.mFinderCallback != null) {
                this.mFinderCallback.onSuccess(AccountPswFinderImpl.this.getFinderType());
            }
        }

        @Override
        public void onFailure(int code, boolean isNeedRetry) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            // retry once in the foreground when the proxy reports a retryable code
            if (isNeedRetry && this.mLoginProxy != null && this.mLoginProxy.isLoginRetryCode(code)) {
                AccountPswFinderImpl.this.setLoginInProgress(true);
                // Passing this listener again routes the foreground login result back into
                // onSuccess or onFailure here.
                this.mLoginProxy.loginInForeground(this.mContext, this);
                return;
            }
            ParentControlLogger.logError("HwAccountPswFinder", "checkFinderAsParent onFail:" + code);
            if (this.mFinderCallback == null) {
                return;
            }
            // Login code 3002 becomes error 4, the same code the cancel paths of this class
            // report; every other code becomes 6.
            if (code == 3002) {
                this.mFinderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 4);
            } else {
                this.mFinderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 6);
            }
        }
    }

    /**
     * Receives the checkHwIdPassword result for checkFinderAsParent and saves nothing. Only
     * onFinish completes the check; code 3002 becomes 4 and any other code becomes 10.
     */
    class FindParentAfterCheckListener implements CloudRequestHandler {
        private FinderCallback mFinderCallback;

        private FindParentAfterCheckListener(FinderCallback callback) {
            this.mFinderCallback = callback;
        }

        @Override
        public void onFinish(Bundle bundle) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            ParentControlLogger.logDebug("HwAccountPswFinder", "startFindPswAsParentAfterCheckHwIdPsw checkHwIDPassword success");
            if (this.mFinderCallback != null) {
                this.mFinderCallback.onSuccess(AccountPswFinderImpl.this.getFinderType());
            }
        }

        @Override
        public void onError(ErrorStatus error) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            if (error == null) {
                ParentControlLogger.logWarn("HwAccountPswFinder", "startFindPswAsParentAfterCheckHwIdPsw checkHwIDPassword error is null");
                return;
            }
            int errorCode = error.getErrorCode();
            ParentControlLogger.logError("HwAccountPswFinder", "startFindPswAsParentAfterCheckHwIdPsw checkHwIDPassword error : errCode=" + errorCode + " , reason:" + error.getErrorReason());
            if (this.mFinderCallback == null) {
                return;
            }
            if (errorCode == 3002) {
                this.mFinderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 4);
            } else {
                this.mFinderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 10);
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is built the first time InstanceHolder is touched, and the JVM runs
     * that class initialization once.
     */
    private static class InstanceHolder {
        private static final AccountPswFinderImpl INSTANCE = new AccountPswFinderImpl();
    }

    /**
     * Handles the background login started by setFinderAsParent. Unlike CheckParentFinderListener,
     * a successful login must also persist the uid, either directly or after a password check.
     */
    class SetParentFinderListener implements AccountLoginProxy.LoginCallback {
        private Context mContext;
        private FinderOperationCallback mFinderOperationCallback;
        private AccountLoginProxy mLoginProxy;

        private SetParentFinderListener(Context context, FinderOperationCallback operationCallback, AccountLoginProxy loginProxy) {
            this.mContext = context;
            this.mFinderOperationCallback = operationCallback;
            this.mLoginProxy = loginProxy;
        }

        @Override
        public void onSuccess(String uid, boolean isCheckHwIdPswNeeded) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            if (TextUtils.isEmpty(uid)) {
                if (this.mFinderOperationCallback != null) {
                    this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 6);
                }
                ParentControlLogger.logWarn("HwAccountPswFinder", "setFinderAsParent onSuccess but uid is invalid");
                return;
            }
            boolean isNeedFinish = false;
            // When the proxy asks for a password check, saving is deferred to CheckHwIdPswListener
            // and nothing is reported from here.
            if (isCheckHwIdPswNeeded) {
                ParentControlLogger.logError("HwAccountPswFinder", "setFinderAsParentAfterCheckHwIdPsw called");
                AccountPswFinderImpl.this.setFinderAfterCheckHwIdPsw(this.mContext, uid, this.mFinderOperationCallback);
                return;
            }
            // Stores the uid with isChild false. saveFinderData reloads the cache on success, so
            // isFinderSet is already true when onSuccess fires.
            if (AccountPswFinderImpl.this.saveFinderData(this.mContext, uid, false)) {
                isNeedFinish = true;
            }
            if (this.mFinderOperationCallback == null) {
                return;
            }
            if (isNeedFinish) {
                this.mFinderOperationCallback.onSuccess(AccountPswFinderImpl.this.getFinderType());
                return;
            }
            ParentControlLogger.logError("HwAccountPswFinder", "setFinderAsParent savePswFinderData fail");
            // The login worked but the write did not. Error 7 separates this case from login
            // failures (6) and child-side save failures (8).
            this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 7);
        }

        @Override
        public void onFailure(int code, boolean isNeedRetry) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            // retry once in the foreground when the proxy reports a retryable code
            if (isNeedRetry && this.mLoginProxy != null && this.mLoginProxy.isLoginRetryCode(code)) {
                AccountPswFinderImpl.this.setLoginInProgress(true);
                this.mLoginProxy.loginInForeground(this.mContext, this);
                return;
            }
            ParentControlLogger.logError("HwAccountPswFinder", "setFinderAsParent onFail:" + code);
            if (this.mFinderOperationCallback == null) {
                return;
            }
            if (code == 3002) {
                this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 4);
            } else {
                this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 6);
            }
        }
    }

    /**
     * Completes setFinderAfterCheckHwIdPsw: the uid captured at construction is saved only after
     * the password check succeeds.
     */
    class CheckHwIdPswListener implements CloudRequestHandler {
        private FinderOperationCallback mFinderOperationCallback;
        private Context mFragmentActivity;
        private String mUid;

        private CheckHwIdPswListener(Context fragmentActivity, String uid, FinderOperationCallback operationCallback) {
            this.mFragmentActivity = fragmentActivity;
            this.mUid = uid;
            this.mFinderOperationCallback = operationCallback;
        }

        @Override
        public void onFinish(Bundle bundle) {
            boolean isNeedFinish = true;
            AccountPswFinderImpl.this.setLoginInProgress(false);
            ParentControlLogger.logDebug("HwAccountPswFinder", "setFinderWithCheckHwIdPsw checkHwIDPassword success");
            // A failed write turns the success into error 7, the same code SetParentFinderListener
            // uses when it saves without a password check.
            if (!AccountPswFinderImpl.this.saveFinderData(this.mFragmentActivity, this.mUid, false)) {
                isNeedFinish = false;
            }
            if (this.mFinderOperationCallback == null) {
                return;
            }
            if (isNeedFinish) {
                this.mFinderOperationCallback.onSuccess(AccountPswFinderImpl.this.getFinderType());
            } else {
                this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 7);
            }
        }

        @Override
        public void onError(ErrorStatus error) {
            AccountPswFinderImpl.this.setLoginInProgress(false);
            // A null error leaves code 0, which falls through to error 10.
            int code = 0;
            String errorMsg = "";
            if (error != null) {
                code = error.getErrorCode();
                errorMsg = error.getErrorReason();
            }
            ParentControlLogger.logWarn("HwAccountPswFinder", "setFinderWithCheckHwIdPsw checkHwIDPassword onError:" + code + ", reason=" + errorMsg);
            if (this.mFinderOperationCallback == null) {
                return;
            }
            if (code == 3002) {
                this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 4);
            } else {
                this.mFinderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 10);
            }
        }
    }

    /**
     * Persists the uid and child flag through FinderDbHelper.saveData and reloads the cache only
     * if that write succeeded, so later isFinderSet and isChildScene calls see the new record. A
     * null context or an empty uid returns false and writes nothing.
     */
    private boolean saveFinderData(Context context, String uid, boolean isChild) {
        if (context == null || TextUtils.isEmpty(uid)) {
            ParentControlLogger.logWarn("HwAccountPswFinder", "savePswFinderData get invalid params");
            return false;
        }
        boolean isNeedRefresh = FinderDbHelper.saveData(context, uid, isChild);
        if (isNeedRefresh) {
            refreshData(context);
        }
        return isNeedRefresh;
    }

    /**
     * Child-side setup. If a parent display name is stored, the parent uid from
     * OemInfoRecoverDataUtils is saved directly. Otherwise the user is sent to
     * ProtectionWebActivity, which needs the network.
     */
    private void setFinderAsChild(Activity fragmentActivity, FinderOperationCallback operationCallback) {
        if (hasLoginAccount(fragmentActivity)) {
            AccountPswReport.setProtectionLogin(true);
            boolean isNeedFinish = saveFinderData(fragmentActivity, OemInfoRecoverDataUtils.getParentUidFromOeminfo(), true);
            if (operationCallback == null) {
                return;
            }
            if (isNeedFinish) {
                // Settings are written through OemInfoRecoverDataUtils only after the finder
                // record has been saved.
                OemInfoRecoverDataUtils.saveAllSettings(fragmentActivity);
                operationCallback.onSuccess(getFinderType());
                return;
            }
            ParentControlLogger.logError("HwAccountPswFinder", "setFinderAsChild save data failed");
            operationCallback.onFail(getFinderType(), 8);
            return;
        }
        AccountPswReport.setProtectionLogin(false);
        if (NetworkState.getInstance().isNetworkConnected()) {
            String name = CeSpDataHelper.getParentDisplayName(fragmentActivity);
            Intent intent = new Intent(fragmentActivity, ProtectionWebActivity.class);
            boolean isEmpty = TextUtils.isEmpty(name);
            intent.putExtra("key_show_account", !isEmpty);
            intent.putExtra("extra_from_logic", "HwAccountPswFinder");
            // No callback fires on this branch; the outcome comes back as the calling activity's
            // result for request code 9999.
            fragmentActivity.startActivityForResult(intent, 9999);
            return;
        }
        // No stored parent account and no network: report error 12 and show a toast.
        if (operationCallback != null) {
            operationCallback.onFail(getFinderType(), 12);
        }
        ToastUtils.showShortToast(fragmentActivity, R.string.network_unavailable);
        ParentControlLogger.logWarn("HwAccountPswFinder", "setFinderAsChild network unavailable");
    }

    /**
     * Parent-side setup. Each call creates its own AccountLoginProxy, and the listener keeps a
     * reference to it for the foreground retry. setFinder has already checked the network.
     */
    private void setFinderAsParent(Context context, FinderOperationCallback operationCallback) {
        AccountLoginProxy loginProxy = new AccountLoginProxy();
        loginProxy.loginInBackground(context, new SetParentFinderListener(context, operationCallback, loginProxy));
    }

    private void setFinderAfterCheckHwIdPsw(Context context, String uid, FinderOperationCallback operationCallback) {
        Bundle bundle = new Bundle();
        // The same fixed loginChannel value is sent by startFindPswAfterCheck.
        bundle.putInt("loginChannel", 62000000);
        // Set before the request so isLoginInProgress reads true until CheckHwIdPswListener clears
        // it.
        setLoginInProgress(true);
        CloudAccount.checkHwIdPassword(context, uid, true, new CheckHwIdPswListener(context, uid, operationCallback), bundle);
    }

    private static void setControlMode(int controlMode) {
        sControlMode = controlMode;
    }

    /**
     * Resolves the current mode through CommonUtils and delegates, so the returned singleton holds
     * that mode's record.
     */
    public static AccountPswFinderImpl getInstance(Context appContext) {
        return getInstanceForMode(appContext, CommonUtils.getCurrentControlModeCode(appContext).getValue());
    }

    public static AccountPswFinderImpl getInstanceForMode(Context appContext, int controlMode) {
        // Reloads only when needed. Example: the cache holds mode A and the call asks for mode B.
        // resetData points FinderDbHelper at B and reloads, and sControlMode becomes B only if the
        // loaded record is valid. An invalid record therefore triggers a reload on every call.
        if (!InstanceHolder.INSTANCE.isDataValid() || sControlMode != controlMode) {
            InstanceHolder.INSTANCE.resetData(appContext, controlMode);
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the singleton with no reload. Before the first getInstance call its record is null,
     * so isFinderSet is false and isUnset is true.
     */
    public static AccountPswFinderImpl getCachedInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Re-reads the supported flag, then loads the record for FinderDbHelper's current mode. Only a
     * non-null record with a valid type marks the data valid and copies the mode into
     * sControlMode. A null or invalid record is still cached, so isFinderSet reports false.
     */
    private void initData(Context appContext) {
        this.mIsSupported = CommonUtils.isOptbEnabled();
        if (appContext == null) {
            ParentControlLogger.logWarn("HwAccountPswFinder", "init with null context, please check!");
            return;
        }
        FinderData data = FinderDbHelper.queryData(appContext);
        this.mFinderData = data;
        if (data == null || !data.isTypeValid()) {
            this.isDataValid = false;
            ParentControlLogger.logInfo("HwAccountPswFinder", "init data get invalid data");
            return;
        }
        ParentControlLogger.logInfo("HwAccountPswFinder", "init data success");
        this.isDataValid = true;
        setControlMode(FinderDbHelper.getControlModeValue());
    }

    /**
     * FinderDbHelper's mode is switched before loading because queryData reads the row for that
     * mode.
     */
    private void resetData(Context appContext, int controlMode) {
        FinderDbHelper.setControlMode(controlMode);
        initData(appContext);
    }

    /**
     * Decides whether the set and check flows take the child path. Modes 1 and 3 from
     * getControlChooseMode always do. For other modes, once a finder is set the stored record
     * decides: a record with isChild true still gives true, and with no finder set the result is
     * false. Each call also reports the device flag to AccountPswReport.
     */
    private boolean isChildScene(Context context) {
        int mode = CommonUtils.getControlChooseMode(context);
        boolean result = true;
        boolean isChildDevice = mode == 1 || mode == 3;
        AccountPswReport.setChild(isChildDevice);
        if (!isFinderSet()) {
            return isChildDevice;
        }
        if (isChildDevice) {
            return true;
        }
        if (!this.mFinderData.isChild()) {
            result = false;
        }
        return result;
    }

    /**
     * Child-side check: shows AccountPswCheckDialog for the parent account read through
     * OemInfoRecoverDataUtils. Success, error (6) and cancel (4) go to the callback, and a cancel
     * through the dialog's cancel listener also gives 4 through notifyCancelled.
     */
    private void checkFinderAsChild(Context context, FinderCallback finderCallback) {
        AccountPswCheckDialog dialog = new AccountPswCheckDialog(context, OemInfoRecoverDataUtils.getParentAccountFromOeminfo());
        dialog.setOnCancelListener(dialogInterface -> notifyCancelled(finderCallback, dialogInterface));
        dialog.setCallback(new AccountPswCheckDialog.CheckCallback() {
            @Override
            public void onSuccess() {
                ParentControlLogger.logInfo("HwAccountPswFinder", "checkFinderAsChild onSuccess");
                if (finderCallback != null) {
                    finderCallback.onSuccess(AccountPswFinderImpl.this.getFinderType());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ParentControlLogger.logError("HwAccountPswFinder", "checkFinderAsChild onFail: errorCode=" + errorCode + ", reason=" + message);
                if (finderCallback != null) {
                    finderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 6);
                }
            }

            @Override
            public void onCancel() {
                ParentControlLogger.logInfo("HwAccountPswFinder", "checkFinderAsChild onCancel");
                if (finderCallback != null) {
                    finderCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 4);
                }
            }
        });
        dialog.show();
    }

    /**
     * Parent-side check: a background login through a new AccountLoginProxy.
     * CheckParentFinderListener decides whether a password check follows.
     */
    private void checkFinderAsParent(Context context, FinderCallback finderCallback) {
        AccountLoginProxy loginProxy = new AccountLoginProxy();
        loginProxy.loginInBackground(context, new CheckParentFinderListener(context, finderCallback, loginProxy));
    }

    /**
     * Same request as setFinderAfterCheckHwIdPsw, but FindParentAfterCheckListener only verifies
     * and saves nothing.
     */
    private void startFindPswAfterCheck(Context context, String uid, FinderCallback finderCallback) {
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", 62000000);
        setLoginInProgress(true);
        CloudAccount.checkHwIdPassword(context, uid, true, new FindParentAfterCheckListener(finderCallback), bundle);
    }

    private boolean isDataValid() {
        return this.isDataValid;
    }

    /**
     * The dialog argument is not used; only the callback receives error 4.
     */
    private void notifyCancelled(FinderCallback operationCallback, DialogInterface dialog) {
        if (operationCallback != null) {
            operationCallback.onFail(getFinderType(), 4);
        }
    }

    /**
     * A non-empty parent display name from CeSpDataHelper counts as a logged-in account.
     */
    private boolean hasLoginAccount(Context context) {
        return !TextUtils.isEmpty(CeSpDataHelper.getParentDisplayName(context));
    }

    /**
     * Private, so the only instance is the one InstanceHolder creates. It starts with no record
     * and invalid data, so the first getInstanceForMode loads it.
     */
    private AccountPswFinderImpl() {
        this.isDataValid = false;
        this.mFinderData = null;
        this.mIsLoginInProgress = false;
        this.mIsSupported = CommonUtils.isOptbEnabled();
    }

    /**
     * Writes a record directly with the given uid and child flag, without the dialog, login or
     * network checks of setFinder, and returns whether the write succeeded.
     */
    public boolean restoreFindPswSet(Context context, String parentUid, boolean isProtectedChild) {
        boolean isNeedFinish = saveFinderData(context, parentUid, isProtectedChild);
        ParentControlLogger.logError("HwAccountPswFinder", "restoreFindPswSet called:" + isNeedFinish);
        return isNeedFinish;
    }

    @Override
    public void setFinder(Activity context, FinderOperationCallback operationCallback) {
        if (context == null) {
            if (operationCallback != null) {
                operationCallback.onFail(getFinderType(), 1);
            }
            ParentControlLogger.logWarn("HwAccountPswFinder", "setFinder get invalid params");
            return;
        }
        boolean isChildScene = isChildScene(context);
        if (isChildScene) {
            setFinderAsChild(context, operationCallback);
        } else if (NetworkState.getInstance().isNetworkConnected()) {
            setFinderAsParent(context, operationCallback);
        } else {
            if (operationCallback != null) {
                operationCallback.onFail(getFinderType(), 12);
            }
            ToastUtils.showShortToast(context, R.string.network_unavailable);
            ParentControlLogger.logWarn("HwAccountPswFinder", "setFinderAsChild network unavailable");
        }
    }

    @Override
    public boolean isUnset() {
        // True when no record is loaded, its type is not 2, or its stored isNeedAlert flag is set.
        // A record first created by FinderDbHelper.saveData starts with isNeedAlert true, so a
        // freshly set finder still counts as unset until setNeedAlert(context, false) runs.
        return this.mFinderData == null || !this.mFinderData.isTypeValid() || this.mFinderData.isNeedAlert();
    }

    @Override
    public void showAlertAndSetFinder(Activity activity, FinderOperationCallback operationCallback) {
        if (activity == null) {
            if (operationCallback != null) {
                operationCallback.onFail(getFinderType(), 1);
            }
            ParentControlLogger.logWarn("HwAccountPswFinder", "showAlertAndSetFinder get invalid params");
            return;
        }
        final FinderOperationCallback finderOperationCallback = operationCallback;
        showAlert(activity, new ActionListener() {
            @Override
            public void onSuccess() {
                ParentControlLogger.logError("HwAccountPswFinder", "showAlert agree contact hw account finder");
                AccountSingleton.getInstance().forceLoginIfNeeded(activity);
                AccountPswFinderImpl.this.setFinder(activity, finderOperationCallback);
            }

            @Override
            public void onComplete() {
                if (finderOperationCallback != null) {
                    finderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 2);
                }
            }

            @Override
            public void onCancel() {
                if (finderOperationCallback != null) {
                    finderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 3);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (finderOperationCallback != null) {
                    finderOperationCallback.onFail(AccountPswFinderImpl.this.getFinderType(), 1);
                }
            }
        });
    }

    @Override
    public boolean isFinderSet() {
        // Needs a loaded record with a valid type and a non-empty uid. It reads only the cache,
        // which writes through this class refresh.
        return (this.mFinderData == null || !this.mFinderData.isTypeValid()) ? false : this.mFinderData.hasUid();
    }

    @Override
    public void showAlert(Activity context, ActionListener listener) {
        if (context == null) {
            ParentControlLogger.logWarn("HwAccountPswFinder", "showAlert get invalid params");
            if (listener != null) {
                listener.onError(0);
                return;
            }
            return;
        }
        boolean isChildMode = isChildScene(context);
        String parentId = AccountSingleton.getInstance().getUserName();
        if (TextUtils.isEmpty(parentId)) {
            parentId = "";
        } else {
            parentId = StringUtils.makeDisplayName("", parentId);
        }
        AccountPswFinderDialog dialog = new AccountPswFinderDialog(context, isChildMode, parentId);
        dialog.setCallback(listener);
        AccountPswReport.reportOpen();
        dialog.show();
    }

    @Override
    public int getFinderType() {
        // Fixed type 2, the only type FinderData.isTypeValid accepts; every callback from this
        // class carries it.
        return 2;
    }

    @Override
    public boolean deleteFinder(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("HwAccountPswFinder", "deleteFindPswSet get invalid params");
            return false;
        }
        boolean isNeedRefresh = FinderDbHelper.deleteData(context);
        if (isNeedRefresh) {
            ParentControlLogger.logInfo("HwAccountPswFinder", "deleteFindPswSet success");
            refreshData(context);
        }
        return isNeedRefresh;
    }

    @Override
    public boolean isNeedAlert() {
        // Reads only the supported flag, not the stored isNeedAlert field that isUnset checks.
        return this.mIsSupported;
    }

    @Override
    public void setNeedAlert(Context context, boolean isNeedAlert) {
        if (context == null) {
            ParentControlLogger.logWarn("HwAccountPswFinder", "setIsNeedAlert get invalid params");
            return;
        }
        boolean isNeedRefresh = FinderDbHelper.updateAlertStatus(context, isNeedAlert);
        if (isNeedRefresh) {
            refreshData(context);
        }
        ParentControlLogger.logInfo("HwAccountPswFinder", "setIsNeedAlert to " + isNeedAlert + ", result=" + isNeedRefresh);
    }

    /**
     * Public reload of the cached record for FinderDbHelper's current mode. Saves, deletes and
     * alert updates call it after each successful write.
     */
    public void refreshData(Context context) {
        initData(context);
    }

    @Override
    public void checkFinder(Context context, FinderCallback finderCallback) {
        if (context == null) {
            if (finderCallback != null) {
                finderCallback.onFail(getFinderType(), 1);
            }
            ParentControlLogger.logWarn("HwAccountPswFinder", "checkFinder get invalid params");
        } else if (isFinderSet()) {
            if (NetworkState.getInstance().isNetworkConnected()) {
                boolean isChildScene = isChildScene(context);
                if (isChildScene) {
                    checkFinderAsChild(context, finderCallback);
                } else {
                    checkFinderAsParent(context, finderCallback);
                }
            } else {
                if (finderCallback != null) {
                    finderCallback.onFail(getFinderType(), 12);
                }
                ParentControlLogger.logWarn("HwAccountPswFinder", "checkFinder network unavailable");
                ToastUtils.showShortToast(context, R.string.network_unavailable);
            }
        } else {
            if (finderCallback != null) {
                finderCallback.onFail(getFinderType(), 9);
            }
            ParentControlLogger.logWarn("HwAccountPswFinder", "checkFinder did not set this finder");
        }
    }

    @Override
    public void release() {
        InstanceHolder.INSTANCE.isDataValid = false;
        setControlMode(ParentModeType.NONE.getValue());
        FinderDbHelper.setControlMode(ParentModeType.NONE.getValue());
        ParentControlLogger.logError("HwAccountPswFinder", "release");
    }

    /**
     * Covers only the foreground retry and password-check phases; the initial background logins do
     * not set it.
     */
    public boolean isLoginInProgress() {
        return this.mIsLoginInProgress;
    }

    private void setLoginInProgress(boolean isLoginInProgress) {
        this.mIsLoginInProgress = isLoginInProgress;
    }
}
