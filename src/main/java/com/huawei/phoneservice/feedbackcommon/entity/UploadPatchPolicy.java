/*
 * Holds a patch upload policy parsed by Gson. The patch version, count and size are all kept as
 * strings, and only the count has a getter.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 补丁包上传策略
 */
public class UploadPatchPolicy {
    @SerializedName("patchVer")
    private String patchVer;

    @SerializedName("patchNum")
    private String patchNum;

    @SerializedName("patchSize")
    private String patchSize;

    public String getPatchNum() {
        return patchNum;
    }

    @Override
    public String toString() {
        // Prints all three fields on one line in the form UploadPatchPolicyList{patchVer='…',
        // patchNum='…', patchSize='…'}.
        return "UploadPatchPolicyList{" +
                "patchVer='" + patchVer + '\'' +
                ", patchNum='" + patchNum + '\'' +
                ", patchSize='" + patchSize + '\'' +
                '}';
    }
}
