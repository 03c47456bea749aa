/*
 * Request body for a patch upload. appId comes from a FaqSdk lookup in its initializer. The
 * constructor takes shaSn and countryCode from the caller, fetches model and three version strings
 * from FaqSdk, and sets patchVer. fileUniqueFlag is set afterwards. Its structure matches
 * LogUploadRequest plus a patchVer field.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

public class PatchUploadRequest {

    @com.google.gson.annotations.SerializedName("appID")
    private String appId = FaqSdk.getSdk().getSdk("logServerAppId");

    @com.google.gson.annotations.SerializedName("shaSN")
    private String shaSn;

    @com.google.gson.annotations.SerializedName("model")
    private String model;

    @com.google.gson.annotations.SerializedName("romVersion")
    private String romVersion;

    @com.google.gson.annotations.SerializedName("emuiVersion")
    private String emuiVersion;

    @com.google.gson.annotations.SerializedName("osVersion")
    private String osVersion;

    @com.google.gson.annotations.SerializedName("countryCode")
    private String countryCode;
    @com.google.gson.annotations.SerializedName("patchVer")
    private String patchVer;
    @com.google.gson.annotations.SerializedName("fileUniqueFlag")
    private String fileUniqueFlag;

    /**
     * PatchUploadRequest
     *
     * @param shaSn      shaSn
     * @param countryCode countryCode
     */
    public PatchUploadRequest(String shaSn, String countryCode) {
        this.shaSn = shaSn;
        this.model = FaqSdk.getSdk().getSdk("model");
        this.romVersion = FaqSdk.getSdk().getSdk("romVersion");
        this.emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
        this.osVersion = FaqSdk.getSdk().getSdk("osVersion");
        this.countryCode = countryCode;
        // Assigned here rather than at the declaration, with the same "0" that PatchCheckRequest
        // and PatchFileInfo use as their initializer.
        this.patchVer = "0";
    }

    public void setFileUniqueFlag(String fileUniqueFlag) {
        this.fileUniqueFlag = fileUniqueFlag;
    }

}
