package com.huawei.phoneservice.feedbackcommon.entity;

import java.io.Serializable;

/**
 * Same envelope shape as SubmitResponse, with QueryResultData as the data. responseDesc has no
 * getter.
 */
public class QueryResponse implements Serializable {

    private static final long serialVersionUID = -8764490769713094093L;
    @com.google.gson.x.c_2("responseData")
    private QueryResultData responseData;

    @com.google.gson.x.c_2("responseCode")
    private String responseCode;

    @com.google.gson.x.c_2("responseDesc")
    private String responseDesc;

    public String getResponseCode() {
        return responseCode;
    }

    public QueryResultData getResponseData() {
        return responseData;
    }

}
