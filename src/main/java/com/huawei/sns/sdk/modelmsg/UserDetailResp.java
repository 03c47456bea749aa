/*
 * A response describing one user: id, display name, signature, image URL, account, region and
 * gender, on top of the base error fields. It crosses process boundaries as a Parcelable. The
 * private Parcel constructor and writeToParcel agree on a fixed order that differs from the field
 * declaration order, and CREATOR produces instances from incoming parcels.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

public class UserDetailResp extends BaseResp implements Parcelable
{
    public static final Parcelable.Creator<UserDetailResp> CREATOR = new Parcelable.Creator<UserDetailResp>()
    {
        public UserDetailResp createFromParcel(Parcel source)
        {
            return new UserDetailResp(source);
        }

        public UserDetailResp[] newArray(int size)
        {
            return new UserDetailResp[size];
        }
    };
    public long userId;
    public String displayName;
    public String signature;
    public String imageURL;
    public String account;
    public String region;
    public int gender;

    @Override
    public int getType()
    {
        return 1;
    }

    public UserDetailResp()
    {
    }

    /**
     * After displayName the reads go imageURL, region, gender, signature, account, not declaration
     * order. This must keep matching writeToParcel exactly: a Parcel carries no field names, so a
     * swapped pair of string reads would silently exchange the two values.
     */
    private UserDetailResp(Parcel source)
    {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        this.userId = source.readLong();
        this.displayName = source.readString();
        this.imageURL = source.readString();
        this.region = source.readString();
        this.gender = source.readInt();
        this.signature = source.readString();
        this.account = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeLong(this.userId);
        dest.writeString(this.displayName);
        dest.writeString(this.imageURL);
        dest.writeString(this.region);
        dest.writeInt(this.gender);
        dest.writeString(this.signature);
        dest.writeString(this.account);
    }

    public int describeContents()
    {
        return 0;
    }
}
