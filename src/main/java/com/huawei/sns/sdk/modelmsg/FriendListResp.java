/*
 * Returns a list of FriendInfo records together with the BaseResp error code, reason and
 * transaction. writeToParcel sends the three header fields and then the list through writeList.
 * The private constructor reads them back in that order, which is what CREATOR depends on.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

import java.util.List;

/**
 * 好友列表响应数据
 */
public class FriendListResp extends BaseResp implements Parcelable {

    /**
     * 好友信息列表
     */
    public List<FriendInfo> friendList;

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_FRIEND_LIST;
    }

    /**
     * 返回当前接口的描述
     * 
     * @return int 描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendListResp> CREATOR = new Creator<FriendListResp>() {

        @Override
        public FriendListResp createFromParcel(Parcel source) {
            return new FriendListResp(source);
        }

        @Override
        public FriendListResp[] newArray(int size) {
            return new FriendListResp[size];
        }
    };

    /**
     * 默认构造函数，用于继承使用
     */
    public FriendListResp() {
    }

    /**
     * 使用Parcel实例创建数据对象
     * 
     * @param source Parcel 实例
     */
    private FriendListResp(Parcel source) {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        // FriendInfo's class loader is passed to readArrayList so each element can be rebuilt as a
        // FriendInfo. A list written as null comes back null, and an empty list comes back empty.
        this.friendList = source.readArrayList(FriendInfo.class.getClassLoader());
    }

    /**
     * 将当前数据转为Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeList(this.friendList);
    }

}
