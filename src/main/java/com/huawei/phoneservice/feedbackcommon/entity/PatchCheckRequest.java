/*
 * Patch-check request in which every field except fileUniqueFlag gets its value at creation. Seven
 * fields come from FaqSdk lookups, and patchVer is fixed at "0". Only fileUniqueFlag is set
 * afterwards, through its setter. The class is both Serializable and Gson-annotated.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;

public class PatchCheckRequest implements Serializable {

    private static final long serialVersionUID = 7368877497797411927L;
    @com.google.gson.annotations.SerializedName("appID")
    private String appId = FaqSdk.getSdk().getSdk("logServerAppId");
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
    @com.google.gson.annotations.SerializedName("countryCode")
    private String countryCode = FaqSdk.getSdk().getSdk("country");
    /**
     * Holds the string "0" rather than a number, so the JSON carries it quoted. Nothing in this
     * class changes it.
     */
    @com.google.gson.annotations.SerializedName("patchVer")
    private String patchVer = "0";
    @com.google.gson.annotations.SerializedName("fileUniqueFlag")
    private String fileUniqueFlag;

    public void setFileUniqueFlag(String fileUniqueFlag) {
        this.fileUniqueFlag = fileUniqueFlag;
    }

}
