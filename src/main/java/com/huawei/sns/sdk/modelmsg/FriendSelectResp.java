/*
 * Carries the result of a friend selection screen, with the chosen user ids in the userList
 * inherited from UserSelectResp. Its Parcel layout matches ContactSelectResp field for field. Only
 * getType, which reports TYPE_FRIEND_SELECT, and the concrete class named in CREATOR tell the two
 * apart.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

/**
 * 被叫应用与sns好友选择界面响应
 */
public class FriendSelectResp extends UserSelectResp implements Parcelable {

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_FRIEND_SELECT;
    }

    /**
     * 获取此接口的描述信息
     * 
     * @return int 此接口的描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FriendSelectResp> CREATOR = new Parcelable.Creator<FriendSelectResp>() {

        @Override
        public FriendSelectResp createFromParcel(Parcel source) {
            return new FriendSelectResp(source);
        }

        @Override
        public FriendSelectResp[] newArray(int size) {
            return new FriendSelectResp[size];
        }

    };

    /**
     * 默认的构造函数，用于继承使用
     */
    public FriendSelectResp() {
    }

    /**
     * 通过Parcel创建实例
     * 
     * @param source Parcel实例
     */
    private FriendSelectResp(Parcel source) {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        // userList is read last with Long's class loader because writeToParcel writes it last with
        // writeList; a null list round-trips as null.
        this.userList = source.readArrayList(Long.class.getClassLoader());
    }

    /**
     * 将当前数据导入Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        // writeList records the list length before the elements, so an empty list reads back as an
        // empty list rather than null.
        dest.writeList(this.userList);
    }
}
