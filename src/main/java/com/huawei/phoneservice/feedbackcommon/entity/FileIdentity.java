package com.huawei.phoneservice.feedbackcommon.entity;

public class FileIdentity {

    @com.google.gson.x.c_2("uniqueCode")
    private String uniqueCode;

    @com.google.gson.x.c_2("id")
    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

}
