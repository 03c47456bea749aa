/*
 * Gson request body with one field, emuiLang, set only by the constructor.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class EmuiLanguageRequest {

    @com.google.gson.annotations.SerializedName("emuiLang")
    private String emuiLang;

    public EmuiLanguageRequest(String emuiLang) {
        this.emuiLang = emuiLang;
    }
}
