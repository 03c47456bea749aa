package com.huawei.parentcontrol.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the bound account's id, name, head picture and nickname
 *
 */
public class BindInfo implements Parcelable {
    private String mBindUserId;

    private String mBindUserName;

    private String mBindUserNickName;

    private String mBindUserHeadPic;

    /**
     * Reads id, name, head picture, then nickname. This must match writeToParcel, which puts the
     * head picture before the nickname, unlike the field order.
     */
    private BindInfo(Parcel in) {
        mBindUserId = in.readString();
        mBindUserName = in.readString();
        mBindUserHeadPic = in.readString();
        mBindUserNickName = in.readString();
    }

    /**
     * BindInfo() constructor
     *
     * @param info 被绑信息
     */
    public BindInfo(AccountInfo info) {
        // With null input every field stays null, and nulls are what get written to the parcel.
        if (info == null) {
            return;
        }
        mBindUserId = info.getUserId();
        mBindUserName = info.getUserName();
        // The head picture holds the account's icon URL.
        mBindUserHeadPic = info.getIconUrl();
        mBindUserNickName = info.getNickName();
    }

    public static final Creator<BindInfo> CREATOR = new Creator<BindInfo>() {
        @Override
        public BindInfo createFromParcel(Parcel in) {
            return new BindInfo(in);
        }

        @Override
        public BindInfo[] newArray(int size) {
            return new BindInfo[size];
        }
    };

    /**
     * Gets bindUserHeadPic.
     *
     * @return the value of bindUserHeadPic
     */
    public String getBindUserHeadPic() {
        return mBindUserHeadPic;
    }

    /**
     * Gets bindUserId.
     *
     * @return the value of bindUserId
     */
    public String getBindUserId() {
        return mBindUserId;
    }

    /**
     * Gets bindUserName.
     *
     * @return the value of bindUserName
     */
    public String getBindUserName() {
        return mBindUserName;
    }

    /**
     * Gets bindUserNickName.
     *
     * @return the value of bindUserNickName
     */
    public String getBindUserNickName() {
        return mBindUserNickName;
    }


    /**
     * Sets parameter value
     *
     * @param bindUserNickName parameter to be assigned
     */
    public void setBindUserNickName(String bindUserNickName) {
        this.mBindUserNickName = bindUserNickName;
    }

    /**
     * 描述
     *
     * @return 描述
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入
     *
     * @param dest  目标对象
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        if (dest == null) {
            // A null parcel gets nothing written.
            return;
        }
        dest.writeString(mBindUserId);
        dest.writeString(mBindUserName);
        dest.writeString(mBindUserHeadPic);
        dest.writeString(mBindUserNickName);
    }
}
