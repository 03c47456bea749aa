/*
 * A search request keyed by an account string and checked by checkArgs. writeToParcel writes
 * sdkversion, channel, transaction and account, and the public Parcel constructor, which CREATOR
 * calls, reads them back.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseReq;

public final class UserSearchReq extends BaseReq implements Parcelable
{
    public static final Parcelable.Creator<UserSearchReq> CREATOR = new Parcelable.Creator<UserSearchReq>()
    {
        public UserSearchReq createFromParcel(Parcel source)
        {
            return new UserSearchReq(source);
        }

        public UserSearchReq[] newArray(int size)
        {
            return new UserSearchReq[size];
        }
    };

    public String account;

    public UserSearchReq()
    {
    }

    /**
     * Requires both account and transaction to be non-empty per isStrEmpty, and a handler to be
     * set, which the parcel does not carry.
     */
    public boolean checkArgs()
    {
        return (!isStrEmpty(this.account)) && (!isStrEmpty(this.transaction)) && (this.handler != null);
    }

    @Override
    public int getType()
    {
        return 8;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.sdkversion);
        dest.writeInt(this.channel);
        dest.writeString(this.transaction);
        dest.writeString(this.account);
    }

    /**
     * Must read in exactly writeToParcel's order.
     */
    public UserSearchReq(Parcel source)
    {
        this.sdkversion = source.readInt();
        this.channel = source.readInt();
        this.transaction = source.readString();
        this.account = source.readString();
    }
}
