/*
 * Carries the result of a contact selection screen: the chosen users in the userList inherited
 * from UserSelectResp, plus the BaseResp error code, reason and transaction. getType reports
 * TYPE_CONTACT_SELECT, and writeToParcel and the private constructor share one field order so
 * CREATOR can rebuild the response.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

/**
 * 被叫应用与sns用户选择页面的响应数据
 */
public class ContactSelectResp extends UserSelectResp implements Parcelable {

    /**
     * 获取当前响应的类型
     * 
     * @return int 当前响应的类型
     */
    @Override
    public int getType() {
        return BaseResp.TYPE_CONTACT_SELECT;
    }

    /**
     * 返回此接口的描述信息
     * 
     * @return int 接口描述信息
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContactSelectResp> CREATOR = new Parcelable.Creator<ContactSelectResp>() {

        @Override
        public ContactSelectResp createFromParcel(Parcel source) {
            return new ContactSelectResp(source);
        }

        @Override
        public ContactSelectResp[] newArray(int size) {
            return new ContactSelectResp[size];
        }

    };

    /**
     * 默认构造函数，用于继承使用
     */
    public ContactSelectResp() {
    }

    /**
     * 使用parcel创建实例
     * 
     * @param source Parcel 实例
     */
    private ContactSelectResp(Parcel source) {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        // The list is written with writeList after the three header fields, so it is read last.
        // Long's class loader is passed to resolve the element values, and a list written as null
        // reads back as null.
        this.userList = source.readArrayList(Long.class.getClassLoader());
    }

    /**
     * 将数据转成Parcel实例
     * 
     * @param dest Parcel实例
     * @param flags 标识参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeList(this.userList);
    }

}
