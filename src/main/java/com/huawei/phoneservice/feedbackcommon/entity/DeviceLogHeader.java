/*
 * Builds a serializable header that describes the device for a log upload. The constructor fills
 * every field at once: the serial and country code come from the caller, and the app id, model and
 * version strings come from FaqSdk under fixed keys. Gson writes the fields under the annotated
 * JSON names, so appId goes out as appID.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;
import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;

/**
 * 日志上传消息头
 */
public class DeviceLogHeader implements Serializable {
    private static final long serialVersionUID = 735508157925975893L;

    @SerializedName("appID")
    private String appId;

    @SerializedName("shaSN")
    private String shaSN;

    @SerializedName("model")
    private String model;

    @SerializedName("romVersion")
    private String romVersion;

    @SerializedName("emuiVersion")
    private String emuiVersion;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("countryCode")
    private String countryCode;

    /**
     * 日志消息头构造函数
     *
     * @param sourceSn sn
     * @param countryCode 国家码
     */
    public DeviceLogHeader(String sourceSn, String countryCode) {
        // The FaqSdk values are read only here, so later changes to them do not reach a header
        // that already exists.
        appId = FaqSdk.getSdk().getSdk("logServerAppId");
        shaSN = sourceSn;
        model = FaqSdk.getSdk().getSdk("model");
        romVersion = FaqSdk.getSdk().getSdk("romVersion");
        emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
        osVersion = FaqSdk.getSdk().getSdk("osVersion");
        this.countryCode = countryCode;
    }
}
