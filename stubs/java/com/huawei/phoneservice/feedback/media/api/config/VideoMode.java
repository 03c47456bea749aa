// Stand-in for the feedback SDK's video media mode (not available from any registry); same options as ImageMode.
package com.huawei.phoneservice.feedback.media.api.config;

public class VideoMode extends ImageMode {
    private static final long serialVersionUID = 1L;

    public VideoMode(int mode) {
        super(mode);
    }
}
