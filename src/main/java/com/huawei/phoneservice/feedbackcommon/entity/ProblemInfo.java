/*
 * Holds a feedback problem id, filled by Gson from problemId.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 反馈问题信息实体类
 */
public class ProblemInfo {
    @SerializedName("problemId")
    public String problemId;
}
