/*
 * Requests the member list of one group, identified by groupId. checkArgs accepts a non-blank
 * transaction and a positive groupId. The Parcel write and read paths carry sdkversion, channel
 * and transaction, then groupId, in matching order for CREATOR.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.sns.sdk.modelbase.BaseReq;

/**
 * 获取群组成员信息的请求
 */
public class GroupMemReq extends BaseReq implements Parcelable {

    private static final String TAG = "GroupMemReq";

    /**
     * 群组的id
     */
    public long groupId;

    /**
     * 校验请求参数是否合法 groupid >0
     * 
     * @return boolean 合法返回true，非法返回false
     */
    @Override
    public boolean checkArgs() {
        // A groupId of 0 or any negative id fails, as does a transaction made only of spaces;
        // groupId 1 with transaction "t" passes.
        if (isStrEmpty(transaction)
                || 0 >= groupId) {
            Log.d(TAG, "GroupMemReq.checkArgs() invalid");
            return false;
        }
        return true;
    }

    /**
     * 获取当前请求的类型
     * 
     * @return int 当前请求的类型
     */
    @Override
    public int getType() {
        return BaseReq.TYPE_GROUP_MEM;
    }

    /**
     * 返回当前接口的描述信息
     * 
     * @return int 当前接口的描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将此接口数据导入Parcel实例中
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sdkversion);
        dest.writeInt(channel);
        dest.writeString(transaction);
        // groupId is written as a long after the three base fields, and the constructor reads it
        // as a long from the same position.
        dest.writeLong(this.groupId);
    }

    public static final Parcelable.Creator<GroupMemReq> CREATOR = new Parcelable.Creator<GroupMemReq>() {

        @Override
        public GroupMemReq createFromParcel(Parcel source) {
            return new GroupMemReq(source);
        }

        @Override
        public GroupMemReq[] newArray(int size) {
            return new GroupMemReq[size];
        }
    };

    /**
     * 默认的构造函数，用于子类
     */
    public GroupMemReq() {

    }

    /**
     * 使用Parcel实例创建一个数据实例
     * 
     * @param source Parcel实例
     */
    private GroupMemReq(Parcel source) {
        sdkversion = source.readInt();
        channel = source.readInt();
        transaction = source.readString();
        this.groupId = source.readLong();
    }

}
