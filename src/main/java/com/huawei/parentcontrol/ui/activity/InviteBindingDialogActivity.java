/*
 * Shows a modal dialog asking the user to accept or refuse an invitation to bind, then carries
 * that answer through a password check, service binding and a reply to the inviter. onCreate reads
 * the inviter's details from the intent, builds the message and shows the dialog. Accepting first
 * checks the account password; refusing skips that step. Both paths end by binding MainService
 * through messageHandler. Once the service is connected, updateAccount sends replyBindCmd with
 * agreeChoice, and the reply's result comes back through test. A successful acceptance stores the
 * binding and may ask for location permissions. Failures post a notification whose tap reopens
 * this activity, and no further notification is posted once the count carried in the intent
 * reaches two.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.callback.IntPredicate;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.service.MainBinder;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/**
 * The class for the binding dialog
 *
 */
public class InviteBindingDialogActivity extends BaseActivity
    implements AccountUpdater, IntPredicate {
    private static final String TAG = "InviteBindingDialogActivity";

    /**
     * Message shown in the dialog, built by initUserInfo from the inviter's names and the control
     * mode; it must be set before showDialog runs.
     */
    private String invitationContent;
    private String fromUserId = null;
    private String fromUserName = null;
    private String fromUserNickName = "";
    private String toUserId = null;
    private String fromPortraitUrl = null;
    /**
     * Stays null until onServiceConnected delivers a MainBinder; every use checks for null, so a
     * callback arriving before the connection skips the binder call.
     */
    private MainBinder serviceBinder = null;
    /**
     * Set to this in onCreate; showDialog, bindMainService and the notification intents all depend
     * on it being set first.
     */
    private Context activityContext = null;
    /**
     * Created once on the first showDialog and reused afterwards, so later calls only re-show the
     * same dialog.
     */
    private AlertDialog dialog = null;
    /**
     * Counts failure notifications already shown for this invitation. It is read from the relaunch
     * intent and incremented each time createNotificationIntent builds a tap action; test posts no
     * more failure notifications once it reaches 2.
     */
    private int notificationShownCount = 0;
    // 1 when the user agrees to add the family member, 2 when the user declines
    private int agreeChoice;
    /**
     * Set as soon as bindService is called, before any connection arrives. onDestroy unbinds
     * whenever it is set.
     */
    private boolean serviceBound = false;
    // service connection with main service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ParentControlLogger.logDebug(TAG, "onServiceConnected ->> cpn: " + name + " , sevice: "
                + service);
            // Only a MainBinder is kept; the activity registers itself as an AccountUpdater so
            // that updateAccount can reply to the bind command.
            if (service instanceof MainBinder) {
                serviceBinder = (MainBinder) service;
                serviceBinder.registerCallback(InviteBindingDialogActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ParentControlLogger.logDebug(TAG, "onServiceDisconnected ->> cpn: " + name);
        }
    };

    private void showDialog() {
        // The first call builds the dialog and later calls just re-show it; the dialog is not
        // rebuilt, so a changed invitationContent would not appear.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            // set dialog title
            builder.setTitle(R.string.title_in_settings);
            // set dialog message
            builder.setMessage(invitationContent);
            // set positive button
            builder.setPositiveButton(activityContext.getString(R.string.btn_agree),
                (dialog, which) -> onAgreeClicked(dialog, which));
            // set negative button
            builder.setNegativeButton(activityContext.getString(R.string.btn_disagree),
                (dialog, which) -> onDisagreeClicked(dialog, which));
            // if click other area, NOT cancel the dialog
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling with the back key finishes the whole activity, because no screen remains
            // behind the dialog.
            dialog.setOnCancelListener(dialog -> onDialogCancelled(dialog));
            // show only while the activity is not finishing
            if (!isFinishing()) {
                dialog.show();
            }
        } else if (!dialog.isShowing()) {
            dialog.show();
        } else {
            ParentControlLogger.logDebug(TAG, "showDialog -> mDialog is showing and ignore");
        }
    }

    private void bindMainService() {
        final Intent bindIntent = new Intent(activityContext, MainService.class);
        activityContext.bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void updateLoginFlag() {
        ProviderSettingsHelper providerSettingHelper = new ProviderSettingsHelper();
        // Sets the screen-time manager status to 1 only when it is not already 1, so the
        // deactivation time is applied only on that transition.
        int flag = providerSettingHelper.getScreenTimeManagerStatus(activityContext);
        if (flag != 1) {
            providerSettingHelper.setScreenTimeManager(activityContext, 1);
            DeactivationTimeHelper.applyDeactivationTime(activityContext);
        }
    }

    private void dismissDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void finishActivity() {
        dismissDialog();
        // The guard avoids calling finish twice, since cancel, failure, login and permission paths
        // can all reach this method.
        if (!isFinishing()) {
            finish();
        }
    }

    private void handleAgreeError(int err) {
        ParentControlLogger.logError(TAG, "handleAgreeMsgError ->> agree fail for "
            + notificationShownCount + " times");
        String messageText;
        PendingIntent pendingIntent;
        // pick the notification text by error code
        switch (err) {
            // Code 200004 gets a text-only notification with no tap action. Code 200009 and any
            // other code get a notification that reopens this dialog through
            // createNotificationIntent, which also increments notificationShownCount.
            case 200004:
                messageText = getString(R.string.agree_fail_notification_toomuch);
                pendingIntent = null;
                break;
            case 200009:
                messageText = getString(R.string.notification_sendfail);
                pendingIntent = createNotificationIntent();
                break;
            default:
                messageText = getString(R.string.agree_fail_notification_unkown);
                pendingIntent = createNotificationIntent();
                break;
        }
        // Uses notification id 150, the same id that initUserInfo cancels, so reopening the dialog
        // clears this notification.
        NotificationFactory.sendBindStatusNotificationWithText(InviteBindingDialogActivity.this,
            SafeResource.getString(InviteBindingDialogActivity.this,
                R.string.agree_fail_notification_unkown), messageText, pendingIntent,
            150);
    }

    /**
     * Use huaweid account center to verify password
     */
    private void checkHwIdPassword() {
        Bundle session = new Bundle();
        session.putInt("loginChannel", 62000000);
        // The result arrives asynchronously. Success posts message 0 to bind the service, and an
        // error posts message 1 to finish, so the following steps run on messageHandler.
        com.huawei.cloudservice.CloudAccount.checkHwIdPassword(activityContext, toUserId, true,
            new com.huawei.cloudservice.CloudRequestHandler() {
                @Override
                public void onFinish(Bundle bundle) {
                    ParentControlLogger.logInfo(TAG, "onFinish -> checkHwIDPassword success");
                    ReporterUtils.reportEvent(308);
                    messageHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(ErrorStatus errStatus) {
                    // A null error status is only logged and nothing is posted, so no further step
                    // of the flow runs.
                    if (errStatus == null) {
                        ParentControlLogger.logError(TAG, "onError -> checkHwIDPassword error");
                        return;
                    }
                    ParentControlLogger.logInfo(TAG, "onError -> checkHwIDPassword error :: "
                        + "errCode=" + errStatus.getErrorCode() + " ,reason:"
                        + errStatus.getErrorReason());
                    messageHandler.sendEmptyMessage(1);
                }
            }, session);
    }

    /**
     * Used when the refusal reply fails; it posts under id 150 with a tap action that reopens the
     * dialog.
     */
    private void showSendFailNotification(int err) {
        NotificationFactory.sendBindStatusNotification(InviteBindingDialogActivity.this,
            getString(R.string.notification_sendfail), createNotificationIntent(),
            150);
    }

    private void bindAccount() {
        // Builds the inviter's account record from the fields read in initUserInfo, turns
        // screen-time management on, saves the binding, and caches the portrait under a key
        // derived from the inviter id: for example, id "abc" gives the key "abc_head_pic".
        AccountInfo accountInfoSimple = new AccountInfo();
        accountInfoSimple.setUserId(fromUserId);
        accountInfoSimple.setUserName(fromUserName);
        accountInfoSimple.setNickName(fromUserNickName);
        accountInfoSimple.setIconUrl(fromPortraitUrl);
        updateLoginFlag();
        BindInfosProviderHelper.getInstance()
            .saveBindingInfo(activityContext, accountInfoSimple);
        BitmapUtils.cacheBitmap(this, fromPortraitUrl, fromUserId + "_head_pic");
        TrackHelper.recordTrack(this, "ACTION_07",
            String.valueOf(R.string.remote_guarding), null);
    }

    private void initUserInfo(Intent intent) {
        // These extra keys match the ones written by createNotificationIntent, so a relaunch from
        // a notification restores the same invitation.
        fromUserId = SafeIntent.getStringExtra(intent, "fromUserId");
        fromUserName = SafeIntent.getStringExtra(intent, "fromUserName");
        toUserId = SafeIntent.getStringExtra(intent, "toUserId");
        fromUserNickName = SafeIntent.getStringExtra(intent, "fromUserNickName");
        fromPortraitUrl = SafeIntent.getStringExtra(intent, "fromPortrait");
        notificationShownCount = SafeIntent.getIntExtra(intent,
            "message_state_notification_showed_count", 0);
        ParentControlLogger.logDebug(TAG, "initUserInfo ->> mNotificationShowedTime:"
            + notificationShownCount);
        NotificationFactory
            .cancelNotification(InviteBindingDialogActivity.this,
                150);

        // The display name combines nickname and user name. For example, nickname "nick" with user
        // "user" gives "nick(user)"; a nickname alone gives "nick"; with no nickname the result is
        // the user name, or "" when that is null.
        String userName = (fromUserName == null) ? "" : fromUserName;
        String nickName = (fromUserNickName == null || "".equals(fromUserNickName))
            ? ""
            : fromUserNickName;
        if (!TextUtils.isEmpty(nickName)) {
            if (TextUtils.isEmpty(userName)) {
                userName = nickName;
            } else {
                userName = nickName + "(" + userName + ")";
            }
        }

        // Control mode 2 selects the elders wording; any other mode uses the standard invitation
        // text.
        if (CommonUtils.getControlChooseMode(InviteBindingDialogActivity.this) == 2) {
            invitationContent = getResources()
                .getString(R.string.invitation_content_elders, userName);
        } else {
            invitationContent =
                getResources().getString(R.string.invitation_content_new, userName);
        }
    }

    // listen the account callback
    private AccountUpdater loginCallback = (code, accountInfo) -> {
        ParentControlLogger.logDebug(TAG, "handleLoginAction::onLogin ->> login result: " + code
            + ", we exit service.");
        // if login success
        if (code == 0 && serviceBinder != null) {
            final String traceId = TraceIdUtils.generateTraceId();
            ParentControlLogger.logInfo(TAG, "mLoginInterface -> agree bind and requestMembers "
                    + "traceId:" + traceId);
            serviceBinder.requestMembers(null, traceId);
        } else {
            // the account login fail, clear service and activity
            ParentControlLogger.logWarn(TAG, "account has logged fail, finish.");
            finishActivity();
        }
        return null;
    };

    /**
     * Created during construction on the thread that builds the activity, so the posted work runs
     * there. Messages 0 (password accepted) and 2 (refusal) both bind MainService; message 1
     * (password error) finishes the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindMainService();
                    break;
                case 1:
                    finishActivity();
                    break;
                case 2:
                    bindMainService();
                    break;
                default:
                    break;
            }
        }
    };

    private void onAgreeClicked(DialogInterface dialog, int which) {
        ParentControlLogger.logInfo(TAG, "onClick -> agree binding invite");
        // set the already agree flag and check user password
        agreeChoice = 1;
        checkHwIdPassword();
        ReporterUtils.reportEvent(306);
        dismissDialog();
    }

    private void onDisagreeClicked(DialogInterface dialog, int which) {
        ParentControlLogger.logInfo(TAG, "onClick -> disagree binding invite");
        agreeChoice = 2;
        // Refusing needs no password check, so this binds the service straight away.
        messageHandler.sendEmptyMessage(2);
        ReporterUtils.reportEvent(307);
    }

    private void onDialogCancelled(DialogInterface dialog) {
        finishActivity();
    }

    /**
     * Builds a tap action that relaunches this activity with the same inviter extras. Each call
     * increments notificationShownCount and stores the new value, so the relaunched instance knows
     * how many notifications were already shown. The request code is the hash of fromUserId, and
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with that code.
     */
    private PendingIntent createNotificationIntent() {
        Intent notificationActivityIntent = new Intent(activityContext,
            InviteBindingDialogActivity.class);
        notificationActivityIntent
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationActivityIntent.putExtra("fromUserId", fromUserId);
        notificationActivityIntent.putExtra("fromUserName", fromUserName);
        notificationActivityIntent.putExtra("fromUserNickName", fromUserNickName);
        notificationActivityIntent.putExtra("toUserId", toUserId);
        notificationActivityIntent.putExtra("fromPortrait", fromPortraitUrl);
        notificationShownCount++;
        notificationActivityIntent
            .putExtra("message_state_notification_showed_count", notificationShownCount);
        return PendingIntent.getActivity(InviteBindingDialogActivity.this, fromUserId.hashCode(),
            notificationActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * the result callback of agree component
     *
     * @param result result of agree
     * @return always true
     **/
    @Override
    public boolean test(int result) {
        ParentControlLogger.logDebug(TAG, "onResponse ->> return code: " + result);
        // Codes 0 and 200003 both count as success. For a refusal nothing more happens here and
        // the activity finishes below.
        if (result == 0 || result == 200003) {
            // set the already agreed marker
            if (agreeChoice == 1) {
                // listen for the login result of the account
                if (serviceBinder != null) {
                    // Registers loginCallback so that the next login result triggers
                    // requestMembers.
                    serviceBinder.registerCallback(loginCallback);
                }
                // save the account that is bound with the kid
                bindAccount();
                ParentControlLogger.logInfo(TAG, "agree bind onResponse SUCCESS");
                // When permissions are missing, it requests them and returns without finishing;
                // onRequestPermissionsResult with request code 1000 finishes the activity later.
                if (!PermissionUtils.checkAllPermissionsGranted(activityContext)) {
                    PermissionUtils.requestLocationPermissions(this);
                    return true;
                } else {
                    PermissionUtils.handleLocationPermissionState(MyApplication.getInstance());
                }
            }
        } else if (result == 401) {
            // Logout account
            CommonUtils.startMainServiceWithUser(this, "com.huawei.parentcontrol.Action.logout",
                toUserId);
            // For 401 the account is logged out through MainService and a new login is started.
            // The early return skips finishActivity, so the activity stays open during that login.
            Toast.makeText(this,
                getResources().getString(R.string.login_huawei_account_3), Toast.LENGTH_LONG)
                .show();
            // Check whether the service is null
            if (serviceBinder != null) {
                ParentControlLogger.logDebug(TAG, "mBinder.loginWithAuth");
                serviceBinder.loginWithAuth(this);
            }
            return true;
        } else {
            // Example: the first failure arrives with a count of 0, so it notifies and the tap
            // intent carries 1. The reopened instance can notify once more and pass 2, after which
            // failures only log.
            if (notificationShownCount < 2) {
                if (agreeChoice == 1) {
                    // agree bind failed
                    handleAgreeError(result);
                } else if (agreeChoice == 2) {
                    // disagree bind failed
                    showSendFailNotification(result);
                } else {
                    ParentControlLogger.logDebug(TAG,
                        "onResponse -> unexpected mIsAgree value");
                }
            } else {
                ParentControlLogger.logDebug(TAG, "onResponse -> unexpected condition");
            }
        }
        // Every path that does not return early ends the activity here.
        finishActivity();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ParentControlLogger.logDebug(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ParentControlLogger.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activityContext = this;
        NotchUtils.enableDisplaySideMode(this);
        Intent intent = getIntent();
        // Without an intent, no dialog is shown and the activity is not finished.
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent is null");
            return;
        }
        initUserInfo(intent);
        showDialog();
    }

    @Override
    protected void onDestroy() {
        ParentControlLogger.logInfo(TAG, "onDestroy ->>onDestroy begin.");
        super.onDestroy();
        // unbind service
        if (serviceConnection != null && serviceBound) {
            activityContext.unbindService(serviceConnection);
            serviceBound = false;
        }
        // Dismisses a dialog that is still showing as the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        ParentControlLogger.logInfo(TAG, "onRequestPermissionsResult ->> requestCode : "
            + requestCode);
        // Only request code 1000 is handled; any other code leaves the activity open.
        if (requestCode == 1000) {
            PermissionUtils.handleLocationPermissionState(activityContext);
            finishActivity();
        }
    }

    @Override
    public AccountInfo updateAccount(int resultCode, AccountInfo accountInfo) {
        ParentControlLogger.logDebug(TAG, "handleLoginAction::onLogin ->> login result: "
            + resultCode + ", we exit service.");
        // if login success
        if (resultCode == 0 && serviceBinder != null) {
            ParentControlLogger.logDebug(TAG, "account has logged in, and now to reply bind cmd.");
            // reply the bind request with the user's choice
            serviceBinder.replyBindCmd(fromUserId, agreeChoice,
                InviteBindingDialogActivity.this);
        } else {
            // the account login fail, clear service and activity
            ParentControlLogger.logWarn(TAG, "account has logged fail, finish.");
            finishActivity();
        }
        return null;
    }
}
