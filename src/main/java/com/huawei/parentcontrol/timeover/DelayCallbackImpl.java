package com.huawei.parentcontrol.timeover;

import com.huawei.parentcontrol.service.DelayCallbacks;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.image.PictureUtils;

/**
 * Result of the five-minute gallery delay asked by SelectImageActivity.
 */
public class DelayCallbackImpl implements DelayCallbacks.Callback {
    private final SelectImageActivity activity;

    public DelayCallbackImpl(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        ParentControlLogger.logInfo("DelayCallbackImpl", "gallery delay granted, delayed: " + activity.isDelayed);
        PictureUtils.saveGalleryDelayDate(activity.getApplicationContext());
    }

    @Override
    public void onFailure() {
        ParentControlLogger.logWarn("DelayCallbackImpl", "gallery delay refused");
    }
}
