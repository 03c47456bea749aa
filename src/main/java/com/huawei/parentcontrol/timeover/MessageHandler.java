package com.huawei.parentcontrol.timeover;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Carries the choices made in ImageAdapter to SelectImageActivity on the main thread.
 */
public class MessageHandler extends Handler {
    static final int MSG_PRESET = 1;

    static final int MSG_GALLERY_IMAGE = 2;

    static final int MSG_OPEN_GALLERY = 3;

    private final WeakReference<SelectImageActivity> activityRef;

    public MessageHandler(SelectImageActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SelectImageActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_PRESET:
                activity.imageResId = msg.arg1;
                activity.fromGallery = false;
                activity.hasChangedImage = true;
                if (activity.switchImage != null) {
                    activity.switchImage.setImageResource(msg.arg1);
                }
                break;
            case MSG_GALLERY_IMAGE:
                activity.fromGallery = true;
                activity.hasChangedImage = true;
                if (activity.switchImage != null && msg.obj instanceof String) {
                    activity.switchImage.setImageBitmap(BitmapFactory.decodeFile((String) msg.obj));
                }
                break;
            case MSG_OPEN_GALLERY:
                activity.handleGalleryChoice();
                break;
            default:
                break;
        }
    }
}
