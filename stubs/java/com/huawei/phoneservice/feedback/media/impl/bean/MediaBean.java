// Stand-in for the feedback SDK's media bean passed to its screens (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.bean;

import com.huawei.phoneservice.feedback.media.api.model.Media;

import java.io.Serializable;

public class MediaBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Media mMedia;

    private MediaBean(Media media) {
        mMedia = media;
    }

    public static MediaBean fromMedia(Media media) {
        return new MediaBean(media);
    }

    public Media getMedia() {
        return mMedia;
    }
}
