/*
 * Request body for submitting a feedback problem. Callers fill it through setters, and Gson then
 * serializes it using the names in the SerializedName annotations. It gathers locale codes, the
 * problem category and description, contact, device and version strings, attachment entries, a log
 * path and upload entries. It also holds fields that point to an earlier problem or record. There
 * are no getters and no constructor beyond the default, so Java code only writes these values and
 * they are read back only through serialization.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import java.util.List;

public class FeedbackSubmitRequest {

    @com.google.gson.annotations.SerializedName("problemSourceCode")
    private String problemSourceCode;

    @com.google.gson.annotations.SerializedName("countryCode")
    private String countryCode;

    @com.google.gson.annotations.SerializedName("languageCode")
    private String languageCode;

    @com.google.gson.annotations.SerializedName("emuiLanguageCode")
    private String emuiLanguageCode;


    /**
     * Attachment entries as plain strings. setAttachs stores the caller's list reference rather
     * than a copy.
     */
    @com.google.gson.annotations.SerializedName("attachs")
    private List<String> attachs;

    @com.google.gson.annotations.SerializedName("problemCatalogCode")
    private String problemCatalogCode;

    @com.google.gson.annotations.SerializedName("problemDesc")
    private String problemDesc;

    @com.google.gson.annotations.SerializedName("logPath")
    private String logPath;

    @com.google.gson.annotations.SerializedName("contact")
    private String contact;

    /**
     * Sent under the key sn, which is separate from the shaSN key used by the log and patch
     * entities.
     */
    @com.google.gson.annotations.SerializedName("sn")
    private String sn;

    @com.google.gson.annotations.SerializedName("emuiVersion")
    private String emuiVersion;

    @com.google.gson.annotations.SerializedName("appVersion")
    private String appVersion;

    /**
     * The JSON key is the all-lowercase softversion, unlike the camelCase keys around it. Changing
     * the annotation would change the key the server receives.
     */
    @com.google.gson.annotations.SerializedName("softversion")
    private String softversion;

    @com.google.gson.annotations.SerializedName("model")
    private String model;

    @com.google.gson.annotations.SerializedName("accessToken")
    private String accessToken;

    @com.google.gson.annotations.SerializedName("parentProblemId")
    private String parentProblemId;

    /**
     * Sent as srno, while ProblemPageData reads a similar value under the different key srcno.
     */
    @com.google.gson.annotations.SerializedName("srno")
    private String srno;

    /**
     * Boxed Long, so an unset id stays null, and with Gson's default settings null fields are left
     * out of the JSON. FileIdentity instead uses a primitive long, which is written even when it
     * is 0.
     */
    @com.google.gson.annotations.SerializedName("id")
    private Long id;

    @com.google.gson.annotations.SerializedName("uniqueCode")
    private String uniqueCode;

    /**
     * List of FeedbackZipBean entries. setUploadUrls keeps the caller's reference, so later
     * changes to that list appear in the serialized request.
     */
    @com.google.gson.annotations.SerializedName("uploadUrls")
    private List<FeedbackZipBean > uploadUrls;

    public void setId(Long id) {
        this.id = id;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAttachs(List<String> attachs) {
        this.attachs = attachs;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUploadUrls(List<FeedbackZipBean> uploadUrls) {
        this.uploadUrls = uploadUrls;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmuiLanguageCode(String emuiLanguageCode) {
        this.emuiLanguageCode = emuiLanguageCode;
    }

    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setParentProblemId(String parentProblemId) {
        this.parentProblemId = parentProblemId;
    }

    public void setProblemCatalogCode(String problemCatalogCode) {
        this.problemCatalogCode = problemCatalogCode;
    }

    public void setProblemDesc(String problemDesc) {
        this.problemDesc = problemDesc;
    }

    public void setProblemSourceCode(String problemSourceCode) {
        this.problemSourceCode = problemSourceCode;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }
}
