/*
 * Signs the child into the HwID account service and keeps the locally stored copy of that
 * account's picture URL, nickname and device name current. loginWithAidl, loginWithAidlCallback
 * and loginWithoutAidl all go through loginAuthAidl. It checks the HwID package version and
 * network permission, then asks CloudAccount for accounts. The answer comes back through
 * LoginResultListener, which stores accountInfo, syncs the stored display data and posts message
 * 25 or 26 to the handler. That handler is shared with HeadPicChangeReceiver and queryHeadPic,
 * which post messages 27 and 28; detach clears it. queryHeadPic can only proceed after a login has
 * set accountInfo with a user id.
 */
package com.huawei.parentcontrol.helper;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.utils.AccountUtil;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.account.HwAccountAdapter;
import com.huawei.parentcontrol.account.HwAccountAdapter.LoginCallback;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.provider.ContentProviders;
import com.huawei.parentcontrol.receiver.PushManager;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.SystemUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.network.NetworkState;

public class AccountHelper {
    private static final String TAG = "AccountHelper";

    private Context context;

    /**
     * Target for result messages; becomes null after detach, and every sender in this class checks
     * it for null before posting.
     */
    private Handler handler;

    /**
     * Set by initBroadcast; uninitBroadcast unregisters only the receiver held here, and does
     * nothing while it is null.
     */
    private HeadPicChangeReceiver receiver;

    // result of the last account login
    private AccountInfo accountInfo = null;

    public AccountHelper(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
    }

    /**
     * Reads the installed version code of the com.huawei.hwid package and compares it with a fixed
     * minimum. When the package is older, it asks CloudAccount to update HwID, passing an empty
     * Bundle and a callback that only logs errors, and returns false so the current login attempt
     * stops.
     */
    private static boolean isHwIdVersionFit(Context context) {
        int hwIDVersionCode = CommonUtils.getPackageVersionCode(context, "com.huawei.hwid");
        ParentControlLogger.logInfo(TAG, "isHwIDVerFit ->> current hwid version is: " + hwIDVersionCode);

        // installed HwID is older than the required version
        if (hwIDVersionCode < 20302000) {
            Bundle paraBundle = new Bundle();
            CloudAccount.updateHwId(context, paraBundle, new ErrorLogCallback());
            return false;
        }
        return true;
    }

