/*
 * Holds one app's usage for a day of the year: eight week slots, 24 hourly slots for today, and
 * the totals derived from them, stored as rows of usage_stats_info. getSevenDayDataStr and
 * getTodayHoursDataStr write the week and hour data to the table as comma-separated strings, and
 * the String setters read them back. The SparseLongArray setters take raw arrays, and the
 * three-array forms also keep foreground-plus-extra use apart from background use. Each setter
 * clears its arrays and recomputes totals. setTodayTotalUsed also copies today's total into the
 * week slot picked from mDayOfYear, so the day should be set before the hours data.
 */
package com.huawei.parentcontrol.usagestats.entity;

import android.text.TextUtils;
import android.util.SparseLongArray;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.usage.util.CommonUtils;

import java.util.Comparator;

/**
 * Usage stats info
 */
@DbTable(UsageStatsInfo.TABLE_NAME)
public class UsageStatsInfo implements Comparable<UsageStatsInfo> {
    /**
     * table name
     */
    public static final String TABLE_NAME = "usage_stats_info";
    /**
     * pkgName column
     */
    public static final String COLUMN_PKG_NAME = "pkg_name";
    /**
     * weekData column
     */
    public static final String COLUMN_WEEK_DATA = "week_data";
    /**
     * todayHoursData column
     */
    public static final String COLUMN_TODAY_HOURS_DATA = "today_hours_data";
    /**
     * dayOfYear column
     */
    public static final String COLUMN_DAY_OF_YEAR = "day_of_year";
    /**
     * id column
     */
    public static final String COLUMN_ID = "id";
    /**
     * extend column
     */
    public static final String COLUMN_EXTEND = "extend";
    /**
     * tag string
     */
    private static final String TAG = "UsageStatsInfo";
    /**
     * separator of the values stored in a column
     */
    private static final String SEPARATOR = ",";
    /**
     * slots in the week data; slot 0 is left out of the week total
     */
    private static final int DAYS_PER_WEEK = 8;
    /**
     * 24 hours per day
     */
    private static final int HOURS_PER_DAY = 24;
    /**
     * Orders by day of year, latest first, and within a day by today's total, largest first; e.g.
     * day 120 comes before day 119, and on day 120 a total of 900 comes before 300. A null on
     * either side compares as equal.
     */
    private static final Comparator<UsageStatsInfo> COMPARATOR_DAY_OF_YEAR_FIRST =
            new Comparator<UsageStatsInfo>() {
                public int compare(UsageStatsInfo info, UsageStatsInfo other) {
                    if (info == null || other == null) {
                        return 0;
                    }
                    if (info.getDayOfYear() == other.getDayOfYear()) {
                        if (info.getTodayTotalUsed() == other.getTodayTotalUsed()) {
                            return 0;
                        }
                        return (int) (other.getTodayTotalUsed() - info.getTodayTotalUsed());
                    }
                    return other.getDayOfYear() - info.getDayOfYear();
                }
            };
    /**
     * pkg name of app
     */
    @DbColumn(value = COLUMN_PKG_NAME, getterMethodName = "getPkgName")
    private String mPkgName;
    /**
     * seven day data array
     */
    @DbColumn(value = COLUMN_WEEK_DATA, getterMethodName = "getSevenDayDataStr")
    private SparseLongArray mSevenDayDataArray = new SparseLongArray(DAYS_PER_WEEK);
    /**
     * Background use per week slot, filled only by the three-array setter and not stored in any
     * column.
     */
    private SparseLongArray mSevenDayBackgroundDataArray = new SparseLongArray(DAYS_PER_WEEK);
    /**
     * today timeframe data array
     */
    @DbColumn(value = COLUMN_TODAY_HOURS_DATA, getterMethodName = "getTodayHoursDataStr")
    private SparseLongArray mTodayHoursDataArray = new SparseLongArray(HOURS_PER_DAY);
    /**
     * Background use per hour, likewise filled only by the three-array setter.
     */
    private SparseLongArray mTodayHoursBackgroundDataArray = new SparseLongArray(HOURS_PER_DAY);
    /**
     * extra string
     */
    @DbColumn(COLUMN_EXTEND)
    private String mExtend = "";
    /**
     * day of year, use to write table
     */
    @DbColumn(value = COLUMN_DAY_OF_YEAR, getterMethodName = "getDayOfYear")
    private int mDayOfYear = 0;
    /**
     * id in table
     */
    @DbColumn(COLUMN_ID)
    private int mId = 0;
    /**
     * Sum of week slots 1 to 7, including background use when the three-array setter was used;
     * slot 0 is left out.
     */
    private long mSevenDayTotalUsed;
    /**
     * Sum of all 24 hourly slots, including background use when the three-array setter was used.
     */
    private long mTodayTotalUsed;
    /**
     * Today's total without background use; the one-array and String setters set it equal to
     * mTodayTotalUsed.
     */
    private long mTodayTotalUsedForeground;
    /**
     * Week total without background use, set the same way by the one-array, String and three-array
     * setters.
     */
    private long mSevenDayTotalUsedForeground;

