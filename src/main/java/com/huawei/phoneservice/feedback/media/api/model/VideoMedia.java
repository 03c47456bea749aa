/*
 * Video kind of Media that keeps the duration passed to createMedia, separately from the base
 * durationMs.
 */
package com.huawei.phoneservice.feedback.media.api.model;

public class VideoMedia extends Media {
    private long duration;

    public VideoMedia() {
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
