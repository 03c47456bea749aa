/*
 * A search result that carries one user id besides the base error code, error reason and
 * transaction. writeToParcel writes them in that order, and the public Parcel constructor, which
 * CREATOR invokes, reads them back.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

public class UserSearchResp extends BaseResp implements Parcelable
{
    public static final Parcelable.Creator<UserSearchResp> CREATOR = new Parcelable.Creator<UserSearchResp>()
    {
        public UserSearchResp createFromParcel(Parcel source)
        {
            return new UserSearchResp(source);
        }

        public UserSearchResp[] newArray(int size)
        {
            return new UserSearchResp[size];
        }
    };
    public long userId;

    public UserSearchResp()
    {
    }

    @Override
    public int getType()
    {
        return 11;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeLong(this.userId);
    }

    /**
     * Reads by position; the long userId comes last, after the two strings, exactly as
     * writeToParcel writes it.
     */
    public UserSearchResp(Parcel source)
    {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        this.userId = source.readLong();
    }
}
