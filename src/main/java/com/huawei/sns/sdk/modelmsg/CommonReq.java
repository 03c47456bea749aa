/*
 * Carries a plain pass-through request to the SNS side across an Android Parcel. checkArgs accepts
 * it only when transaction holds a non-blank value. writeToParcel and the private Parcel
 * constructor write and read sdkversion, channel and transaction in the same order, so CREATOR can
 * rebuild an equal request on the receiving side.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseReq;

/**
 * 透传参数类型接口，用于与sns进行数据传输
 */
public class CommonReq extends BaseReq implements Parcelable {

    /**
     * 校验传输参数是否合法
     * 
     * @return boolean 合法返回true，非法返回false
     */
    @Override
    public boolean checkArgs() {
        // A null, empty or whitespace-only transaction such as "  " fails, because isStrEmpty
        // trims before it checks the length.
        if (isStrEmpty(transaction)){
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
        return BaseReq.TYPE_COMMON;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sdkversion);
        dest.writeInt(channel);
        dest.writeString(transaction);
    }

    public static final Parcelable.Creator<CommonReq> CREATOR = new Creator<CommonReq>() {

        @Override
        public CommonReq createFromParcel(Parcel source) {
            return new CommonReq(source);
        }

        @Override
        public CommonReq[] newArray(int size) {
            return new CommonReq[size];
        }

    };

    /**
     * 默认构造,子类使用
     */
    public CommonReq() {
    }

    /**
     * 使用Parcel创建数据对象
     * 
     * @param source Parcel实例
     */
    private CommonReq(Parcel source) {
        sdkversion = source.readInt();
        channel = source.readInt();
        transaction = source.readString();
    }

}
