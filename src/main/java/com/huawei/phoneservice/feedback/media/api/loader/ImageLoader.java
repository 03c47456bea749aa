package com.huawei.phoneservice.feedback.media.api.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.huawei.phoneservice.feedback.media.api.result.ResultCallback;

/**
 * This is the interface for image loading.
 */
public interface ImageLoader {
    /**
     * Lifecycle pair with release. loadThumbnail returns its bitmap through the callback, bounded
     * by maxWidth and maxHeight, while loadImage and loadPreview draw straight into the given
     * view.
     */
    void initialize(Context context);

    void release(Context context);

    /**
     * Thumbnail loading logic.
     *
     * @param uri       image URI.
     * @param maxWidth  maximum allowed width.
     * @param maxHeight maximum allowed height.
     * @param callback  callback result.
     */
    void loadThumbnail(Context context, String uri, int maxWidth, int maxHeight, ResultCallback<Bitmap> callback);

    /**
     * Image loading logic.
     *
     * @param uri       image URI.
     * @param imageView image view.
     */
    void loadImage(String uri, ImageView imageView);

    /**
     * Image preview loading logic.
     *
     * @param uri       image URI.
     * @param imageView image view.
     */
    void loadPreview(String uri, ImageView imageView);
}
