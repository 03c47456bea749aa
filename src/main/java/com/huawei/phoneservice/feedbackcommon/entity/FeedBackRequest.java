/*
 * Describes a request for a page of feedback problems. It is filled through plain setters and
 * serialized by Gson under the annotated JSON keys.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 反馈问题列表请求实体类
 */
public class FeedBackRequest {
    @SerializedName("accessToken")
    private String accessToken;

    /**
     * orderType is a primitive int, so it is sent as 0 when never set rather than being left out.
     */
    @SerializedName("orderType")
    private int orderType;

    /**
     * pageSize is also an int and goes out as 0 unless set, so the caller should set it before
     * sending.
     */
    @SerializedName("pageSize")
    private int pageSize;

    /**
     * The string fields stay null until set, and Gson's default configuration drops null fields
     * from the JSON.
     */
    @SerializedName("problemId")
    private String problemId;

    @SerializedName("problemSourceCode")
    private String problemSourceCode;

    @SerializedName("startWith")
    private String startWith;

    public String getAccessToken() {
        return accessToken;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getProblemId() {
        return problemId;
    }

    public String getProblemSourceCode() {
        return problemSourceCode;
    }

    public String getStartWith() {
        return startWith;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public void setProblemSourceCode(String problemSourceCode) {
        this.problemSourceCode = problemSourceCode;
    }

    public void setStartWith(String startWith) {
        this.startWith = startWith;
    }
}
