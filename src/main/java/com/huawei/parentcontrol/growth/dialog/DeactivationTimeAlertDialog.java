/*
 * Shows a non-cancelable system-alert dialog with a remind checkbox, and records the checkbox
 * state through BedtimeProviderHelper when confirm is pressed. show builds no new dialog while the
 * stored one is still showing, blocks the back key, and calls KillSelfLogic.beginCall after
 * showing. Every dismissal runs onDialogDismissed, which calls endCall, sets screen saturation to
 * 0 while still in deactivation time, and writes the showing flag as 0. dismissDeactivationDialog
 * writes that flag and dismisses the stored dialog; all state is static and shared.
 */
package com.huawei.parentcontrol.growth.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 灰度弹框
 *
 */
public class DeactivationTimeAlertDialog extends AlertDialog {
    /**
     * Static; show() sets it from the checkbox of each new dialog.
     */
    private static boolean remindChecked = false;

    /**
     * Last created dialog, kept after dismissal, which is why show checks isShowing rather than
     * null.
     */
    private static AlertDialog dialog = null;

    /**
     * Consumes every back-key event, returning true, so back cannot close the dialog; all other
     * keys fall through to default handling.
     */
    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    };

    /**
     * 关闭灰度弹框
     *
     * @param context 进程上下文
     */
    public static void dismissDeactivationDialog(Context context) {
        // The flag is written even when no dialog exists; dismissing an existing dialog also runs
        // onDialogDismissed, which writes 0 again.
        BedtimeProviderHelper.updateIsShowingDialogStatus(context, 0);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onDialogDismissed(Context context) {
        // Pairs with beginCall in show; button presses and dismissDeactivationDialog both end up
        // here once per dialog.
        KillSelfLogic.getInstance().endCall();
        ParentControlLogger.logInfo("DeactivationTimeAlertDialog", "onCallDone.");
        // Saturation is forced to 0 only while the current time still lies inside deactivation
        // time.
        if (com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.isInDeactivationTimeNow(context)) {
            DeactivationTimeHelper.setScreenSaturation(context, 0.0f);
        }
        BedtimeProviderHelper.updateIsShowingDialogStatus(context, 0);
    }

    /**
     * 弹出时间到了弹窗
     *
     * @param context 进程上下文
     */
    public static void show(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeAlertDialog", "showAlertDialog -> context is null");
            return;
        }
        // A stored dialog that has already been dismissed doesn't block; a fresh one is built.
        if (dialog != null && dialog.isShowing()) {
            ParentControlLogger.logInfo("DeactivationTimeAlertDialog", "sDialog already exists.");
            return;
        }
        dialog = null;
        // 使用EMUI对话框主题
        int handImTheme = context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert"
                , null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, handImTheme);
        builder.setTitle(R.string.screen_time);
        builder.setMessage(R.string.new_deactivation_time_gray_alert_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.alert_confirm_text),
                (dialogInterface, which) -> {
                    ParentControlLogger.logError("DeactivationTimeAlertDialog", "User has clicked positive button");
                    // remindChecked holds the checkbox state at click time, through the listener
                    // set below: checked stores 1, unchecked stores 0.
                    if (remindChecked) {
                        ParentControlLogger.logError("DeactivationTimeAlertDialog", "has clicked remind checkbox");
                        BedtimeProviderHelper.updateHasRemindDialogStatus(context, 1);
                    } else {
                        ParentControlLogger.logError("DeactivationTimeAlertDialog", "has changed remind checkbox "
                                + "status");
                        BedtimeProviderHelper.updateHasRemindDialogStatus(context, 0);
                    }
                });
        // Runs on every dismissal path, including the positive button.
        builder.setOnDismissListener(dialogInterface -> onDialogDismissed(context));
        dialog = builder.create();
        final LayoutInflater inflater = dialog.getLayoutInflater();

        View view = inflater.inflate(R.layout.bedtime_dialog, null);
        // The custom view is set after create but before show, so it appears below the message.
        dialog.setView(view);

        CheckBox box = view.findViewById(R.id.bedtime_checkbox);
        // Seeded from the layout's initial state so that confirming without touching the box
        // stores that state, not a value left over from an earlier dialog.
        remindChecked = box.isChecked();
        dialog.setOnKeyListener(keyListener);
        // System-alert window type, applied to the window before show so the dialog can appear
        // above other apps.
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        box.setOnCheckedChangeListener((buttonView, isChecked) -> remindChecked = isChecked);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(windowType);
        }
        dialog.show();
        // beginCall follows show, so it pairs with the endCall in the dismiss listener.
        KillSelfLogic.getInstance().beginCall();
        ParentControlLogger.logInfo("DeactivationTimeAlertDialog", "onCallIn.");
    }

    /**
     * Instances are never built by this class; all behaviour goes through the static methods.
     */
    protected DeactivationTimeAlertDialog() {
        super(null);
    }
}
