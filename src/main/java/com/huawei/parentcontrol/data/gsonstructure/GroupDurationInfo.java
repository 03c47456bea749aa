/*
 * Carries one group's front and backend usage figures, mapped from JSON keys by Gson and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must read
 * and write the seven fields in the same order, and CREATOR joins the two. Two getters cap their
 * totals at 1440 when read, while the stored and parceled values stay raw.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 群组用时数据详情
 */
public class GroupDurationInfo implements Parcelable {
    /**
     * GroupDurationInfo creator
     */
    public static final Creator<GroupDurationInfo> CREATOR = new Creator<GroupDurationInfo>() {
        // Android calls this to rebuild an object from a parcel. It delegates to the protected
        // constructor, which must mirror writeToParcel.
        @Override
        public GroupDurationInfo createFromParcel(Parcel parcel) {
            return new GroupDurationInfo(parcel);
        }

        @Override
        public GroupDurationInfo[] newArray(int size) {
            return new GroupDurationInfo[size];
        }
    };
    @Expose
    @SerializedName("groupId")
    private String mGroupId;
    @Expose
    @SerializedName("frontUsedDuration")
    private int mFrontUsedDuration;
    @Expose
    @SerializedName("backendUsedDuration")
    private int mBackendUsedDuration;
    @Expose
    @SerializedName("frontTotalUsed")
    private int mFrontTotalUsed;
    /**
     * The JSON key is backendTotalUsedUsed, the same as the field name. Renaming the key would
     * change which value Gson reads and writes.
     */
    @Expose
    @SerializedName("backendTotalUsedUsed")
    private int mBackendTotalUsedUsed;
    @Expose
    @SerializedName("frontShare")
    private int mFrontShare;
    @Expose
    @SerializedName("backendShare")
    private int mBackendShare;

    /**
     * 构造函数
     *
     * @param source 需要解析的包裹
     */
    protected GroupDurationInfo(Parcel source) {
        // Reads in exactly the order writeToParcel writes: the group id string first, then six
        // ints. Adding, removing or reordering a field on one side but not the other shifts every
        // later value into the wrong field.
        mGroupId = source.readString();
        mFrontUsedDuration = source.readInt();
        mBackendUsedDuration = source.readInt();
        mFrontTotalUsed = source.readInt();
        mBackendTotalUsedUsed = source.readInt();
        mFrontShare = source.readInt();
        mBackendShare = source.readInt();
    }

    /**
     * 获取backendShare
     *
     * @return backendShare
     */
    public int getBackendShare() {
        return mBackendShare;
    }

    /**
     * 获取backendTotalUsedUsed
     *
     * @return backendTotalUsedUsed
     */
    public int getBackendTotalUsedUsed() {
        // Caps the value only when it is read. A stored 1500 returns 1440 and a stored 30 returns
        // 30, but the field itself, and what writeToParcel sends, keep 1500. Negative values pass
        // through unchanged.
        return Math.min(mBackendTotalUsedUsed, 1440);
    }

    /**
     * 获取backendUsedDuration
     *
     * @return backendUsedDuration
     */
    public int getBackendUsedDuration() {
        return mBackendUsedDuration;
    }

    /**
     * 获取frontShare
     *
     * @return frontShare
     */
    public int getFrontShare() {
        return mFrontShare;
    }

    /**
     * 获取frontTotalUsed
     *
     * @return frontTotalUsed
     */
    public int getFrontTotalUsed() {
        // Applies the same read-time cap as getBackendTotalUsedUsed, here to the front total.
        return Math.min(mFrontTotalUsed, 1440);
    }

    /**
     * 获取frontUsedDuration
     *
     * @return frontUsedDuration
     */
    public int getFrontUsedDuration() {
        return mFrontUsedDuration;
    }

    /**
     * 获取groupId
     *
     * @return groupId
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * 设置setBackendShare
     *
     * @param backendShare setBackendShare
     */
    public void setBackendShare(int backendShare) {
        mBackendShare = backendShare;
    }

    /**
     * 设置setBackendTotalUsedUsed
     *
     * @param backendTotalUsedUsed setBackendTotalUsedUsed
     */
    public void setBackendTotalUsedUsed(int backendTotalUsedUsed) {
        mBackendTotalUsedUsed = backendTotalUsedUsed;
    }

    /**
     * 设置setBackendUsedDuration
     *
     * @param backendUsedDuration setBackendUsedDuration
     */
    public void setBackendUsedDuration(int backendUsedDuration) {
        mBackendUsedDuration = backendUsedDuration;
    }

    /**
     * 设置setFrontShare
     *
     * @param frontShare setFrontShare
     */
    public void setFrontShare(int frontShare) {
        mFrontShare = frontShare;
    }

    /**
     * 设置setFrontTotalUsed
     *
     * @param frontTotalUsed setFrontTotalUsed
     */
    public void setFrontTotalUsed(int frontTotalUsed) {
        mFrontTotalUsed = frontTotalUsed;
    }

    /**
     * 设置setFrontUsedDuration
     *
     * @param frontUsedDuration setFrontUsedDuration
     */
    public void setFrontUsedDuration(int frontUsedDuration) {
        mFrontUsedDuration = frontUsedDuration;
    }

    /**
     * 设置group
     *
     * @param groupId groupId
     */
    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw fields, not the capped getter values, in the order the Parcel constructor
        // reads them back.
        dest.writeString(this.mGroupId);
        dest.writeInt(this.mFrontUsedDuration);
        dest.writeInt(this.mBackendUsedDuration);
        dest.writeInt(this.mFrontTotalUsed);
        dest.writeInt(this.mBackendTotalUsedUsed);
        dest.writeInt(this.mFrontShare);
        dest.writeInt(this.mBackendShare);
    }
}
