/*
 * Holds one allowed domain, its creation time and a check flag that starts out false.
 */
package com.huawei.parentcontrol.data;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Web white list information
 */
public class WebWhiteList {
    private static final String TAG = "WebWhiteList";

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
     * Both values are stored as given and the creation time is logged at debug level. The creation
     * time can only be set here, since the class has no setter for it.
     */
    public WebWhiteList(String domain, String createdTime) {
        this.domain = domain;
        mCreatedTime = createdTime;
        ParentControlLogger.logDebug(TAG, "WebWhiteList -> createdTime: " + mCreatedTime);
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

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
