/*
 * Wraps the language code returned by an ISO language query. It can be parsed by Gson, passed
 * between Android components as a Parcelable, or stored through Java serialization. The Parcel
 * form holds just the one string: writeToParcel writes it, and the protected constructor that
 * CREATOR calls reads it back.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查询ISO语言代码返回实体类
 */
@Keep
public class QueryIsoLanguageResponse implements Parcelable, Serializable {
    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<QueryIsoLanguageResponse> CREATOR =
            new Parcelable.Creator<QueryIsoLanguageResponse>() {

                @Override
                public QueryIsoLanguageResponse createFromParcel(Parcel parcel) {
                    return new QueryIsoLanguageResponse(parcel);
                }

                @Override
                public QueryIsoLanguageResponse[] newArray(int size) {
                    return new QueryIsoLanguageResponse[size];
                }
            };

    private static final long serialVersionUID = 1084303714530711384L;

    @SerializedName("langCode")
    private String langCode;

    /**
     * The constructor reads exactly the one string written by writeToParcel, so the two must
     * change together.
     */
    protected QueryIsoLanguageResponse(Parcel in) {
        langCode = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(langCode);
    }
}
