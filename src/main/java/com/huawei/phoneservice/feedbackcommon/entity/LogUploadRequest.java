/*
 * Request body for a log upload, built in three stages. The appId initializer looks up its value
 * in FaqSdk. The constructor takes shaSn and countryCode from the caller and fetches model and
 * three version strings from FaqSdk. The file flag and upload time are added later by setters.
 * Unlike LogUploadRecord, shaSn and countryCode come from the caller rather than the SDK.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

public class LogUploadRequest {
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
    @com.google.gson.annotations.SerializedName("fileUniqueFlag")
    private String fileUniqueFlag;
    @com.google.gson.annotations.SerializedName("uploadTime")
    private String uploadTime;

    /**
     * LogUploadRequest
     *
     * @param shaSn      shaSn
     * @param countryCode countryCode
     */
    public LogUploadRequest(String shaSn, String countryCode) {
        this.shaSn = shaSn;
        // These four lookups run on every construction, so the values reflect the SDK state at
        // that moment.
        this.model = FaqSdk.getSdk().getSdk("model");
        this.romVersion = FaqSdk.getSdk().getSdk("romVersion");
        this.emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
        this.osVersion = FaqSdk.getSdk().getSdk("osVersion");
        this.countryCode = countryCode;
    }

    public void setFileUniqueFlag(String fileUniqueFlag) {
        this.fileUniqueFlag = fileUniqueFlag;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

}
