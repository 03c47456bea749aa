package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

/**
 * appId is set by its field initializer, which runs before the constructor body. The other device
 * fields are read from FaqSdk inside the constructor.
 */
public class PatchUploadRequest {

    @com.google.gson.x.c_2("appID")
    private String appId = FaqSdk.getSdk().getSdk("logServerAppId");

    @com.google.gson.x.c_2("shaSN")
    private String shaSn;

    @com.google.gson.x.c_2("model")
    private String model;

    @com.google.gson.x.c_2("romVersion")
    private String romVersion;

    @com.google.gson.x.c_2("emuiVersion")
    private String emuiVersion;

    @com.google.gson.x.c_2("osVersion")
    private String osVersion;

    @com.google.gson.x.c_2("countryCode")
    private String countryCode;
    @com.google.gson.x.c_2("patchVer")
    private String patchVer;
    @com.google.gson.x.c_2("fileUniqueFlag")
    private String fileUniqueFlag;

    /**
     * PatchUploadRequest
     *
     * @param shaSn      shaSn
     * @param countryCode countryCode
     */
    public PatchUploadRequest(String shaSn, String countryCode) {
        // Serial number and country come from the caller, not from FaqSdk, unlike in
        // PatchCheckRequest.
        this.shaSn = shaSn;
        this.model = FaqSdk.getSdk().getSdk("model");
        this.romVersion = FaqSdk.getSdk().getSdk("romVersion");
        this.emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
        this.osVersion = FaqSdk.getSdk().getSdk("osVersion");
        this.countryCode = countryCode;
        // Fixed at "0"; no setter changes it.
        this.patchVer = "0";
    }

    public void setFileUniqueFlag(String fileUniqueFlag) {
        this.fileUniqueFlag = fileUniqueFlag;
    }

}
