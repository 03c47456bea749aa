/*
 * Request body pairing an access token with a problem id. Unlike the other entities here, both
 * fields are public and can be reassigned directly.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

public class ProblemAccessRequest {

    @com.google.gson.annotations.SerializedName("accessToken")
    public String accessToken;

    @com.google.gson.annotations.SerializedName("problemId")
    public String problemId;

    public ProblemAccessRequest(String accessToken, String problemId) {
        this.accessToken = accessToken;
        this.problemId = problemId;
    }
}
