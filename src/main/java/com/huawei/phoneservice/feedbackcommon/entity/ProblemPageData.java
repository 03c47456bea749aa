/*
 * Gson target for a paged problem list. Each item exposes a read flag and whether a srcno value is
 * present.
 */
package com.huawei.phoneservice.feedbackcommon.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回分页问题列表实体
 */
public class ProblemPageData {

    /**
     * Starts as an empty list, so getData returns null only when the JSON gives data an explicit
     * null.
     */
    @com.google.gson.annotations.SerializedName("data")
    private List<ProblemItem> data = new ArrayList<>();

    public List<ProblemItem> getData() {
        return data;
    }

    public class ProblemItem {
        @com.google.gson.annotations.SerializedName("srcno")
        private String srcNo;
        @com.google.gson.annotations.SerializedName("read")
        private boolean read;

        public boolean isRead() {
            return read;
        }

        /**
         * True only when srcNo is neither null nor empty.
         */
        public boolean hasSrcNo() {
            return !TextUtils.isEmpty(srcNo);
        }
    }
}
