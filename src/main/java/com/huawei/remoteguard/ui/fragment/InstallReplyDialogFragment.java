/*
 * Shows an alert dialog asking whether to agree to or refuse an app install request from a named
 * user, with the app's icon. newInstance packs the user, app name and icon into the arguments,
 * onCreate copies them into fields, and onCreateDialog builds the view from those fields. Button
 * presses and cancellation go to the hosting context, which onAttach stores as
 * InstallReplyListener.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Install Reply Dialog Fragment
 */
public class InstallReplyDialogFragment extends DialogFragment {
    private String userName;
    private String appName;
    private Bitmap appIcon;
    private InstallReplyListener listener;

    /**
     * Implemented by the host; each callback receives this fragment so the host can tell which
     * dialog replied.
     */
    public interface InstallReplyListener {
        void onAgree(DialogFragment dialog);

        void onRefuse(DialogFragment dialog);

        void onCancelled(DialogFragment dialog);
    }

    public static InstallReplyDialogFragment newInstance(String user, String appName, Bitmap appIcon) {
        InstallReplyDialogFragment f = new InstallReplyDialogFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreate.
        bundle.putString("install_request_user", user);
        bundle.putString("install_request_app", appName);
        // The icon may be null; onCreateDialog then leaves the image view unchanged.
        bundle.putParcelable("install_request_app_icon", appIcon);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View root = layoutInflater.inflate(R.layout.dialog_reply_install, null);
        builder.setView(root);

        builder.setPositiveButton(getResources().getString(R.string.btn_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is the host context captured in onAttach.
                listener.onAgree(InstallReplyDialogFragment.this);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRefuse(InstallReplyDialogFragment.this);
            }
        });

        TextView appNameView = root.findViewById(R.id.text_app_name);
        // The format string receives userName and then appName, for example "" and
        // "install_request_app" when the arguments lack both keys.
        appNameView.setText(getResources().getString(R.string.notify_install_request, userName, appName));
        ImageView appIconView = root.findViewById(R.id.image_app_icon);
        if (appIcon != null) {
            appIconView.setImageBitmap(appIcon);
        }

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof InstallReplyListener) {
                listener = (InstallReplyListener) context;
            }
        } catch (ClassCastException e) {
            ParentControlLogger.logWarn("InstallReplyDialogFragment", "onAttach -> ClassCastException.");
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // The host is told only after the base class has handled the cancel.
        listener.onCancelled(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // The empty string default keeps the format argument non-null when no user was passed.
            userName = b.getString("install_request_user", "");
            appName = b.getString("install_request_app", "install_request_app");
            // The value is read back as the Bitmap that newInstance stored.
            appIcon = (Bitmap) b.getParcelable("install_request_app_icon");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog's content comes from onCreateDialog, so this only defers to the base class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
