/*
 * Shows an alert with the dialog_privacy_location_deny_msg text. OK reports an event and, if the
 * network is connected, asks a PrivacyManager to check and show the privacy flow. Cancel reports a
 * different event and dismisses the dialog. The manager is created in onCreate, and its session is
 * cleared in onDestroy.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.privacy.PrivacyManager;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

public class DenyPrivacyDialogFragment extends DialogFragment {
    private PrivacyManager privacyManager;

    private void acceptPrivacy() {
        // With no network connection, only a toast is shown and the privacy flow is not started.
        if (!NetworkState.getInstance().isNetworkConnected()) {
            Toast.makeText(
                getContext(), getContext().getResources().getString(R.string.network_unavailable),
                Toast.LENGTH_LONG
            ).show();
            return;
        }
        // The manager is null only if onCreate has not run yet.
        if (privacyManager != null) {
            privacyManager.checkAndShow(getActivity());
        }
    }

    private void onOkClicked(DialogInterface dialogInterface, int which) {
        ParentControlLogger.logError("DenyPrivacyDialogFragment","onCreateDialog: onClick ok");
        ReporterUtils.reportEvent(2503);
        acceptPrivacy();
    }

    private void onCancelClicked(DialogInterface dialogInterface, int which) {
        ParentControlLogger.logError("DenyPrivacyDialogFragment","onCreateDialog: onClick cancel");
        ReporterUtils.reportEvent(2504);
        dismiss();
    }

    /**
     * show
     *
     * @param activity {@link FragmentActivity}
     */
    public static void show2(FragmentActivity activity) {
        // The fixed tag passed to FragmentUtils identifies this dialog in the fragment manager.
        FragmentUtils.showDialogFragment(activity, new DenyPrivacyDialogFragment(), "DenyPrivacyDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
            .setMessage(R.string.dialog_privacy_location_deny_msg)
            .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onOkClicked(dialogInterface, which))
            .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onCancelClicked(dialogInterface, which))
            .create();
        // The OK button is colored red in the show listener, after the dialog has been shown and
        // its buttons exist.
        dialog.setOnShowListener(dialogInterface -> {
            (dialog.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(Color.RED);
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        privacyManager = new PrivacyManager();
    }

    @Override
    public void onDestroy() {
        if (privacyManager != null) {
            // Ends the manager's session together with the fragment.
            privacyManager.clearSession();
        }
        super.onDestroy();
    }
}
