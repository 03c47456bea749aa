/*
 * Drives the entry into family remote guard from a screen. It checks the OS level and privacy
 * consent, makes sure an account is logged in and a user id is known, and refreshes the family
 * group and members from the cloud into the local member table. It then picks a dialog or the
 * guard screen from the user's role and whether the family has children. Cloud and database work
 * runs on MyThreadPool or inside client callbacks, while MainHandler on the main looper receives
 * numbered messages that close the loading dialog, show the failure dialog or restart steps after
 * a login. The single familyListener slot links an asynchronous family refresh back to the step
 * waiting for it, so it must be set before getFamilyInfoInAdvance runs and is cleared once used.
 * Static methods serve child devices and background callers: they query or push remote guard
 * status, sync member rows and request push tokens once the shared phone environment info holds
 * the user and group ids.
 */
package com.huawei.parentcontrol.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.location.presenter.RefreshPagePresenter;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupInfoResp;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusRequestInfo;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusResponseInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusRequestPdu;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.client.RemoteGuardStatusClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.receiver.PushManager;
import com.huawei.parentcontrol.ui.fragment.MainFragment;
import com.huawei.parentcontrol.ui.fragment.remoteguard.RemoteGuardAgreeDialogFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.RemoteGuardUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.activity.ContractGuideActivity;
import com.huawei.remoteguard.ui.activity.RemoteGuardActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * RemoteGuard helper class, which provides methods for jump to remote guard.
 */
public class RemoteGuardHelper implements RemoteGuardAgreeDialogFragment.AgreeDialogListener {
    private static final String TAG = "RemoteGuardHelper";

    /**
     * Message code for the failure path of the entry flow. Its handler closes the loading dialog
     * and shows the failure dialog, so the failure branches of the login, refresh and jump steps
     * end by sending it.
     */
    private static final int GET_FAMILY_MEMBER_ERROR = 1002;

    /**
     * The dialog methods act only when this is an Activity; with any other context they log and
     * return. Toasts, intents and account helpers still use it in every case.
     */
    private final Context context;

    /**
     * Created once per helper. startCheckFamilyRelation hands it this helper's handler before any
     * family lookup runs.
     */
    private MyFamilyHelper familyHelper;

    private OnDeviceListListener deviceListener;

    /**
     * The single pending callback for the next family refresh. updateFamilyInfo, checkGroupInfo,
     * onFamilyMemberList and getFamilyInfoInAdvance report to whatever is stored here. The
     * consumers set it to null before they act, so a later refresh does not repeat their step.
     */
    private OnFamilyDoneListener familyListener;

    private OnCloseListener closeListener;

    /**
     * Empty by default, which sends jumpToRemoteGuard to the remote guard screen. Any non-empty
     * value routes to the contract guide screen and passes this id as an extra.
     */
    private String studentId = "";

    /**
     * Called with true only after the group and member list have been saved locally. It is called
     * with false when the user id, group, network, login or member list is missing.
     */
    private interface OnFamilyDoneListener {
        void onFamilyDone(boolean isFamilyDone);
    }

    /**
     * Called with 1 when the login user's row or group id is absent, and with 2 when querying the
     * children's status failed. handleJumpFailed is the implementation passed in by this helper.
     */
    private interface OnOpenGuardFailListener {
        void onOpenGuardFailed(int code);
    }

    /**
     * Only stores the context and builds the family helper; the handler already exists because
     * field initializers run before this body.
     */
    public RemoteGuardHelper(Context context) {
        this.context = context;
        familyHelper = new MyFamilyHelper(context);
    }

    /**
     * On close listener interface.
     */
    public interface OnCloseListener {
        /**
         * On close.
         */
        void onClosed();
    }

    /**
     * On environment callback listener interface.
     */
    public interface OnEnvironmentCallback {
        void onEnvironmentReady(PhoneEnvironmentInfo environmentInfo);
    }

    /**
     * Bound to the main looper, so dialog work started from pool threads or client callbacks runs
     * on the UI thread. Holding the helper through a WeakReference lets it be collected while a
     * delayed message, such as the 60 second close, is still queued. Messages that arrive after
     * that are dropped with a warning.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<RemoteGuardHelper> helperRef;

        private MainHandler(RemoteGuardHelper helper) {
            super(Looper.getMainLooper());
            helperRef = new WeakReference<>(helper);
        }

        /**
         * The handleUserIdMessage.
         *
         * @param msg handle 1000 msg.
         */
        private void handleUserIdMessage(Message msg, RemoteGuardHelper helper) {
            // A message without an AccountInfo payload still starts the check, with a null id,
            // which startCheckFamilyRelation turns into the failure dialog.
            if (msg.obj instanceof AccountInfo) {
                ParentControlLogger.logInfo(TAG, "startCheckFamilyRelation obj instanceof AccountInfo");
                AccountInfo accountInfo = (AccountInfo) msg.obj;
                helper.startCheckFamilyRelation(accountInfo.getUserId());
            } else {
                helper.startCheckFamilyRelation(null);
            }
        }

        /**
         * The handleFamilyUpdateMessage.
         *
         * @param msg handle 1003 msg.
         */
        private void handleFamilyUpdateMessage(Message msg, RemoteGuardHelper helper) {
            // A null payload makes updateFamilyInfo report false to the pending family listener.
            if (msg.obj instanceof AccountInfo) {
                ParentControlLogger.logInfo(TAG, "updateFamilyInfo start update family info.");
                AccountInfo accountInfo = (AccountInfo) msg.obj;
                helper.updateFamilyInfo(accountInfo.getUserId());
            } else {
                helper.updateFamilyInfo(null);
            }
        }

