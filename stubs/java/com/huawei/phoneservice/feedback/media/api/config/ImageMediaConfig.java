// Stand-in for the feedback SDK's image filter config (not available from any registry).
package com.huawei.phoneservice.feedback.media.api.config;

public interface ImageMediaConfig {
    boolean isOriginalEnabled();

    boolean isBase64Enabled();

    boolean isCameraEnabled();

    default boolean isImageGifAllowed() {
        return true;
    }

    default boolean isImageHeicAllowed() {
        return true;
    }

    default boolean isImageWebpAllowed() {
        return true;
    }
}
