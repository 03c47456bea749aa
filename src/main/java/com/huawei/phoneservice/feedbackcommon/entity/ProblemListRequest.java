package com.huawei.phoneservice.feedbackcommon.entity;

/**
 * pageSize and orderType stay 0 unless their setters are called, and 0 is then what gets sent.
 */
public class ProblemListRequest {

    @com.google.gson.x.c_2("accessToken")
    private String accessToken;
    @com.google.gson.x.c_2("problemSourceCode")
    private String problemSourceCode;
    @com.google.gson.x.c_2("problemId")
    private String problemId;
    @com.google.gson.x.c_2("pageSize")
    private int pageSize;
    @com.google.gson.x.c_2("orderType")
    private int orderType;

    /**
     * Arguments follow field order: token, source code, problem id.
     */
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
