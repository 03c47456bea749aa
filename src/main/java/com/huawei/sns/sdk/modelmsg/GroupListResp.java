/*
 * Returns a list of GroupInfo records with the BaseResp error code, reason and transaction.
 * getType reports TYPE_GROUP_LIST. The Parcel write sends the header fields and then the list, and
 * the private constructor reads them back in the same order for CREATOR.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

import java.util.List;

/**
 * 群组列表接口响应
 */
public class GroupListResp extends BaseResp implements Parcelable {

    /**
     * 群组列表
     */
    public List<GroupInfo> groupList;

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_GROUP_LIST;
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

    public static final Parcelable.Creator<GroupListResp> CREATOR = new Parcelable.Creator<GroupListResp>() {

        @Override
        public GroupListResp createFromParcel(Parcel source) {
            return new GroupListResp(source);
        }

        @Override
        public GroupListResp[] newArray(int size) {
            return new GroupListResp[size];
        }

    };

    /**
     * 默认的构造函数，用于继承使用
     */
    public GroupListResp() {
    }

    /**
     * 使用Parcel数据创建实例
     * 
     * @param source Parcel实例
     */
    private GroupListResp(Parcel source) {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        // GroupInfo's class loader lets readArrayList find GroupInfo's CREATOR to rebuild each
        // element; a list written as null reads back as null.
        this.groupList = source.readArrayList(GroupInfo.class.getClassLoader());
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
        // The list must stay the last field written, since the constructor reads it after the
        // three header values.
        dest.writeList(this.groupList);
    }

}
