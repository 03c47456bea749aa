/*
 * Serializable record of one media file's metadata. createMedia picks a subtype from the MIME type
 * and then fills every common field through the setters. reset is an empty hook that OtherMedia
 * and VideoMedia override.
 */
package com.huawei.phoneservice.feedback.media.api.model;

import com.huawei.phoneservice.feedback.media.impl.configs.MediaFileFilters;

import java.io.Serializable;

public class Media implements Serializable {
    private static final long serialVersionUID = 427422692102374304L;
    /**
     * Unset strings stay null, and these getters return them unchanged, without the "unknown"
     * placeholder that MediaFolder uses.
     */
    private String path, mimeType, name, thumbnail, author;
    private int width, height;
    private long id, dateAdded, durationMs, dateModified, size;


    /**
     * The argument order matters: duration reaches only the image and video variants, while
     * durationMs is stored on every result.
     */
    public static Media createMedia(long dateAdded, String name, String thumbnail, String author, String path,
                                    long duration, String mimeType, int width, int height, long id, long durationMs, long
                                            dateModified, long size) {
        Media media;
        // The checks run in the order other, image, video, so a MIME type matching several filters
        // takes the first match, and one matching none gives a plain Media.
        if (MediaFileFilters.isOther(mimeType)) {
            media = new OtherMedia();
        } else if (MediaFileFilters.isImage(mimeType)) {
            ImageMedia imageMedia = new ImageMedia();
            media = imageMedia;
            // ImageMedia discards this value, so only VideoMedia keeps a duration beside
            // durationMs.
            imageMedia.setDuration(duration);
        } else if (MediaFileFilters.isVideo(mimeType)) {
            VideoMedia videoMedia = new VideoMedia();
            media = videoMedia;
            videoMedia.setDuration(duration);
        } else {
            media = new Media();
        }

        // The common fields are set after the subtype is chosen, so each branch returns a fully
        // populated object.
        media.setDateAdded(dateAdded);
        media.setName(name);
        media.setThumbnail(thumbnail);
        media.setAuthor(author);
        media.setPath(path);
        media.setMimeType(mimeType);
        media.setWidth(width);
        media.setHeight(height);
        media.setId(id);
        media.setDurationMs(durationMs);
        media.setDateModified(dateModified);
        media.setSize(size);
        return media;
    }

    /**
     * Does nothing here; the subclasses that override it only call this version.
     */
    public void reset() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAuthor() {
        return author;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getHeight() {
        return height;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
