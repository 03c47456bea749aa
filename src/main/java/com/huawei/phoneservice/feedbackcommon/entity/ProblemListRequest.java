/*
 * Request body for listing problems. The constructor fixes the token, source code and problem id,
 * and pageSize and orderType are set through setters.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class ProblemListRequest {

    @com.google.gson.annotations.SerializedName("accessToken")
    private String accessToken;
    @com.google.gson.annotations.SerializedName("problemSourceCode")
    private String problemSourceCode;
    @com.google.gson.annotations.SerializedName("problemId")
    private String problemId;
    /**
     * Both ints stay 0 when their setters are not called. Gson still sends those zeros, because
     * primitive fields are always serialized.
     */
    @com.google.gson.annotations.SerializedName("pageSize")
    private int pageSize;
    @com.google.gson.annotations.SerializedName("orderType")
    private int orderType;

    public ProblemListRequest(String accessToken, String problemSourceCode, String problemId) {
        this.accessToken = accessToken;
        this.problemSourceCode = problemSourceCode;
        this.problemId = problemId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
