/*
 * Gson model of switch status data: each field maps to the JSON key named in its @SerializedName.
 * @Expose keeps the field when the Gson instance is built to skip unannotated fields. Every value
 * stays a string, and nothing here converts or checks it. The getters and setters only read and
 * assign the fields.
 */
package com.huawei.parentcontrol.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseStrategyInfo;

/**
 * Switch status information definition.
 *
 */
public class NewSwitchStatusInfo extends BaseStrategyInfo {
    /**
     * Maps the JSON key content and keeps its text as given.
     */
    @Expose
    @SerializedName("content")
    private String mContent;
    /**
     * The fields named ...Control each map one JSON key of the same name ending in Control:
     * install, intelligent, market, music, reader, service, video and web.
     */
    @Expose
    @SerializedName("installControl")
    private String mInstallControl;
    @Expose
    @SerializedName("intelligentControl")
    private String mIntelligentControl;
    /**
     * The isSupport... and is...SupportRating fields are stored as strings, with no conversion to
     * boolean here.
     */
    @Expose
    @SerializedName("isIntelligentSupportRating")
    private String mIsIntelligentSupportRating;
    @Expose
    @SerializedName("isServiceSupportRating")
    private String mIsServiceSupportRating;
    @Expose
    @SerializedName("isSupportMarketRating")
    private String mIsSupportMarketRating;
    @Expose
    @SerializedName("isSupportMusicRating")
    private String mIsSupportMusicRating;
    /**
     * The JSON key is spelled isSupporReaderRating, unlike the field and its accessors. Incoming
     * data must use that exact key, or the field stays null.
     */
    @Expose
    @SerializedName("isSupporReaderRating")
    private String mIsSupportReaderRating;
    @Expose
    @SerializedName("isSupportVideoRating")
    private String mIsSupportVideoRating;
    @Expose
    @SerializedName("marketControl")
    private String mMarketControl;
    @Expose
    @SerializedName("musicControl")
    private String mMusicControl;
    @Expose
    @SerializedName("readerControl")
    private String mReaderControl;
    @Expose
    @SerializedName("serviceControl")
    private String mServiceControl;
    @Expose
    @SerializedName("videoControl")
    private String mVideoControl;
    @Expose
    @SerializedName("webControl")
    private String mWebControl;

    /**
     * Each getter returns the stored string, which is null for any key absent from the parsed JSON
     * or never set.
     */
    public String getContent() {
        return mContent;
    }

    public String getInstallControl() {
        return mInstallControl;
    }

    public String getIntelligentControl() {
        return mIntelligentControl;
    }

    public String getIsIntelligentSupportRating() {
        return mIsIntelligentSupportRating;
    }

    public String getIsServiceSupportRating() {
        return mIsServiceSupportRating;
    }

    public String getIsSupportMarketRating() {
        return mIsSupportMarketRating;
    }

    public String getIsSupportMusicRating() {
        return mIsSupportMusicRating;
    }

    /**
     * Reads the value that came from the isSupporReaderRating key.
     */
    public String getIsSupportReaderRating() {
        return mIsSupportReaderRating;
    }

    public String getIsSupportVideoRating() {
        return mIsSupportVideoRating;
    }

    public String getMarketControl() {
        return mMarketControl;
    }

    public String getMusicControl() {
        return mMusicControl;
    }

    public String getReaderControl() {
        return mReaderControl;
    }

    public String getServiceControl() {
        return mServiceControl;
    }

    public String getVideoControl() {
        return mVideoControl;
    }

    public String getWebControl() {
        return mWebControl;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setInstallControl(String installControl) {
        mInstallControl = installControl;
    }

    public void setIntelligentControl(String intelligentControl) {
        mIntelligentControl = intelligentControl;
    }

    public void setIsIntelligentSupportRating(String isIntelligentSupportRating) {
        mIsIntelligentSupportRating = isIntelligentSupportRating;
    }

    public void setIsServiceSupportRating(String isServiceSupportRating) {
        mIsServiceSupportRating = isServiceSupportRating;
    }

    public void setIsSupportMarketRating(String isSupportMarketRating) {
        mIsSupportMarketRating = isSupportMarketRating;
    }

    public void setIsSupportMusicRating(String isSupportMusicRating) {
        mIsSupportMusicRating = isSupportMusicRating;
    }

    public void setIsSupportReaderRating(String isSupportReaderRating) {
        mIsSupportReaderRating = isSupportReaderRating;
    }

    public void setIsSupportVideoRating(String isSupportVideoRating) {
        mIsSupportVideoRating = isSupportVideoRating;
    }

    public void setMarketControl(String marketControl) {
        mMarketControl = marketControl;
    }

    public void setMusicControl(String musicControl) {
        mMusicControl = musicControl;
    }

    public void setReaderControl(String readerControl) {
        mReaderControl = readerControl;
    }

    public void setServiceControl(String serviceControl) {
        mServiceControl = serviceControl;
    }

    public void setVideoControl(String videoControl) {
        mVideoControl = videoControl;
    }

    public void setWebControl(String webControl) {
        mWebControl = webControl;
    }
}
