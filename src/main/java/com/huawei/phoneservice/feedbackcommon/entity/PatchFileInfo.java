/*
 * Describes one file for a patch exchange. Device and version fields are filled from FaqSdk
 * lookups at creation, while patchVer, logType and others start with fixed values. The caller
 * supplies the file name, the two sizes, the patch count and the hash list through setters. The
 * class is Serializable and Gson-annotated like the other patch entities.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;
import java.util.List;

public class PatchFileInfo implements Serializable {

    private static final long serialVersionUID = -8115898618013300188L;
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
    @com.google.gson.annotations.SerializedName("patchVer")
    private String patchVer = "0";
    @com.google.gson.annotations.SerializedName("fileName")
    private String fileName;
    /**
     * fileSize and patchSize are long, so values above 2,147,483,647 fit, while patchNum is an
     * int.
     */
    @com.google.gson.annotations.SerializedName("fileSize")
    private long fileSize;
    @com.google.gson.annotations.SerializedName("patchSize")
    private long patchSize;
    /**
     * Set on its own. This class does no arithmetic linking patchNum to fileSize or patchSize.
     */
    @com.google.gson.annotations.SerializedName("patchNum")
    private int patchNum;
    @com.google.gson.annotations.SerializedName("logType")
    private int logType = 0;
    @com.google.gson.annotations.SerializedName("others")
    private String others = "test";
    /**
     * List of FileHash entries, stored by reference in setFileHashList. It stays null until that
     * setter is called.
     */
    @com.google.gson.annotations.SerializedName("fileHashList")
    private List<FileHash> fileHashList;

    public void setPatchNum(int patchNum) {
        this.patchNum = patchNum;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileHashList(List<FileHash> fileHashList) {
        this.fileHashList = fileHashList;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

}
