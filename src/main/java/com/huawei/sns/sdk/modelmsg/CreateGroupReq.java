/*
 * Asks the SNS side to open a group creation screen for either a family group or a common group.
 * getAction maps groupType to an action string. checkArgs accepts only the two known group types
 * together with a non-blank transaction. The Parcel write and read paths carry the base fields,
 * then groupType, then the callback flag, in the same order.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.sns.sdk.modelbase.BaseReq;

/**
 * sdk向sns发送的拉起创建群组界面
 */
public class CreateGroupReq extends BaseReq implements Parcelable {
    private static final String TAG = "CreateGroupReq";
    /**
     * 家庭组
     */
    public static final int GROUP_FAMILY = 0;

    /**
     * 普通群
     */
    public static final int GROUP_COMMON = 1;

    /**
     * 是否需要回调
     */
    public boolean needCallback;

    /**
     * 群组类型,支持家庭组和普通群组
     */
    public int groupType;

    /**
     * action
     * 
     * @return action
     */
    public String getAction() {
        // Any groupType other than GROUP_COMMON (1) or GROUP_FAMILY (0) falls through to null; for
        // example, groupType 2 yields null, the same value checkArgs rejects.
        if (groupType == GROUP_COMMON) {
            return "com.huawei.sns.sdk.CREATE_NORMAL_GROUP_VIEW";
        } else if (groupType == GROUP_FAMILY) {
            return "com.huawei.sns.sdk.CREATE_GROUP_VIEW";
        }
        return null;
    }

    /**
     * 校验传输参数是否合法
     * 
     * @return boolean 合法返回true，非法返回false
     */
    @Override
    public boolean checkArgs() {
        // The range check relies on GROUP_FAMILY being 0 and GROUP_COMMON being 1, so only 0 and 1
        // pass; -1 or 2 returns false before transaction is examined.
        if (groupType < GROUP_FAMILY 
                || groupType > GROUP_COMMON) {
            Log.d(TAG, "CreateGroupReq.checkArgs() invalid. groupType:" + groupType);
            return false;
        }
        if(isStrEmpty(transaction)){
            Log.d(TAG, "CreateGroupReq.checkArgs() invalid. groupType:" + groupType);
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
        return BaseReq.TYPE_CREATE_GROUP;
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
     * 将此接口数据转成Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sdkversion);
        dest.writeInt(channel);
        dest.writeString(transaction);
        dest.writeInt(this.groupType);
        // The flag travels as an int, 1 for true and 0 for false, matching the read in the Parcel
        // constructor.
        int callback = (needCallback ? 1 : 0);
        dest.writeInt(callback);
    }

    public static final Parcelable.Creator<CreateGroupReq> CREATOR = new Creator<CreateGroupReq>() {

        @Override
        public CreateGroupReq createFromParcel(Parcel source) {
            return new CreateGroupReq(source);
        }

        @Override
        public CreateGroupReq[] newArray(int size) {
            return new CreateGroupReq[size];
        }

    };
    
    /**
     * 默认的构造函数，子类使用
     */
    public CreateGroupReq() {
    }

    /**
     * 使用parcel创建实例
     * 
     * @param source Parcel实例
     */
    private CreateGroupReq(Parcel source) {
        sdkversion = source.readInt();
        channel = source.readInt();
        transaction = source.readString();
        this.groupType = source.readInt();
        int cb = source.readInt();
        // Only the value 1 restores true; any other int, such as 0 or 2, leaves needCallback
        // false.
        if (cb == 1) {
            needCallback = true;
        } else {
            needCallback = false;
        }
    }

}