    /**
     * query the HwID provider whether an account has logged in
     *
     * @param context local context
     * @return true for has at least one hwid account,
     *         false for no any hwid account
     */
    public static boolean hasLoginAccount(Context context) {
        // A null context yields false without touching the provider.
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
        try {
            // The query runs only when ContentProviders.isAllowedProvider approves the URI;
            // otherwise the method falls through to false.
            if (ContentProviders.isAllowedProvider(uri, context)) {
                cursor = resolver.query(uri, null, null, null, null);
                // True needs a non-null cursor with a first row whose hasLogin column holds 1. A
                // value of 0, an empty cursor or a null cursor all fall through to false, and a
                // missing column makes getInt throw, which the catches below also turn into false.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("hasLogin")) == 1) {
                    ParentControlLogger.logDebug(TAG, "has login account");
                    return true;
                }
            }
        } catch (SQLException e) {
            // Every query failure is logged by exception type and ends in false instead of
            // propagating.
            ParentControlLogger.logWarn(TAG, "hasLoginAccount() ->> query failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "hasLoginAccount() ->> query failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "hasLoginAccount() ->> query failed : exception" + e.getClass());
        } finally {
            // Runs on both exits, including the early return true, so the cursor is closed
            // whenever it was opened.
            CursorUtils.close(cursor);
        }
        ParentControlLogger.logDebug(TAG, "Not login account");
        return false;
    }

    /**
     * Whether the vendor's account signed in on this device has the given account name.
     */
    public static boolean isAccountLogin(Context context, String userName) {
        // An empty name, or no account reported by the provider, returns false before AccountUtil
        // is asked. The default account name is therefore read only when a login exists.
        if (TextUtils.isEmpty(userName) || !hasLoginAccount(context)) {
            return false;
        }
        // Exact, case-sensitive comparison against the default account name at index 0.
        return userName.equals(AccountUtil.getDefaultAccountName(context, 0));
    }

    /**
     * Stores the account and saves its user id. It then compares each stored value (picture URL,
     * nickname, device name) with the new one and writes back each one that differs. A stored null
     * counts as a change. Example: stored nickname "A" and new nickname "B" means "B" is written
     * and isExtraChange becomes true.
     */
    private void initAccountInfo(AccountInfo account) {
        accountInfo = account;
        // The account must be non-null; LoginResultListener calls this only after checking for
        // null.
        CeSpDataHelper.setStudentUserId(context, account.getUserId());
        String headPicUrl = CeSpDataHelper.getStudentDisplayUrl(context);
        String nickName = CeSpDataHelper.getStudentDisplayName(context);
        String deviceName = SharedPreferencesUtils.getDeviceName(context);

        String headPicUrlNew = accountInfo.getIconUrl();
        String nickNameNew = accountInfo.getNickName();
        // The new device name comes from SystemUtils and is compared against the copy kept in
        // SharedPreferences.
        String deviceNameNew = SystemUtils.getDeviceName();

        boolean isExtraChange = false;
        if (headPicUrl == null || !headPicUrl.equals(headPicUrlNew)) {
            CeSpDataHelper.setStudentDisplayUrl(context, headPicUrlNew);
            isExtraChange = true;
        }

        if (nickName == null || !nickName.equals(nickNameNew)) {
            CeSpDataHelper.setStudentDisplayName(context, nickNameNew);
            isExtraChange = true;
        }

        if (deviceName == null || !deviceName.equals(deviceNameNew)) {
            SharedPreferencesUtils.setDeviceName(context, deviceNameNew);
            isExtraChange = true;
        }

        // Any number of differences triggers the location-status reset and push-token request once
        // each. When nothing changed, neither is touched.
        if (isExtraChange) {
            ParentControlLogger.logInfo(TAG, "initAccountInfo -> account extra change.");
            LocationLoginClient.getInstance(context).resetStatus();
            PushManager.requestPushToken(context);
        }
    }

    /**
     * Each failed precondition (null context, old HwID, network not allowed) returns quietly. In
     * those cases the callback is never invoked and no result message is posted, because
     * LoginResultListener is created only after all checks pass.
     */
    private void loginAuthAidl(Context context, boolean isAidl, LoginCallback callback) {
        ParentControlLogger.logError(TAG, "loginAuthAidl: aidl=" + isAidl);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "loginAuthAidl: null context");
            return;
        }
        if (!isHwIdVersionFit(context)) {
            ParentControlLogger.logWarn(TAG, "loginAuthAidl: hw id wrong version");
            return;
        }
        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError(TAG, "loginAuthAidl -> not allow to connect network");
            return;
        }
        // The request bundle carries fixed channel and client-type values, needAuth set to true,
        // and the caller's AIDL flag.
        Bundle acountParameters = new Bundle();
        acountParameters.putInt("loginChannel", 62000000);
        acountParameters.putInt("reqClientType", 62);
        acountParameters.putBoolean("needAuth", true);
        acountParameters.putBoolean("AIDL", isAidl);
        // The adapter gets the application context and wraps the caller's callback in
        // LoginResultListener. Local state and the handler message are therefore updated before
        // the caller's callback sees the result.
        HwAccountAdapter attachedObject = new HwAccountAdapter(GlobalContextHelper.getAppContext(),
                new LoginResultListener(callback));
        // The request is made under this context's package name, and the result arrives later
        // through the adapter.
        CloudAccount.getAccountsByType(context, context.getPackageName(), acountParameters, attachedObject);
    }

    /**
     * Same flow with the AIDL flag false, delivering the result to both the handler and the given
     * callback.
     */
    public void loginWithoutAidl(LoginCallback callback) {
        loginAuthAidl(context, false, callback);
    }

    /**
     * Posts message 25 on success and 26 on failure. The Message is obtained even when the handler
     * is null, in which case nothing is sent.
     */
    private void sendLoginResultMessage(boolean isSucceed) {
        Message msg = Message.obtain();
        if (isSucceed) {
            msg.what = 25;
        } else {
            msg.what = 26;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * After this call, later login, nickname and picture results post no messages. Pending
     * callbacks still run and still update stored account data.
     */
    public void detach() {
        handler = null;
    }

    /**
     * Registers HeadPicChangeReceiver for the head-picture-change action and accepts broadcasts
     * only from senders holding the given signature-or-system permission. Each call replaces the
     * field with a new receiver.
     */
    public void initBroadcast() {
        ParentControlLogger.logDebug(TAG, "initBroadcast");
        receiver = new HeadPicChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE");
        context.registerReceiver(receiver, intentFilter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    /**
     * Starts MainService with the login-account action only when NetworkState reports a
     * connection; otherwise it only logs.
     */
    public void loginLocationServer() {
        if (NetworkState.getInstance().isNetworkConnected()) {
            Intent data = new Intent(context, MainService.class);
            data.setAction("service.MainService.action_login_account");
            context.startService(data);
        } else {
            ParentControlLogger.logError(TAG, "loginLocationServer ->> network error.");
        }
    }

    /**
     * AIDL login with no callback, so the result reaches only the handler.
     */
    public void loginWithAidl() {
        loginAuthAidl(context, true, null);
    }

    /**
     * AIDL login whose result reaches both the handler and the given callback.
     */
    public void loginWithAidlCallback(LoginCallback callback) {
        loginAuthAidl(context, true, callback);
    }

    /**
     * Requires accountInfo with a user id, which exists only after a login result that was not
     * null; otherwise it logs and returns.
     */
    public void queryHeadPic() {
        if (accountInfo == null || accountInfo.getUserId() == null) {
            ParentControlLogger.logError(TAG, "queryHeadPic ->> null account or userId");
            return;
        }
        String userId = accountInfo.getUserId();
        // A null CloudAccount means no account matched the stored user id, so no request is made.
        CloudAccount cloudAccount = CloudAccount.getCloudAccountByUserID(context, userId);
        if (cloudAccount == null) {
            ParentControlLogger.logError(TAG, "get CloudAccount error");
            return;
        }
        // On finish, the UserInfo parcelable under "userInfo" is read and message 28 is posted
        // with its head picture URL. A null bundle posts nothing.
        cloudAccount.getUserInfo(context, "1111", new CloudRequestHandler() {
            @Override
            public void onFinish(Bundle bundle) {
                if (bundle != null) {
                    UserInfo userInfo = (UserInfo) SafeIntent.getParcelable(bundle, "userInfo");
                    String url = null;
                    if (userInfo != null) {
                        url = userInfo.getHeadPictureURL();
                    }
                    if (handler != null) {
                        // The message object is null when the bundle held no UserInfo, so
                        // receivers of message 28 must accept a null URL.
                        handler.sendMessage(handler.obtainMessage(28, url));
                    }
                } else {
                    ParentControlLogger.logError(TAG, "getUserInfo: get null bundle");
                }
            }

            @Override
            public void onError(ErrorStatus errorStatus) {
                // Errors are only logged; no message is posted in that case.
                if (errorStatus == null) {
                    ParentControlLogger.logWarn(TAG, "onError -> get null params");
                    return;
                }
                ParentControlLogger.logError(TAG, "getUserInfo error:" + errorStatus.getErrorReason());
            }
        });
    }

    /**
     * Safe to call before initBroadcast, since a null receiver skips unregistering.
     */
    public void uninitBroadcast() {
        if (context != null && receiver != null) {
            ParentControlLogger.logDebug(TAG, "uninitBroadcast");
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Callback for the HwID update request in isHwIdVersionFit. It logs the error code and reason,
     * and ignores a finished result.
     */
    private static class ErrorLogCallback implements CloudRequestHandler {
        private ErrorLogCallback() {
        }

        @Override
        public void onError(ErrorStatus errorStatus) {
            if (errorStatus == null) {
                ParentControlLogger.logWarn(AccountHelper.TAG, "onError -> get null params");
                return;
            }
            ParentControlLogger.logWarn(AccountHelper.TAG, "onError, ErrorCode: " +
                    errorStatus.getErrorCode() + ", ErrorReason: " + errorStatus.getErrorReason());
        }

        @Override
        public void onFinish(Bundle bundle) {
        }
    }

    /**
     * True only for status 31.
     */
    public static boolean isCode31(int status) {
        return status == 31;
    }

    /**
     * Accepts exactly 30, 31, 39 and 40. Example: 39 returns true, 41 returns false.
     */
    public static boolean isSupportedLoginCode(int status) {
        if (status == 31) {
            return true;
        }
        if (status == 30) {
            return true;
        }
        if (status == 39) {
            return true;
        }
        return status == 40;
    }

    /**
     * True only for status 30.
     */
    public static boolean isCode30(int status) {
        return status == 30;
    }

    /**
     * Non-static so it can write the enclosing helper's accountInfo and reach its handler.
     */
    private class LoginResultListener implements LoginCallback {
        private final LoginCallback listener;

        LoginResultListener(LoginCallback loginCallback) {
            this.listener = loginCallback;
        }

        @Override
        public void onLoginResult(AccountInfo accountInfo, int resultCode) {
            ParentControlLogger.logDebug(AccountHelper.TAG, "onLoginResult() in.");
            // The field is assigned even when the result is null. A failed login therefore clears
            // any earlier account, and queryHeadPic then refuses to run.
            AccountHelper.this.accountInfo = accountInfo;
            if (AccountHelper.this.accountInfo != null) {
                AccountHelper.this.initAccountInfo(AccountHelper.this.accountInfo);
                AccountHelper.this.sendLoginResultMessage(true);
            } else {
                AccountHelper.this.sendLoginResultMessage(false);
            }
            // The wrapped callback runs last, with the original result code. It is null for
            // loginWithAidl, so nothing is called then.
            if (this.listener != null) {
                this.listener.onLoginResult(accountInfo, resultCode);
            }
        }
    }

    /**
     * Reacts to HwID head-picture and nickname change broadcasts registered in initBroadcast.
     */
    class HeadPicChangeReceiver extends BroadcastReceiver {
        HeadPicChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null inputs are logged; any other action is ignored.
            if (context == null || intent == null) {
                ParentControlLogger.logError(AccountHelper.TAG, "onReceive ->> get null input parameters.");
            } else if ("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE".equals(intent.getAction())) {
                boolean isHeadPicChange = SafeIntent.getBooleanExtra(intent, "headPicChange", false);
                boolean isNickNameChange = SafeIntent.getBooleanExtra(intent, "nickNameChange", false);
                ParentControlLogger.logDebug(AccountHelper.TAG,
                        "onReceive ->> isHeadPicChange=" + isHeadPicChange + ", isNickNameChange=" + isNickNameChange);
                // A nickname change stores the loginUserName extra as the display name via the
                // application instance, then posts message 27 with that name.
                if (isNickNameChange) {
                    String nickName = SafeIntent.getStringExtra(intent, "loginUserName");
                    CeSpDataHelper.setStudentDisplayName(MyApplication.getInstance(), nickName);
                    if (AccountHelper.this.handler != null) {
                        AccountHelper.this.handler.sendMessage(AccountHelper.this.handler.obtainMessage(27, nickName));
                    }
                }
                // The broadcast carries no URL, so queryHeadPic fetches it asynchronously and
                // posts it as message 28.
                if (isHeadPicChange) {
                    AccountHelper.this.queryHeadPic();
                }
            }
        }
    }
}
