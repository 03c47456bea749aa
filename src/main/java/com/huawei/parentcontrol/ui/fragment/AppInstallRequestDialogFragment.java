/*
 * Shows a dialog in which the user either sends a remote install request for an app or enters a
 * password instead, then reports the outcome to the host activity. newInstance packs the package,
 * app name, source and status into arguments. onCreate reads them back, inflates the choice layout
 * and, in student mode without a password, hides the password option. onCreateDialog builds the
 * message from the pending remote-install record, and onResume restores the last chosen option
 * from shared preferences. The positive button saves the choice, then either writes and sends the
 * request or refreshes the confirm-password activity; cancel and send both set a result extra and
 * finish the activity.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.RemoteInstallTable;
import com.huawei.parentcontrol.helper.RemoteInstallHelper;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.ReportManager;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * 应用安装请求家长远程许可对话框。
 */
public class AppInstallRequestDialogFragment extends DialogFragment {
    /**
     * Scene value returned by getInstallStatus when a different package already has a pending
     * request.
     */
    private static final int INSTALL_REQUEST_WAIT_OTHER_APP = 2;

    /**
     * Status written to the record when a request is sent; an incoming status equal to it makes
     * the message ask to request again.
     */
    private static final int INSTALL_REQUEST_WAIT = 3;

    /**
     * Argument keys written by newInstance and read back under the same names in onCreate.
     */
    private static final String KEY_INSTALL_PKG = "key_install_pkg";

    private static final String KEY_INSTALL_APP = "key_install_app";

    private static final String KEY_INSTALL_SOURCE = "key_install_source";

    private static final String KEY_INSTALL_STATUS = "key_install_status";

    private View sendInstallView;

    private View inputPasswordOption;

    private TextView sendInstallText;

    private RadioButton sendInstallRadio;

    private RadioButton inputPasswordRadio;

    private View dividingLine;

    private TextView chooseInstallWay;

    private Context context;

    private View dialogView;

    private AlertDialog dialog;

    private String packageName;

    private String appName;

    private String installSource;

    private int installStatus;

    private String remotePackageName;

    private String remoteAppName;

    private TextView versionText;

    /**
     * Set by buildMessage for the waiting and refused statuses, so that sendInstallRequest updates
     * the existing record instead of inserting a new one.
     */
    private boolean requestAgain = false;

    /**
     * Set by buildMessage when the pending record belongs to another package; no record is then
     * written, and the request names that other package.
     */
    private boolean isOtherPackage = false;

    /**
     * True in student mode; it picks the tips text instead of the version text under the message.
     */
    private boolean isRemoteInstall = false;

