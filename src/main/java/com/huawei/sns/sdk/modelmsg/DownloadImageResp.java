/*
 * Returns the result of a thumbnail request: the BaseResp error code, reason and transaction, plus
 * the image type, the user or group id and the thumbnail path. The private Parcel constructor and
 * writeToParcel keep the same int, string, string, int, long, string order. CREATOR uses that
 * constructor to rebuild the response.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

/**
 * sns对获取缩略图请求的响应数据
 */
public class DownloadImageResp extends BaseResp implements Parcelable {

    /**
     * 图片类型
     */
    public int imageType;

    /**
     * 用户id或者群id
     */
    public long id;

    /**
     * 缩略图路径
     */
    public String imagePath;

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_DOWNLOAD_IMAGE;
    }

    /**
     * 返回此接口的描述
     * 
     * @return int 描述
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DownloadImageResp> CREATOR = new Parcelable.Creator<DownloadImageResp>() {
        @Override
        public DownloadImageResp createFromParcel(Parcel source) {
            return new DownloadImageResp(source);
        }

        @Override
        public DownloadImageResp[] newArray(int size) {
            return new DownloadImageResp[size];
        }
    };

    /**
     * 构造函数，用于子类使用
     */
    public DownloadImageResp() {
    }

    /**
     * 使用Parcel实例创建对象
     * 
     * @param source Parcel实例
     */
    private DownloadImageResp(Parcel source) {
        // Each read mirrors a write below. An order mismatch would shift the data; for example,
        // reading id as an int would misplace every field after it.
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        this.imageType = source.readInt();
        this.id = source.readLong();
        this.imagePath = source.readString();
    }

    /**
     * 将当前数据转成Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeInt(this.imageType);
        dest.writeLong(this.id);
        // imagePath is written last, so any new field must be added at the same position on both
        // the write side and the read side.
        dest.writeString(this.imagePath);
    }

}
