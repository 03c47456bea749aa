/*
 * Makes the delay record Parcelable so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the same nine values, mStudentId through mReplyResult, in
 * the same order and with the same types. The icon and the _id value are not parceled, so a copy
 * that is read back has a null icon and id 0.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.parentcontrol.utils.LogUtils;

public class DelayRecordResultInfo extends AppDelayRecordInfoTable implements Parcelable {
    private static final String TAG = "DelayRecordResultInfo";

    public static final Creator<DelayRecordResultInfo> CREATOR = new Creator<DelayRecordResultInfo>() {
        @Override
        public DelayRecordResultInfo createFromParcel(Parcel in) {
            return new DelayRecordResultInfo(in);
        }

        @Override
        public DelayRecordResultInfo[] newArray(int size) {
            return new DelayRecordResultInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel is logged and nothing is written.
        if (parcel == null) {
            LogUtils.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }
        parcel.writeString(mStudentId);
        parcel.writeString(mDeviceId);
        parcel.writeString(mPkgName);
        parcel.writeString(mAppName);
        parcel.writeString(mUserNickName);
        parcel.writeString(mDeviceName);
        parcel.writeLong(mRequestTime);
        parcel.writeInt(mDelayTimeFlag);
        parcel.writeInt(mReplyResult);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side would
     * shift every later field and mix up the strings.
     */
    protected DelayRecordResultInfo(Parcel in) {
        mStudentId = in.readString();
        mDeviceId = in.readString();
        mPkgName = in.readString();
        mAppName = in.readString();
        mUserNickName = in.readString();
        mDeviceName = in.readString();
        mRequestTime = in.readLong();
        mDelayTimeFlag = in.readInt();
        mReplyResult = in.readInt();
    }

    public DelayRecordResultInfo() {
        super();
    }
}
