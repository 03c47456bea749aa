/*
 * Carries content and per-feature control switch values between JSON and code through Gson,
 * extending BaseStrategyInfo. Each private field maps to the JSON key named in its @SerializedName
 * and is kept as raw text. No value is converted to a boolean or number, so callers compare
 * strings. Only content has a setter; the control values arrive when Gson fills the private
 * fields.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SwitchStatusInfo extends BaseStrategyInfo {
    /**
     * Stays null when the JSON has no content key, and setContent is the only way code outside
     * Gson can change it.
     */
    @Expose
    @SerializedName("content")
    private String mContent;

    @Expose
    @SerializedName("eduAnswerControl")
    private String mEduAnswerControl;

    @Expose
    @SerializedName("installControl")
    private String mInstallControl;

    @Expose
    @SerializedName("intelligentControl")
    private String mIntelligentControl;

    @Expose
    @SerializedName("marketControl")
    private String mMarketControl;

    @Expose
    @SerializedName("metaServiceControl")
    private String mMetaServiceControl;

    @Expose
    @SerializedName("musicControl")
    private String mMusicControl;

    @Expose
    @SerializedName("readerControl")
    private String mReaderControl;

    @Expose
    @SerializedName("videoControl")
    private String mVideoControl;

    public String getContent() {
        return mContent;
    }

    public String getEduAnswerControl() {
        return mEduAnswerControl;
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

    public String getMetaServiceControl() {
        return mMetaServiceControl;
    }

    public String getMusicControl() {
        return mMusicControl;
    }

    public String getReaderControl() {
        return mReaderControl;
    }

    public String getVideoControl() {
        return mVideoControl;
    }

    /**
     * The only setter in the class, so the switch fields below can't be changed here after Gson
     * fills them.
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Prints content alone, so a log of this object shows none of the control switch values.
     */
    @Override
    public String toString() {
        return "content: " + mContent;
    }
}
