/*
 * Hosts the grace-time request flow for one app package taken from the launching intent. On
 * creation it checks today's request status for that package. It then shows either a blocking
 * notice that too many requests were made, or the choice fragment that sends the request. It also
 * cancels notification 430. The activity calls finish on stop, destroy and back press, so it does
 * not linger once hidden.
 */
package com.huawei.parentcontrol.timeover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUseDbHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * 启动时间超时宽限dialog页面
 *
 */
public class DelayTimeOutDialogActivity extends FragmentActivity {

    private DelayTimeOutDialogFragment dialogFragment;
    private String targetPackage = "";

    /**
     * Shared exit for the too-many-requests notice: it closes the dialog, reports RESULT_CANCELED
     * to any caller and ends the activity.
     */
    private void onNegativeClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showRequestDelayDialog() {
        int requestStatus = ApplyDelayUseDbHelper.queryApplyDelayUseToday(this, targetPackage);
        ParentControlLogger.logInfo("DelayTimeOutDialogActivity",
            "showRequestDelayDialog -> status:" + requestStatus);
        // A status of -2 from the database query marks the daily limit as reached. Any other
        // status lets the user pick a delay.
        if (requestStatus == -2) {
            // 告诉用户申请次数过多
            showTooManyRequestsDialog();
        } else {
            // 显示输入dialog
            getFragmentManager().beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
            getFragmentManager().beginTransaction()
                .add(dialogFragment, DelayTimeOutDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
        }
    }

    private void showTooManyRequestsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
            getString(R.string.apply_count_too_much)).setCancelable(false);
        builder.setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> {
            // 关闭dialog.
            onNegativeClicked(dialog, which);
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetPackage = SafeIntent.getStringExtra(getIntent(), "packageName");
        // In a fresh instance this field is null, so each creation builds a new fragment with this
        // activity as its context.
        if (dialogFragment == null) {
            dialogFragment = DelayTimeOutDialogFragment.newInstance(this, targetPackage);
        }
        setContentView(R.layout.activity_delay_time_out);
        showRequestDelayDialog();
        NotificationFactory.cancelNotification(this, 430);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that leaving the screen abandons the request. A returning user
        // must go through the launch path again.
        finish();
    }
}
