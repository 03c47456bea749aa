/*
 * Returns the result of a group selection: the chosen group's id and the selected member ids, with
 * the BaseResp error code, reason and transaction. Unlike the friend and contact selection
 * results, it extends BaseResp directly and declares its own userList. writeToParcel and the
 * private constructor share the field order that CREATOR depends on.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

import java.util.List;

/**
 * 被叫方群组选择的返回数据
 */
public class GroupSelectResp extends BaseResp implements Parcelable {

    /**
     * 群id
     */
    public long groupId;

    /**
     * 选中的群成员列表
     */
    public List<Long> userList;

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_GROUP_SELECT;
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

    public static final Parcelable.Creator<GroupSelectResp> CREATOR = new Parcelable.Creator<GroupSelectResp>() {

        @Override
        public GroupSelectResp createFromParcel(Parcel source) {
            return new GroupSelectResp(source);
        }

        @Override
        public GroupSelectResp[] newArray(int size) {
            return new GroupSelectResp[size];
        }
    };

    /**
     * 默认的构造函数，用于子类使用
     */
    public GroupSelectResp() {
    }

    /**
     * 使用Parcel实例创建数据对象
     * 
     * @param source Parcel实例
     */
    private GroupSelectResp(Parcel source) {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        this.groupId = source.readLong();
        // groupId is read as a long before the list, matching the write order. Long's class loader
        // resolves the list elements, and a null list comes back null.
        this.userList = source.readArrayList(Long.class.getClassLoader());
    }

    /**
     * 将当前数据导入到Parcel实例中
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeLong(this.groupId);
        dest.writeList(this.userList);
    }

}
