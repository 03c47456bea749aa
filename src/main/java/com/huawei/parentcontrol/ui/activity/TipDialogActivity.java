/*
 * Shows a one-button tip about a blocked app or activity and closes the activity once the tip goes
 * away; the isNeedKilled extra chooses the message. Both the button and any dismissal call
 * onBackPressed. When the kill flag is set, onBackPressed stops every process of the package named
 * in the pkgName extra before finishing.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * TipDialogActivity
 */
public class TipDialogActivity extends BaseActivity {
    /**
     * TAG
     */
    private static final String TAG = "TipDialogActivity";
    /**
     * dialog
     */
    private AlertDialog dialog = null;

    /**
     * packageName
     */
    private String packageName;

    /**
     * the flag for need to kill the app
     */
    private boolean needKill;

    /**
     * Context
     */
    private Context context;

    /**
     * showDialog function
     */
    private void showDialog() {
        // Built once, with the message picked by needKill and passed through
        // StringUtils.toTabletResId. It is shown only while the activity is not finishing.
        if (dialog == null) {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
            adBuilder.setMessage(StringUtils.toTabletResId(
                    needKill
                            ? R.string.new_black_app_list_msg
                            : R.string.new_black_activity_list_msg));
            //add positive click listener to the dialog
            adBuilder.setPositiveButton(context.getString(R.string.ignore),
                    new DialogInterface.OnClickListener() {
                        /**
                         * onClick
                         * @param dialog the clicked dialog
                         * @param which the clicked button
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
            // Dismissal also runs onBackPressed, so closing the tip by any route ends the activity
            // and applies the kill step.
            adBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                /**
                 * onDismiss
                 * @param dialog alert dialog
                 */
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            dialog = adBuilder.create();

            // check the window
            if (!isFinishing()) {
                dialog.show();
            }
        } else if (!dialog.isShowing()) {
            dialog.show();
        } else {
            ParentControlLogger.logDebug(TAG, "showDialog -> mDialog is showing and ignore");
        }
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // the window can't be destroyed or finished, otherwise return not handled
        if (isDestroyed() || isFinishing()) {
            // A button click runs onBackPressed, and the dismissal that follows runs it again.
            // This guard makes that second call return before killing or finishing a second time.
            ParentControlLogger.logWarn(TAG, "isDestroyed = " + isDestroyed()
                    + ",isFinishing = " + isFinishing() + ",this = " + this);
            return;
        }

        super.onBackPressed();
        ParentControlLogger.logError(TAG, "Force stop the package " + packageName);

        if (needKill) {
            CommonUtils.killAllProcess(context, packageName);
        }
        finish();
    }

    /**
     * onCreate
     *
     * @param savedInstanceState the Bundle type and savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = this.getIntent();
        // With no intent, nothing is shown and the activity does not finish itself here.
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "intent is null");
            return;
        }

        packageName = SafeIntent.getStringExtra(intent, "pkgName");
        // A missing flag defaults to true, so the package is killed unless the launcher says
        // otherwise.
        needKill = SafeIntent.getBooleanExtra(intent, "isNeedKilled", true);

        ParentControlLogger.logError(TAG, "need to kill " + packageName);
        showDialog();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here can trigger the dismiss listener, whose onBackPressed call is stopped by
        // the finishing or destroyed check.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
