/*
 * Holds the media list loader and the image loader, both created as the default implementations in
 * the constructor.
 */
package com.huawei.phoneservice.feedback.media.impl;

import com.huawei.phoneservice.feedback.media.api.loader.ImageLoader;
import com.huawei.phoneservice.feedback.media.api.loader.MediaListLoader;
import com.huawei.phoneservice.feedback.media.impl.loader.ImageLoaderImpl;
import com.huawei.phoneservice.feedback.media.impl.loader.MediaListLoaderImpl;

public class MediaHolder {
    /**
     * Public and non-final, so the shared instance and its loader fields can be reassigned by
     * other code.
     */
    public static MediaHolder INSTANCE = new MediaHolder();
    public MediaListLoader mediaLoader;
    public ImageLoader imageLoader;

    public MediaHolder() {
        mediaLoader = new MediaListLoaderImpl();
        imageLoader = new ImageLoaderImpl();
    }

}
