/*
 * Image kind of Media; setDuration accepts a value but stores nothing.
 */
package com.huawei.phoneservice.feedback.media.api.model;

public class ImageMedia extends Media {

    public ImageMedia() {
    }

    public void setDuration(long duration) {
    }
}
