package com.huawei.parentcontrol.timeover;

import android.content.DialogInterface;

/**
 * "Ignore" of the gallery reminder: the gallery opens anyway, with a five-minute delay asked
 * for it.
 */
public class IgnoreClickListener implements DialogInterface.OnClickListener {
    private final SelectImageActivity activity;

    public IgnoreClickListener(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.isDelayed = true;
        activity.requestStoragePermission();
    }
}
