package com.huawei.phoneservice.feedback.media.api.config;

import java.io.Serializable;

/**
 * This is a media type identifier.
 * <p>
 * This class describes the media type, such as image and video.
 */
public abstract class MediaMode implements Serializable {
    private static final long serialVersionUID = 1263295371663796293L;
    private final int type;

    public MediaMode(int mode) {
        type = mode;
    }

    /**
     * Specify to select an image.
     *
     * @return ImageMode.
     */
    public static ImageMode ofImage() {
        // Each call makes a new instance, so flags set on one never reach another.
        return new ImageMode(0);
    }

    /**
     * Specify to select a video.
     *
     * @return VideoMode.
     */
    public static VideoMode ofVideo() {
        return new VideoMode(1);
    }

    /**
     * 0 for ofImage and 1 for ofVideo. It is fixed at construction.
     */
    public int getType() {
        return type;
    }
}