    public int getDayOfYear() {
        return mDayOfYear;
    }

    public String getExtend() {
        return mExtend;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public SparseLongArray getSevenDayBackgroundDataArray() {
        return mSevenDayBackgroundDataArray;
    }

    public SparseLongArray getSevenDayDataArray() {
        return mSevenDayDataArray;
    }

    /**
     * Joins slots 0 to 7 with commas, writing 0 for absent keys; e.g. slots {0:3, 1:5, 2:7} give
     * 3,5,7,0,0,0,0,0, so eight values are written.
     */
    public String getSevenDayDataStr() {
        StringBuilder seventyDatas = new StringBuilder(32);
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            if (i != 0) {
                seventyDatas.append(SEPARATOR);
            }
            seventyDatas.append(mSevenDayDataArray.get(i, 0));
        }
        return seventyDatas.toString();
    }

    public long getSevenDayTotalUsed() {
        return this.mSevenDayTotalUsed;
    }

    public long getSevenDayTotalUsedForeground() {
        return this.mSevenDayTotalUsedForeground;
    }

    public SparseLongArray getTodayHoursBackgroundDataArray() {
        return mTodayHoursBackgroundDataArray;
    }

    public SparseLongArray getTodayHoursDataArray() {
        return mTodayHoursDataArray;
    }

    /**
     * Same format with 24 values, one per hour from 0 to 23.
     */
    public String getTodayHoursDataStr() {
        StringBuilder todayDatas = new StringBuilder(96);
        for (int i = 0; i < HOURS_PER_DAY; i++) {
            if (i != 0) {
                todayDatas.append(SEPARATOR);
            }
            todayDatas.append(mTodayHoursDataArray.get(i, 0));
        }
        return todayDatas.toString();
    }

    public long getTodayTotalUsed() {
        return this.mTodayTotalUsed;
    }

    public long getTodayTotalUsedForeground() {
        return this.mTodayTotalUsedForeground;
    }

    public void setDayOfYear(int dayOfYear) {
        mDayOfYear = dayOfYear;
    }

    public void setExtend(String extend) {
        mExtend = extend;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    /**
     * Copies slots 0 to 7 from the given array and sums slots 1 to 7; for {0:3, 1:5, 2:7} the
     * total is 12. A null array leaves the week empty and the total 0, while the foreground total
     * keeps its previous value.
     */
    public void setSevenDayDataArray(SparseLongArray sevenDayDataArray) {
        if (mSevenDayDataArray == null) {
            mSevenDayDataArray = new SparseLongArray(DAYS_PER_WEEK);
        } else {
            mSevenDayDataArray.clear();
        }
        setSevenDayTotalUsed(0);
        if (sevenDayDataArray == null) {
            return;
        }
        long sevenDaysTotalUsed = 0;
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            long data = sevenDayDataArray.get(i, 0);
            mSevenDayDataArray.put(i, data);
            if (i != 0) {
                sevenDaysTotalUsed += data;
            }
        }
        setSevenDayTotalUsed(sevenDaysTotalUsed);
        mSevenDayTotalUsedForeground = mSevenDayTotalUsed;
    }

