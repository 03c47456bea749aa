package com.huawei.parentcontrol.timeover;

import android.content.DialogInterface;

/**
 * "Save" of the exit dialog of SelectImageActivity.
 */
public class SaveClickListener implements DialogInterface.OnClickListener {
    private final SelectImageActivity activity;

    public SaveClickListener(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.saveAndFinish();
    }
}
