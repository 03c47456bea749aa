/*
 * Returns the members of one group as GroupMemInfo records, alongside the BaseResp error code,
 * reason and transaction. writeToParcel and the private constructor handle the three header fields
 * and then the list in one shared order. CREATOR builds instances through that constructor.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

import java.util.List;

/**
 * 获取群组成员列表接口响应
 */
public class GroupMemListResp extends BaseResp implements Parcelable {

    /**
     * 群组成员信息列表
     */
    public List<GroupMemInfo> groupMemList;

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_GROUPMEM_LIST;
    }

    /**
     * 返回描述信息
     * 
     * @return int 描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupMemListResp> CREATOR = new Parcelable.Creator<GroupMemListResp>() {

        @Override
        public GroupMemListResp createFromParcel(Parcel source) {
            return new GroupMemListResp(source);
        }

        @Override
        public GroupMemListResp[] newArray(int size) {
            return new GroupMemListResp[size];
        }
    };

    /**
     * 默认构造函数，用于继承使用
     */
    public GroupMemListResp() {
    }

    /**
     * 使用Parcel实例创建对象
     * 
     * @param source Parcel实例
     */
    private GroupMemListResp(Parcel source) {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        // GroupMemInfo's class loader is passed so readArrayList can restore each element as that
        // type; a null list written by the sender arrives as null.
        this.groupMemList = source.readArrayList(GroupMemInfo.class.getClassLoader());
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
        // An empty list arrives as an empty list, so a reader can tell an empty member list from a
        // missing one.
        dest.writeList(this.groupMemList);
    }

}
