/*
 * A response that carries four unread counters besides the base error code, error reason and
 * transaction, and crosses processes as a Parcelable. writeToParcel writes seven fields and the
 * private Parcel constructor reads them back in the same order. CREATOR is the entry point the
 * receiving side uses to build instances.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.sns.sdk.modelbase.BaseResp;

public class UnreadMsgResp extends BaseResp implements Parcelable
{
    public static final Parcelable.Creator<UnreadMsgResp> CREATOR = new Parcelable.Creator<UnreadMsgResp>()
    {
        public UnreadMsgResp createFromParcel(Parcel source)
        {
            return new UnreadMsgResp(source);
        }

        public UnreadMsgResp[] newArray(int size)
        {
            return new UnreadMsgResp[size];
        }
    };
    public int friendMsg;
    public int groupMsg;
    public int friendInvitation;
    public int familyInvitation;

    @Override
    public int getType()
    {
        return 2;
    }

    public UnreadMsgResp()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order mirrors writeToParcel: errorCode, errorReason, transaction, then the four
     * counters. Changing one side alone misaligns every later read.
     */
    private UnreadMsgResp(Parcel source)
    {
        this.errorCode = source.readInt();
        this.errorReason = source.readString();
        this.transaction = source.readString();
        this.friendMsg = source.readInt();
        this.groupMsg = source.readInt();
        this.friendInvitation = source.readInt();
        this.familyInvitation = source.readInt();
    }

    public void writeToParcel(Parcel dest, int flag)
    {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorReason);
        dest.writeString(this.transaction);
        dest.writeInt(this.friendMsg);
        dest.writeInt(this.groupMsg);
        dest.writeInt(this.friendInvitation);
        dest.writeInt(this.familyInvitation);
    }
}
