package com.huawei.phoneservice.feedback.media.api.config;

/**
 * Description of the image mode.
 * <p>
 * This class is introduced to add parameters of the image type.
 */
public class ImageMode extends MediaMode implements VideoMediaConfig, ImageMediaConfig {
    private static final long serialVersionUID = 5939263749237279265L;
    /**
     * minSize and maxSize are private and nothing in this class assigns them, so getMinSize and
     * getMaxSize return 0.
     */
    private boolean originalEnabled, cameraEnabled, base64Enabled;
    private long minSize, maxSize;
    private boolean videoThumbnail = false;
    private boolean hideBottomMenu = false;
    private boolean autoLoadMore = false;

    public ImageMode(int mode) {
        super(mode);
    }

    @Override
    public boolean isOriginalEnabled() {
        return originalEnabled;
    }

    @Override
    public boolean isBase64Enabled() {
        return base64Enabled;
    }

    @Override
    public boolean isCameraEnabled() {
        return cameraEnabled;
    }


    @Override
    public long getMinSize() {
        return minSize;
    }

    @Override
    public long getMaxSize() {
        return maxSize;
    }

    @Override
    public boolean isVideoThumbnail() {
        return videoThumbnail;
    }

    @Override
    public boolean isHideBottomMenu() {
        return hideBottomMenu;
    }

    @Override
    public boolean isAutoLoadMore() {
        return autoLoadMore;
    }

    /**
     * Turns on original, camera and base64 in one chain. The bottom-menu, thumbnail and auto-load
     * flags are left as they were.
     */
    public ImageMode enableDefaults() {
        enableOriginal().enableCamera().enableBase64().identity();
        return this;
    }

    /**
     * Whether to enable the original image.
     *
     * @return configuration item.
     */
    public ImageMode enableOriginal() {
        this.originalEnabled = true;
        return this;
    }

    /**
     * Whether to enable the camera.
     *
     * @return configuration item.
     */
    public ImageMode enableCamera() {
        this.cameraEnabled = true;
        return this;
    }

    /**
     * Whether to enable base64 encoding.
     *
     * @return configuration item.
     */
    public ImageMode enableBase64() {
        this.base64Enabled = true;
        return this;
    }

    /**
     * Sets every flag this class holds. Order does not matter, since each step only sets fields to
     * true.
     */
    public ImageMode enableAll() {
        enableBottomMenuHide().enableDefaults();
        return this;
    }

    /**
     * One switch for three flags: hiding the bottom menu also turns on video thumbnails and auto
     * load more.
     */
    public ImageMode enableBottomMenuHide() {
        this.hideBottomMenu = true;
        videoThumbnail = true;
        autoLoadMore = true;
        return this;
    }

    /**
     * Media type identifier.
     *
     * @return configuration item.
     */
    public ImageMode identity() {
        // Returns this unchanged and only ends a chain.
        return this;
    }


}
