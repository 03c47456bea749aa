/*
 * Holds one sound level sample, a timestamp and a decibel value, that can be passed through a
 * Parcel, copied and sorted. writeToParcel and the Parcel constructor must use the same field
 * order, long then double, or the values come back misread. compareTo orders samples by time
 * alone, and that is the order the provider's Collections.sort produces.
 */
package com.huawei.parentcontrol.audiocare;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * The audio statistic data class
 */
public class AudioStatistic implements Parcelable, Cloneable, Comparable<AudioStatistic> {
    /**
     * Each sample is rebuilt through the protected Parcel constructor, which reads the fields in
     * the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<AudioStatistic> CREATOR = new Parcelable.Creator<AudioStatistic>() {
        @Override
        public AudioStatistic createFromParcel(Parcel parcel) {
            return new AudioStatistic(parcel);
        }

        @Override
        public AudioStatistic[] newArray(int size) {
            return new AudioStatistic[size];
        }
    };

    /**
     * The time of the data
     */
    private long time;

    /**
     * The audio value of the data, unit:db
     */
    private double audioValue;

    /**
     * The constructor of the class
     *
     * @param time the time of the data
     * @param audioValue the audio value of the data
     */
    public AudioStatistic(long time, double audioValue) {
        this.time = time;
        this.audioValue = audioValue;
    }

    @Override
    public AudioStatistic clone() {
        // If super.clone throws or returns some other type, a new sample with the same two fields
        // is returned instead, so the result is never null. Both fields are primitives, so the
        // copy shares no state with the original.
        AudioStatistic audioStatistic = null;
        try {
            Object object = super.clone();
            if (object instanceof AudioStatistic) {
                audioStatistic = (AudioStatistic) object;
            }
        } catch (CloneNotSupportedException exception) {
            ParentControlLogger.logDebug("AudioStatistic", "CloneNotSupportedException");
        }
        return audioStatistic == null ? new AudioStatistic(time, audioValue) : audioStatistic;
    }

    @Override
    public int compareTo(AudioStatistic oStat) {
        // A null argument counts as smaller, so this sample sorts after it.
        if (oStat == null) {
            ParentControlLogger.logWarn("AudioStatistic", "AudioStatistic -> get null params");
            return 1;
        }
        return Long.compare(time, oStat.getTime());
    }

    public long getTime() {
        return time;
    }

    public double getAudioValue() {
        return audioValue;
    }

    /**
     * Equality and hash stay the Object identity versions, so two samples with the same time and
     * value are not equal and are not merged in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "AudioStatistic{mTime=" + time + ", mAudioValue=" + audioValue + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        if (parcel == null) {
            ParentControlLogger.logWarn("AudioStatistic", "writeToParcel -> get null params");
            return;
        }

        parcel.writeLong(time);
        parcel.writeDouble(audioValue);
    }

    /**
     * With a null parcel, time and value stay at 0. Such a sample then fails the provider's
     * validity check, because that check requires a value above 0.
     */
    protected AudioStatistic(Parcel parcel) {
        if (parcel == null) {
            ParentControlLogger.logWarn("AudioStatistic", "AudioStatisticRule -> get null params");
            return;
        }
        time = parcel.readLong();
        audioValue = parcel.readDouble();
    }
}
