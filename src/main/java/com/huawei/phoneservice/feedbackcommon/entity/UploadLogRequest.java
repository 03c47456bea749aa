/*
 * Describes a log file to be uploaded in patches. The constructor fills the device fields from the
 * caller and from FaqSdk, using the same keys as DeviceLogHeader, and fixes patchVer at "0" and
 * others at "test". The caller then sets the file name, size, log type, encryption key, patch
 * count, patch size and hash list through setters before Gson serializes the request under the
 * annotated keys.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;
import com.huawei.phoneservice.faq.base.util.FaqSdk;

import java.io.Serializable;
import java.util.List;

/**
 * 提交上传日志相关信息请求实体类
 */
public class UploadLogRequest implements Serializable {
    private static final long serialVersionUID = -2965823344242365762L;

    @SerializedName("logType")
    private int logType;

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileSize")
    private long fileSize;

    @SerializedName("encryptKey")
    private String encryptKey;

    /**
     * patchSize and patchNum are set separately by the caller, and the class does not derive
     * either one from fileSize.
     */
    @SerializedName("patchSize")
    private long patchSize;

    @SerializedName("patchNum")
    private int patchNum;

    /**
     * Each entry is a FileHash carrying a SHA-256 and a size.
     */
    @SerializedName("fileHashList")
    private List<FileHash> fileHashList;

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

    @SerializedName("patchVer")
    private String patchVer;

    @SerializedName("others")
    private String others;

    /**
     * 构造函数初始化成员变量
     *
     * @param sourceSn sn
     * @param countryCode 国家码
     */
    public UploadLogRequest(String sourceSn, String countryCode) {
        appId = FaqSdk.getSdk().getSdk("logServerAppId");
        shaSN = sourceSn;
        model = FaqSdk.getSdk().getSdk("model");
        romVersion = FaqSdk.getSdk().getSdk("romVersion");
        emuiVersion = FaqSdk.getSdk().getSdk("emuiVersion");
        osVersion = FaqSdk.getSdk().getSdk("osVersion");
        this.countryCode = countryCode;
        // patchVer and others have no setters, so these constructor values are the ones sent.
        patchVer = "0";
        others = "test";
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    /**
     * 设置文件Hash列表
     *
     * @param fileHashList 文件Hash列表
     */
    public void setFileHashList(List<FileHash> fileHashList) {
        // The list is stored by reference, so later changes the caller makes to it show up in this
        // request.
        this.fileHashList = fileHashList;
    }

    public void setPatchNum(int patchNum) {
        this.patchNum = patchNum;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
