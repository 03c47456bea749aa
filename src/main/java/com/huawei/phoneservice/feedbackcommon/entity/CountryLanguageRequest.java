/*
 * Gson request body that sends a country code and a language under the JSON keys countryCode and
 * language, both set once by the constructor.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class CountryLanguageRequest {

    @com.google.gson.annotations.SerializedName("countryCode")
    private String countryCode;

    @com.google.gson.annotations.SerializedName("language")
    private String language;

    public CountryLanguageRequest(String countryCode, String language) {
        this.countryCode = countryCode;
        this.language = language;
    }
}