    /**
     * Sets only the week total; unlike setTodayTotalUsed it writes nothing into the arrays.
     */
    public void setSevenDayTotalUsed(long sevenDayTotalUsed) {
        mSevenDayTotalUsed = sevenDayTotalUsed;
    }

    /**
     * Copies hours 0 to 23 and sums all of them, so unlike the week no slot is left out of the
     * total.
     */
    public void setTodayHoursDataArray(SparseLongArray todayHoursDataArray) {
        if (mTodayHoursDataArray == null) {
            mTodayHoursDataArray = new SparseLongArray(HOURS_PER_DAY);
        } else {
            mTodayHoursDataArray.clear();
        }
        // Going through setTodayTotalUsed also writes 0 into today's week slot, so a null input
        // clears that slot too.
        setTodayTotalUsed(0);
        if (todayHoursDataArray == null) {
            return;
        }
        long todayTotalUsed = 0;
        for (int i = 0; i < HOURS_PER_DAY; i++) {
            long data = todayHoursDataArray.get(i, 0);
            mTodayHoursDataArray.put(i, data);
            todayTotalUsed += data;
        }
        setTodayTotalUsed(todayTotalUsed);
        mTodayTotalUsedForeground = mTodayTotalUsed;
    }

    /**
     * Writes the total into mSevenDayDataArray at the slot CommonUtils.getDayOffsetInWeek gives
     * for the current mDayOfYear, keeping the week data in step with today; mSevenDayTotalUsed is
     * not recomputed here.
     */
    public void setTodayTotalUsed(long todayTotalUsed) {
        mTodayTotalUsed = todayTotalUsed;
        mSevenDayDataArray.put(CommonUtils.getDayOffsetInWeek(mDayOfYear), mTodayTotalUsed);
    }

    @Override
    public int compareTo(UsageStatsInfo other) {
        return COMPARATOR_DAY_OF_YEAR_FIRST.compare(this, other);
    }

