/*
 * Shows a non-cancelable system-alert dialog and closes it when its confirm button is pressed or
 * when a delayed handler message fires. showOneMinAlertDialog builds a DialogDataInfo.
 * sendAlertDialogMsg stores it in the static mData, calls showAlertDialog to fill the layout from
 * it, then schedules the close message. The static mDialog, mData and mHandler are shared by every
 * call, so only one dialog is tracked at a time. clearDialog cancels a showing dialog, drops
 * pending messages and resets the data.
 */
package com.huawei.parentcontrol.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.Logger;

/**
 * System alert dialog shown when the allowed usage time is about to run out.
 *
 */

public class TimeRestrictAlertDialog extends AlertDialog {

    /**
     * Dialog currently tracked; showAlertDialog refuses to build another while this one is
     * showing.
     */
    private static AlertDialog mDialog = null;
    /**
     * Data read by showAlertDialog; while null, showAlertDialog logs and returns without showing
     * anything.
     */
    private static DialogDataInfo mData = null;

    /**
     * Holds what the dialog displays; a null title or message leaves that part of the dialog
     * untouched.
     */
    public static class DialogDataInfo {
        /**
         * Zero means no automatic close is scheduled.
         */
        private long mTimeOutSecs = 0;
        private String mTitle;
        private String mFirstPropMsg;
        private String mSecondPropContentMsg;

        /**
         * init the data to show in dialog.
         *
         * @param pTimeoutSecs
         *            : the time in seconds to close dialog automatically
         * @param pTitle
         *            : Dialog title string to show
         */
        public DialogDataInfo(long pTimeoutSecs, String pTitle, String firstMsg, String secondMsg) {
            this.mTimeOutSecs = pTimeoutSecs;
            this.mTitle = pTitle;
            this.mFirstPropMsg = firstMsg;
            this.mSecondPropContentMsg = secondMsg;
        }

        public long getTimeoutSecs() {
            return mTimeOutSecs;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getFirstPropMsg() {
            return mFirstPropMsg;
        }

        public String getSecondPropContentMsg() {
            return mSecondPropContentMsg;
        }
    }

    protected TimeRestrictAlertDialog() {
        super(null);

    }

    /**
     * Called by the confirm button and the timeout message. The dialog reference is reset only
     * when it was showing, but pending messages are removed and the data cleared in every case, so
     * a later showAlertDialog needs new data first.
     */
    public static void clearDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
            mDialog = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mData = null;
    }

    /**
     * Handles the close message that sendAlertDialogMsg schedules; any other message code is only
     * logged.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.i("TimeRestrictAlertDialog", "handleMessage ->> get msg : " + msg.what);

            switch (msg.what) {
                case 10000:
                    clearDialog();
                    break;
                default:
                    Logger.w("TimeRestrictAlertDialog", "unhandled msg ->> " + msg.what);
                    break;
            }
        }
    };

    /**
     * Show the alert dialog and schedule its automatic closing.
     *
     * @param context
     *            : caller context
     * @param pData
     *            : the data info used by dialog
     */
    private static void sendAlertDialogMsg(Context context, DialogDataInfo pData) {

        if (pData == null) {
            Logger.e("TimeRestrictAlertDialog", "sendAlertDialogMsg ->> illegal parameters.");
            return;
        }

        // Stored before showing because showAlertDialog reads the static field, not a parameter.
        mData = pData;

        showAlertDialog(context);

        // The close is scheduled even when showAlertDialog returned early, so the timeout then
        // closes whichever dialog is showing.
        long missTime = mData.getTimeoutSecs();

        if (0L != missTime) {
            // Seconds become milliseconds: a timeout of 45 fires after 45000 ms.
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(10000),
                    (1000L * missTime));
        }
    }

    public static void showAlertDialog(Context context) {
        // Needs data and no showing dialog; otherwise nothing is shown.
        if (mData == null
                || (mDialog != null && mDialog.isShowing())) {
            Logger.e("TimeRestrictAlertDialog", "showAlertDialog ->> dialog is in wrong status, there is a leak?");
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.time_restrict_alert_dialog, null);

        // Theme is looked up by name at runtime; getIdentifier yields 0 when no such resource
        // exists.
        int themeID = context.getResources().getIdentifier(
                "androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, themeID);

        String title = mData.getTitle();
        if (title != null) {
            dialog.setTitle(title);
        }

        String firstPromptMsg = mData.getFirstPropMsg();
        if (firstPromptMsg != null) {
            TextView promptTypeSection = (TextView) layout.findViewById(R.id.prompt_type);
            promptTypeSection.setText(firstPromptMsg);
            promptTypeSection.setVisibility(View.VISIBLE);
        }

        String secondPromptMsg = mData.getSecondPropContentMsg();
        if (secondPromptMsg != null) {
            TextView availableSection = (TextView) layout.findViewById(R.id.available_time_section);
            availableSection.setText(secondPromptMsg);
            availableSection.setVisibility(View.VISIBLE);
        }

        dialog.setIcon(0);
        dialog.setView(layout);
        // Not cancelable, so the dialog goes away only through the confirm button, the timeout or
        // a direct clearDialog call.
        dialog.setCancelable(false);

        String comfirmBtnMsg = context.getResources().getString(R.string.alert_confirm_text);
        dialog.setPositiveButton(comfirmBtnMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    clearDialog();
            }
        });
        if (mDialog == null
                || !mDialog.isShowing()) {
            mDialog = dialog.create();
            // System-alert window type lets the dialog appear without an activity.
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mDialog.show();
        }
    }

    /**
     * Show alert dialog within last one minute.
     *
     * @param context
     *            : context calling
     */
    public static void showOneMinAlertDialog(Context context, long remainTime) {
        String title = context.getResources().getString(R.string.alert_dialog_title);

        // Both format arguments are the fixed value 1.
        String firstMsg = String.format(context.getResources()
                .getString(R.string.alert_dialog_first_line_content),
                1, 1);

        // Integer division drops the partial second: 45500 ms gives 45.
        long secondsLeft = (remainTime / 1000);

        // Caps the auto-close delay at 60 seconds: 90000 ms gives 90, capped to 60. Under 1000 ms
        // gives 0, so no close is scheduled.
        long timeoutSecs = secondsLeft > 60L ? 60L : secondsLeft;
        Logger.i("TimeRestrictAlertDialog", "showOneMinAlertDialog ->> remainTime = " + timeoutSecs);
        DialogDataInfo dialogInfo = new DialogDataInfo(timeoutSecs, title,
                firstMsg, null);

        // show the dialog and close it after at most one minute
        sendAlertDialogMsg(context, dialogInfo);
    }
}
