/*
 * Asks the user to confirm unbinding one bound account. show places the account id in the
 * arguments, so it survives recreation, and onCreate reads it back into a field. onCreateDialog
 * builds an alert with a cancel button and an unbind button and, on show, colors the cancel button
 * blue and the unbind button red. Confirming passes the id to the host activity's unbindUser when
 * the host is a FamilyLocationActivity and does nothing otherwise.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.ui.activity.FamilyLocationActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * 确认解绑
 */
public class UnBindDialogFragment extends DialogFragment {
    private static final String LOG_TAG = "UnBindDialog";

    /**
     * Null until onCreate reads the arguments; an empty or missing id makes unBindUser log and
     * return.
     */
    private String bindUserId;

    /**
     * The colors are applied in the show listener because the buttons are fetched only after the
     * dialog is shown. Despite the local names, the negative (cancel) button gets blue and the
     * positive (unbind) button red.
     */
    private void setButtonColors(AlertDialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(dialogInterface -> {
            if (!(dialogInterface instanceof AlertDialog)) {
                return;
            }
            AlertDialog showDialog = (AlertDialog) dialogInterface;
            Button unBtn = showDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (unBtn != null) {
                unBtn.setTextColor(
                        ContextCompat.getColor(GlobalContextHelper.getAppContext(), R.color.emui_functional_blue));
            }
            Button cancelBtn = showDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (cancelBtn != null) {
                cancelBtn.setTextColor(
                        ContextCompat.getColor(GlobalContextHelper.getAppContext(), R.color.emui_functional_red));
            }
        });
    }

    private void onUnbindConfirmed(DialogInterface dialog, int which) {
        if (dialog != null) {
            unBindUser(bindUserId);
        }
    }

    public static UnBindDialogFragment show(FragmentActivity activity, String bindUserId) {
        UnBindDialogFragment dialog = new UnBindDialogFragment();
        Bundle args = new Bundle();
        args.putString("bindUserId", bindUserId);
        dialog.setArguments(args);
        FragmentUtils.showDialogFragment(activity, dialog, "UnBindDialog");
        return dialog;
    }

    /**
     * Unbinding is delegated to the host activity; hosted in any other activity the confirm press
     * only logs the id.
     */
    private void unBindUser(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            ParentControlLogger.logWarn(LOG_TAG, "unBind error. bindUserId is empty");
            return;
        }
        ParentControlLogger.logInfo(LOG_TAG, "unBindUser bindId: " + accountId);
        FragmentActivity activity = getActivity();
        if (activity instanceof FamilyLocationActivity) {
            ((FamilyLocationActivity) activity).unbindUser(accountId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.dialog_unbind, null);
        // The dialog is cancelable and also closes on an outside touch, set in setButtonColors;
        // cancel only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(
                getContext(), R.style.AlertDialog)
                .setView(root)
                .setNegativeButton(R.string.cs_cancel, (dialog1, which) -> {
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                })
                .setPositiveButton(R.string.unbind_button, ((dialog1, which) ->
                        onUnbindConfirmed(dialog1, which)))
                .setCancelable(true).create();
        setButtonColors(dialog);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        bindUserId = args.getString("bindUserId");
    }
}