    /**
     * Parses the stored week_data string: it is split on commas and the first eight parts become
     * slots 0 to 7. A part that is not a number is logged and stored as 0, and a null or empty
     * string leaves the week empty.
     */
    public void setSevenDayDataArray(String weekData) {
        if (mSevenDayDataArray == null) {
            mSevenDayDataArray = new SparseLongArray(DAYS_PER_WEEK);
        } else {
            mSevenDayDataArray.clear();
        }
        setSevenDayTotalUsed(0);
        if (TextUtils.isEmpty(weekData)) {
            return;
        }
        String[] splitWeekDatas = weekData.split(SEPARATOR);
        long sevenDaysTotalUsed = 0;
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            long data = 0;
            try {
                data = Long.parseLong(splitWeekDatas[i]);
            } catch (NumberFormatException e) {
                ParentControlLogger.logError(TAG, "setSevenDayDataArray parse " + i + " error");
            }
            mSevenDayDataArray.put(i, data);
            if (i != 0) {
                sevenDaysTotalUsed += data;
            }
        }
        setSevenDayTotalUsed(sevenDaysTotalUsed);
        mSevenDayTotalUsedForeground = mSevenDayTotalUsed;
    }

    /**
     * Same parsing for today_hours_data with 24 parts, each one counted in the total.
     */
    public void setTodayHoursDataArray(String todayHoursData) {
        if (mTodayHoursDataArray == null) {
            mTodayHoursDataArray = new SparseLongArray(HOURS_PER_DAY);
        } else {
            mTodayHoursDataArray.clear();
        }
        setTodayTotalUsed(0);
        if (TextUtils.isEmpty(todayHoursData)) {
            return;
        }
        String[] splitTodayDatas = todayHoursData.split(SEPARATOR);
        long todayTotalUsed = 0;
        for (int i = 0; i < HOURS_PER_DAY; i++) {
            long data = 0;
            try {
                data = Long.parseLong(splitTodayDatas[i]);
            } catch (NumberFormatException e) {
                ParentControlLogger.logError(TAG, "setTodayHoursDataArray parse " + i + " error");
            }
            mTodayHoursDataArray.put(i, data);
            todayTotalUsed += data;
        }
        setTodayTotalUsed(todayTotalUsed);
        mTodayTotalUsedForeground = mTodayTotalUsed;
    }

    /**
     * Each slot keeps foreground plus extra use in the main array and background use in its own
     * array. For slots 1 to 7 the full total adds all three, while the foreground total leaves
     * background out. E.g. slot 1 with foreground 10, background 4 and extra 2 stores 12 and 4,
     * adding 16 to the total and 12 to the foreground total. Slot 0 is stored but not summed.
     */
    public void setSevenDayDataArray(SparseLongArray sevenDayDataArray, SparseLongArray sevenDayDataBackArray, SparseLongArray sevenDayDataExtraArray) {
        if (mSevenDayDataArray == null) {
            mSevenDayDataArray = new SparseLongArray(DAYS_PER_WEEK);
        } else {
            mSevenDayDataArray.clear();
        }
        if (mSevenDayBackgroundDataArray == null) {
            mSevenDayBackgroundDataArray = new SparseLongArray(DAYS_PER_WEEK);
        } else {
            mSevenDayBackgroundDataArray.clear();
        }
        setSevenDayTotalUsed(0);
        if (mSevenDayDataArray == null) {
            return;
        }
        long sevenDayTotalUsed = 0;
        mSevenDayTotalUsedForeground = 0;
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            long foregroundData = sevenDayDataArray.get(i, 0);
            long backgroundData = sevenDayDataBackArray.get(i, 0);
            long extraData = sevenDayDataExtraArray.get(i, 0);
            mSevenDayDataArray.put(i, foregroundData + extraData);
            mSevenDayBackgroundDataArray.put(i, backgroundData);
            if (i != 0) {
                sevenDayTotalUsed += backgroundData + foregroundData + extraData;
                mSevenDayTotalUsedForeground += foregroundData + extraData;
            }
        }
        setSevenDayTotalUsed(sevenDayTotalUsed);
    }

    /**
     * Same split for the 24 hours, with every hour counted. The final setTodayTotalUsed call puts
     * the total, background included, into today's week slot.
     */
    public void setTodayHoursDataArray(SparseLongArray todayHoursDataArray, SparseLongArray todayHoursBackDataArray, SparseLongArray todayHoursExtraDataArray) {
        if (mTodayHoursDataArray == null) {
            mTodayHoursDataArray = new SparseLongArray(HOURS_PER_DAY);
        } else {
            mTodayHoursDataArray.clear();
        }
        if (mTodayHoursBackgroundDataArray == null) {
            mTodayHoursBackgroundDataArray = new SparseLongArray(HOURS_PER_DAY);
        } else {
            mTodayHoursBackgroundDataArray.clear();
        }
        setTodayTotalUsed(0);
        if (todayHoursDataArray == null) {
            return;
        }
        mTodayTotalUsedForeground = 0;
        long todayTotalUsed = 0;

        for (int i = 0; i < HOURS_PER_DAY; i++) {
            long foregroundData = todayHoursDataArray.get(i, 0);
            long extraData = todayHoursExtraDataArray.get(i, 0);
            long backgroundData = todayHoursBackDataArray.get(i, 0);
            mTodayHoursDataArray.put(i, foregroundData + extraData);
            mTodayHoursBackgroundDataArray.put(i, backgroundData);
            todayTotalUsed += foregroundData + extraData + backgroundData;
            mTodayTotalUsedForeground += foregroundData + extraData;
        }
        setTodayTotalUsed(todayTotalUsed);
    }
}
