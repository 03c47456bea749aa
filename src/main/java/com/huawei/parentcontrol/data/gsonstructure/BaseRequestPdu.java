/*
 * Holds the base JSON request for the server, built on PhoneEnvironmentInfo. It adds the app id,
 * token type, site id, version and two flags, each with a default. initData copies the phone
 * environment fields into this object and fills the header with the EMUI SDK level and the app
 * version. Most setters return this, so calls can be chained. setScene and setTraceId write into
 * the current header object.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.data.Header;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 服务器请求的pdu格式抽象类
 */
public class BaseRequestPdu extends PhoneEnvironmentInfo {
    private static final String TAG = "BaseRequestPdu";

    private static final String DEFAULT_SITE_ID = "drcn";

    private static final int DEFAULT_AUTOMATIC = 0;

    private static final String DEFAULT_TOKEN_TYPE = "accessToken";

    private static final int DEFAULT_FOR_THIRD_PARTY = 0;

    /**
     * The default for the iVersion JSON field.
     */
    private static final int DEFAULT_VERSION = 3;

    @Expose
    @SerializedName("appId")
    private String mAppId;

    @Expose
    @SerializedName("tokenType")
    private String mTokenType = DEFAULT_TOKEN_TYPE;

    @Expose
    @SerializedName("siteId")
    private String mSiteId = DEFAULT_SITE_ID;

    @Expose
    @SerializedName("iVersion")
    private int mIVersion = DEFAULT_VERSION;

    @Expose
    @SerializedName("automatic")
    private int mAutomatic = DEFAULT_AUTOMATIC;

    @Expose
    @SerializedName("forThirdParty")
    private int mForThirdParty = DEFAULT_FOR_THIRD_PARTY;

    private Header mHeader = new Header();

    public String getAppId() {
        return mAppId;
    }

    public int getAutomatic() {
        return mAutomatic;
    }

    public int getForThirdParty() {
        return mForThirdParty;
    }

    public Header getHeader() {
        return mHeader;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public int getVersion() {
        return mIVersion;
    }

    /**
     * 初始化基本数据.
     *
     * @param environmentInfo 运行时环境信息.
     */
    public void initData(PhoneEnvironmentInfo environmentInfo) {
        // With a null argument nothing is copied and the header is not filled, so every field
        // keeps its earlier value.
        if (environmentInfo == null) {
            ParentControlLogger.logWarn(TAG, "environmentInfo is null");
            return;
        }
        this.setUserId(environmentInfo.getUserId());
        this.setUserName(environmentInfo.getUserName());

        this.setDeviceId(environmentInfo.getDeviceId());
        this.setDeviceType(environmentInfo.getDeviceType());
        this.setDeviceModel(environmentInfo.getDeviceModel());
        this.setDeviceName(environmentInfo.getDeviceName());
        this.setUserRole(environmentInfo.getUserRole());

        this.setOsVersion(environmentInfo.getOsVersion());
        this.setOsSdkVersion(environmentInfo.getOsSdkVersion());
        this.setHmsVersion(environmentInfo.getHmsVersion());
        this.setAppVersion(environmentInfo.getAppVersion());

        this.setNetEnv(environmentInfo.getNetEnv());
        this.setServiceToken(environmentInfo.getServiceToken());
        this.setGroupId(environmentInfo.getGroupId());
        // The app id is set to a fixed package string here, whatever the environment holds.
        this.setAppId("com.huawei.parentcontrol");

        // The header gets the EMUI SDK level as a decimal string.
        mHeader.setEmuiVersion(String.valueOf(BuildEx.VERSION.EMUI_SDK_INT));
        mHeader.setAppVersion(CommonUtils.getAppVersionName());
    }

    /**
     * Returns this as BaseRequestPdu, so a chain started on a subclass continues with the base
     * type.
     */
    public BaseRequestPdu setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public BaseRequestPdu setAutomatic(int automatic) {
        mAutomatic = automatic;
        return this;
    }

    public BaseRequestPdu setForThirdParty(int forThirdParty) {
        mForThirdParty = forThirdParty;
        return this;
    }

    /**
     * Replaces the header object, so later setScene and setTraceId calls write into the new one.
     */
    public void setHeader(Header header) {
        mHeader = header;
    }

    public void setScene(String scene) {
        mHeader.setScene(scene);
    }

    public BaseRequestPdu setSiteId(String siteId) {
        mSiteId = siteId;
        return this;
    }

    public BaseRequestPdu setTokenType(String tokenType) {
        mTokenType = tokenType;
        return this;
    }

    public void setTraceId(String traceId) {
        mHeader.setTraceId(traceId);
    }

    public BaseRequestPdu setVersion(int version) {
        mIVersion = version;
        return this;
    }

    @Override
    public String toString() {
        return "BaseRequestPdu{ " + "appId= " + mAppId + ", tokenType= " + mTokenType + ", siteId= " + mSiteId +
                ", iVersion= " + mIVersion + ", automatic= " + mAutomatic + ", forThirdParty= " + mForThirdParty + ", " +
                        "mHeader= " + mHeader;
    }
}
