/*
 * Carries one device's switch strategy, a content value plus eight per-category control values, as
 * a strategy PDU of type "switch". setSwitch copies all nine values and the parent, child and
 * device ids out of a NewSwitchStatusInfo. getSwitch builds a fresh NewSwitchStatusInfo from the
 * nine values, so the two methods convert between this PDU and that data object. In this class the
 * inherited ids are filled only by setSwitch.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.NewSwitchStatusInfo;

/**
 * 开关状态PDU
 */
public class SwitchStatusPdu extends StrategyPdu {

    /**
     * 内容
     */
    @Expose
    @SerializedName("content")
    private String mContent;

    /**
     * Each control field below is an opaque string copied to and from NewSwitchStatusInfo as is;
     * none of them is parsed or checked here.
     */
    @Expose
    @SerializedName("marketControl")
    private String mMarketControl;

    @Expose
    @SerializedName("installControl")
    private String mInstallControl;

    @Expose
    @SerializedName("intelligentControl")
    private String mIntelligentControl;

    @Expose
    @SerializedName("musicControl")
    private String mMusicControl;

    @Expose
    @SerializedName("videoControl")
    private String mVideoControl;

    @Expose
    @SerializedName("readerControl")
    private String mReaderControl;

    @Expose
    @SerializedName("webControl")
    private String mWebControl;

    @Expose
    @SerializedName("serviceControl")
    private String mServiceControl;

    /**
     * Fixes the inherited strategy type to "switch" at construction; nothing in this class changes
     * it afterwards.
     */
    public SwitchStatusPdu() {
        this.mStrategyType = "switch";
    }

    public String getContent() {
        return mContent;
    }

    public String getInstallControl() {
        return mInstallControl;
    }

    public String getIntelligentControl() {
        return mIntelligentControl;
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
        this.mContent = content;
    }

    public void setInstallControl(String installControl) {
        this.mInstallControl = installControl;
    }

    public void setIntelligentControl(String intelligentControl) {
        this.mIntelligentControl = intelligentControl;
    }

    public void setMarketControl(String marketControl) {
        this.mMarketControl = marketControl;
    }

    public void setMusicControl(String musicControl) {
        this.mMusicControl = musicControl;
    }

    public void setReaderControl(String readerControl) {
        this.mReaderControl = readerControl;
    }

    public void setServiceControl(String mServiceControl) {
        this.mServiceControl = mServiceControl;
    }

    /**
     * Returns a new object on each call, so changing it does not change this PDU; the inherited
     * parent, child and device ids are not copied into it.
     */
    public NewSwitchStatusInfo getSwitch() {
        NewSwitchStatusInfo newSwitchStatusInfo = new NewSwitchStatusInfo();
        newSwitchStatusInfo.setContent(mContent);
        newSwitchStatusInfo.setInstallControl(mInstallControl);
        newSwitchStatusInfo.setIntelligentControl(mIntelligentControl);
        newSwitchStatusInfo.setMarketControl(mMarketControl);
        newSwitchStatusInfo.setMusicControl(mMusicControl);
        newSwitchStatusInfo.setReaderControl(mReaderControl);
        newSwitchStatusInfo.setVideoControl(mVideoControl);
        newSwitchStatusInfo.setWebControl(mWebControl);
        newSwitchStatusInfo.setServiceControl(mServiceControl);
        return newSwitchStatusInfo;
    }

    /**
     * A null argument leaves every field as it was. Otherwise all nine values are overwritten,
     * nulls from the source included. initBaseInfo then takes the ids from the same object, which
     * compiles because NewSwitchStatusInfo is accepted where a BaseStrategyInfo is expected.
     */
    public void setSwitch(NewSwitchStatusInfo newSwitchStatusInfo) {
        if (newSwitchStatusInfo == null) {
            return;
        }
        mContent = newSwitchStatusInfo.getContent();
        mInstallControl = newSwitchStatusInfo.getInstallControl();
        mIntelligentControl = newSwitchStatusInfo.getIntelligentControl();
        mMarketControl = newSwitchStatusInfo.getMarketControl();
        mMusicControl = newSwitchStatusInfo.getMusicControl();
        mReaderControl = newSwitchStatusInfo.getReaderControl();
        mVideoControl = newSwitchStatusInfo.getVideoControl();
        mWebControl = newSwitchStatusInfo.getWebControl();
        mServiceControl = newSwitchStatusInfo.getServiceControl();
        initBaseInfo(newSwitchStatusInfo);
    }

    public void setVideoControl(String videoControl) {
        this.mVideoControl = videoControl;
    }

    public void setWebControl(String mWebControl) {
        this.mWebControl = mWebControl;
    }

    @Override
    public String toString() {
        // Builds a log line from content and the music, intelligent, install, market, video and
        // reader control values.
        return "content:" + mContent + ",musicControl:" + mMusicControl
                + ",mIntelligentControl:" + mIntelligentControl + ",mInstallControl:"
                + mInstallControl + ",mMarketControl:" + mMarketControl + ",mVideoControl:"
                + mVideoControl + ",mReaderControl:" + mReaderControl;
    }
}
