/*
 * A request that identifies one user by a long id. It is validated by checkArgs and sent between
 * processes as a Parcelable through CREATOR, writeToParcel and the private Parcel constructor.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseReq;

public class UserReq extends BaseReq implements Parcelable
{
    public static final Parcelable.Creator<UserReq> CREATOR = new Parcelable.Creator<UserReq>()
    {
        public UserReq createFromParcel(Parcel source)
        {
            return new UserReq(source);
        }

        public UserReq[] newArray(int size)
        {
            return new UserReq[size];
        }
    };
    public long userid;

    /**
     * Valid only with a positive id, a non-empty transaction and a non-null handler; a userid of 0
     * or below fails.
     */
    public boolean checkArgs()
    {
        return (this.userid > 0L) && (!isStrEmpty(this.transaction)) && (this.handler != null);
    }

    @Override
    public int getType()
    {
        return 1;
    }

    public UserReq()
    {
    }

    /**
     * Reads sdkversion, channel, transaction and userid in the order writeToParcel writes them.
     * The handler is neither written nor read, so it is null on a received copy.
     */
    private UserReq(Parcel source)
    {
        this.sdkversion = source.readInt();
        this.channel = source.readInt();
        this.transaction = source.readString();
        this.userid = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.sdkversion);
        dest.writeInt(this.channel);
        dest.writeString(this.transaction);
        dest.writeLong(this.userid);
    }

    public int describeContents()
    {
        return 0;
    }
}