    /**
     * Keeps the two radio buttons mutually exclusive; clicks on an option's row and on its radio
     * take the same path.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.send_install_radio:
                case R.id.choose_send_install:
                    sendInstallRadio.setChecked(true);
                    inputPasswordRadio.setChecked(false);
                    break;
                case R.id.input_password_radio:
                case R.id.choose_input_password:
                    sendInstallRadio.setChecked(false);
                    inputPasswordRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a ConfirmPasswordActivity host is asked to refresh; any other host is left untouched.
     */
    private void callConfirmPassword() {
        Activity activity = getActivity();
        if (activity instanceof ConfirmPasswordActivity) {
            ((ConfirmPasswordActivity) activity).refreshContent();
        }
    }
    /**
     * Does nothing when the fragment is detached or the activity is already finishing, so cancel
     * and send cannot finish it twice.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 创建对话框。
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Depends on onCreate having set context and inflated dialogView, because sendInstallText
        // and versionText are used here without checks.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        sendInstallText.setText(buildMessage());
        // 显示版本号
        versionText.setText(isRemoteInstall
                ? context.getResources().getString(R.string.remote_install_tips)
                : context.getResources().getString(R.string.remote_install_version, "11.0.0.326"));
        // 设置按钮。
        builder.setNegativeButton(R.string.btn_cancel,
                (dialog1, which) -> onNegativeClick(dialog1, which));
        builder.setPositiveButton(R.string.btn_confirm,
                (dialog1, which) -> onPositiveClick(dialog1, which));

        // The dialog shows the layout inflated in onCreate above the cancel and confirm buttons.
        dialog = builder.create();
        dialog.setView(dialogView);
        // Taps outside the dialog do not close it; a back press still cancels it and reaches
        // onCancel, which finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private String buildMessage() {
        // A non-empty pending package that differs from this app's package takes priority over the
        // status passed in. For example, with app "a" and pending "b", the message names both apps
        // and isOtherPackage becomes true.
        RemoteInstallTable remoteApp = RemoteInstallHelper.getRemoteWaitApp(context);
        remotePackageName = remoteApp.getPackageName();
        remoteAppName = remoteApp.getAppName();
        if (!TextUtils.isEmpty(remotePackageName) && !packageName.equals(remotePackageName)) {
            isOtherPackage = true;
             return SafeResource.getString(context, R.string.remote_install_request_message_2,
                   appName, remoteAppName);
        }

        String remoteMessage;
        // Status 3 gives the request-again text; refused adds the replying user returned by
        // queryReplyUser; any other status gives the plain send text.
        switch (installStatus) {
            case INSTALL_REQUEST_WAIT:
                requestAgain = true;
                remoteMessage = context.getResources().getString(
                        R.string.remote_install_request_again, appName);
                break;
            case RemoteInstallTable.INSTALL_REQUEST_REFUSED:
                requestAgain = true;
                String tips = RemoteInstallHelper.queryReplyUser(context, packageName);
                remoteMessage = context.getResources().getString(
                        R.string.remote_install_request_again_2, tips, appName);
                break;
            default:
                remoteMessage = context.getResources().getString(R.string.send_remote_install_request);
                break;
        }
        return remoteMessage;
    }

    /**
     * Repeats buildMessage's check against the current pending record, so the scene sent back is 2
     * for another package and otherwise the status passed in.
     */
    private int getInstallStatus() {
        RemoteInstallTable remoteApp = RemoteInstallHelper.getRemoteWaitApp(context);
        remotePackageName = remoteApp.getPackageName();
        remoteAppName = remoteApp.getAppName();
        if (!TextUtils.isEmpty(remotePackageName) && !packageName.equals(remotePackageName)) {
            return INSTALL_REQUEST_WAIT_OTHER_APP;
        }
        return installStatus;
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        cancelRequest();
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        // Stores 0 for sending and 1 for the password option; restoreChoice reads this key on the
        // next resume.
        if (sendInstallRadio.isChecked()) {
            SharedPreferencesUtils.setIntValue(context,
                    "remote_install_choose_preparation", 0);
            sendInstallRequest();
        } else {
            SharedPreferencesUtils.setIntValue(context,
                    "remote_install_choose_preparation", 1);
            // With the password option chosen, the activity is not finished and no result is set
            // here; the host refreshes its own content.
            if (getActivity() instanceof ConfirmPasswordActivity) {
                callConfirmPassword();
            }
        }
    }

