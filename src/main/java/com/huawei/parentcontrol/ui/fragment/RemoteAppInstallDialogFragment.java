/*
 * Asks the user to send an app-install request to a parent. newInstance packs the package, app
 * name, source and status into the arguments, onCreate reads them, and onCreateDialog builds the
 * message with buildRequestMessage. That method also sets the redirected and reinstallRequested
 * flags and the resolved names that sendInstallRequest later reads, so the dialog must be built
 * before either button fires. Sending records the request locally when needed, pushes it to the
 * parent and finishes the host activity, while cancelling sets a cancel result and finishes too.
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

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.RemoteInstallTable;
import com.huawei.parentcontrol.helper.RemoteInstallHelper;
import com.huawei.parentcontrol.logic.client.NewChildrenCommonPushClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * Dialog fragment for remote install app.
 */
public class RemoteAppInstallDialogFragment extends DialogFragment {
    private String packageName;

    private String appName;

    private String source;

    /**
     * Status passed in by the caller, which buildRequestMessage and resolveInstallStatus compare
     * against the RemoteInstallTable request states.
     */
    private int installStatus;

    /**
     * Name and package of the app already waiting in the remote-install table, refreshed on each
     * lookup.
     */
    private String resolvedAppName;

    private String resolvedPackageName;

    private Context context;

    private AlertDialog dialog;

    /**
     * Set when the given package already has a waiting or refused request, so sending updates that
     * record instead of inserting a new one.
     */
    private boolean reinstallRequested = false;

    /**
     * Set when a different package is already waiting. Sending then writes no record and pushes
     * the waiting app's names instead.
     */
    private boolean redirected = false;

    private void finishActivity() {
        Activity activity = getActivity();
        // Guarded because cancel, send and onCancel all end here, and the activity may already be
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private String buildRequestMessage() {
        RemoteInstallTable remoteInstallTable = RemoteInstallHelper.getRemoteWaitApp(context);
        resolvedPackageName = remoteInstallTable.getPackageName();
        resolvedAppName = remoteInstallTable.getAppName();
        // A waiting app with a different package takes priority over the passed status, and the
        // message then names both the requested app and the waiting app.
        if (!TextUtils.isEmpty(resolvedPackageName) && !packageName.equals(resolvedPackageName)) {
            redirected = true;
            return SafeResource.getString(context, R.string.remote_install_request_message_2, appName,
                    resolvedAppName);
        }
        switch (installStatus) {
            case RemoteInstallTable.INSTALL_REQUEST_WAIT:
                reinstallRequested = true;
                return context.getResources().getString(R.string.remote_install_request_again, appName);
            case RemoteInstallTable.INSTALL_REQUEST_REFUSED:
                reinstallRequested = true;
                // For a refused request, the message includes the user who replied, looked up by
                // package.
                String reply = RemoteInstallHelper.queryReplyUser(context, packageName);
                return context.getResources().getString(R.string.remote_install_request_again_3, reply, appName);
            default:
                break;
        }
        // Any status other than waiting or refused gets the plain first-request message and leaves
        // both flags false.
        return context.getResources().getString(R.string.send_remote_install_request_to_parent);
    }

    private int resolveInstallStatus() {
        RemoteInstallTable remoteInstallTable = RemoteInstallHelper.getRemoteWaitApp(context);
        resolvedPackageName = remoteInstallTable.getPackageName();
        resolvedAppName = remoteInstallTable.getAppName();
        // Does the same lookup as buildRequestMessage. It returns INSTALL_REQUEST_WAIT_OTHER_APP
        // when another package is waiting, and the caller's status otherwise.
        if (!TextUtils.isEmpty(resolvedPackageName) && !packageName.equals(resolvedPackageName)) {
            return RemoteInstallTable.INSTALL_REQUEST_WAIT_OTHER_APP;
        }
        return installStatus;
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        sendCancelResult();
    }

    private void onSendClick(DialogInterface dialog, int which) {
        sendInstallRequest();
    }

    /**
     * Creates a remote app install dialog.
     *
     * @param pkgName packageName
     * @param appName appName
     * @param source source
     * @param status status
     * @return DialogFragment
     */
    public static RemoteAppInstallDialogFragment newInstance(String pkgName, String appName, String source,
                                                             int status) {
        Bundle args = new Bundle();
        args.putString("key_install_pkg", pkgName);
        args.putString("key_install_app", appName);
        args.putString("key_install_source", source);
        args.putInt("key_install_status", status);
        RemoteAppInstallDialogFragment dialogFragment = new RemoteAppInstallDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private void sendCancelResult() {
        Intent intent = new Intent();
        // Scene 0 marks a cancel. The result code is RESULT_CANCELED in both this path and the
        // send path, so callers tell them apart by this extra.
        intent.putExtra("install_request_scene", 0);
        intent.putExtra("install_package_name", packageName);
        setActivityResult(Activity.RESULT_CANCELED, intent);
        finishActivity();
    }

    private void sendInstallRequest() {
        if (!redirected) {
            if (reinstallRequested) {
                // A repeat request resets the existing record to waiting with an empty source,
                // while a first request inserts a new record with the caller's source.
                RemoteInstallHelper.updateRemoteInstall(context, packageName, appName, "",
                        RemoteInstallTable.INSTALL_REQUEST_WAIT);
            } else {
                RemoteInstallHelper.insertRemoteInstall(context, packageName, appName, source,
                        RemoteInstallTable.INSTALL_REQUEST_WAIT);
            }
        }

        Bundle data = new Bundle();
        data.putString("command", "1031");
        // When redirected, the push carries the already-waiting app, while the result extra below
        // still names the originally requested package.
        data.putString("packageName", redirected ? resolvedPackageName : packageName);
        data.putString("appName", redirected ? resolvedAppName : appName);
        Intent intent = new Intent();

        ParentControlLogger.logInfo("RemoteAppInstallDialogFragment",
                "onSendClick -> mInstallStatus:" + resolveInstallStatus());

        // Each call to resolveInstallStatus does a fresh table lookup, and here it runs after the
        // record above was written.
        intent.putExtra("install_request_scene", resolveInstallStatus());
        intent.putExtra("install_package_name", packageName);
        NewChildrenCommonPushClient.sendInstallRequestPushMessage(data);
        setActivityResult(Activity.RESULT_CANCELED, intent);
        finishActivity();
    }

    private void setActivityResult(int code, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(code, data);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or any other cancellation finishes the activity without setting a result.
        finishActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            packageName = bundle.getString("key_install_pkg");
            appName = bundle.getString("key_install_app");
            source = bundle.getString("key_install_source");
            installStatus = bundle.getInt("key_install_status");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.installation_application);
        builder.setMessage(buildRequestMessage());
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onCancelClick(dialog, which));
        builder.setPositiveButton(R.string.send_request, (dialog, which) -> onSendClick(dialog, which));
        dialog = builder.create();
        // Touches outside the dialog do not dismiss it, but the back key still reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
