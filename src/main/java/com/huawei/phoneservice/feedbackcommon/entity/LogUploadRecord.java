/*
 * Log-upload record whose first seven fields are filled by FaqSdk lookups when the object is
 * created. The file flag and upload time are set afterwards through setters. It is both
 * Serializable and Gson-annotated, so it can be kept as a Java object or sent as JSON.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;

public class LogUploadRecord implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored records readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -3641436311375093508L;
    @com.google.gson.annotations.SerializedName("appID")
    private String appId = FaqSdk.getSdk().getSdk("logServerAppId");
    /**
     * Read from the SDK key shaSN, whereas LogUploadRequest takes this value as a constructor
     * argument.
     */
    @com.google.gson.annotations.SerializedName("shaSN")
    private String shaSn = FaqSdk.getSdk().getSdk("shaSN");
    @com.google.gson.annotations.SerializedName("model")
    private String model = FaqSdk.getSdk().getSdk("model");
    @com.google.gson.annotations.SerializedName("romVersion")
    private String romVersion = FaqSdk.getSdk().getSdk("romVersion");
    @com.google.gson.annotations.SerializedName("emuiVersion")
    private String emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
    @com.google.gson.annotations.SerializedName("osVersion")
    private String osVersion = FaqSdk.getSdk().getSdk("osVersion");
    /**
     * The JSON key countryCode is filled from the SDK key country, not from a key named
     * countryCode.
     */
    @com.google.gson.annotations.SerializedName("countryCode")
    private String countryCode = FaqSdk.getSdk().getSdk("country");
    @com.google.gson.annotations.SerializedName("fileUniqueFlag")
    private String fileUniqueFlag;
    @com.google.gson.annotations.SerializedName("uploadTime")
    private String uploadTime;


    public void setFileUniqueFlag(String fileUniqueFlag) {
        this.fileUniqueFlag = fileUniqueFlag;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
