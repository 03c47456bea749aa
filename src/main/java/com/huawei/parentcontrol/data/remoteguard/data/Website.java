package com.huawei.parentcontrol.data.remoteguard.data;

/**
 * Website bean
 *
 */
public class Website {
    private String mDomain;
    /**
     * Kept as a string exactly as supplied; nothing here parses or orders it.
     */
    private String mCreatedTime;
    private String mType;

    /**
     * Selection state is not a constructor argument. Every new instance starts unchecked, and only
     * setChecked changes it.
     */
    private boolean mIsChecked = false;

    /**
     * Stores the three values as given, with no validation, so any of them may be null.
     */
    public Website(String domain, String createdTime, String type) {
        this.mDomain = domain;
        this.mCreatedTime = createdTime;
        this.mType = type;
    }

    /**
     * Getter for createdTime
     *
     * @return createdTime createdTime value
     */
    public String getCreatedTime() {
        return mCreatedTime;
    }

    /**
     * Getter for domain
     *
     * @return domain domain value
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * Getter for type
     *
     * @return type type value
     */
    public String getType() {
        return mType;
    }

    /**
     * Getter for checked
     *
     * @return checked checked value
     */
    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Setter for checked
     *
     * @param checked checked
     */
    public void setChecked(boolean checked) {
        this.mIsChecked = checked;
    }

    /**
     * Setter for createdTime
     *
     * @param createdTime createdTime
     */
    public void setCreatedTime(String createdTime) {
        this.mCreatedTime = createdTime;
    }

    /**
     * Setter for domain
     *
     * @param domain domain
     */
    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    /**
     * Setter for type
     *
     * @param type type
     */
    public void setType(String type) {
        this.mType = type;
    }
}
