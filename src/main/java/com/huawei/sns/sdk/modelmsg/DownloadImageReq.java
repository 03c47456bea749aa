/*
 * Requests a thumbnail for a user or a group by id. checkArgs demands a non-blank transaction, an
 * imageType of USER_IMAGE or GROUP_IMAGE, a positive id and a non-null handler. The Parcel write
 * and read paths move the base fields, then imageType, then id, in matching order.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.sns.sdk.modelbase.BaseReq;

/**
 * sdk向sns发送的数据请求类，请求缩略图
 */
public class DownloadImageReq extends BaseReq implements Parcelable {
    private static final String TAG = "DownloadImageReq";
    /**
     * 获取用户头像
     */
    public static final int USER_IMAGE = 0;
    
    /**
     * 获取群头像
     */
    public static final int GROUP_IMAGE = 1;
    
    /**
     * 缩略图类型
     */
    public int imageType;

    /**
     * 用户id或者群组id
     */
    public long id;

    /**
     * 校验传输参数是否合法 id 大于0，imageType在USER_IMAGE与GROUP_IMAGE之间，且handler不为空
     * 
     * @return boolean 合法返回true，非法返回false
     */
    @Override
    public boolean checkArgs() {
        // The handler is checked here but is not written to the Parcel by this class, so it stays
        // with the calling side. For example, id 0 or imageType 2 makes the check fail.
        if (isStrEmpty(transaction)
                || imageType < USER_IMAGE
                || imageType > GROUP_IMAGE
                || 0 >= id || null == handler) {
            Log.d(TAG, "DownloadImageReq.checkArgs() invalid.");
            return false;
        }
        return true;
    }

    /**
     * 当前的请求类型
     * 
     * @return 当前的请求类型
     */
    @Override
    public int getType() {
        return BaseReq.TYPE_DOWNLOAD_IMAGE;
    }

    /**
     * 获取此接口的描述信息
     * 
     * @return int 描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将此接口的信息数据转成Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags Parcel标示
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sdkversion);
        dest.writeInt(channel);
        dest.writeString(transaction);
        // imageType and id are appended after the three base fields, and the constructor reads
        // them from the same positions, the int before the long.
        dest.writeInt(this.imageType);
        dest.writeLong(this.id);
    }

    public static final Parcelable.Creator<DownloadImageReq> CREATOR = new Creator<DownloadImageReq>() {

        @Override
        public DownloadImageReq createFromParcel(Parcel source) {
            return new DownloadImageReq(source);
        }

        @Override
        public DownloadImageReq[] newArray(int size) {
            return new DownloadImageReq[size];
        }

    };

    /**
     * 构造函数，用于子类使用
     */
    public DownloadImageReq() {
    }

    /**
     * 使用Parcel实例创建实例
     * 
     * @param source Parcel实例
     */
    private DownloadImageReq(Parcel source) {
        sdkversion = source.readInt();
        channel = source.readInt();
        transaction = source.readString();
        // A request rebuilt from a Parcel has a null handler, because only the written fields come
        // back.
        this.imageType = source.readInt();
        this.id = source.readLong();
    }
}