    /**
     * Values are passed as arguments rather than fields so that they survive recreation of the
     * fragment; onCreate reads them back.
     */
    public static AppInstallRequestDialogFragment newInstance(String packageName, String appName, String installSource,
                                                              int installStatus) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(KEY_INSTALL_PKG, packageName);
        fragmentBundle.putString(KEY_INSTALL_APP, appName);
        fragmentBundle.putString(KEY_INSTALL_SOURCE, installSource);
        fragmentBundle.putInt(KEY_INSTALL_STATUS, installStatus);
        AppInstallRequestDialogFragment dialogInstance = new AppInstallRequestDialogFragment();
        dialogInstance.setArguments(fragmentBundle);
        return dialogInstance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press ends the whole flow, not only the dialog.
        finishActivity();
    }

    /**
     * 撤销安装请求。
     */
    private void cancelRequest() {
        // Scene 0 marks a cancel; the caller reads the scene and the package name from these two
        // extras.
        Intent intent = new Intent();
        intent.putExtra("install_request_scene", 0);
        intent.putExtra("install_package_name", packageName);
        setActivityResult(Activity.RESULT_CANCELED, intent);
        finishActivity();
    }

    private void sendInstallRequest() {
        // A record is written only for this app's own package; a request sent on behalf of another
        // pending package leaves the table unchanged.
        if (!isOtherPackage) {
            if (requestAgain) {
                RemoteInstallHelper.updateRemoteInstall(context, packageName, appName, "",
                        INSTALL_REQUEST_WAIT);
            } else {
                RemoteInstallHelper.insertRemoteInstall(context, packageName, appName, installSource,
                        INSTALL_REQUEST_WAIT);
            }
        }

        // 发送安装请求
        Bundle bundle = new Bundle();
        // When another package is pending, its package and app name are sent instead of this
        // app's.
        bundle.putString("command", "1031");
        bundle.putString("packageName", isOtherPackage ? remotePackageName : packageName);
        bundle.putString("appName", isOtherPackage ? remoteAppName : appName);

        Intent intent = new Intent();
        ParentControlLogger.logInfo("AppInstallRequestDialogFragment", "onSendClick -> mInstallStatus:" +
                getInstallStatus());
        // The result code is RESULT_CANCELED here as well as on cancel, so the caller tells a sent
        // request from a cancel by this scene extra.
        intent.putExtra("install_request_scene", getInstallStatus());
        intent.putExtra("install_package_name", packageName);

        ReportManager.startRemoteRequest(context, bundle, null);

        setActivityResult(Activity.RESULT_CANCELED, intent);
        finishActivity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every later resource, preference and helper call uses this host activity as its context.
        context = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            packageName = arguments.getString(KEY_INSTALL_PKG);
            appName = arguments.getString(KEY_INSTALL_APP);
            installSource = arguments.getString(KEY_INSTALL_SOURCE);
            installStatus = arguments.getInt(KEY_INSTALL_STATUS);
        }
        // Inflated with no parent, because the view is handed to the dialog in onCreateDialog.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_password_choice, null);
        sendInstallView = dialogView.findViewById(R.id.choose_send_install);
        sendInstallView.setOnClickListener(optionClickListener);
        sendInstallText = dialogView.findViewById(R.id.send_install_text);
        versionText = dialogView.findViewById(R.id.remote_install_version);
        sendInstallRadio = dialogView.findViewById(R.id.send_install_radio);
        inputPasswordOption = dialogView.findViewById(R.id.choose_input_password);
        inputPasswordRadio = dialogView.findViewById(R.id.input_password_radio);
        dividingLine = dialogView.findViewById(R.id.dividing_line);
        chooseInstallWay = dialogView.findViewById(R.id.choose_install_way);

        // 学生模式下未设置密码时只能发送远程安装请求
        boolean hasPasswd = CommonUtils.isHasPasswd(context);
        isRemoteInstall = CommonUtils.isStudentMode(context);
        // Only the send radio and the password row are hidden; the send row keeps its listener,
        // and restoreChoice keeps the hidden radio checked, so confirm always sends.
        if (isRemoteInstall && !hasPasswd) {
            chooseInstallWay.setText(context.getResources().getString(
                    R.string.remote_install_title));
            dividingLine.setVisibility(View.GONE);
            sendInstallRadio.setVisibility(View.GONE);
            inputPasswordOption.setVisibility(View.GONE);
        } else {
            chooseInstallWay.setText(context.getResources().getString(
                    R.string.choose_install_way));
            sendInstallRadio.setOnClickListener(optionClickListener);
            inputPasswordOption.setOnClickListener(optionClickListener);
            inputPasswordRadio.setOnClickListener(optionClickListener);
        }
    }

    private void setActivityResult(int result, Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result, intent);
        }
    }

    @Override
    public void onDestroy() {
        // Null when onCreateDialog never ran.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreChoice();
    }

    /**
     * Any stored value other than 1, including the default -1, selects sending a request, as does 1
     * while the password option is hidden.
     */
    private void restoreChoice() {
        // These views are set in onCreate; the check covers a resume without them.
        if (sendInstallRadio == null || inputPasswordRadio == null) {
            return;
        }
        int chooseState = SharedPreferencesUtils.getIntValue(context,
                "remote_install_choose_preparation", -1);
        if (chooseState == 0) {
            sendInstallRadio.setChecked(true);
            inputPasswordRadio.setChecked(false);
        } else if (chooseState == 1 && inputPasswordOption.getVisibility() == View.VISIBLE) {
            sendInstallRadio.setChecked(false);
            inputPasswordRadio.setChecked(true);
        } else {
            sendInstallRadio.setChecked(true);
            inputPasswordRadio.setChecked(false);
        }
    }
}
