/*
 * A request that picks one of eight screens by the ui code 0 to 7, with a long param beside it,
 * and crosses process boundaries as a Parcelable. checkArgs gates it before use. writeToParcel and
 * the private Parcel constructor move the same five fields in the same order, and CREATOR rebuilds
 * instances on the receiving side.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.sns.sdk.modelbase.BaseReq;

public class ShowUIReq extends BaseReq implements Parcelable
{
    private static final String TAG = "ShowUIReq";

    public static final int UI_MSG = 0;
    public static final int UI_FRIEND = 1;
    public static final int UI_FAMILY_GROUP = 2;
    public static final int UI_COMMON_GROUP = 3;
    public static final int UI_USER_DETAIL = 4;
    public static final int UI_CHAT_FRIEND = 5;
    public static final int UI_CHAT_GROUP = 6;
    public static final int UI_CHAT_ASSIST = 7;

    public static final Parcelable.Creator<ShowUIReq> CREATOR = new Parcelable.Creator<ShowUIReq>()
    {
        public ShowUIReq createFromParcel(Parcel source)
        {
            return new ShowUIReq(source);
        }

        public ShowUIReq[] newArray(int size)
        {
            return new ShowUIReq[size];
        }
    };

    /**
     * Screen selector; checkArgs accepts only the UI_MSG to UI_CHAT_ASSIST range, 0 through 7.
     */
    public int ui;

    public long param;

    /**
     * Fails when ui is outside 0..7 or the transaction is empty per isStrEmpty. For example, ui =
     * 8 logs and returns false, while ui = 7 with a non-empty transaction returns true.
     */
    public boolean checkArgs()
    {
        if ((this.ui < 0) || (this.ui > 7) || (isStrEmpty(this.transaction)))
        {
            Log.d(TAG, "ShowUIReq.checkArgs() invalid.");
            return false;
        }
        return true;
    }

    @Override
    public int getType()
    {
        return 5;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public ShowUIReq()
    {
    }

    /**
     * Reads fields by position, so this order must stay identical to writeToParcel; otherwise the
     * int, string and long reads shift and yield wrong values.
     */
    private ShowUIReq(Parcel source)
    {
        this.sdkversion = source.readInt();
        this.channel = source.readInt();
        this.transaction = source.readString();
        this.ui = source.readInt();
        this.param = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        dest.writeInt(this.sdkversion);
        dest.writeInt(this.channel);
        dest.writeString(this.transaction);
        dest.writeInt(this.ui);
        dest.writeLong(this.param);
    }
}
