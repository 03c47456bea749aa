package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

/**
 * Same layout as LogUploadRecord, except the serial number and country are passed in. appId is
 * still read from FaqSdk by its initializer.
 */
public class LogUploadRequest {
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
    @com.google.gson.x.c_2("fileUniqueFlag")
    private String fileUniqueFlag;
    @com.google.gson.x.c_2("uploadTime")
    private String uploadTime;

    /**
     * LogUploadRequest
     *
     * @param shaSn      shaSn
     * @param countryCode countryCode
     */
    public LogUploadRequest(String shaSn, String countryCode) {
        this.shaSn = shaSn;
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
