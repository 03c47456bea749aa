package com.huawei.parentcontrol.timeover;

import android.content.DialogInterface;

/**
 * "Discard" of the exit dialog of SelectImageActivity.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final SelectImageActivity activity;

    public CancelClickListener(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishWithoutSave();
    }
}
