package com.huawei.parentcontrol.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * BedtimeRule类
 *
 */
public class BedTimeRule implements Parcelable {
    private static final String TAG = "BedTimeRule";

    /**
     * 灰屏值默认为0
     *
     */
    public static final int DEFAULT_SCREEN_GRAY_VALUE = 0;

    /**
     * 应用限制默认为1
     *
     */
    public static final int DEFAULT_APP_LIMIT_VALUE = 1;

    /**
     * 卧室时间开始时间与结束时间
     */
    private int mStartTimeMin;

    private int mStopTimeMin;

    /**
     * 卧室时间开关
     */
    private int mStatus;

    /**
     * 是否开启护眼模式，默认为0
     */
    private int mSatStatus = DEFAULT_SCREEN_GRAY_VALUE;

    /**
     * 是否开启应用限制，默认为1
     */
    private int mLimitStatus = DEFAULT_APP_LIMIT_VALUE;

    /**
     * 是否已经弹出了ShowDialog，默认为0
     */
    private int mShowDialog = 0;

    /**
     * 是否已经弹窗提醒过了，默认为0
     */
    private int mRemindDialog = 0;

    /**
     * The two dialog flags stay at 0.
     */
    public BedTimeRule(int startTimeMin, final int stopTimeMin, final int status, int satStatus,
        int limitStatus) {
        mStartTimeMin = startTimeMin;
        mStopTimeMin = stopTimeMin;
        mStatus = status;
        mSatStatus = satStatus;
        mLimitStatus = limitStatus;
    }

    /**
     * 仅设置护眼与应用限制状态
     *
     * @param satStatus   护眼
     * @param limitStatus 应用限制
     */
    public BedTimeRule(final int satStatus, final int limitStatus) {
        // Start time, stop time and status stay 0.
        mSatStatus = satStatus;
        mLimitStatus = limitStatus;
    }

    public static final Creator<BedTimeRule> CREATOR = new Creator<BedTimeRule>() {
        @Override
        public BedTimeRule createFromParcel(Parcel in) {
            return new BedTimeRule(in);
        }

        @Override
        public BedTimeRule[] newArray(int size) {
            return new BedTimeRule[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds only ints, so no special content is flagged.
        return 0;
    }

    public int getLimitStatus() {
        return mLimitStatus;
    }

    /**
     * Gets remindDialog.
     *
     * @return the value of remindDialog
     */
    public int getRemindDialog() {
        return mRemindDialog;
    }

    /**
     * Gets satStatus.
     *
     * @return the value of satStatus
     */
    public int getSatStatus() {
        return mSatStatus;
    }

    /**
     * Gets showDialog.
     *
     * @return the value of showDialog
     */
    public int getShowDialog() {
        return mShowDialog;
    }

    /**
     * Gets startTimeMin.
     *
     * @return the value of integer startTimeMin
     */
    public int getStartTimeMin() {
        return mStartTimeMin;
    }

    /**
     * Gets status.
     *
     * @return the int value of status
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Gets stopTimeMin.
     *
     * @return the value of stopTimeMin
     */
    public int getStopTimeMin() {
        return mStopTimeMin;
    }

    public void setLimitStatus(int limitStatus) {
        this.mLimitStatus = limitStatus;
    }

    /**
     * Sets remindDialog.
     *
     * @param remindDialog remindDialog Value to be assigned
     */
    public void setRemindDialog(int remindDialog) {
        mRemindDialog = remindDialog;
    }

    /**
     * Sets satStatus.
     *
     * @param satStatus satStatus Value to be assigned
     */
    public void setSatStatus(int satStatus) {
        mSatStatus = satStatus;
    }

    /**
     * Sets showDialog.
     *
     * @param showDialog showDialog Value to be assigned
     */
    public void setShowDialog(int showDialog) {
        mShowDialog = showDialog;
    }

    /**
     * Sets startTimeMin.
     *
     * @param startTimeMin startTimeMin Value to be assigned
     */
    public void setStartTimeMin(int startTimeMin) {
        mStartTimeMin = startTimeMin;
    }

    /**
     * Sets status.
     *
     * @param status status Value to be assigned
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Sets stopTimeMin.
     *
     * @param stopTimeMin stopTimeMin Value to be assigned
     */
    public void setStopTimeMin(int stopTimeMin) {
        mStopTimeMin = stopTimeMin;
    }

    /**
     * writeToParcel接口
     *
     * @param dest  目的对象
     * @param flags flag
     */
    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        // A null parcel gets nothing written, so the reading side would fall out of step.
        if (dest == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }
        // This order must match the reads in BedTimeRule(Parcel). In both, remindDialog comes
        // before showDialog.
        dest.writeInt(mStartTimeMin);
        dest.writeInt(mStopTimeMin);
        dest.writeInt(mStatus);
        dest.writeInt(mSatStatus);
        dest.writeInt(mLimitStatus);
        dest.writeInt(mRemindDialog);
        dest.writeInt(mShowDialog);
    }

    protected BedTimeRule(Parcel in) {
        // With a null parcel the fields keep their initial values: times and status 0, saturation
        // 0, limit 1.
        if (in == null) {
            ParentControlLogger.logWarn(TAG, "BedTimeRule -> get null params");
            return;
        }
        mStartTimeMin = in.readInt();
        mStopTimeMin = in.readInt();
        mStatus = in.readInt();
        mSatStatus = in.readInt();
        mLimitStatus = in.readInt();
        mRemindDialog = in.readInt();
        mShowDialog = in.readInt();
    }
}
