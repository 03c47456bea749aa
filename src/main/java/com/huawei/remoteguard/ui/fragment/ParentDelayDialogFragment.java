package com.huawei.remoteguard.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.remoteguard.service.DelayNotificationService;

/**
 * Lets the parent pick how much extra time to give (or refuse) for a child's delay request. The
 * chosen reply goes to DelayNotificationService as "dialog_reply_message".
 */
public class ParentDelayDialogFragment extends DialogFragment {
    private static final String TAG = "ParentDelayDialogFragment";

    private static final ReplyType[] CHOICES = {
        ReplyType.DELAY_FIFTEEN_MIN, ReplyType.DELAY_ONE_HOUR, ReplyType.DELAY_NO_LIMIT
    };

    private DelayRecordResultInfo delayInfo;

    private int checkedIndex = 0;

    public static ParentDelayDialogFragment newInstance(DelayRecordResultInfo info) {
        ParentDelayDialogFragment fragment = new ParentDelayDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("delayInfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        delayInfo = getArguments() == null ? null : getArguments().getParcelable("delayInfo");
        // The requested time is checked first.
        for (int i = 0; delayInfo != null && i < CHOICES.length; i++) {
            if (CHOICES[i].getValue() == delayInfo.getDelayTimeFlag()) {
                checkedIndex = i;
            }
        }
        String[] items = {
            SafeResource.getQuantityString(activity, R.plurals.simple_min, 15, 15),
            SafeResource.getQuantityString(activity, R.plurals.simple_hour_2, 1, 1),
            activity.getString(R.string.app_time_out_no_limit_today)
        };
        return new AlertDialog.Builder(activity)
            .setTitle(R.string.delay_request)
            .setSingleChoiceItems(items, checkedIndex, (dialog, which) -> checkedIndex = which)
            .setPositiveButton(R.string.approve, (dialog, which) -> reply(CHOICES[checkedIndex].getValue()))
            .setNegativeButton(R.string.btn_refuse, (dialog, which) -> reply(ReplyType.REJECT_DELAY.getValue()))
            .create();
    }

    private void reply(int replyResult) {
        Activity activity = getActivity();
        if (activity == null || delayInfo == null) {
            ParentControlLogger.logWarn(TAG, "reply -> no activity or delay info");
            return;
        }
        delayInfo.setReplyResult(replyResult);
        Intent intent = new Intent(activity, DelayNotificationService.class);
        intent.setAction("dialog_reply_message");
        intent.putExtra("delayInfo", delayInfo);
        SafeContext.startServiceSafely(activity, intent, TAG);
        activity.finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
