/*
 * Holds one deactivation rule: a start and end time in minutes after midnight, plus a
 * comma-separated list of day numbers. Construction parses the day string into mDayList, then
 * expands each day into a TimeSection measured in minutes of the week and sorts the sections.
 * isConflict and isTimeInRule work only on those sections, including windows that run past the end
 * of the week. setStart, setEnd and setSelectDays do not rebuild the sections, so
 * refreshTimeSectionsAfterModified must follow them. A parcel carries only id, start, end and
 * days, and the reading constructor rebuilds the day list and sections from these.
 */
package com.huawei.parentcontrol.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.timeover.TimeOutActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeactivationTimeRule implements Parcelable, Cloneable, Comparable<DeactivationTimeRule> {
    private static final String TAG = "DeactivationTimeRule";

    public static final int MAX_RULE_COUNT = 50;

    private static final String STRING_SECTION_SPLITTER = ",";

    /**
     * 23 * 60 = 1380 minutes after midnight, which is 23:00.
     */
    private static final int DEFAULT_START_TIME = 23 * 60;

    /**
     * 31 * 60 = 1860 is above 1440, so the default window ends at 7:00 on the day after each
     * selected day.
     */
    private static final int DEFAULT_END_TIME = 31 * 60;

    private static final String DEFAULT_DAYS = "1,2,3,4,5";

    /**
     * From this hour upward, formatTimeToMin pads the hour to two digits.
     */
    private static final int HOURS_CRITICAL = 10;

    /**
     * isDaysContinuous starts from 0 and requires each day to be exactly this much above the
     * previous one, so a continuous list must begin at day 1.
     */
    private static final int CONTINUOUS_START = 1;

    /**
     * A continuous list ending on this day is shown as a range from the first to the fifth day
     * name.
     */
    private static final int CONTINUOUS_END_FRIDAY = 5;

    /**
     * A continuous list ending on this day is shown as the everyday text.
     */
    private static final int CONTINUOUS_END_SUNDAY = 7;

    private int mId;

    /**
     * mStart and mEnd are minutes after midnight of each selected day, and mEnd above 1440 means
     * the following day.
     */
    private int mStart;

    private int mEnd;

    /**
     * mDays is the source text that is parcelled, and mDayList holds its parsed numbers, 1-based.
     */
    private String mDays;

    /**
     * Sections are derived data, holding one entry per day in mDayList, sorted by begin and
     * rebuilt only in initTimeSections.
     */
    private List<TimeSection> mSections;

    private List<Integer> mDayList;

    /**
     * A half-open window [begin, end) in minutes of the week, where day 1 starts at 0, and end may
     * pass 10080 (7 * 1440) when the window wraps into the next week.
     */
    public static class TimeSection implements Comparable<TimeSection> {
        private int mBegin;

        private int mEnd;

        TimeSection(int begin, int end) {
            this.mBegin = begin;
            this.mEnd = end;
        }

        /**
         * The first four tests catch any overlap inside the week, and the strict comparisons let
         * [a, b) and [b, c) touch without conflict. The last two tests catch wrap-around. For
         * example, day 7 at 23:00 to 7:00 gives [10020, 10500], and 10500 - 10080 = 420 is above
         * the begin 300 of a day-1 section, so the two conflict.
         */
        private boolean isConflict(TimeSection otherSection) {
            if (otherSection == null) {
                return false;
            }
            return (mBegin >= otherSection.getBegin() && mEnd <= otherSection.getEnd())
                    || (mBegin <= otherSection.getBegin() && mEnd >= otherSection.getEnd())
                    || (mBegin >= otherSection.getBegin() && mBegin < otherSection.getEnd())
                    || (mEnd > otherSection.getBegin() && mEnd <= otherSection.getEnd())
                    || (mEnd > 10080 && mEnd - 10080 > otherSection.getBegin())
                    || (otherSection.getEnd() > 10080 && otherSection.getEnd() - 10080 > mBegin);
        }

        // A section running past the end of the week also covers the start of the next week.
        private boolean isTimeInSection(int minutes) {
            // For [10020, 10500] and minutes 200, the first test fails, but 200 < 10500 % 10080 =
            // 420, so the minute counts as inside.
            return (minutes >= mBegin && minutes < mEnd)
                    || ((mBegin < 10080)
                    && (mEnd > 10080)
                    && (minutes >= 0)
                    && (minutes < (mEnd % 10080)));
        }

        public int getBegin() {
            return mBegin;
        }

        public int getEnd() {
            return mEnd;
        }

        public void setBegin(int begin) {
            this.mBegin = begin;
        }

        public void setEnd(int end) {
            this.mEnd = end;
        }

        @Override
        public String toString() {
            return "TimeSection{"
                    + "mBegin=" + mBegin
                    + ", mEnd=" + mEnd
                    + '}';
        }

        /**
         * Orders by begin only, so sections with equal begins compare as 0 whatever their ends.
         */
        @Override
        public int compareTo(TimeSection section) {
            if (section == null) {
                ParentControlLogger.logWarn(TAG, "compareTo -> get null params");
                return 1;
            }

            return Integer.compare(mBegin, section.getBegin());
        }

        @Override
        public boolean equals(Object object) {
            // Equality is object identity, so two sections with the same bounds are not equal.
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * initDays must run before initTimeSections, because sections are built from mDayList.
     */
    public DeactivationTimeRule(int id, int start, int end, String days) {
        this.mId = id;
        this.mStart = start;
        this.mEnd = end;
        this.mDays = days;
        initDays();
        initTimeSections();
    }

    /**
     * mId keeps its default of 0 here.
     */
    public DeactivationTimeRule(int start, int end, String days) {
        this.mStart = start;
        this.mEnd = end;
        this.mDays = days;
        initDays();
        initTimeSections();
    }

    /**
     * On a null parcel mDays becomes empty, but mDayList and mSections stay null. The read order
     * id, start, end, days must match writeToParcel.
     */
    protected DeactivationTimeRule(Parcel parcel) {
        if (parcel == null) {
            ParentControlLogger.logWarn(TAG, "DeactivationTimeRule -> get null params");
            mDays = "";
            return;
        }

        this.mId = parcel.readInt();
        this.mStart = parcel.readInt();
        this.mEnd = parcel.readInt();
        this.mDays = parcel.readString();
        initDays();
        initTimeSections();
    }

    /**
     * 545 gives hour 9 and minute 5, so the result is "9:05", while 605 gives "10:05". Hours are
     * not reduced modulo 24, so 1860 gives "31:00".
     */
    public static String formatTimeToMin(int timeMinutes) {
        int hour = timeMinutes / 60;
        int minute = timeMinutes % 60;

        if (hour >= HOURS_CRITICAL) {
            return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
        } else {
            return String.format(Locale.ENGLISH, "%d:%02d", hour, minute);
        }
    }

    /**
     * Empty entries are skipped, so "1,,3" gives [1, 3]. A non-number stops parsing, so "1,x,3"
     * keeps only [1]. Order is kept as written and not sorted.
     */
    private void initDays() {
        if (mDayList == null) {
            mDayList = new ArrayList<Integer>(0);
        } else {
            mDayList.clear();
        }

        if (TextUtils.isEmpty(mDays)) {
            ParentControlLogger.logError(TAG, "initDays -> empty days");
            return;
        }

        try {
            String[] daysArray = mDays.split(STRING_SECTION_SPLITTER);
            for (String dayStr : daysArray) {
                if (TextUtils.isEmpty(dayStr)) {
                    continue;
                }

                mDayList.add(Integer.valueOf(dayStr));
            }
        } catch (NumberFormatException exp) {
            ParentControlLogger.logWarn(TAG, "initDays -> NumberFormatException");
        }
    }

    /**
     * With mStart 1380, mEnd 1860 and days [1, 3], this yields [1380, 1860] and [4260, 4740]. Each
     * day adds (day - 1) * 1440 to both ends.
     */
    private void initTimeSections() {
        if (mSections == null) {
            mSections = new ArrayList<TimeSection>(0);
        } else {
            mSections.clear();
        }

        if (mDayList == null || mDayList.isEmpty()) {
            return;
        }

        // Each selected day shifts the section by whole days, measured in minutes of the week.
        for (Integer day : mDayList) {
            if (day == null) {
                continue;
            }

            int start = mStart + (day - 1) * 24 * 60;
            int end = mEnd + (day - 1) * 24 * 60;

            mSections.add(new TimeSection(start, end));
        }

        Collections.sort(mSections);
    }

    /**
     * [1, 2, 3] is continuous, while [2, 3] and [1, 3] are not. An empty list returns true.
     */
    private boolean isDaysContinuous() {
        int continuous = 0;
        for (Integer day : mDayList) {
            if (day == null) {
                return false;
            }

            if (day - continuous != CONTINUOUS_START) {
                return false;
            }

            continuous = day;
        }

        return true;
    }

    /**
     * Unlike formatTimeToMin, the hour is always two digits and the default locale is used, so 420
     * gives "07:00".
     */
    private String formatMinutes(int minutes) {
        int hour = minutes / 60;
        int minute = minutes % 60;

        return String.format(Locale.getDefault(),
                "%02d:%02d", hour, minute);
    }

    // On the time-out screen the end only counts as next day while it has not been reached yet today.
    private boolean isNextDay(int time, Context context) {
        // With time 1860, any other context gets true. TimeOutActivity gets true only once the
        // current minute of the day is at least 1860 - 1440 = 420.
        if (context instanceof TimeOutActivity) {
            return time >= 1440
                    && (time - 1440 <= TimeUtils.getMinutesOfDay());
        } else {
            return time >= 1440;
        }
    }

    /**
     * With start 1380 and end 1860, when isNextDay holds: at 23:30 (now 1410, not below 1380) the
     * tomorrow text with "7:00" is used, and at 6:00 (now 360, below 1380) the plain text is used.
     */
    public String getDeactivationEndTimeString(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getEndTimeString -> get null context");
            return "";
        }

        int now = TimeUtils.getMinutesOfDay();
        if (isNextDay(mEnd, context)) {
            String endTimeString = formatTimeToMin(mEnd - 1440);
            if (now < mStart) {
                return context.getString(R.string.deactivation_time_notification, endTimeString);
            } else {
                return context.getString(R.string.tomorrow_deactivation_time_notification, endTimeString);
            }
        } else {
            return context.getString(R.string.deactivation_time_notification, formatTimeToMin(mEnd));
        }
    }

    public static DeactivationTimeRule getDefaultRule() {
        return new DeactivationTimeRule(DEFAULT_START_TIME, DEFAULT_END_TIME, DEFAULT_DAYS);
    }

    /**
     * A rule with no days has no sections, so it neither conflicts with any rule nor contains any
     * time.
     */
    public static DeactivationTimeRule getEmptyRule() {
        return new DeactivationTimeRule(0, 0, "");
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        this.mStart = start;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        this.mEnd = end;
    }

    public List<TimeSection> getSections() {
        return mSections;
    }

    public void setSections(List<TimeSection> sections) {
        mSections = sections;
    }

    public List<Integer> getDayList() {
        return mDayList;
    }

    public void setDayList(List<Integer> dayList) {
        mDayList = dayList;
    }

    public String getDays() {
        return mDays;
    }

    public void setDays(String days) {
        mDays = days;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }

        // The field order here is the order the parcel constructor reads back.
        parcel.writeInt(mId);
        parcel.writeInt(mStart);
        parcel.writeInt(mEnd);
        parcel.writeString(mDays);
    }

    /**
     * getRepeatString
     *
     * @param context the context
     * @return the text describing the selected days
     */
    public String getRepeatString(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getRepeatString -> get null context");
            return "";
        }

        // mDayList is expected to be non-null here.
        if (mDayList.isEmpty()) {
            ParentControlLogger.logError(TAG, "getRepeatString -> there is no selected days");
            return "";
        }

        boolean isContinuous = isDaysContinuous();
        // The last day decides the continuous cases, and it is only checked together with
        // isContinuous.
        Integer endInteger = mDayList.get(mDayList.size() - 1);

        if (isContinuous && endInteger == CONTINUOUS_END_SUNDAY) {
            return context.getResources().getString(R.string.everyday);
        }

        String[] daysStringArray = context.getResources().getStringArray(R.array.week_hobby);
        if (isContinuous && endInteger == CONTINUOUS_END_FRIDAY) {
            return context.getResources().getString(R.string.consequent_selected,
                    daysStringArray[0], daysStringArray[CONTINUOUS_END_FRIDAY - 1]);
        } else {
            StringBuilder tempStringBuilder = new StringBuilder(0);
            for (Integer day : mDayList) {
                // Days outside 1 to the array length are dropped, and the names are joined with
                // single spaces.
                if (day == null || day <= 0 || day > daysStringArray.length) {
                    continue;
                }

                tempStringBuilder.append(daysStringArray[day - 1]).append(" ");
            }

            return tempStringBuilder.toString().trim();
        }
    }

    public String getEndTimeString(Context context) {
        // The end is reduced modulo 1440, so 1860 becomes "07:00", and the next-day text is
        // wrapped around it when isNextDay holds.
        String endTimeString = formatMinutes(mEnd % 1440);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getEndTimeString -> get null context");
            return endTimeString;
        }

        if (isNextDay(mEnd, context)) {
            endTimeString = context.getString(R.string.next_day, endTimeString);
        }

        return endTimeString;
    }

    public String getStartTimeString() {
        return formatMinutes(mStart % 1440);
    }

    /**
     * getSectionString
     *
     * @return start time and to time string
     */
    public String getSectionString(Context context) {
        // Joins the start and end text with a hyphen, for example "23:00-07:00" plus any next-day
        // wording around the end.
        return String.format(Locale.ENGLISH, "%s-%s", getStartTimeString(), getEndTimeString(context));
    }

    /**
     * Index i marks day i + 1, so [true, false, true] gives mDays "1,3" and mDayList [1, 3].
     * mDayList must already exist, and sections stay stale until refreshTimeSectionsAfterModified.
     */
    public void setSelectDays(boolean[] daySelected) {
        StringBuilder tmpStringBuilder = new StringBuilder(0);
        mDayList.clear();
        boolean isFirst = true;
        for (int tmp = 0; tmp < daySelected.length; ++tmp) {
            if (daySelected[tmp]) {
                if (!isFirst) {
                    tmpStringBuilder.append(STRING_SECTION_SPLITTER);
                }
                tmpStringBuilder.append(tmp + 1);
                mDayList.add(tmp + 1);

                isFirst = false;
            }
        }

        mDays = tmpStringBuilder.toString();
    }

    /**
     * Rebuilds sections from the current mStart, mEnd and mDayList. It does not reparse mDays.
     */
    public void refreshTimeSectionsAfterModified() {
        initTimeSections();
    }

    /**
     * isConflict
     *
     * @param rule the rule to compare with
     */
    public boolean isConflict(DeactivationTimeRule rule) {
        // Every pair of sections is tested, and the method returns on the first overlapping pair.
        if (rule == null || rule.getSections() == null || rule.getSections().isEmpty()) {
            ParentControlLogger.logDebug(TAG, "isConflict -> not conflict, because otherRule is no sections");
            return false;
        }

        if (mSections == null || mSections.isEmpty()) {
            ParentControlLogger.logDebug(TAG, "isConflict -> not conflict, because sections is empty");
            return false;
        }

        for (TimeSection timeSection : mSections) {
            if (timeSection == null) {
                continue;
            }

            for (TimeSection otherSection : rule.getSections()) {
                if (otherSection == null) {
                    continue;
                }

                if (timeSection.isConflict(otherSection)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * isTimeInRule
     *
     * @param currentTime the time in minutes of the week
     */
    public boolean isTimeInRule(int currentTime) {
        // currentTime must be in the same minutes-of-week scale as the sections. For example,
        // 10:00 on day 2 is 1440 + 600 = 2040.
        if (mSections == null || mSections.isEmpty()) {
            return false;
        }

        for (TimeSection timeSection : mSections) {
            if (timeSection != null && timeSection.isTimeInSection(currentTime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * toString
     *
     * @return the string message
     */
    @Override
    public String toString() {
        return "DeactivationTimeRule{"
                + "mId=" + mId
                + ", mStart=" + mStart
                + ", mEnd=" + mEnd
                + ", mDays='" + mDays + '\''
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * clone
     *
     * @return the copied rule
     */
    @Override
    public DeactivationTimeRule clone() {
        // Object.clone is shallow, so mSections and mDayList are copied for the new rule.
        DeactivationTimeRule timeRule = null;
        try {
            Object object = super.clone();
            if (object instanceof DeactivationTimeRule) {
                timeRule = (DeactivationTimeRule) object;
                if (mDayList != null) {
                    timeRule.mDayList = new ArrayList<Integer>(mDayList);
                }
                if (mSections != null) {
                    timeRule.mSections = new ArrayList<TimeSection>(mSections.size());
                    for (TimeSection section : mSections) {
                        timeRule.mSections.add(section == null
                                ? null : new TimeSection(section.getBegin(), section.getEnd()));
                    }
                }
            }
        } catch (CloneNotSupportedException exp) {
            ParentControlLogger.logDebug(TAG, "CloneNotSupportedException");
        }

        // If super.clone fails, the copy is rebuilt from the four persisted values, so mDays is
        // parsed again.
        if (timeRule == null) {
            timeRule = new DeactivationTimeRule(mId, mStart, mEnd, mDays);
        }

        return timeRule;
    }

    /**
     * compareTo
     *
     * @return Int
     */
    @Override
    public int compareTo(DeactivationTimeRule timeRule) {
        // Rules are ordered only by start minute, so rules with equal starts compare as 0.
        if (timeRule == null) {
            ParentControlLogger.logWarn(TAG, "DailyTimeRule -> get null params");
            return 1;
        }
        return Integer.compare(this.mStart, timeRule.getStart());
    }

    @Override
    public boolean equals(Object object) {
        // Identity equality, so clones and parcelled copies never equal the source.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Rebuilding goes through the parcel constructor, which recomputes the day list and sections.
     */
    public static final Creator<DeactivationTimeRule> CREATOR = new Creator<DeactivationTimeRule>() {
        @Override
        public DeactivationTimeRule createFromParcel(Parcel in) {
            return new DeactivationTimeRule(in);
        }

        @Override
        public DeactivationTimeRule[] newArray(int size) {
            return new DeactivationTimeRule[size];
        }
    };
}
