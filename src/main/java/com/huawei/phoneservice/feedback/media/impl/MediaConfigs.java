/*
 * Serializable snapshot of picker settings. It is copied field by field from a
 * MediaSelectorBuilder when build runs, and MediaSelector then holds it.
 */
package com.huawei.phoneservice.feedback.media.impl;

import androidx.annotation.Keep;

import com.huawei.phoneservice.feedback.media.api.config.MediaMode;

import java.io.Serializable;

/**
 * Keep stops code shrinking from removing or renaming this class, which build reaches only through
 * reflection on its public constructor.
 */
@Keep
public class MediaConfigs implements Serializable {
    private static final long serialVersionUID = 1263295371663796294L;

    public MediaMode mediaMode;

    //单选多选
    public int maxSelectNum, minSelectNum, maxSelectVideoNum, imageSpanCount;

    //过滤筛选
    public long filterMaxFileSize, filterMinFileSize, selectMaxFileSize, selectMinFileSize;

    // 是否自动加载
    public boolean isAutoLoadMore;

    //分页大小
    public int pageSize;


    /**
     * Each flag copies the builder's value; the builder's defaults leave useCamera true and the
     * other four false.
     */
    public boolean useOriginalDefault;
    public boolean useCamera;
    public boolean useBase64;
    public boolean hideBottomMenuTab;
    public boolean useVideoThumbnail;

    /**
     * This constructor must stay public and take exactly this parameter type, because build finds
     * it with getConstructor. A field added here also needs a matching builder field copied below.
     */
    public MediaConfigs(MediaSelectorBuilder builder) {
        this.mediaMode = builder.mediaMode;
        this.maxSelectNum = builder.maxSelectNum;
        this.minSelectNum = builder.minSelectNum;
        this.maxSelectVideoNum = builder.maxSelectVideoNum;
        this.filterMaxFileSize = builder.filterMaxFileSize;
        this.filterMinFileSize = builder.filterMinFileSize;
        this.selectMaxFileSize = builder.selectMaxFileSize;
        this.selectMinFileSize = builder.selectMinFileSize;
        this.imageSpanCount = builder.imageSpanCount;
        this.isAutoLoadMore = builder.isAutoLoadMore;
        this.pageSize = builder.pageSize;
        this.useCamera = builder.useCamera;
        this.useBase64 = builder.useBase64;
        this.useVideoThumbnail = builder.useVideoThumbnail;
        this.hideBottomMenuTab = builder.hideBottomMenuTab;
        this.useOriginalDefault = builder.useOriginalDefault;
    }
}
