/*
 * Carries a record across a binder as a Parcelable: string, numeric and flag fields plus a list of
 * tags and a list of string pairs. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them. Each boolean uses one of two encodings, chosen by the device's SDK
 * level: writeBoolean and readBoolean from Android Q on, an int of 1 or 0 before it. CREATOR is
 * how the framework rebuilds instances from a parcel.
 */
package com.huawei.ohos.localability.base;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocalAbilityInfo implements Parcelable {

    /**
     * Field initializers already set the strings to empty and the ints to zero; this adds the true
     * defaults for visible and autoUpdate and the two empty lists.
     */
    public LocalAbilityInfo() {
        this.visible = true;
        this.autoUpdate = true;
        this.tags = new ArrayList(0);
        this.entries = new ArrayList(0);
    }

    /**
     * Reads in write order: six strings, enabled, priority, sortOrder, count, version, autoUpdate,
     * the tag list, the entry list, then visible and locked. Any change to writeToParcel has to be
     * mirrored here.
     */
    public LocalAbilityInfo(Parcel parcel) {
        int sdkVersion = Build.VERSION.SDK_INT;
        this.visible = true;
        this.autoUpdate = true;
        this.tags = new ArrayList(0);
        this.entries = new ArrayList(0);
        this.localeId = parcel.readString();
        this.languageTag = parcel.readString();
        this.regionName = parcel.readString();
        this.displayName = parcel.readString();
        this.timeZone = parcel.readString();
        this.extension = parcel.readString();
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            this.enabled = parcel.readBoolean();
        } else {
            this.enabled = parcel.readInt() != 0;
        }
        this.priority = parcel.readInt();
        this.sortOrder = parcel.readInt();
        this.count = parcel.readInt();
        this.version = parcel.readInt();
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            this.autoUpdate = parcel.readBoolean();
        } else {
            this.autoUpdate = parcel.readInt() != 0;
        }
        int tagCount = parcel.readInt();
        // A count above 1024 ends the read early and leaves later fields at their defaults; for
        // example, a tag count of 2000 yields no tags, no entries, visible true and locked false.
        if (tagCount > 1024) {
            return;
        }
        for (int index = 0; index < tagCount; index++) {
            this.tags.add(parcel.readString());
        }
        int entriesCount = parcel.readInt();
        if (entriesCount > 1024) {
            return;
        }
        for (int index = 0; index < entriesCount; index++) {
            // Each entry is two consecutive strings, read into the pair's first and then its
            // second, matching the loop in writeToParcel.
            LocalePair pair = new LocalePair(parcel.readString(), parcel.readString());
            this.entries.add(pair);
        }
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            this.visible = parcel.readBoolean();
            this.locked = parcel.readBoolean();
        } else {
            this.visible = parcel.readInt() != 0;
            this.locked = parcel.readInt() != 0;
        }
    }

    public static final Creator<LocalAbilityInfo> CREATOR = new Creator<LocalAbilityInfo>() {

        @Override // android.os.Parcelable.Creator
        public LocalAbilityInfo createFromParcel(Parcel in) {
            return new LocalAbilityInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public LocalAbilityInfo[] newArray(int size) {
            // A negative size gives null rather than throwing.
            if (size >= 0) {
                return new LocalAbilityInfo[size];
            }
            return null;
        }
    };
    public int count;
    public boolean enabled;
    public List<LocalePair> entries;
    public String extension = "";
    public boolean autoUpdate;
    public boolean locked;
    public boolean visible;
    public String localeId = "";
    public String languageTag = "";
    public String regionName = "";
    public String displayName = "";
    public String timeZone = "";
    public int priority = 0;
    public int sortOrder = 0;
    public int version = 0;
    public List<String> tags;

    @Override // android.os.Parcelable
    public int describeContents() {
        // No content flags are reported, since only strings, ints and booleans are written.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        int sdkVersion = Build.VERSION.SDK_INT;
        dest.writeString(this.localeId);
        dest.writeString(this.languageTag);
        dest.writeString(this.regionName);
        dest.writeString(this.displayName);
        dest.writeString(this.timeZone);
        dest.writeString(this.extension);
        // The flag is turned into 1 or 0 first so the same value serves both encodings below.
        int enabled = this.enabled ? 1 : 0;
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(enabled != 0);
        } else {
            dest.writeInt(enabled);
        }
        dest.writeInt(this.priority);
        dest.writeInt(this.sortOrder);
        dest.writeInt(this.count);
        dest.writeInt(this.version);
        int autoUpdate = this.autoUpdate ? 1 : 0;
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(autoUpdate != 0);
        } else {
            dest.writeInt(autoUpdate);
        }
        // Each list is written as its size followed by its elements; the parcel constructor stops
        // reading at any size above 1024.
        dest.writeInt(this.tags.size());
        for (String tag : this.tags) {
            dest.writeString(tag);
        }
        dest.writeInt(this.entries.size());
        for (LocalePair localePair : this.entries) {
            dest.writeString(localePair.first);
            dest.writeString(localePair.second);
        }
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(this.visible);
            dest.writeBoolean(this.locked);
            return;
        }
        dest.writeInt(this.visible ? 1 : 0);
        dest.writeInt(this.locked ? 1 : 0);
    }
}
