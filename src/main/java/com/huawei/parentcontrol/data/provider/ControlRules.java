/*
 * Models one control rule: a name, a total time, a day set and a list of time sections, read from
 * ContentValues or built empty. DaySection and TimeSections parse comma-separated text and their
 * toString rebuilds the same form, while TimeSection parses one "start-end" pair. clone gives the
 * copy its own day and section lists, but the TimeSection objects inside stay shared, so a
 * setStart on a copy's section also changes the original.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Locale;

public class ControlRules implements Cloneable {
    private static final String TAG = "ControlRules";

    private static final int DEFAULT_ID = -1;

    public static final String COLUME_SPLIT_DELIMITER = "$";

    /**
     * String.split takes a regular expression in which $ and ^ are special, so these escaped forms
     * are the ones to split with.
     */
    public static final String COLUME_SPLIT_DELIMITER_TRANSFERRED = "\\$";

    public static final String ROW_SPLIT_DELIMITER = "^";

    public static final String ROW_SPLIT_DELIMITER_TRANSFERRED = "\\^";

    public static final String SPLIT_PLACE_HOLDER = "#";

    private String mName;

    private int mTotalTime;

    private DaySection mDaySection;

    private TimeSections mTimeSections;

    /**
     * Stays -1 unless _id is present as an Integer; a Long under _id is not taken.
     */
    private int mId = DEFAULT_ID;

    /**
     * Each field is set only when its value has the expected Java type; otherwise it keeps its
     * default, so on this path mDaySection and mTimeSections can stay null, unlike with the
     * no-argument constructor. total_time must be a String; non-numeric text leaves 0.
     */
    public ControlRules(ContentValues values) {
        if (values == null) {
            ParentControlLogger.logWarn(TAG, "ControlRules -> get null params");
            return;
        }

        Object obj = values.get("name");
        if (obj instanceof String) {
            mName = (String) obj;
        }

        obj = values.get("day");
        if (obj instanceof String) {
            mDaySection = new DaySection((String) obj);
        }

        try {
            obj = values.get("total_time");
            if (obj instanceof String) {
                mTotalTime = Integer.parseInt((String) obj);
            }
        } catch (NumberFormatException ex) {
            ParentControlLogger.logWarn(TAG, "error number exception");
        }

        obj = values.get("time_section");
        if (obj instanceof String) {
            mTimeSections = new TimeSections((String) obj);
        }

        obj = values.get("_id");
        if (obj instanceof Integer) {
            mId = (int) obj;
        }
    }

    /**
     * Starts with empty day and time lists, so containDay returns false and both holders print as
     * empty strings.
     */
    public ControlRules() {
        ArrayList<Integer> integers = new ArrayList<>(0);
        mDaySection = new DaySection(integers);
        ArrayList<TimeSection> timeSections = new ArrayList<>(0);
        mTimeSections = new TimeSections(timeSections);
    }

    /**
     * super.clone copies every field, then the two holders are swapped for their own clones. If
     * cloning throws, the empty rule built first is returned instead.
     */
    @Override
    public Object clone() {
        ControlRules controlRules = new ControlRules();
        try {
            Object obj = super.clone();
            if (obj instanceof ControlRules) {
                controlRules = (ControlRules) obj;

                obj = mDaySection == null ? null : mDaySection.clone();
                if (obj instanceof DaySection) {
                    controlRules.mDaySection = (DaySection) obj;
                }

                obj = mTimeSections == null ? null : mTimeSections.clone();
                if (obj instanceof TimeSections) {
                    controlRules.mTimeSections = (TimeSections) obj;
                }
            }
        } catch (CloneNotSupportedException ex) {
            ParentControlLogger.logWarn(TAG, "ControlRules :: clone() catch exception");
        }
        return controlRules;
    }

    /**
     * False when the day holder is null, which happens when ContentValues had no String under day.
     */
    public boolean containDay(int day) {
        return mDaySection != null && mDaySection.contain(day);
    }

    public String getName() {
        return mName;
    }

    public DaySection getDaySection() {
        return mDaySection;
    }

    public TimeSections getTimeSections() {
        return mTimeSections;
    }

    public int getId() {
        return mId;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTotalTime(int totalTime) {
        mTotalTime = totalTime;
    }

    public static class TimeSection {
        private static final int LEN = 2;

        private int mStart;

        private int mEnd;

        /**
         * "480-720" gives start 480 and end 720. Text that does not split into exactly two parts,
         * such as "480-" or "-5-10", leaves both at 0; "480-x" keeps start 480 and leaves end 0.
         */
        public TimeSection(String section) {
            if (TextUtils.isEmpty(section)) {
                ParentControlLogger.logWarn(TAG, "TimeSection -> get null string");
                return;
            }

            String[] result = section.split("-");
            if (result.length != LEN) {
                ParentControlLogger.logWarn(TAG, "TimeSection() parse error! string: " + section);
                return;
            }

            try {
                mStart = Integer.parseInt(result[0]);
                mEnd = Integer.parseInt(result[1]);
            } catch (NumberFormatException ex) {
                ParentControlLogger.logWarn(TAG, "TimeSection: number format exception.");
            }
        }

        public TimeSection(int start, int end) {
            mStart = start;
            mEnd = end;
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }

        public void setStart(int start) {
            mStart = start;
        }

        public void setEnd(int end) {
            mEnd = end;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the text parses
            // back in the string constructor.
            return String.format(Locale.ENGLISH, "%d%s%d", mStart, "-", mEnd);
        }
    }

    /**
     * Comma-separated sections such as "480-720,900-960". Empty entries are skipped. sections must not
     * be null.
     */
    public static class TimeSections implements Cloneable {
        private ArrayList<TimeSection> mTimeSections = new ArrayList<TimeSection>(0);

        /**
         * split drops trailing empty parts and the loop skips inner ones, so "480-720,,900-960,"
         * gives two sections, and "," splits to nothing and hits the length check. An entry that
         * fails to parse is still added, with its unparsed fields at 0.
         */
        public TimeSections(String sections) {
            if (sections.isEmpty()) {
                ParentControlLogger.logWarn(TAG, "TimeSections() string is empty.");
                return;
            }

            String[] daySections = sections.split(",");
            if (daySections.length <= 0) {
                ParentControlLogger.logDebug(TAG, "TimeSections() no day section found -> string: " + sections);
                return;
            }

            for (String daySection : daySections) {
                if (!daySection.isEmpty()) {
                    mTimeSections.add(new TimeSection(daySection));
                }
            }
        }

        /**
         * Keeps the given list itself, not a copy.
         */
        public TimeSections(ArrayList<TimeSection> timeSections) {
            mTimeSections = timeSections;
        }

        public ArrayList<TimeSection> getTimeSections() {
            return mTimeSections;
        }

        /**
         * Returns null if super.clone throws; the TimeSection objects are shared with the
         * original.
         */
        @Override
        public Object clone() {
            TimeSections timeSections = null;
            try {
                Object obj = super.clone();
                if (obj instanceof TimeSections) {
                    timeSections = (TimeSections) obj;
                    timeSections.mTimeSections = (ArrayList<TimeSection>) mTimeSections.clone();
                }
            } catch (CloneNotSupportedException ex) {
                ParentControlLogger.logWarn(TAG, "TimeSections :: clone catch exception");
            }
            return timeSections;
        }

        /**
         * Joins sections with commas, for example "480-720,900-960", the same form the string
         * constructor reads.
         */
        @Override
        public String toString() {
            int size = mTimeSections.size();
            StringBuilder sb = new StringBuilder(0);
            for (int i = 0; i < size; i++) {
                sb.append(mTimeSections.get(i).toString());
                if (i < size - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Comma-separated day numbers. For example, "1,3,5" gives [1, 3, 5]. Empty and non-numeric
     * entries are skipped, and duplicates are kept. days must not be null.
     */
    public static class DaySection implements Cloneable {
        private static final String DAY_SEPARATOR = ",";

        private ArrayList<Integer> mDays = new ArrayList<>(0);

        /**
         * For example ",1,x,3" gives [1, 3]: the empty first part is skipped and "x" is logged and
         * dropped, as is " 3" with a space. A string of only commas splits to an empty array and
         * is caught by the length check.
         */
        public DaySection(String days) {
            if (days.isEmpty()) {
                ParentControlLogger.logError(TAG, "DaySection() string is empty.");
                return;
            }

            String[] dayArray = days.split(DAY_SEPARATOR);
            if (dayArray.length < 1) {
                ParentControlLogger.logError(TAG, "DaySection() parse error! string: " + days);
                return;
            }

            for (String t : dayArray) {
                if (t.isEmpty()) {
                    continue;
                }
                try {
                    mDays.add(Integer.valueOf(t));
                } catch (NumberFormatException ex) {
                    ParentControlLogger.logWarn(TAG, "DaySection() valueOf error! t: " + t);
                }
            }
        }

        /**
         * Keeps the given list itself, not a copy.
         */
        public DaySection(ArrayList<Integer> day) {
            mDays = day;
        }

        public ArrayList<Integer> getDays() {
            return mDays;
        }

        @Override
        public Object clone() {
            DaySection daySection = null;
            try {
                daySection = (DaySection) super.clone();
                daySection.mDays = (ArrayList<Integer>) mDays.clone();
            } catch (CloneNotSupportedException ex) {
                ParentControlLogger.logWarn(TAG, "DaySection :: clone() catch exception");
            }
            return daySection;
        }

        /**
         * Linear scan comparing unboxed values, so Integer identity does not matter.
         */
        public boolean contain(int day) {
            for (int oneDay : mDays) {
                if (oneDay == day) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            int size = mDays.size();
            StringBuilder sb = new StringBuilder(0);
            for (int i = 0; i < size; i++) {
                sb.append(mDays.get(i));
                if (i < size - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }
}
