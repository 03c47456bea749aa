/*
 * Carries a rating for one feedback problem. The caller sets the access token, problem id and
 * score through setters, and Gson writes them under the annotated keys. The score is kept as a
 * string, not a number.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 反馈问题评价实体类
 */
public class FeedBackRateRequest {
    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("problemId")
    private String problemId;

    @SerializedName("score")
    private String score;

    public String getAccessToken() {
        return accessToken;
    }

    public String getProblemId() {
        return problemId;
    }

    public String getScore() {
        return score;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
