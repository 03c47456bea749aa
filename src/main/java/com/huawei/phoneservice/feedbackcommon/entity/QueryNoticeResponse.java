/*
 * Holds a service notice returned by a query, namely its content plus the country code and
 * language it applies to. Gson fills it from JSON. It can also move between Android components as
 * a Parcelable or be stored through Java serialization, and the Parcel constructor and
 * writeToParcel share one fixed field order.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查询系统服务通告请求返回实体类
 */
@Keep
public class QueryNoticeResponse implements Parcelable, Serializable {
    /**
     * Android uses CREATOR to rebuild instances, calling the protected Parcel constructor below.
     */
    public static final Parcelable.Creator<QueryNoticeResponse> CREATOR =
            new Parcelable.Creator<QueryNoticeResponse>() {
                @Override
                public QueryNoticeResponse createFromParcel(Parcel parcel) {
                    return new QueryNoticeResponse(parcel);
                }

                @Override
                public QueryNoticeResponse[] newArray(int size) {
                    return new QueryNoticeResponse[size];
                }
            };

    private static final long serialVersionUID = -3769914540947941717L;

    @SerializedName("content")
    private String content;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("language")
    private String language;

    /**
     * The fields are read in the order countryCode, language, content, and this must match
     * writeToParcel. If either side changes alone, values land in the wrong fields with no error
     * raised.
     */
    protected QueryNoticeResponse(Parcel in) {
        countryCode = in.readString();
        language = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay aligned with the Parcel constructor: countryCode first, then
        // language, then content.
        dest.writeString(countryCode);
        dest.writeString(language);
        dest.writeString(content);
    }
}
