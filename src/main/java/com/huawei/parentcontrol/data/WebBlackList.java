/*
 * Holds one blocked domain, its creation time and a check flag that starts out false and changes
 * only through setChecked.
 */
package com.huawei.parentcontrol.data;

/**
 * Web blacklist information
 */
public class WebBlackList {
    /**
     * Domain name
     */
    private String domain;

    /**
     * Creation time
     */
    private String mCreatedTime;

    /**
     * Check box is checked
     */
    private boolean isChecked = false;

    /**
     * This constructor leaves the creation time null until setCreatedTime is called.
     */
    public WebBlackList(String domain) {
        this.domain = domain;
    }

    public WebBlackList(String domain, String createdTime) {
        this.domain = domain;
        mCreatedTime = createdTime;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCreatedTime(String createdTime) {
        mCreatedTime = createdTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
