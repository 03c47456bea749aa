/*
 * Pairs a uniqueCode string with a numeric id for Gson. The primitive id defaults to 0 and is
 * serialized even when setId is never called.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class FileIdentity {

    @com.google.gson.annotations.SerializedName("uniqueCode")
    private String uniqueCode;

    @com.google.gson.annotations.SerializedName("id")
    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

}
