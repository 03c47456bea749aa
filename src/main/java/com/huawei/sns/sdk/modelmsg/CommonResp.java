/*
 * Carries the SNS answer to a pass-through request, holding only the error code, error reason and
 * echoed transaction from BaseResp. writeToParcel and the private Parcel constructor handle these
 * three fields in the same int, string, string order, and CREATOR relies on that order to rebuild
 * the response.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

/**
 * 透传类型响应
 */
public class CommonResp extends BaseResp implements Parcelable {

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_COMMON;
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
     * 将该接口的数据转成Parcel
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorReason);
        dest.writeString(transaction);
    }

    public static final Parcelable.Creator<CommonResp> CREATOR = new Parcelable.Creator<CommonResp>() {

        @Override
        public CommonResp createFromParcel(Parcel source) {
            return new CommonResp(source);
        }

        @Override
        public CommonResp[] newArray(int size) {
            return new CommonResp[size];
        }
    };

    /**
     * 默认构造函数，用于子类的使用
     */
    public CommonResp() {
    }

    /**
     * 使用Parcel实例创建数据对象
     * 
     * @param source Parcel实例
     */
    private CommonResp(Parcel source) {
        // Reads must follow the write order exactly; swapping the two string reads would put the
        // transaction into errorReason and the reason into transaction.
        errorCode = source.readInt();
        errorReason = source.readString();
        transaction = source.readString();
    }

}
