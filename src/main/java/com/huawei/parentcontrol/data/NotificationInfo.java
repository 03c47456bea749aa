package com.huawei.parentcontrol.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Definition of push message information.
 *
 */
public class NotificationInfo {
    /**
     * Default group id.
     */
    public static final int DEFAULT_GROUP_ID = -1;

    /**
     * Default notify id.
     */
    public static final int DEFAULT_NOTIFY_ID = -1;

    /**
     * This default is applied only through the constructors. The class has no no-argument
     * constructor, so Gson builds instances without running field initializers, and a JSON without
     * groupId gives 0.
     */
    @Expose
    @SerializedName("groupId")
    private int mGroupId = DEFAULT_GROUP_ID;

    /**
     * The JSON key must stay spelled as it is to match the data on the other side.
     */
    @Expose
    @SerializedName("notifycationId")
    private int mNotifycationId;

    @Expose
    @SerializedName("packageName")
    private String mPackageName;

    @Expose
    @SerializedName("type")
    private int mType;

    /**
     * Notification constructor.
     *
     * @param notifyId   id of notification
     * @param packageName packageName
     * @param type       type of settings
     */
    public NotificationInfo(int notifyId, String packageName, int type) {
        // Leaves the group id at DEFAULT_GROUP_ID.
        this(notifyId, packageName, DEFAULT_GROUP_ID, type);
    }

    /**
     * Notification constructor.
     *
     * @param notifyId   id of notification
     * @param packageName packageName
     * @param groupId     id of group
     * @param type       type of settings
     */
    public NotificationInfo(int notifyId, String packageName, int groupId, int type) {
        this.mNotifycationId = notifyId;
        this.mPackageName = packageName;
        this.mGroupId = groupId;
        this.mType = type;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public int getNotifycationId() {
        return mNotifycationId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getType() {
        return mType;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setNotifycationId(int notifycationId) {
        mNotifycationId = notifycationId;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "NotificationInfo{"
                + "mNotifyId=" + mNotifycationId
                + ", mPackageName='" + mPackageName + '\''
                + ", mGroupId=" + mGroupId
                + ", mType=" + mType
                + '}';
    }
}
