/*
 * Dialog asking the user to grant usage-access permission, with its agree and cancel buttons
 * forwarded to an optional PermissionDialogListener. The message resource is passed through
 * StringUtils.toTabletResId before being set. Either button press also dismisses the dialog, so
 * onDismiss runs after it. A listener therefore receives onCancel after onAgree, as well as after
 * a cancel press or a back press.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.common.StringUtils;

public class UsagePermissionDialogFragment extends DialogFragment {
    /**
     * Stays null unless setPermissionListener is called, and every callback is skipped while it is
     * null.
     */
    private PermissionDialogListener listener;

    public static UsagePermissionDialogFragment newInstance() {
        return new UsagePermissionDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(StringUtils.toTabletResId(R.string.usage_permission_dialog_message))
                .setPositiveButton(R.string.permission_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAgree();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Call this before showing the dialog. It is a plain field, so a recreated fragment starts
     * with no listener.
     */
    public void setPermissionListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public interface PermissionDialogListener {
        void onAgree();

        void onCancel();
    }
}
