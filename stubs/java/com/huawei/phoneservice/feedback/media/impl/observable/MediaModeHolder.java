// Stand-in for the feedback SDK's holder of the media mode in use (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.observable;

import com.huawei.phoneservice.feedback.media.api.config.MediaMode;

public class MediaModeHolder {
    public static MediaMode mediaMode = MediaMode.ofVideo();
}
