package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;

/**
 * Device fields are read from FaqSdk when the object is created. A request built before the SDK
 * holds these values keeps whatever it got at that moment.
 */
public class PatchCheckRequest implements Serializable {

    private static final long serialVersionUID = 7368877497797411927L;
    @com.google.gson.x.c_2("appID")
    private String appId = FaqSdk.getSdk().getSdk("logServerAppId");
    @com.google.gson.x.c_2("shaSN")
    private String shaSn = FaqSdk.getSdk().getSdk("shaSN");
    @com.google.gson.x.c_2("model")
    private String model = FaqSdk.getSdk().getSdk("model");
    @com.google.gson.x.c_2("romVersion")
    private String romVersion = FaqSdk.getSdk().getSdk("romVersion");
    @com.google.gson.x.c_2("emuiVersion")
    private String emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
    @com.google.gson.x.c_2("osVersion")
    private String osVersion = FaqSdk.getSdk().getSdk("osVersion");
    @com.google.gson.x.c_2("countryCode")
    private String countryCode = FaqSdk.getSdk().getSdk("country");
    @com.google.gson.x.c_2("patchVer")
    private String patchVer = "0";
    @com.google.gson.x.c_2("fileUniqueFlag")
    private String fileUniqueFlag;

    public void setFileUniqueFlag(String fileUniqueFlag) {
        this.fileUniqueFlag = fileUniqueFlag;
    }

}
