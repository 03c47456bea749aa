// Stand-in for the feedback SDK's size/format filter config (not available from any registry).
package com.huawei.phoneservice.feedback.media.api.config;

public interface SizeMediaConfig {
    long getMinSize();

    long getMaxSize();

    default boolean allowsGif() {
        return true;
    }

    default boolean allowsWebp() {
        return true;
    }

    default boolean allowsHeic() {
        return true;
    }
}
