/*
 * Serializable folder entry holding a cover, name, folder string, item count and id; the three
 * string getters return the literal "unknown" instead of null.
 */
package com.huawei.phoneservice.feedback.media.api.model;

import java.io.Serializable;

/**
 * This is an entity class.
 * <p>
 * This class contains information about the media folder.
 */
public class MediaFolder implements Serializable {
    private static final long serialVersionUID = 830616963410733403L;
    private String cover, name, folder;
    private int count;
    /**
     * A folder reports -2 until setId is called.
     */
    private long id = -2;

    public long getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Callers never get null here, but they cannot tell a folder whose value really is "unknown"
     * from one that was never set.
     */
    public String getFolder() {
        return folder == null ? "unknown" : folder;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover == null ? "unknown" : cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name == null ? ("unknown") : name;
    }

    public int getCount() {
        return count;
    }

}
