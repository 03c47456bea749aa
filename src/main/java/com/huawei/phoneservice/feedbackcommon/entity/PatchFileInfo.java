package com.huawei.phoneservice.feedbackcommon.entity;

import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;
import java.util.List;

/**
 * patchVer, logType and others have no setters, so they are always sent as "0", 0 and "test".
 */
public class PatchFileInfo implements Serializable {

    private static final long serialVersionUID = -8115898618013300188L;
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
    @com.google.gson.x.c_2("fileName")
    private String fileName;
    @com.google.gson.x.c_2("fileSize")
    private long fileSize;
    @com.google.gson.x.c_2("patchSize")
    private long patchSize;
    @com.google.gson.x.c_2("patchNum")
    private int patchNum;
    @com.google.gson.x.c_2("logType")
    private int logType = 0;
    @com.google.gson.x.c_2("others")
    private String others = "test";
    @com.google.gson.x.c_2("fileHashList")
    private List<FileHash> fileHashList;

    /**
     * The patch count and both sizes are not checked against each other or against fileHashList
     * here.
     */
    public void setPatchNum(int patchNum) {
        this.patchNum = patchNum;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show up in
     * this object.
     */
    public void setFileHashList(List<FileHash> fileHashList) {
        this.fileHashList = fileHashList;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

}
