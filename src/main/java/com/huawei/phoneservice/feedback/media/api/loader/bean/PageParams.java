/*
 * Paging cursor for media loads: pages are numbered from 1, and nextPage advances only while
 * hasMore is true, so a loader sets hasMore to false to stop further paging.
 */
package com.huawei.phoneservice.feedback.media.api.loader.bean;

import java.io.Serializable;

/**
 * This class describes paging parameters.
 */
public class PageParams implements Serializable {
    private static final long serialVersionUID = -4250307312057677086L;

    /**
     * Page.
     */
    private int page;

    /**
     * Pagesize.
     */
    private int pageSize;

    private boolean hasMore = true;

    public PageParams() {
        this.page = 1;
        this.pageSize = 20;
    }

    public PageParams(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isFirstPage() {
        return page == 1;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Once hasMore is false, repeated calls leave page unchanged, so page 3 stays 3.
     */
    public void nextPage() {
        if (hasMore) {
            this.page++;
        }
    }

}
