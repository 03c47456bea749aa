/*
 * Describes one group: its id, name, type, image path and the uid of its creator. It is Parcelable
 * so it can travel inside list responses such as GroupListResp. writeToParcel and the private
 * Parcel constructor move the five fields in the same long, string, int, string, long order that
 * CREATOR relies on.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组信息
 */
public class GroupInfo implements Parcelable {
    /**
     * 家庭组
     */
    public static final int GROUP_FAMILY = 0;

    /**
     * 普通群
     */
    public static final int GROUP_COMMON = 1;

    /**
     * 群组的id
     */
    public long groupId;

    /**
     * 群组名称
     */
    public String name;

    /**
     * 群组的类型
     */
    public int groupType;

    /**
     * 群的头像
     */
    public String imagePath;

    /**
     * 创建人的uid
     */
    public long managerUid;

    /**
     * 返回此接口的描述信息
     * 
     * @return 此接口描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>()
    {

        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }

    };

    /**
     * 构造函数，用于子类
     */
    public GroupInfo() {
    }

    /**
     * 通过Parcel创建实例
     * 
     * @param source Parcel实例
     */
    private GroupInfo(Parcel source) {
        this.groupId = source.readLong();
        this.name = source.readString();
        // groupType is copied as a plain int with no range check, so values other than
        // GROUP_FAMILY (0) and GROUP_COMMON (1) pass through unchanged.
        this.groupType = source.readInt();
        this.imagePath = source.readString();
        this.managerUid = source.readLong();
    }

    /**
     * 将当前数据导入Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // groupId goes first because the constructor reads the first long as the id; the two longs
        // must keep their relative positions.
        dest.writeLong(this.groupId);
        dest.writeString(this.name);
        dest.writeInt(this.groupType);
        dest.writeString(this.imagePath);
        dest.writeLong(this.managerUid);
    }

}