        /**
         * The handleFamilyGuardResult.
         *
         * @param result service state carried by the 20001 msg.
         */
        private void handleFamilyGuardResult(int result) {
            // arg1 is the service state that sendFamilyRemoteGuardStatus echoes on success.
            // applyGroupSettings sends 1, so a successful call lands here with result 1 and
            // records the parent remote guard status as on in provider settings. Any other state
            // is only logged.
            ParentControlLogger.logInfo(TAG, "updateFamilyRemoteGuardStatus -> update family remote guard status result=" + result);
            if (result == 1) {
                ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
                providerSettingsHelper.setParentRemoteGuardStatus(GlobalContextHelper.getAppContext(), true);
            } else {
                ParentControlLogger.logWarn(TAG, "updateFamilyRemoteGuardStatus -> update family remote guard status failed");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The referent is read once, so every branch below works with the same strong
            // reference.
            RemoteGuardHelper helper = helperRef.get();
            if (helper == null) {
                ParentControlLogger.logWarn(TAG, "handleMessage mReference is null");
                return;
            }
            switch (msg.what) {
                case 1000: // login succeeded
                    handleUserIdMessage(msg, helper);
                    break;
                case 1001: // close loading dialog
                    // loadingDialog may already be closed, because both the 60 second timer and
                    // the jump branches send this code for the same dialog.
                    SafeContext.closeDialogSafety(helper.context, helper.loadingDialog);
                    ParentControlLogger.logInfo(TAG, "handleMessage -> close loading dialog.");
                    break;
                case GET_FAMILY_MEMBER_ERROR:
                    ParentControlLogger.logError(TAG, "handleMessage -> getFamilyInterfaceFail.");
                    SafeContext.closeDialogSafety(helper.context, helper.loadingDialog);
                    helper.showLoadingRemoteGuardFailureDialog();
                    break;
                case 1003: // update family info
                    handleFamilyUpdateMessage(msg, helper);
                    break;
                case 1004: // close
                    helper.notifyCloseListener();
                    break;
                // Posted by the success callback of sendFamilyRemoteGuardStatus when this helper's
                // own handler is the result handler.
                case 20001: // family remote guard status updated
                    handleFamilyGuardResult(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Told true after the children's devices were saved to the device table, and false when the
     * device list request returned code 1.
     */
    private interface OnDeviceListListener {
        void onDeviceListDone(boolean isOnGetDeviceDone);
    }

    /**
     * On environment sync callback listener interface.
     */
    public interface OnSyncCallback {
        /**
         * onSyncFailed gets 0 when the cloud member list is null, and 1 when the environment still
         * has no valid user id after refreshing it.
         */
        void onSyncSuccess();

        void onSyncFailed(int reason);
    }

    /**
     * Replaced on each showLoadRemoteGuardDialog call. The 1001 and 1002 handlers close whichever
     * instance is stored at that moment.
     */
    private AlertDialog loadingDialog;

    /**
     * Built on the first failure and reused afterwards, so later failures show the same dialog
     * again instead of creating a new one.
     */
    private Dialog failureDialog;

    /**
     * Field initializers run before the constructor body, so the handler exists before any method
     * posts to it.
     */
    private Handler handler = new MainHandler(this);

    /**
     * 上报界面进入事件
     *
     * @param fromType 跳转来源
     */
    public void reportGuardEntry(int fromType) {
        // Sends a reporting event whose content holds the entry source under the FROM key.
        ReporterUtils.reportEventWithContent(2898, ReporterUtils.buildParam("FROM", fromType));
    }

    private void setDeviceListener(OnDeviceListListener listener) {
        deviceListener = listener;
    }

    private void setFamilyListener(OnFamilyDoneListener listener) {
        familyListener = listener;
    }

    /**
     * 查询亲情关爱开关的状态。
     *
     * @param handler 接收查询结果事件的处理对象。
     */
    public void queryFamilyRemoteGuardStatus(Handler handler) {
        // Without a handler there is nowhere to deliver the result, so no query is sent.
        if (handler == null) {
            ParentControlLogger.logWarn(TAG, "queryFamilyRemoteGuardStatus handler is null");
            return;
        }
        FamilyRemoteGuardStatusQueryRequestPdu pdu = new FamilyRemoteGuardStatusQueryRequestPdu();
        pdu.setSwitchType(0);
        RemoteGuardStatusClient.getInstance()
                .queryFamilyRemoteGuardStatus(pdu, new RemoteGuardStatusClient.QueryCallback() {
                    @Override
                    public void onStateReceived(int state) {
                        // Success and error both arrive as what 20000, with the value in arg1. It
                        // holds the state on success and the exception code on error, so the
                        // receiver can tell them apart only by value.
                        Message msg = Message.obtain(handler, 20000);
                        msg.arg1 = state;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int exceptionCode) {
                        ParentControlLogger.logWarn(TAG, "queryFamilyRemoteGuardStatus -> onError:" + exceptionCode);
                        Message msg = Message.obtain(handler, 20000);
                        msg.arg1 = exceptionCode;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * On agree.
     * Gets the family info in advance and starts checking if this user has child.
     */
    @Override
    public void onAgreed() {
        // Reports result 0 under the same event that onDisagreed reports as 1. The family prefetch
        // starts before checkFamily, so cloud data may already be arriving while the login and
        // database checks run.
        ParentControlLogger.logInfo(TAG, "onAgree -> location share agree.");
        ReporterUtils.reportEventWithContent(2880, ReporterUtils.buildParam("RESULT", 0));
        getFamilyInfoInAdvance();
        checkFamily();
    }

    /**
     * On cancel.
     */
    @Override
    public void onDisagreed() {
        ParentControlLogger.logInfo(TAG, "onDisagree -> location share disagree.");
        notifyCloseListener();
        ReporterUtils.reportEventWithContent(2880, ReporterUtils.buildParam("RESULT", 1));
    }

    private boolean isActivityContext(Context context) {
        return context instanceof Activity;
    }

    /**
     * Show agree dialog.
     * The user agreement and privacy declaration dialog box used by remote guard entries.
     */
    public void showAgreeDialog() {
        // The agree dialog is a fragment and needs a FragmentActivity. A plain Activity passes the
        // first check, but then nothing is shown and neither listener method fires.
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showAgreeDialog -> is not activity instance.");
            return;
        }
        if (context instanceof FragmentActivity) {
            RemoteGuardAgreeDialogFragment.show((FragmentActivity) context, this);
        }
    }

    /**
     * Show loading remoteGuard dialog.
     */
    private void showLoadRemoteGuardDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showLoadRemoteGuardDialog -> is not activity instance.");
            return;
        }
        // Inflated without a parent because the AlertDialog supplies the window.
        View bundleDlgView = LayoutInflater.from(context).inflate(R.layout.dialog_bundle_loading, null);
        // Shows the icon on the side that matches the layout direction and hides the other: the
        // right icon in right-to-left layouts, the left icon otherwise.
        if (CommonUtils.isRtlLayout()) {
            bundleDlgView.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
            bundleDlgView.findViewById(R.id.left_icon).setVisibility(View.GONE);

        } else {
            bundleDlgView.findViewById(R.id.left_icon).setVisibility(View.VISIBLE);
            bundleDlgView.findViewById(R.id.right_icon).setVisibility(View.GONE);
        }
        // Not cancelable, so the dialog stays until a 1001 or 1002 message closes it.
        loadingDialog = new AlertDialog.Builder(context, R.style.null_window_animation_style)
                .setView(bundleDlgView)
                .setCancelable(false)
                .create();
        SafeContext.showDialogSafety(context, loadingDialog);
        // Safety timeout: 60000 ms after showing, the handler closes the loading dialog even if no
        // result has arrived.
        handler.sendEmptyMessageDelayed(1001, 60000L);
    }

    /**
     * Show dialog with add child hint message.
     * Shown to the family organizer when there is no child in the local database.
     */
    private void showAddChildDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showAddChildDialog -> is not activity instance.");
            return;
        }
        // Cancel ends the flow through the close listener. Jump opens the family group page and
        // does not call the close listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.add_child_dialog_message)
                .setCancelable(false)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> onAddChildCancelClick(dialog, which))
                .setPositiveButton(R.string.btn_jump, (dialog, which) -> onAddChildConfirmClick(dialog, which));
        SafeContext.showDialogSafety(context, builder.create());
    }

    private void onAddChildCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyCloseListener();
    }

    private void onAddChildConfirmClick(DialogInterface dialog, int which) {
        familyHelper.jumpToFamilyGroupPage();
        dialog.dismiss();
    }

    /**
     * Show dialog with add guardian hint message.
     */
    private void showAddGuardianDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showAddGuardianDialog -> is not activity instance.");
            return;
        }
        // Formats the organizer's nickname from the local member table into the message. An empty
        // string is used when no role 0 member is stored.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.add_guardion_dialog_message, getFamilyOrganizerName()))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> onAddGuardianDialogClick(dialog, which));
        SafeContext.showDialogSafety(context, builder.create());
    }

    private void onAddGuardianDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyCloseListener();
    }

    /**
     * Show dialog with no child hint message.
     * Shown to a member who is not the organizer when there is no child in the local database.
     */
    private void showNoChildDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showNoChildDialog -> is not activity instance.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.no_child_dialog_message, getFamilyOrganizerName()))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> onNoChildDialogClick(dialog, which));
        SafeContext.showDialogSafety(context, builder.create());
    }

    private void onNoChildDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyCloseListener();
    }

    /**
     * 更新未在远程关爱时的设置项目
     */
    public static void resetPrivacyAgreeStatus() {
        // Static and based on the application context, so it can run without an Activity. Consent
        // is cleared only while the parent remote guard status is off; while it is on, the stored
        // consent is kept.
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        Context context = GlobalContextHelper.getAppContext();
        if (!providerSettingsHelper.getParentRemoteGuardStatus(context)) {
            ParentControlLogger.logInfo(TAG, "resetPrivacyAgreeStatus ->> family remote guard status is close");
            providerSettingsHelper.setGuardPrivacyAgreeStatus(context, false);
        }
    }

    /**
     * Show dialog with load remote guard failure hint message.
     * Shown when the family data could not be acquired.
     */
    public void showLoadingRemoteGuardFailureDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showLoadingRemoteGuardFailureDialog -> is not activity instance.");
            return;
        }
        if (failureDialog == null) {
            failureDialog = new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.text_data_acquisition_failed))
                    .setCancelable(false)
                    .setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> onLoadingFailureDialogClick(dialog, which))
                    .create();
        }
        // showDialogSafety receives the cached instance, so a failure after an earlier confirm
        // shows the same dialog object again.
        SafeContext.showDialogSafety(context, failureDialog);
    }

    private void onLoadingFailureDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyCloseListener();
    }

    /**
     * 远程关爱入口，检测系统版本和是否同意授权，未同意授权展示授权提示框
     */
    public void enableRemoteGuard() {
        // Checked first, so on older systems only the version dialog appears and no consent,
        // account or network step runs.
        if (!CommonUtils.isAtLeastR()) {
            ParentControlLogger.logError(TAG, "OS version less than 3.1, not enable remote guard.");
            showRomVersionCheckDialog();
            return;
        }
        // Without consent, the flow continues in onAgreed once the user accepts. With consent,
        // push token registration starts in the background alongside checkFamily.
        if (!CommonUtils.isParentPrivacyAgreed(context)) {
            ParentControlLogger.logInfo(TAG, "remote guard need show user protocol and privacy statement.");
            showAgreeDialog();
        } else {
            registerToken();
            ParentControlLogger.logInfo(TAG, "begin to check if this account has child");
            checkFamily();
        }
    }

    /**
     * 展示弹窗提示系统版本需不低于3.1
     */
    private void showRomVersionCheckDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showRomVersionCheckDialog -> is not activity instance.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog only states the minimum version. Dismissing it does not call the close
        // listener.
        builder.setMessage(context.getString(R.string.rom_version_check, "HarmonyOS 3.1"))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> dialog.dismiss());
        SafeContext.showDialogSafety(context, builder.create());
    }

    /**
     * Start check family relation.
     */
    public void startCheckFamilyRelation(String userId) {
        ParentControlLogger.logInfo(TAG, "startCheckFamilyRelation -> start check.");
        // The loading dialog is shown before the id is validated, so even the empty id case goes
        // through 1002, which closes it and shows the failure dialog.
        showLoadRemoteGuardDialog();
        if (TextUtils.isEmpty(userId)) {
            handler.sendMessage(Message.obtain(handler, GET_FAMILY_MEMBER_ERROR));
            ParentControlLogger.logWarn(TAG, "startCheckFamilyRelation -> userId is null.");
            return;
        }
        // Lets familyHelper post to the same main handler that closes this helper's dialogs.
        familyHelper.setHandler(handler);
        ParentFamilyMemberTable member = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(userId);
        List<String> childList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        // If the user row or every child is missing locally, the decision must wait for fresh
        // cloud data, so the listener is stored before getFamilyInfoInAdvance below calls it. When
        // both are present, the decision is made from the database at once and the prefetch only
        // refreshes data.
        if (member == null || CollectionUtils.isEmpty(childList)) {
            ParentControlLogger.logInfo(TAG, "startCheckFamilyRelation -> begin set family done listener");
            setFamilyListener(isFamilyCheckDone -> onFamilyRelationCheckDone(userId, isFamilyCheckDone));
        } else {
            ParentControlLogger.logInfo(TAG, "startCheckFamilyRelation -> user is in database and has child in database");
            checkFamilyRelationShip(userId);
        }
        // Runs on both paths. On the listener path it is what eventually triggers
        // onFamilyRelationCheckDone.
        getFamilyInfoInAdvance();
    }

    /**
     * Example: the prefetch saves the members and calls onFamilyDone(true), so
     * checkFamilyRelationShip reads the newly filled table. onFamilyDone(false) sends 1002
     * instead.
     */
    private void onFamilyRelationCheckDone(String userId, boolean isFamilyCheckDone) {
        ParentControlLogger.logInfo(TAG, "startCheckFamilyRelation -> get family done, result is " + isFamilyCheckDone);
        if (isFamilyCheckDone) {
            checkFamilyRelationShip(userId);
        } else {
            handler.sendMessage(Message.obtain(handler, GET_FAMILY_MEMBER_ERROR));
        }
    }

    /**
     * Check family.
     */
    public void checkFamily() {
        ParentControlLogger.logInfo(TAG, "checkFamily -> begin");
        // Returns before any login or dialog, so no loading dialog is open on this path and only
        // the toast is shown.
        if (!NetworkState.getInstance().isNetworkConnected()) {
            ParentControlLogger.logWarn(TAG, "checkFamily -> no internet connection.");
            Toast.makeText(context, context.getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            return;
        }
        // With no account on the device, the login screen path is used. Its success comes back in
        // through message 1000.
        if (!AccountHelper.hasLoginAccount(this.context)) {
            ParentControlLogger.logError(TAG, "checkFamily -> no account login.");
            startHwIdLogin();
            return;
        }
        String userId = RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId();
        // An invalid environment user id counts as missing too, so a stored id alone does not skip
        // the AIDL login.
        if (TextUtils.isEmpty(userId) || !RemoteGuardUtils.hasValidUserId()) {
            ParentControlLogger.logInfo(TAG, "checkFamily -> begin loginWithAuthAidl");
            AccountHelper accountHelper = new AccountHelper(context, null);
            accountHelper.loginWithAidlCallback((accountInfo, resultCode) -> onAidlLoginResult(accountInfo, resultCode));
            ParentControlLogger.logInfo(TAG, "checkFamily -> end loginWithAuthAidl");
        } else {
            ParentControlLogger.logInfo(TAG, "checkFamily ->  userId:" + ReporterUtils.anonymizeId(userId));
            startCheckFamilyRelation(userId);
        }
    }

    /**
     * The AIDL login stores the user id before posting 1000, so later checkFamily calls find it. A
     * failure reports the result code and ends in 1002.
     */
    private void onAidlLoginResult(AccountInfo accountInfo, int resultCode) {
        if (accountInfo != null) {
            ParentControlLogger.logInfo(TAG, "checkFamily -> login success with aidl");
            RemoteGuardKeyValueDbHelper.getInstance().setLoginUserId(accountInfo.getUserId());
            MyFamilyHelper.reportMemberResult(0, 0, 1);
            handler.sendMessage(Message.obtain(handler, 1000, accountInfo));
        } else {
            MyFamilyHelper.reportMemberResult(1, resultCode, 1);
            ParentControlLogger.logWarn(TAG, "checkFamily -> result code:" + resultCode);
            handler.sendMessage(Message.obtain(handler, GET_FAMILY_MEMBER_ERROR));
        }
    }

    private void startHwIdLogin() {
        ParentControlLogger.logInfo(TAG, "startHwIdLogin -> begin loginWithAuthNoAidl");
        // Marks the UI process to be kept alive while the login screen is in front. The callback
        // clears the mark whatever the result.
        MainFragment.setKeepUiProcessAlive(TAG, true);
        new AccountHelper(context, null).loginWithoutAidl((accountInfo, resultCode) -> onHwIdLoginResult(accountInfo, resultCode));
    }

    /**
     * Unlike the AIDL path, this one does not store the user id. A failure is only logged, and no
     * dialog was shown yet on this path.
     */
    private void onHwIdLoginResult(AccountInfo accountInfo, int resultCode) {
        if (accountInfo != null) {
            ParentControlLogger.logInfo(TAG, "startHwIdLogin -> login success without aidl");
            handler.sendMessage(Message.obtain(handler, 1000, accountInfo));
        } else {
            ParentControlLogger.logWarn(TAG, "startHwIdLogin -> result code no aidl:" + resultCode);
        }
        MainFragment.setKeepUiProcessAlive(TAG, false);
    }

    /**
     * 向云端推送孩子的亲情关爱状态
     *
     * @param targetUserId  孩子用户id
     * @param operationFlag 操作类型
     * @param groupId       家庭群组id
     * @param resultHandler 接收结果的处理对象
     */
    public static void childInfoToCloudByLocalDevice(String targetUserId, int operationFlag, String groupId, Handler resultHandler) {
        // Both ids are required. Otherwise nothing is pushed and resultHandler gets no message.
        if (TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "childInfoToCloudByLocalDevice userId is empty or groupId is empty");
            return;
        }
        // The device read and the cloud push run on the pool, so this static method returns before
        // either finishes.
        MyThreadPool.getInstance().submit(() -> {
            List<String> targetDeviceIdList = getDeviceIdList(targetUserId);
            // An empty device list is only logged. The request is still built and pushed with no
            // target devices.
            if (CollectionUtils.isEmpty(targetDeviceIdList)) {
                ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToServer -> deviceIdList is null or size is empty");
            }
            // Sent with notify and force both set to 1.
            UserStatusRequestInfo userStatusRequestInfo =
                    buildUserStatusRequest(targetUserId, targetDeviceIdList, operationFlag, 1, 1);
            List<UserStatusRequestInfo> userStatusRequestInfoList = new ArrayList<>();
            userStatusRequestInfoList.add(userStatusRequestInfo);
            RemoteGuardStatusClient.getInstance().pushGuardStatus(userStatusRequestInfoList, groupId);
            if (resultHandler == null) {
                ParentControlLogger.logWarn(TAG, "handler is null");
                return;
            }
            // Posted after the push call whatever pushGuardStatus returns: operationFlag 1 gives
            // 10001, and any other flag gives 10000.
            resultHandler.sendMessage(Message.obtain(resultHandler, operationFlag == 1 ? 10001 : 10000));
        });
    }

    private static UserStatusRequestInfo buildUserStatusRequest(String targetUserId, List<String> targetDeviceIdList,
            int operationFlag, int isNotify, int isForce) {
        UserStatusRequestInfo userStatusRequestInfo = new UserStatusRequestInfo();
        userStatusRequestInfo.setTargetUserId(targetUserId);
        userStatusRequestInfo.setTargetDeviceList(targetDeviceIdList);
        userStatusRequestInfo.setOperationFlag(operationFlag);
        userStatusRequestInfo.setIsNotify(isNotify);
        userStatusRequestInfo.setIsForce(isForce);
        return userStatusRequestInfo;
    }

    /**
     * Maps database state to a jumpTo code. No user row gives -1. With no children, role 0 gives 0
     * and any other role gives 1. With children, roles 3 or 4 give 4, role 2 gives 2 and any other
     * role gives 3. Example: a role 1 member in a family with two children reaches 3, the guardian
     * flow.
     */
    private void checkFamilyRelationShip(String userId) {
        // Cleared first, so a later family refresh, such as the prefetch started alongside, does
        // not run this decision again.
        familyListener = null;
        ParentFamilyMemberTable member = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(userId);
        if (member == null) {
            ParentControlLogger.logError(TAG, "current user not in database userId:" + ReporterUtils.anonymizeId(userId));
            jumpTo(-1);
            return;
        }

        int userRole = member.getRole();
        ParentControlLogger.logInfo(TAG, "checkFamilyRelationShip -> user role=" + userRole);

        // Read separately from the row above. Only the emptiness of the children list and its size
        // in the log matter here.
        List<String> childList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        if (CollectionUtils.isEmpty(childList)) {
            ParentControlLogger.logInfo(TAG, "checkFamilyRelationShip -> no child in database");
            // role 0 is the family organizer
            if (userRole == 0) {
                jumpTo(0);
            } else {
                jumpTo(1);
            }
        } else {
            ParentControlLogger.logInfo(TAG, "checkFamilyRelationShip -> have child in DB, size=" + childList.size());
            // roles 3 and 4 are children
            if (userRole == 4 || userRole == 3) {
                jumpTo(4);
            } else {
                if (userRole == 2) {
                    jumpTo(2);
                } else {
                    jumpTo(3);
                }
            }
        }
    }

    /**
     * Every branch except 3 closes the loading dialog through 1001 before showing its dialog.
     * Branch 3 leaves it open until jumpToRemoteGuard sends 1001 or a failure sends 1002.
     */
    private void jumpTo(int jumpType) {
        switch (jumpType) {
            case -1: // not in a family
                handler.sendMessage(Message.obtain(handler, 1001));
                showNoFamilyDialog();
                break;
            case 0: // organizer without child
                handler.sendMessage(Message.obtain(handler, 1001));
                showAddChildDialog();
                break;
            case 2:
                // Refreshes this user's family data in the background. The dialog does not wait
                // for it.
                MyThreadPool.getInstance().submit(this::updateSelfFamilyInfo);
                handler.sendMessage(Message.obtain(handler, 1001));
                showAddGuardianDialog();
                break;
            case 1: // member without child
                handler.sendMessage(Message.obtain(handler, 1001));
                showNoChildDialog();
                break;
            case 4: // current user is a child
                handler.sendMessage(Message.obtain(handler, 1001));
                showChildOpenRemoteGuardDialog();
                break;
            case 3:
                ParentControlLogger.logInfo(TAG, "GUARDIAN_WITH_CHILDREN");
                // The loading dialog stays up while the guardian flow runs on pool threads.
                startGuardianFlow();
                break;
            default:
                ParentControlLogger.logWarn(TAG, "jumpTo -> invalid value=" + jumpType);
                break;
        }
    }

    /**
     * 监护人流程
     * 1. 设置在家庭中且有孩子的标记
     * 2. 开启关爱状态并跳转
     * 3. 获取孩子设备列表
     */
    private void startGuardianFlow() {
        // Submits three pool tasks. Nothing orders their completion, so the status writes inside
        // the jump may read the device table before or after this device fetch updates it.
        setInFamilySetting();
        // On failure, handleJumpFailed refreshes family data once and retries through
        // updateGuardStatusAndJump.
        openGuardStatusAsync(this::handleJumpFailed);
        MyThreadPool.getInstance().submit(this::fetchChildrenDeviceList);
    }

    private void fetchChildrenDeviceList() {
        familyHelper.getChildrenDeviceList((code, msg) -> onChildDeviceListResult(code, msg));
    }

    private void onChildDeviceListResult(int code, String msg) {
        // Code 1 is the failure result. Any other code saves the helper's device map to the device
        // table before the listener hears true.
        if (code == 1) {
            ParentControlLogger.logWarn(TAG, "jumpTo -> getChildrenDeviceList errorMsg=" + msg);
            if (deviceListener != null) {
                deviceListener.onDeviceListDone(false);
            }
        } else {
            ParentControlLogger.logInfo(TAG, "getAndUpdateChildrenDeviceList updateDeviceInfo");
            updateChildDeviceInfo();
            ParentControlLogger.logInfo(TAG, "getAndUpdateChildrenDeviceList -> updateDeviceInfo over");
            if (deviceListener != null) {
                ParentControlLogger.logInfo(TAG, "getAndUpdateChildrenDeviceList -> mOnGetDeviceDonListener is not null.");
                deviceListener.onDeviceListDone(true);
            }
        }
    }

    /**
     * Moves the database reads and cloud calls off the calling thread. Failures reach the listener
     * on that pool thread.
     */
    private void openGuardStatusAsync(OnOpenGuardFailListener onOpenGuardFailListener) {
        MyThreadPool.getInstance().submit(() -> openFamilyGuardStatusAndJump(onOpenGuardFailListener));
    }

    /**
     * Writes the secure setting key with value 1 on a pool thread. The write is skipped when no
     * application context is available.
     */
    private void setInFamilySetting() {
        MyThreadPool.getInstance().submit(() -> {
            ContentResolver contentResolver = GlobalContextHelper.getAppContext() != null ?
                    GlobalContextHelper.getAppContext().getContentResolver() : null;
            if (contentResolver != null) {
                Settings.Secure.putInt(GlobalContextHelper.getAppContext().getContentResolver(),
                        "account_in_family_and_administer", 1);
                ParentControlLogger.logInfo(TAG, "setInFamilyAndHasChildSetting put in family and has child");
            }
        });
    }

    /**
     * Takes the user id from the shared phone environment info rather than from the key-value
     * store.
     */
    private void updateSelfFamilyInfo() {
        String userId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId();
        updateFamilyInfo(userId);
    }

    /**
     * Starts the family refresh chain: group info, then the environment update and member list,
     * ending at familyListener. An empty id reports false at once.
     */
    private void updateFamilyInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logInfo(TAG, "updateFamilyInfo -> userId is null");
            if (familyListener != null) {
                familyListener.onFamilyDone(false);
            }
            return;
        }
        ParentControlLogger.logInfo(TAG, "updateFamilyInfo start");
        MyFamilyHelper.getGroupInfo((groupInfo, accessToken) -> checkGroupInfo(userId, groupInfo, accessToken));
    }

    /**
     * A null group or an empty group id means no family and is reported as false. Otherwise the
     * environment update and the member fetch both start from here.
     */
    private void checkGroupInfo(String userId, GetFamilyGroupInfoResp groupInfo, String accessToken) {
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupID())) {
            ParentControlLogger.logWarn(TAG, "checkGroupInfo -> groupInfo or groupId is null");
            if (familyListener != null) {
                familyListener.onFamilyDone(false);
            }
            return;
        }
        updateEnvironmentInfo(groupInfo);
        getAndUpdateFamilyInfo(groupInfo, userId);
    }

    /**
     * The group id is written into the environment before the login callback, so readers see it
     * even if the login fails. A successful login then updates the account environment info with
     * the same group.
     */
    private void updateEnvironmentInfo(GetFamilyGroupInfoResp groupInfo) {
        AccountHelper accountHelper = new AccountHelper(context, new Handler());
        RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setGroupId(groupInfo.getGroupID());
        accountHelper.loginWithAidlCallback((accountInfo, resultCode) -> {
            if (accountInfo == null) {
                ParentControlLogger.logInfo(TAG, "updateEnvironmentInfo -> accountInfo is null");
                return;
            }
            ParentControlLogger.logInfo(TAG, "updateFamilyInfo -> updateEnvironmentInfo");
            RegistrationRequestClient.getInstance().updateAccountEnvironmentInfoWithGroup(accountInfo, groupInfo.getGroupID());
        });
    }

    /**
     * The callback carries this call's group and user id into onFamilyMemberList, which does not
     * depend on any field for them.
     */
    private void getAndUpdateFamilyInfo(GetFamilyGroupInfoResp groupInfo, String userId) {
        ParentControlLogger.logInfo(TAG, "getAndUpdateFamilyInfo begin");
        familyHelper.getFamilyMemberList((members, resultMsg) -> onFamilyMemberList(groupInfo, userId, members, resultMsg));
    }

    /**
     * The order matters: members are saved first, then the listener is told true, so a waiting
     * checkFamilyRelationShip reads the new rows. Role tagging and the report follow. Only roles 0
     * and 1 go on to fetch the children's devices. Example: a role 3 user is tagged child and
     * stops after the report.
     */
    private void onFamilyMemberList(GetFamilyGroupInfoResp groupInfo, String userId, List<GetFamilyGroupMemberResp.GroupMember> members, String resultMsg) {
        if (members == null) {
            ParentControlLogger.logError(TAG, "getFamilyMemberList is null");
            if (familyListener != null) {
                familyListener.onFamilyDone(false);
            }
            return;
        }
        // Passes the group response to familyHelper, which stores the group and its members.
        saveFamilyGroupInfo(groupInfo);
        ParentControlLogger.logInfo(TAG, "getAndUpdateFamilyInfo -> update familyInfo over");
        if (familyListener != null) {
            ParentControlLogger.logInfo(TAG, "getAndUpdateFamilyInfo -> mOnGetFamilyDoneListener is not null.");
            familyListener.onFamilyDone(true);
        }
        // -1 when the user is not in the list, and -1 falls through to the adults tag.
        int role = getCurrentUserRole(userId, members);
        if (role == 4 || role == 3) {
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setUserRole("child");
        } else {
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setUserRole("adults");
        }
        List<GetFamilyGroupMemberResp.GroupMember> childList = getChildrenMemberList(members);
        // Reports success with the role, the user id and the count of role 3 and 4 members.
        familyHelper.reportRoleResult(0, 0, role, userId, childList.size());
        // only the organizer and administrators fetch the children's devices
        if (role == 0 || role == 1) {
            fetchChildrenDeviceList();
        } else {
            ParentControlLogger.logError(TAG, "current user not organizer and admin.");
            return;
        }
        ParentControlLogger.logInfo(TAG, "getAndUpdateFamilyInfo end");
    }

    private void saveFamilyGroupInfo(GetFamilyGroupInfoResp groupInfo) {
        familyHelper.updateGroupInfoAndMembers(groupInfo);
    }

    /**
     * The last matching entry wins, and entries with a null or empty id are skipped. Example:
     * members A with role 0 and B with role 4, with userId B, give 4. An id that is not listed
     * gives -1.
     */
    private int getCurrentUserRole(String userId, List<GetFamilyGroupMemberResp.GroupMember> members) {
        int userRole = -1;
        if (members == null) {
            ParentControlLogger.logError(TAG, "getCurrentUserRole -> current user not have family.");
            return userRole;
        }
        for (GetFamilyGroupMemberResp.GroupMember member : members) {
            if (member == null || TextUtils.isEmpty(member.getUserID())) {
                ParentControlLogger.logWarn(TAG, "getCurrentUserRole -> member is null or member userId is null");
                continue;
            }
            if (member.getUserID().equals(userId)) {
                ParentControlLogger.logInfo(TAG, "getCurrentUserRole -> get current login user.");
                userRole = member.getRole();
            }
        }
        return userRole;
    }

    /**
     * Keeps members with role 3 or 4 in list order. A null list gives an empty list.
     */
    private List<GetFamilyGroupMemberResp.GroupMember> getChildrenMemberList(List<GetFamilyGroupMemberResp.GroupMember> groupMembers) {
        if (groupMembers == null) {
            ParentControlLogger.logError(TAG, "getChildrenMemberList -> groupMembers is null");
            return new ArrayList<>(0);
        }
        List<GetFamilyGroupMemberResp.GroupMember> childMemberList = new ArrayList<>();
        for (GetFamilyGroupMemberResp.GroupMember groupMember : groupMembers) {
            if (groupMember.getRole() == 4 || groupMember.getRole() == 3) {
                childMemberList.add(groupMember);
            }
        }
        return childMemberList;
    }

    private void updateChildDeviceInfo() {
        familyHelper.updateUserLoginDevices(familyHelper.getUserDeviceMap());
    }

    /**
     * Retry path after a family refresh, run on a pool thread. It takes the same steps as
     * openFamilyGuardStatusAndJump, but its failures post 1002 directly instead of calling a
     * listener.
     */
    private void updateGuardStatusAndJump() {
        ParentControlLogger.logInfo(TAG, "updateRemoteGuardStatusAndJumpToActivity -> into thread pool");
        ParentFamilyMemberTable userInfo = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(
                RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId());
        if (userInfo == null || TextUtils.isEmpty(userInfo.getGroupId())) {
            ParentControlLogger.logWarn(TAG, "updateRemoteGuardStatusAndJumpToActivity get userInfo is null");
            handler.sendMessage(Message.obtain(handler, GET_FAMILY_MEMBER_ERROR));
            return;
        }
        applyGroupSettings(userInfo);
        String groupId = userInfo.getGroupId();
        // Both listeners are cleared before the jump, so a later refresh or device result does not
        // restart steps once the screen is open.
        if (isUpdateFamilyRemoteGuardStatusSuccess(groupId)) {
            ParentControlLogger.logInfo(TAG, "updateRemoteGuardStatusAndJumpToActivity -> jump to remote guard");
            setFamilyListener(null);
            setDeviceListener(null);
            jumpToRemoteGuard(groupId);
        } else {
            ParentControlLogger.logInfo(TAG, "updateRemoteGuardStatusAndJumpToActivity -> update family remote guard status failed");
            handler.sendMessage(Message.obtain(handler, GET_FAMILY_MEMBER_ERROR));
        }
    }

    /**
     * Returns true once statuses were written, even if automatic opening pushes for some children
     * failed inside childRemoteGuardStatusInfoToDB. Returns false when no children are stored or
     * the cloud returned no statuses.
     */
    private boolean isUpdateFamilyRemoteGuardStatusSuccess(String groupId) {
        List<String> childList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        if (CollectionUtils.isEmpty(childList)) {
            ParentControlLogger.logWarn(TAG, "isUpdateFamilyRemoteGuardStatusSuccess -> no child in Family");
            return false;
        }
        ParentControlLogger.logInfo(TAG, "isUpdateFamilyRemoteGuardStatusSuccess -> begin get remote guard");
        List<UserStatusResponseInfo> responseInfos = queryChildGuardStatus(childList);
        if (CollectionUtils.isEmpty(responseInfos)) {
            ParentControlLogger.logWarn(TAG, "isUpdateFamilyRemoteGuardStatusSuccess -> can not get child guard status");
            return false;
        }
        childRemoteGuardStatusInfoToDB(groupId, responseInfos);
        return true;
    }

    /**
     * Both codes take the same path: the code is only logged, family data is refreshed, and
     * handleFamilyMemberResult reruns the jump once.
     */
    private void handleJumpFailed(int code) {
        ParentControlLogger.logInfo(TAG, "handleJumpToActivity -> jumpFailed errorCode=" + code);
        setFamilyListener(this::handleFamilyMemberResult);
        getFamilyInfoInAdvance();
    }

    private void handleFamilyMemberResult(boolean isFamilyCheckDone) {
        // Cleared before acting, so this retry runs at most once per registration.
        familyListener = null;
        if (!isFamilyCheckDone) {
            ParentControlLogger.logInfo(TAG, "handleJumpToActivity -> get family member failed");
            handler.sendMessage(Message.obtain(handler, GET_FAMILY_MEMBER_ERROR));
            return;
        }
        jumpAfterFamilyCheck();
    }

    private void jumpAfterFamilyCheck() {
        // Device results are no longer awaited once the retry starts.
        deviceListener = null;
        MyThreadPool.getInstance().submit(this::updateGuardStatusAndJump);
    }

    /**
     * Shared first step of both jump paths. It sets the environment group id and registers the
     * adult cloud token with the nickname, the avatar url (empty when absent) and allow_privacy.
     * It then asks the cloud to turn family remote guard on with this helper's handler, whose
     * 20001 reply records the status.
     */
    private void applyGroupSettings(ParentFamilyMemberTable userInfo) {
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        phoneEnvironmentInfo.setGroupId(userInfo.getGroupId());
        String avatarUrl = userInfo.getImageUrl();
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = "";
        }
        String cloudTokenResult = RegistrationRequestClient.getInstance().registerAdultCloudToken(
                userInfo.getNickName(), avatarUrl, "allow_privacy");
        ParentControlLogger.logInfo(TAG, "openFamilyRemoteGuardStatus setAllowPrivacy to cloud val =" + cloudTokenResult);
        sendFamilyRemoteGuardStatus(1, handler);
    }

    private void openFamilyGuardStatusAndJump(OnOpenGuardFailListener failListener) {
        ParentControlLogger.logInfo(TAG, "openFamilyGuardStatusAndJumpToRemoteGuardActivity -> into thread pool");
        ParentFamilyMemberTable userInfo = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(
                RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId());
        if (userInfo == null || TextUtils.isEmpty(userInfo.getGroupId())) {
            ParentControlLogger.logWarn(TAG, "openFamilyGuardStatusAndJumpToRemoteGuardActivity get userInfo is null or groupId is empty");
            // Reported as code 1 when the login user's row or group is missing.
            failListener.onOpenGuardFailed(1);
            return;
        }
        applyGroupSettings(userInfo);
        String groupId = userInfo.getGroupId();
        if (isUpdateFamilyRemoteGuardStatusSuccess(groupId)) {
            ParentControlLogger.logInfo(TAG, "openFamilyGuardStatusAndJumpToRemoteGuardActivity -> jump to remote guard");
            setFamilyListener(null);
            setDeviceListener(null);
            jumpToRemoteGuard(groupId);
        } else {
            ParentControlLogger.logInfo(TAG, "openFamilyGuardStatusAndJumpToRemoteGuardActivity -> jump to remote guard failed");
            // Reported as code 2 when the children's status could not be queried or no children
            // are stored.
            failListener.onOpenGuardFailed(2);
        }
    }

    private void jumpToRemoteGuard(String groupId) {
        Intent remoteGuardIntent;
        // An empty student id opens the remote guard screen with only the group id. Otherwise the
        // contract guide screen gets both ids.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logInfo(TAG, "jumpToRemoteGuard -> start remote guard activity.");
            remoteGuardIntent = new Intent(context, RemoteGuardActivity.class);
            remoteGuardIntent.putExtra("groupId", groupId);
        } else {
            ParentControlLogger.logInfo(TAG, "jumpToRemoteGuard -> start contract guide activity.");
            remoteGuardIntent = new Intent(context, ContractGuideActivity.class);
            remoteGuardIntent.putExtra("groupId", groupId);
            remoteGuardIntent.putExtra("studentId", studentId);
        }
        SafeContext.startActivitySafely(context, remoteGuardIntent, TAG);
        // The close listener runs on the caller's thread, which is a pool thread on both jump
        // paths. The dialog close goes through the handler so it happens on the main thread.
        notifyCloseListener();
        handler.sendMessage(Message.obtain(handler, 1001));
    }

    private void notifyCloseListener() {
        if (closeListener != null) {
            closeListener.onClosed();
        }
    }

    /**
     * Change the studentId of remote guard to set the contract.
     *
     * @param id the student id.
     */
    public void setStudentId(String id) {
        // Read only when jumpToRemoteGuard runs, so it must be set before the flow reaches the
        // jump.
        studentId = id;
    }

    /**
     * Listen for events that will be closed after this operation is completed.
     *
     * @param listener events that will be closed after this operation is completed.
     */
    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Shown for jumpTo code -1, when the login user has no row in the local member table.
     */
    private void showNoFamilyDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showNoFamilyDialog -> is not activity instance.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.no_family_dialog_message)
                .setCancelable(false)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> onNoFamilyDialogCancelClick(dialog, which))
                .setPositiveButton(R.string.btn_jump, (dialog, which) -> onNoFamilyDialogJumpClick(dialog, which));
        SafeContext.showDialogSafety(context, builder.create());
    }

    private void onNoFamilyDialogCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyCloseListener();
    }

    /**
     * Jump opens the family home and does not call the close listener.
     */
    private void onNoFamilyDialogJumpClick(DialogInterface dialog, int which) {
        familyHelper.jumpToFamilyHome();
        dialog.dismiss();
    }

    /**
     * Starts a family refresh when the network, consent and account allow it. With a stored login
     * id it calls updateFamilyInfo directly. Otherwise an AIDL login stores the id and posts 1003,
     * which runs updateFamilyInfo on the main thread. The consent and account checks return
     * without notifying familyListener; only the network check does.
     */
    public void getFamilyInfoInAdvance() {
        ParentControlLogger.logInfo(TAG, "getFamilyInfoInAdvance -> start");
        if (!NetworkState.getInstance().isNetworkConnected()) {
            ParentControlLogger.logError(TAG, "getFamilyInfoInAdvance -> No Internet connection.");
            if (familyListener != null) {
                familyListener.onFamilyDone(false);
            }
            return;
        }
        // A child already in remote guard refreshes even without parent consent.
        if (!CommonUtils.isParentPrivacyAgreed(context) && !CommonUtils.isChildInRemoteGuard()) {
            ParentControlLogger.logInfo(TAG, "getFamilyInfoInAdvance user is not privacy agreed and not child in remote guard");
            return;
        }
        if (!AccountHelper.hasLoginAccount(context)) {
            ParentControlLogger.logError(TAG, "No Account Login.");
            return;
        }
        String loginUserId = RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId();
        if (!TextUtils.isEmpty(loginUserId)) {
            updateFamilyInfo(loginUserId);
            return;
        }
        AccountHelper accountHelper = new AccountHelper(context, null);
        accountHelper.loginWithAidlCallback((accountInfo, resultCode) -> onFamilyInfoAdvanceLogin(accountInfo, resultCode));
    }

    /**
     * Storing the id first means the next getFamilyInfoInAdvance call skips this login. A failed
     * login reports false to the pending listener.
     */
    private void onFamilyInfoAdvanceLogin(AccountInfo accountInfo, int resultCode) {
        if (accountInfo != null) {
            RemoteGuardKeyValueDbHelper.getInstance().setLoginUserId(accountInfo.getUserId());
            ParentControlLogger.logInfo(TAG, "getFamilyInfoInAdvance -> login success with aidl");
            handler.sendMessage(Message.obtain(handler, 1003, accountInfo));
        } else {
            ParentControlLogger.logWarn(TAG, "account is null.");
            if (familyListener != null) {
                familyListener.onFamilyDone(false);
            }
        }
    }

    /**
     * Returns the nickname of the first stored role 0 member, skipping null rows, or an empty
     * string when none is found.
     */
    private String getFamilyOrganizerName() {
        for (ParentFamilyMemberTable familyMemberTable : ParentFamilyMemberDbHelper.getInstance().queryAllMembers()) {
            if (familyMemberTable == null) {
                ParentControlLogger.logWarn(TAG, "getFamilyOrganizerName member is null");
                continue;
            }
            if (familyMemberTable.getRole() == 0) {
                ParentControlLogger.logInfo(TAG, "getFamilyOrganizerName member get role is organizer");
                return familyMemberTable.getNickName();
            }
        }
        ParentControlLogger.logWarn(TAG, "getFamilyOrganizerName no organizer in family");
        return "";
    }

    /**
     * When the environment already has a valid user id, it syncs with the current info. Otherwise
     * it refreshes the environment from the account and group first and fails with reason 1 if the
     * id is still invalid.
     */
    public static void remoteGuardSetFamilyMemberDbSync(OnSyncCallback onSyncCallback) {
        if (onSyncCallback == null) {
            ParentControlLogger.logWarn(TAG, "remoteGuardSetFamilyMemberDbSync callback is null");
            return;
        }
        PhoneEnvironmentInfo phoneEnvironment = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (RemoteGuardUtils.hasValidUserId()) {
            syncFamilyMemberDb(onSyncCallback, phoneEnvironment);
            return;
        }
        getEnvironmentInfoSync(environmentInfo -> {
            if (!RemoteGuardUtils.hasValidUserId()) {
                ParentControlLogger.logInfo(TAG, "remoteGuardSetFamilyMemberDbSync environment is not valid");
                onSyncCallback.onSyncFailed(1);
                return;
            }
            syncFamilyMemberDb(onSyncCallback, environmentInfo);
        });
    }

    /**
     * Fast path: an existing row for this user and group has its status set to 0 locally.
     * Otherwise the member list is fetched, and only the entry for this user is inserted with
     * status 0. If no entry matches, neither callback method is called.
     */
    private static void syncFamilyMemberDb(OnSyncCallback onSyncCallback, PhoneEnvironmentInfo phoneEnvironment) {
        String userId = phoneEnvironment.getUserId();
        String groupId = phoneEnvironment.getGroupId();
        ParentFamilyMemberDbHelper parentFamilyMemberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        if (parentFamilyMemberDbHelper.queryMemberByUserIdAndGroupId(userId, groupId) != null) {
            parentFamilyMemberDbHelper.updateStatusByUserIdAndGroupId(userId, groupId, 0);
            onSyncCallback.onSyncSuccess();
            return;
        }
        MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
        myFamilyHelper.getAuthorityAndFamilyMembers((groupMemberList, message) -> {
            if (groupMemberList == null) {
                ParentControlLogger.logWarn(TAG, "get groupMember is null");
                onSyncCallback.onSyncFailed(0);
                return;
            }
            // Stops at the first match, so a repeated id in the list is written once.
            for (GetFamilyGroupMemberResp.GroupMember groupMember : groupMemberList) {
                String userIdInList = groupMember.getUserID();
                if (!TextUtils.isEmpty(userIdInList) && userIdInList.equals(userId)) {
                    List<GetFamilyGroupMemberResp.GroupMember> needUpdateMemberList = new ArrayList<>();
                    needUpdateMemberList.add(groupMember);
                    ParentControlLogger.logInfo(TAG, "updateFamilyMemberInDB -> update to open guard status");
                    myFamilyHelper.insertOrUpdateMembers(needUpdateMemberList, groupId, 0);
                    onSyncCallback.onSyncSuccess();
                    break;
                }
            }
        });
    }

    /**
     * Reached through jumpTo code 4. Confirming ends the whole flow through the close listener.
     */
    public void showChildOpenRemoteGuardDialog() {
        if (!isActivityContext(context)) {
            ParentControlLogger.logError(TAG, "showChildOpenRemoteGuardDialog -> is not activity instance.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.child_open_remote_guard))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> onChildOpenGuardDialogClick(dialog, which));
        SafeContext.showDialogSafety(context, builder.create());
    }

    private void onChildOpenGuardDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyCloseListener();
    }

    /**
     * 子设备向后台查询自身的关爱状态，然后进行注册
     */
    public static void checkAndUpdateChildStatus() {
        // Both conditions are needed for the status query. The registration call below runs on
        // every call, and it may run before the asynchronous query completes.
        if (CommonUtils.isChildInRemoteGuard() && NetworkState.getInstance().isNetworkConnected()) {
            ParentControlLogger.logInfo(TAG, "checkAndUpdateChildStatus is child in remote guard");
            getEnvironmentInfoSync(phoneEnvironmentInfo -> MyThreadPool.getInstance().submit(RemoteGuardHelper::childQuerySelfRemoteGuardAndUpdateLocalSettings));
        }
        MobileGuardianHelper.childToRegister();
    }

    /**
     * 根据年龄段设置用户角色并请求token
     */
    public static void registerToken() {
        // The age range result decides the role: 1 or 2 tag the environment as child and resume
        // the growth provider, while null or any other value tags adults and stops it. Example:
        // resultCode 2 gives child. The token request follows in either case.
        ParentControlLogger.logInfo(TAG, "registerToken get age range first and request token");
        MyThreadPool.getInstance().submit(() -> {
            ParentControlLogger.logInfo(TAG, "registerToken -> begin request token");
            HwAccountHelper idHelper = HwAccountHelper.getInstance();
            idHelper.getAgeRange((resultCode, msg) -> {
                ParentControlLogger.logInfo(TAG, "registerToken -> getAgeRange msg=" + msg);
                if (resultCode != null && (resultCode == 2 || resultCode == 1)) {
                    RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setUserRole("child");
                    GrowthControllerLogic.resumeProvider();
                } else {
                    ParentControlLogger.logInfo(TAG, "registerToken ->  not child account");
                    RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setUserRole("adults");
                    GrowthControllerLogic.stopProvider();
                }
                requestToken(idHelper);
            });
        });
    }

    /**
     * Needs a logged-in account and group info. A null group stops before the push token request,
     * so no remote guard push token is requested here for a user outside any family.
     */
    private static void requestToken(HwAccountHelper idHelper) {
        idHelper.getLoggedInAccountInfo((accountInfo, resultMsg) -> {
            ParentControlLogger.logInfo(TAG, "requestToken -> getLoggedInAccountInfo msg=" + resultMsg);
            if (accountInfo == null) {
                MyFamilyHelper.reportMemberResult(1, 1, 0);
                ParentControlLogger.logWarn(TAG, "requestToken -> account is null");
                return;
            }
            MyFamilyHelper.reportMemberResult(0, 0, 0);
            MyFamilyHelper.getGroupInfo((groupInfo, accessToken) -> {
                if (groupInfo == null) {
                    ParentControlLogger.logWarn(TAG, "requestToken -> groupInfo is null");
                    return;
                }
                RegistrationRequestClient.getInstance().updateAccountEnvironmentInfoWithGroup(accountInfo, groupInfo.getGroupID());
                // Requested only after the environment holds the account and group.
                PushManager.requestRemoteGuardPushToken(GlobalContextHelper.getAppContext());
            });
        });
    }

    /**
     * 向云端上报孩子亲情关爱状态
     *
     * @param userId    用户id
     * @param groupId   家庭群组id
     * @param operation 操作类型
     * @param handler   获取结果的处理对象
     */
    public static void childRemoteGuardStatusInfoToServer(String userId, String groupId, int operation, Handler handler) {
        // Chain: account token, then a refresh of the child's devices in the database, then
        // childInfoToCloudByLocalDevice, so the push targets the refreshed device ids. An empty
        // token or a token failure ends with a log only, and the handler gets no message.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "childRemoteGuardStatusInfoToServer parentFamilyMemberTable is null");
            return;
        }
        HwAccountHelper.getInstance().getAccountAccessToken(new HwAccountHelper.OnGetAccountAccessTokenListener() {
            @Override
            public void getTokenSuccess(String token) {
                if (TextUtils.isEmpty(token)) {
                    ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToServer -> getTokenSuccess failed");
                    return;
                }
                MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
                ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToServer -> begin updateChildDevice");
                myFamilyHelper.updateDatabaseChildDevice(token, userId,
                        () -> {
                            ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToServer update database child device down");
                            childInfoToCloudByLocalDevice(userId, operation, groupId, handler);
                        });
            }

            @Override
            public void getTokenFailed(String errorMsg) {
                ParentControlLogger.logWarn(TAG, "childRemoteGuardStatusInfoToServer -> get Token failed");
            }
        });
    }

    /**
     * 孩子请求token，并在有群组时更新群组id
     */
    public static void childRequestToken() {
        // An empty access token stops the growth provider and skips the push token. Otherwise the
        // group id is stored only when present and not "-1", and the child push token is requested
        // even when there is no group.
        ParentControlLogger.logInfo(TAG, "childRequestToken -> begin get groupInfo");
        MyFamilyHelper.getGroupInfo((groupInfo, accessToken) -> {
            Context context = GlobalContextHelper.getAppContext();
            if (TextUtils.isEmpty(accessToken)) {
                ParentControlLogger.logWarn(TAG, "childRequestToken -> accessToken is empty");
                GrowthControllerLogic.stopProvider();
                return;
            }
            ParentControlLogger.logInfo(TAG, "childRequestToken -> accessToken is not empty");
            if (groupInfo != null && !"-1".equals(groupInfo.getGroupID())) {
                ParentControlLogger.logInfo(TAG, "childRequestToken -> groupId is not empty or default id");
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setGroupId(groupInfo.getGroupID());
            }
            PushManager.requestChildPushToken(context);
        });
    }

    /**
     * Maps device rows to their ids in stored order. An empty result gives a new empty list.
     */
    private static List<String> getDeviceIdList(String targetUserId) {
        List<ParentUserLoginDeviceTable> deviceInfo = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId(targetUserId);
        if (deviceInfo.isEmpty()) {
            return new ArrayList<>();
        }
        ParentControlLogger.logInfo(TAG, "getDeviceIdList start");
        List<String> deviceIdList = new ArrayList<>();
        for (ParentUserLoginDeviceTable deviceTable : deviceInfo) {
            deviceIdList.add(deviceTable.getDeviceId());
        }
        return deviceIdList;
    }

    /**
     * 查询家庭中孩子的关爱状态并更新到数据库
     *
     * @param groupId 家庭id
     */
    public void updateFamilyChildRemoteGuardStatus(String groupId) {
        // "-1" is the placeholder getEnvironmentInfoSync uses when there is no group, so it is
        // rejected like an empty id.
        if (TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
            ParentControlLogger.logWarn(TAG, "updateFamilyChildRemoteGuardStatus groupId is empty");
            return;
        }

        List<String> childList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        if (childList == null || childList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "updateFamilyChildRemoteGuardStatus -> no child in Family");
            return;
        }

        ParentControlLogger.logInfo(TAG, "updateFamilyChildRemoteGuardStatus -> begin get remote guard");
        // Queries every stored child in one request, then writes all results to the database.
        List<UserStatusResponseInfo> responseInfos = queryChildGuardStatus(childList);
        if (responseInfos == null || responseInfos.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "updateFamilyChildRemoteGuardStatus -> can not get child guard status");
            return;
        }
        childRemoteGuardStatusInfoToDB(groupId, responseInfos);
    }

    /**
     * 查询单个孩子的关爱状态并更新到数据库，结束后回调
     *
     * @param groupId  家庭id
     * @param userId   孩子用户id
     * @param callback 结束回调
     */
    public void updateChildGuardStatusWithCallback(String groupId, String userId, RefreshPagePresenter.UpdateCallback callback) {
        // After this null check, callback.onFinished is called exactly once on every path, success
        // or not.
        if (callback == null) {
            ParentControlLogger.logWarn(TAG, "updateFamilyChildRemoteGuardStatus -> callback is null");
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
            ParentControlLogger.logWarn(TAG, "updateFamilyChildRemoteGuardStatus -> groupId or userId is null");
            callback.onFinished();
            return;
        }
        // Wraps the single id in a list so the batch query can be reused.
        List<String> childList = new ArrayList<>();
        childList.add(userId);
        ParentControlLogger.logInfo(TAG, "updateFamilyChildRemoteGuardStatus -> begin get remote guard");
        List<UserStatusResponseInfo> responseInfos = queryChildGuardStatus(childList);
        if (CollectionUtils.isEmpty(responseInfos)) {
            ParentControlLogger.logWarn(TAG, "updateFamilyChildRemoteGuardStatus -> can not get child guard status");
            callback.onFinished();
            return;
        }
        childRemoteGuardStatusInfoToDB(groupId, responseInfos);
        callback.onFinished();
    }

    /**
     * A null list returns an empty list. Otherwise the client's list is returned as is, and
     * callers use it within the same call.
     */
    private List<UserStatusResponseInfo> queryChildGuardStatus(List<String> childList) {
        if (childList == null) {
            ParentControlLogger.logWarn(TAG, "child group member list is null");
            return new ArrayList<>();
        }
        return RemoteGuardStatusClient.getInstance().queryParentGuardStatus(childList);
    }

    /**
     * Handles each child by control status. Status 1 pushes an opening request with flag 0 and
     * notify and force 1; on success it is treated as 0, and on failure the child is skipped and
     * its row is left untouched. Status 2 clears the child's local data. Status 0 starts
     * childRemoteGuardStatusInfoToServer with flag 0 and no handler. The final status is then
     * written to the member row. Example: A with status 1 and a successful push is written as 0
     * and pushed again; B with status 2 is cleared and written as 2.
     */
    public void childRemoteGuardStatusInfoToDB(String groupId, List<UserStatusResponseInfo> childInfoList) {
        if (TextUtils.isEmpty(groupId) || CollectionUtils.isEmpty(childInfoList)) {
            ParentControlLogger.logWarn(TAG, "groupId is empty or childInfoList is empty");
            return;
        }
        for (UserStatusResponseInfo userStatusResponseInfo : childInfoList) {
            int controlStatus = userStatusResponseInfo.getControlStatus();
            ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToDB -> controlStatus=" + controlStatus);
            String targetUserId = userStatusResponseInfo.getTargetUserId();
            // status 1: open automatically, 0: open, 2: closed
            if (controlStatus == 1) {
                ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToDB -> auto open remote guard");
                List<UserStatusRequestInfo> userStatusRequestInfoList = new ArrayList<>();
                userStatusRequestInfoList.add(buildUserStatusRequest(targetUserId, getDeviceIdList(targetUserId),
                        0, 1, 1));
                boolean updateRemoteGuardSuccess =
                        RemoteGuardStatusClient.getInstance().pushGuardStatus(userStatusRequestInfoList, groupId);
                ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToDB -> open remote guard result=" + updateRemoteGuardSuccess);
                if (!updateRemoteGuardSuccess) {
                    ParentControlLogger.logWarn(TAG, "childRemoteGuardStatusInfoToDB ->  auto open remote guard failed");
                    continue;
                }
                controlStatus = 0;
            }
            if (controlStatus == 2) {
                ParentControlLogger.logInfo(TAG, "childRemoteGuardStatusInfoToDB ->  status is close, clear all data");
                RemoteGuardUtils.clearDataByStudentId(targetUserId);
            }
            if (controlStatus == 0) {
                childRemoteGuardStatusInfoToServer(userStatusResponseInfo.getTargetUserId(),
                        groupId, 0, null);
            }
            // Values other than 0, 1 and 2 reach this line unchanged and are stored as they came.
            ParentFamilyMemberDbHelper.getInstance().updateStatusByUserIdAndGroupId(targetUserId, groupId, controlStatus);
        }
    }

    /**
     * 查询云端自身的关爱状态并更新本地数据库
     *
     * @return 在家庭中的状态
     */
    public static int childQuerySelfRemoteGuardAndUpdateLocalSettings() {
        // Missing ids return 4, the same value a failed query returns, so callers see a single
        // failure code. Otherwise the queried status is written locally and returned.
        PhoneEnvironmentInfo phoneEnvironment = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        String userId = phoneEnvironment.getUserId();
        String groupId = phoneEnvironment.getGroupId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "childQuerySelfRemoteGuardAndUpdateLocalSettings -> userId and groupId is null");
            return 4;
        }
        int guardStatus = RemoteGuardStatusClient.getInstance().querySelfRemoteGuardStatus(groupId);
        ParentControlLogger.logInfo(TAG, "childQuerySelfRemoteGuardAndUpdateLocalSettings -> guardStatus=" + guardStatus);
        // 4 means the query failed
        if (guardStatus == 4) {
            ParentControlLogger.logInfo(TAG, "childQuerySelfRemoteGuardAndUpdateLocalSettings -> exception");
            return guardStatus;
        }
        updateFamilyMemberGuardStatus(userId, groupId, guardStatus);
        return guardStatus;
    }

    /**
     * 更新数据库中成员的关爱状态，成员不在数据库中时先从云端获取
     *
     * @param userId      用户id
     * @param groupId     家庭群组id
     * @param guardStatus 关爱状态
     */
    public static void updateFamilyMemberGuardStatus(String userId, String groupId, int guardStatus) {
        // When the member row exists, only its status changes. Otherwise the cloud member list is
        // fetched, and the user's entry plus every role 0 entry are inserted with this status; a
        // user who is also role 0 appears twice in that list. A null list stops without writing.
        ParentControlLogger.logInfo(TAG, "updateFamilyMemberInDB -> guardStatus=" + guardStatus);
        ParentFamilyMemberDbHelper parentFamilyMemberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        if (parentFamilyMemberDbHelper.queryMemberByUserIdAndGroupId(userId, groupId) == null) {
            MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
            myFamilyHelper.getAuthorityAndFamilyMembers((groupMemberList, message) -> {
                if (groupMemberList == null) {
                    ParentControlLogger.logWarn(TAG, "get groupMember is null");
                    return;
                }
                List<GetFamilyGroupMemberResp.GroupMember> needUpdateMemberList = new ArrayList<>();
                for (GetFamilyGroupMemberResp.GroupMember groupMember : groupMemberList) {
                    String userIdInList = groupMember.getUserID();
                    if (!TextUtils.isEmpty(userIdInList) && userIdInList.equals(userId)) {
                        needUpdateMemberList.add(groupMember);
                    }
                    // the family organizer is stored as well
                    if (!TextUtils.isEmpty(userIdInList) && groupMember.getRole().intValue() == 0) {
                        needUpdateMemberList.add(groupMember);
                    }
                }
                ParentControlLogger.logInfo(TAG, "updateFamilyMemberInDB -> update guard status=" + guardStatus);
                // Runs even when no entry matched, in which case the list passed is empty.
                myFamilyHelper.insertOrUpdateMembers(needUpdateMemberList, groupId, guardStatus);
            });
        } else {
            parentFamilyMemberDbHelper.updateStatusByUserIdAndGroupId(userId, groupId, guardStatus);
        }
    }

    /**
     * 向云端设置家庭亲情关爱开关状态
     *
     * @param serviceState  开关状态
     * @param resultHandler 接收设置结果事件的处理对象
     */
    public void sendFamilyRemoteGuardStatus(int serviceState, Handler resultHandler) {
        // The request is sent with force and notify set to 1, notify scope 0 and this app's
        // package as the target. Errors are only logged. Only success posts 20001, with arg1 set
        // to the requested state.
        if (resultHandler == null) {
            ParentControlLogger.logWarn(TAG, "familyRemoteGuardStatusInfoToServer handler is null");
            return;
        }
        FamilyRemoteGuardStatusRequestPdu pdu = new FamilyRemoteGuardStatusRequestPdu();
        pdu.setIsForce(1);
        pdu.setServiceState(serviceState);
        pdu.setIsNotify(1);
        pdu.setNotifyScope(0);
        pdu.setTargetAppId("com.huawei.parentcontrol");
        RemoteGuardStatusClient.getInstance()
                .changeFamilyRemoteGuardStatus(pdu, new RemoteGuardStatusClient.StatusChangeCallback() {
                    @Override
                    public void onError(int exceptionCode) {
                        ParentControlLogger.logWarn(TAG, "familyRemoteGuardStatusChange -> onError" + exceptionCode);
                    }

                    @Override
                    public void onSuccess() {
                        Message msg = Message.obtain(resultHandler, 20001);
                        msg.arg1 = serviceState;
                        resultHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Gets the logged-in account, then the group info, and updates the shared environment before
     * calling back. A missing account gives null after a failure report. A missing group gives the
     * group id "-1".
     */
    public static void getEnvironmentInfoSync(OnEnvironmentCallback onEnvironmentCallBack) {
        if (onEnvironmentCallBack == null) {
            ParentControlLogger.logWarn(TAG, "getEnvironmentInfoSync -> callback is null");
            return;
        }
        HwAccountHelper.getInstance().getLoggedInAccountInfo((loggedInAccountInfo, reason) -> {
            if (loggedInAccountInfo == null) {
                HwAccountHelper.reportGetLoggedInAccount(1);
                ParentControlLogger.logWarn(TAG, "getEnvironmentInfoSync get loggedInAccountInfo is null msg=" + reason);
                onEnvironmentCallBack.onEnvironmentReady(null);
                return;
            }
            HwAccountHelper.reportGetLoggedInAccount(0);
            MyFamilyHelper.getGroupInfo((groupInfo, accessToken) -> {
                String groupId = "-1";
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupID())) {
                    ParentControlLogger.logInfo(TAG, "getEnvironmentInfoSync -> groupId is not null");
                    groupId = groupInfo.getGroupID();
                }
                // Reached for any group outcome once an account exists, so callers always get an
                // environment on this path.
                successCallback(onEnvironmentCallBack, loggedInAccountInfo, groupId);
            });
        });
    }

    /**
     * Writes the account and group into the shared RegistrationRequestClient environment and
     * passes that same object on, so callers and later getPhoneEnvironmentInfo readers see the new
     * values.
     */
    private static void successCallback(OnEnvironmentCallback onEnvironmentCallBack, AccountInfo finalAccountInfo, String finalGroupId) {
        ParentControlLogger.logInfo(TAG, "successCallback -> callback set values");
        RegistrationRequestClient instance = RegistrationRequestClient.getInstance();
        instance.updateAccountEnvironmentInfoWithGroup(finalAccountInfo, finalGroupId);
        onEnvironmentCallBack.onEnvironmentReady(instance.getPhoneEnvironmentInfo());
    }
}
