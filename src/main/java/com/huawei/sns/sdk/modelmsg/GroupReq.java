/*
 * Requests the list of groups of one kind: family, common, or all of them. checkArgs accepts a
 * non-blank transaction and a groupType from GROUP_FAMILY to GROUP_ALL. writeToParcel and the
 * private constructor move the base fields plus groupType in the same order so CREATOR can rebuild
 * the request.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.sns.sdk.modelbase.BaseReq;

/**
 * 获取群组列表请求数据
 */
public class GroupReq extends BaseReq implements Parcelable {
    /**
     * These values form the contiguous range 0 to 2, which checkArgs tests with a single lower
     * bound and a single upper bound.
     */
    public static final int GROUP_FAMILY = 0;
    public static final int GROUP_COMMON = 1;
    public static final int GROUP_ALL = 2;
    private static final String TAG = "GroupReq";
    /**
     * 需要获取的群组类型
     */
    public int groupType;

    /**
     * 检验请求参数是否合法 群组类型在范围内
     * 
     * @return boolean 合法返回true，非法返回false
     */
    @Override
    public boolean checkArgs() {
        // With bounds 0 and 2, groupType 2 passes here while CreateGroupReq rejects 2, because
        // only this request has a GROUP_ALL choice.
        if (isStrEmpty(transaction)
                || groupType < GROUP_FAMILY || groupType > GROUP_ALL) {
            Log.d(TAG, "GroupReq.checkArgs() invalid. groupType:" + groupType);
            return false;
        }
        return true;
    }

    /**
     * 返回当前请求的类型
     * 
     * @return int 当前请求的类型
     */
    @Override
    public int getType() {
        return BaseReq.TYPE_GROUP;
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
     * 将此接口的数据导入Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sdkversion);
        dest.writeInt(channel);
        dest.writeString(transaction);
        dest.writeInt(groupType);
    }

    public static final Parcelable.Creator<GroupReq> CREATOR = new Parcelable.Creator<GroupReq>() {

        @Override
        public GroupReq createFromParcel(Parcel source) {
            return new GroupReq(source);
        }

        @Override
        public GroupReq[] newArray(int size) {
            return new GroupReq[size];
        }
    };

    /**
     * 构造函数，用于继承使用
     */
    public GroupReq() {
    }

    /**
     * 通过Parcel数据创建实例
     * 
     * @param source Parcel 实例
     */
    private GroupReq(Parcel source) {
        sdkversion = source.readInt();
        channel = source.readInt();
        transaction = source.readString();
        this.groupType = source.readInt();
    }

}
