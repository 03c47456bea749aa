// Stand-in for the vendor's account SDK's user profile record (not available from any registry).
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private final String loginUserName;
    private final String nickName;
    private final String headPictureURL;

    public UserInfo(String loginUserName, String nickName, String headPictureURL) {
        this.loginUserName = loginUserName;
        this.nickName = nickName;
        this.headPictureURL = headPictureURL;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPictureURL() {
        return headPictureURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginUserName);
        dest.writeString(nickName);
        dest.writeString(headPictureURL);
    }
}
