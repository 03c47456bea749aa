package com.huawei.parentcontrol.logic;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the system server tells the app about one interception: the blocked package, the reason
 * code, the display the app ran on and the intent that was stopped.
 */
public class InterceptParams implements Parcelable {
    public static final Creator<InterceptParams> CREATOR = new Creator<InterceptParams>() {
        @Override
        public InterceptParams createFromParcel(Parcel source) {
            InterceptParams params = new InterceptParams();
            params.packageName = source.readString();
            params.reason = source.readInt();
            params.displayId = source.readInt();
            params.displayIdSet = source.readInt() != 0;
            if (source.readInt() != 0) {
                params.destIntent = Intent.CREATOR.createFromParcel(source);
            }
            return params;
        }

        @Override
        public InterceptParams[] newArray(int size) {
            return new InterceptParams[size];
        }
    };

    private String packageName = "";

    private int reason;

    private int displayId;

    private boolean displayIdSet;

    private Intent destIntent;

    public static InterceptParams create() {
        return new InterceptParams();
    }

    public static InterceptParams empty() {
        return new InterceptParams();
    }

    /**
     * Takes every field of other; a null other leaves this unchanged.
     */
    public void copyFrom(InterceptParams other) {
        if (other == null) {
            return;
        }
        packageName = other.packageName;
        reason = other.reason;
        displayId = other.displayId;
        displayIdSet = other.displayIdSet;
        destIntent = other.destIntent;
    }

    public Intent getDestIntent() {
        return destIntent;
    }

    public void setDestIntent(Intent intent) {
        destIntent = intent;
    }

    public int getDisplayId() {
        return displayId;
    }

    public void setDisplayId(int id) {
        displayId = id;
    }

    public boolean isDisplayIdSet() {
        return displayIdSet;
    }

    public void setDisplayIdSet(boolean isSet) {
        displayIdSet = isSet;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getReason() {
        return reason;
    }

    public String toLogString() {
        return "InterceptParams{pkg=" + packageName + ", reason=" + reason + ", displayId=" + displayId
                + ", hasDest=" + (destIntent != null) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(reason);
        dest.writeInt(displayId);
        dest.writeInt(displayIdSet ? 1 : 0);
        if (destIntent == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            destIntent.writeToParcel(dest, flags);
        }
    }
}
