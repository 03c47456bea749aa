/*
 * Pairs an access token with a problem id. The fields have no accessors, so only Gson reflection
 * sets and reads them.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 反馈问题凭证类
 */
public class ProblemToken {
    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("problemId")
    private String problemId;
}
