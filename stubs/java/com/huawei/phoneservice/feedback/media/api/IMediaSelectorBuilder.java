// Stand-in for the feedback SDK's media selector builder interface (not available from any registry).
package com.huawei.phoneservice.feedback.media.api;

import com.huawei.phoneservice.feedback.media.api.config.MediaMode;

public interface IMediaSelectorBuilder {
    IMediaSelectorBuilder setMaxSelectNum(int maxSelectNum);

    IMediaSelectorBuilder setFilterMaxFileSize(long filterMaxFileSize);

    IMediaSelectorBuilder setUseOriginalDefault(boolean useOriginalDefault);

    IMediaSelector build();

    IMediaSelectorBuilder setMaxSelectVideoNum(int maxSelectVideoNum);

    IMediaSelectorBuilder setHideBottomMenuTab(boolean hideBottomMenuTab);

    IMediaSelectorBuilder setUseCamera(boolean useCamera);

    IMediaSelectorBuilder setMediaMode(MediaMode mediaMode);
}
