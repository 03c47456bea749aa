/*
 * Mutable builder for picker settings. Its setters change package-private fields that the
 * MediaConfigs constructor reads directly. build snapshots those fields into the shared
 * MediaSelector, then resets every field to its default so the same builder can start a new
 * configuration.
 */
package com.huawei.phoneservice.feedback.media.impl;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.IMediaSelector;
import com.huawei.phoneservice.feedback.media.api.IMediaSelectorBuilder;
import com.huawei.phoneservice.feedback.media.api.config.MediaMode;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This is the builder for media selection.
 */
public class MediaSelectorBuilder implements IMediaSelectorBuilder {
    /**
     * Defaults to video mode; passing MediaMode.ofImage to setMediaMode switches to images.
     */
    MediaMode mediaMode = MediaMode.ofVideo();

    /**
     * Integer.MAX_VALUE leaves the video count unbounded by default.
     */
    int maxSelectNum = 1, minSelectNum = 1, maxSelectVideoNum = Integer.MAX_VALUE;

    /**
     * All four sizes start at 0.
     */
    long filterMaxFileSize, selectMinFileSize, filterMinFileSize, selectMaxFileSize;

    int imageSpanCount = 4; //图片列表显示列数

    //功能配置类
    boolean useOriginalDefault = false; //使用原始图片
    boolean useCamera = true; //是否需要相机按钮
    boolean useBase64 = false; //是否需要Base64
    boolean hideBottomMenuTab = false; //是否隐藏底部tab
    boolean useVideoThumbnail = false; //是否需要视频帧
    //是否自动加载
    boolean isAutoLoadMore = true;
    //分页加载
    int pageSize = 50;

    public MediaSelectorBuilder() {
    }

    /**
     * These values must mirror the field initializers above, or a reused builder would start from
     * different defaults than a new one.
     */
    private void reset() {
        mediaMode = MediaMode.ofVideo();

        maxSelectNum = 1;
        minSelectNum = 1;
        maxSelectVideoNum = Integer.MAX_VALUE;

        filterMaxFileSize = 0L;
        selectMinFileSize = 0L;
        filterMinFileSize = 0L;
        selectMaxFileSize = 0L;

        imageSpanCount = 4; //图片列表显示列数

        //功能配置类
        useOriginalDefault = false; //使用原始图片
        useCamera = true; //是否需要相机按钮
        useBase64 = false; //是否需要Base64
        hideBottomMenuTab = false; //是否隐藏底部tab
        useVideoThumbnail = false; //是否需要视频帧
        //是否自动加载
        isAutoLoadMore = true;
        //分页加载
        pageSize = 50;
    }

    @Override
    public IMediaSelectorBuilder setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    @Override
    public IMediaSelectorBuilder setFilterMaxFileSize(long filterMaxFileSize) {
        // Values under 1048576 are read as kilobytes and stored as bytes: 500 becomes 512000,
        // while 2000000 is kept as is, and 1048576 itself is already treated as bytes.
        if (filterMaxFileSize < 1024 * 1024) { //小于1MB，默认传进来数据是kb
            this.filterMaxFileSize = filterMaxFileSize * 1024L;
        } else {
            this.filterMaxFileSize = filterMaxFileSize;
        }
        return this;
    }

    @Override
    public IMediaSelectorBuilder setUseOriginalDefault(boolean useOriginalDefault) {
        this.useOriginalDefault = useOriginalDefault;
        return this;
    }

    @Override
    public IMediaSelector build() {
        // This is always the same singleton, so each build overwrites the configs from the
        // previous one.
        final MediaSelector selector = MediaSelector.getInstance();
        try {
            // getConstructor needs a public constructor whose parameter type equals this builder's
            // runtime class exactly.
            final Constructor<MediaConfigs> configsConstructor = MediaConfigs.class
                    .getConstructor(getClass());
            // Make the constructor accessible before invoking it reflectively
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    configsConstructor.setAccessible(true);
                    return null;
                }
            });
            // Copies this builder's current fields, so it must run before the reset below.
            MediaConfigs config = configsConstructor.newInstance(this);
            selector.setConfigs(config);
        } catch (Throwable e) {
            FaqLogger.e("model_medias", "IMediaSelector.build on error");
        }
        // Runs on both success and failure, so settings never carry over into the next build.
        reset();
        return selector;
    }

    public IMediaSelectorBuilder setAutoLoadMoreAndPageSize(boolean autoLoadMore, int pageSize) {
        isAutoLoadMore = autoLoadMore;
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public IMediaSelectorBuilder setMaxSelectVideoNum(int maxSelectVideoNum) {
        this.maxSelectVideoNum = maxSelectVideoNum;
        return this;
    }


    @Override
    public IMediaSelectorBuilder setHideBottomMenuTab(boolean hideBottomMenuTab) {
        this.hideBottomMenuTab = hideBottomMenuTab;
        return this;
    }

    @Override
    public IMediaSelectorBuilder setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
        return this;
    }

    @Override
    public IMediaSelectorBuilder setMediaMode(MediaMode mediaMode) {
        this.mediaMode = mediaMode;
        return this;
    }


}
