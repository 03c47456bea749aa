/*
 * Holds the SHA-256 and size of one file for a log upload, and the caller sets both.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 对象hash相关参数
 */
public class FileHash implements Serializable {
    private static final long serialVersionUID = -8045680007893341280L;

    @SerializedName("fileSha256")
    private String fileSha256;

    @SerializedName("fileSize")
    private long fileSize;

    @SerializedName("fileMd5")
    private String fileMd5;

    /**
     * fileMd5 has no setter, so after construction it holds the empty string, and that is what
     * Gson writes.
     */
    public FileHash() {
        fileMd5 = "";
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSha256(String fileSha256) {
        this.fileSha256 = fileSha256;
    }
}
