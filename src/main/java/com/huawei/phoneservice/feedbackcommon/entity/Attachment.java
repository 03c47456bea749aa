/*
 * Holds one feedback attachment id, which Gson fills from the JSON key attachId.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 反馈问题附件实体类
 */
public class Attachment {
    @SerializedName("attachId")
    public String attachId;

    public String getAttachId() {
        return attachId;
    }
}
