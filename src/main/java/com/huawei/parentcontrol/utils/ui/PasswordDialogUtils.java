/*
 * Shows an alert dialog with a message from msgResId when no password is set. The cancel button
 * only logs. The positive button reports event 402 and then opens the password-choosing screen,
 * using the same context that built the dialog. Both listeners are created before the builder so
 * each button gets its own handler.
 */
package com.huawei.parentcontrol.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/**
 * 无密码弹窗工具类
 */
public final class PasswordDialogUtils {
    private static final String TAG = "n";

    /**
     * 如果子模式没有设置密码，则弹窗提醒
     *
     * @param context 上下文
     * @param msgResId 资源id
     */
    public static void showNoPasswordDialog(final Context context, int msgResId) {
        DialogInterface.OnClickListener cancelListener = (dialog, which) ->
                ParentControlLogger.logInfo(TAG, "onClick: cancel");
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReporterUtils.reportEvent(402);
                // The context captured here stays referenced by the listener for as long as the
                // dialog is shown.
                ContentRatingUtils.launchChoosePswActivity(context);
            }
        };
        // Showing an AlertDialog needs a context that can host a window, typically an Activity.
        new AlertDialog.Builder(context)
                .setMessage(msgResId)
                .setNegativeButton(R.string.cancel_no_password, cancelListener)
                .setPositiveButton(R.string.set_no_password, okListener)
                .show();
    }
}
