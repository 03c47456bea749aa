// Stand-in for the feedback SDK's video filter config (not available from any registry).
package com.huawei.phoneservice.feedback.media.api.config;

public interface VideoMediaConfig extends SizeMediaConfig {
    boolean isVideoThumbnail();

    boolean isHideBottomMenu();

    boolean isAutoLoadMore();

    default boolean allowsDcim() {
        return true;
    }

    default boolean allowsScreenshots() {
        return true;
    }

    default boolean allowsDownload() {
        return true;
    }
}
