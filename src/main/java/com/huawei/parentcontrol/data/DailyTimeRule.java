/*
 * Models a free-time rule for chosen weekdays: a name, a total time and a day string such as
 * "1,2,3,4,5", where day 1 maps to the first entry of the week_hobby string array. Each
 * constructor stores the day string, and initDays then parses it into mDayList. Most constructors
 * also parse it into a DaySection, which containDay consults. A rule can come from a Parcel, a
 * ContentValues row, plain values or the two factory methods, and it goes back out through
 * writeToParcel. getRepeatString turns the day list into display text. Rules sort by total time,
 * while equality and hash are those of Object, so two rules with the same values are not equal.
 */
package com.huawei.parentcontrol.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由支配时间规则数据类
 */
public class DailyTimeRule implements Parcelable, Cloneable, Comparable<DailyTimeRule> {
    /**
     * 列值的分隔符
     */
    public static final String COLUME_SPLIT_DELIMITER = "$";
    /**
     * 被转义的列值分隔符
     */
    public static final String COLUME_SPLIT_DELIMITER_TRANSFERRED = "\\$";
    /**
     * 行的分隔符
     */
    public static final String ROW_SPLIT_DELIMITER = "^";
    /**
     * 连续日结束于周五，即工作日
     */
    private static final int CONTINUOUS_END_FRIDAY = 5;
    /**
     * 连续日结束，所有日
     */
    private static final int CONTINUOUS_END_SUNDAY = 7;
    /**
     * 日列表按照分割符的分割
     */
    private static final String STRING_SECTION_SPLITTER = ",";
    /**
     * 创建该类的对象
     */
    public static final Creator<DailyTimeRule> CREATOR = new Creator<DailyTimeRule>() {
        @Override
        public DailyTimeRule createFromParcel(Parcel in) {
            // Reading is delegated to the Parcel constructor, which must read fields in the same
            // order that writeToParcel writes them.
            return new DailyTimeRule(in);
        }

        @Override
        public DailyTimeRule[] newArray(int size) {
            return new DailyTimeRule[size];
        }
    };
    /**
     * 日选择开始日期
     */
    private static final int CONTINUOUS_START = 1;
    /**
     * 默认日选择
     */
    private static final String DEFAULT_DAYS = "1,2,3,4,5";
    /**
     * 启动自由支配时间总时长120分钟
     */
    private static final int ENABLE_TIME_CHILD_DEFAULT_MINUTES = 120;
    private static final String TAG = "DailyTimeRule";
    /**
     * 日期列表
     */
    private List<Integer> mDayList;
    /**
     * 日天选择的ID
     */
    private int mId;
    /**
     * 日选择规则的名字
     */
    private String mRuleName;
    /**
     * 日选择的日期
     */
    private String mDays;
    /**
     * 总时间
     */
    private int mTotalTime;
    /**
     * 天间隔段
     */
    private DaySection mDaySection;

    /**
     * 构造器，不创建天间隔段
     *
     * @param name 天间隔段的名字
     * @param totalTime 总时间
     * @param days 日期
     */
    public DailyTimeRule(String name, int totalTime, String days) {
        // This constructor builds mDayList but no DaySection and leaves mId at 0.
        mRuleName = name;
        mTotalTime = totalTime;
        mDays = days;
        initDays();
    }

    /**
     * 构造器
     */
    public DailyTimeRule(Parcel in) {
        // A null Parcel gives an empty name, the weekday default days, and zero id and total time.
        if (in == null) {
            ParentControlLogger.logWarn(TAG, "DailyTimeRule -> get null params");
            mRuleName = "";
            mDays = DEFAULT_DAYS;
            return;
        } else {
            // Fields are read in the order id, name, total time, days, matching writeToParcel;
            // changing one side without the other misreads every later field.
            mId = in.readInt();
            mRuleName = in.readString();
            mTotalTime = in.readInt();
            mDays = in.readString();
            mDaySection = new DaySection(mDays);
        }
        initDays();
    }

    /**
     * 构造器，用于创建内容提供者ContentProvider的数据库对象
     *
     * @param contentValues 内容值的数据库对象
     */
    public DailyTimeRule(ContentValues contentValues) {
        if (contentValues == null) {
            ParentControlLogger.logWarn(TAG, "DailyTimeRule -> get null params");
            mRuleName = "";
            mDays = DEFAULT_DAYS;
            return;
        } else {
            // Values are looked up by the DailyTimeRuleTable column names. Total time is expected
            // as a String and parsed, so a missing or non-numeric value leaves it at 0 after the
            // warning.
            mRuleName = (String) contentValues.get(DailyTimeRuleTable.COLUMN_RULE_NAME);
            mDays = (String) contentValues.get(DailyTimeRuleTable.COLUMN_DAYS);
            mDaySection = new DaySection(mDays);
            try {
                mTotalTime = Integer.parseInt((String) contentValues.get(DailyTimeRuleTable.COLUMN_TOTAL_TIME));
            } catch (NumberFormatException e) {
                ParentControlLogger.logWarn(TAG, "error number exception");
            }
            // The id must be stored as an Integer in the values, or the cast throws
            // ClassCastException.
            mId = (Integer) contentValues.get(DailyTimeRuleTable.COLUMN_ID);
        }
        initDays();
    }

    /**
     * 构造器
     *
     * @param id 日期ID
     * @param name 天间隔段的名字
     * @param totaltime 总时间
     * @param days 日天选择
     */
    public DailyTimeRule(int id, String name, int totaltime, String days) {
        mId = id;
        mRuleName = name;
        mTotalTime = totaltime;
        mDays = days;
        mDaySection = new DaySection(days);
        initDays();
    }

    /**
     * 得到默认的日期选择
     *
     * @return 工作日
     */
    public static DailyTimeRule getDefaultRule() {
        // The default rule gives a total time of 120 (minutes, per the constant) on days 1 through
        // 5, with id 0 and no id from a table row.
        return new DailyTimeRule("workday", ENABLE_TIME_CHILD_DEFAULT_MINUTES, DEFAULT_DAYS);
    }

    /**
     * 得到一个空的日列表
     *
     * @return 空的日列表
     */
    public static DailyTimeRule getEmptyRule() {
        // The empty day string leaves mDayList empty after the error log in initDays, so
        // getRepeatString returns "" for this rule.
        return new DailyTimeRule("", 0, "");
    }

    /**
     * Reuses the existing list when there is one, so anyone holding the list from getDayList sees
     * it cleared and refilled. Splitting on commas skips empty pieces, so "1,,3" gives [1, 3]. A
     * non-number ends the loop, so "1,x,3" keeps only [1].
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
            for (String day : mDays.split(STRING_SECTION_SPLITTER)) {
                if (TextUtils.isEmpty(day)) {
                    continue;
                }
                mDayList.add(Integer.valueOf(day));
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "initDays -> NumberFormatException");
        }
    }

    /**
     * 检测天间隔段是否连续
     *
     * @return true 是否是连续的
     */
    private boolean isDaysContinuous() {
        // pre starts at 0, so the list must be exactly 1,2,...,n: [1,2,3] passes, [2,3] fails
        // because 2-0 is not 1, and [1,3] fails because 3-1 is not 1. An empty list counts as
        // continuous.
        int pre = CONTINUOUS_START - 1;
        for (Integer day : mDayList) {
            if (day == null) {
                return false;
            }
            if (day - pre != CONTINUOUS_START) {
                return false;
            }
            pre = day;
        }
        return true;
    }

    /**
     * 使用 DaySection 判定日期是否存在
     *
     * @param day 日期
     * @return true 如果满足就返回
     */
    public boolean containDay(int day) {
        // Looks the day up in mDaySection, not in mDayList.
        return mDaySection.contain(day);
    }

    @Override
    public boolean equals(Object obj) {
        // Object identity is used, so only the same instance is equal; hashCode below matches
        // this.
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 得到日期列表
     *
     * @return 天间隔段列表
     */
    public List<Integer> getDayList() {
        return mDayList;
    }

    /**
     * 获得 DaySection 对象
     *
     * @return 日间隔段
     */
    public DaySection getDaySection() {
        return mDaySection;
    }

    /**
     * 获得DayString
     *
     * @return 日期数据
     */
    public String getDays() {
        return mDays;
    }

    /**
     * 获得日期id
     *
     * @return 日期id
     */
    public int getId() {
        return mId;
    }

    /**
     * 获得日期字符串
     *
     * @param context 这个应用程序上下文
     * @return 日期离开空格加入字符串
     */
    public String getRepeatString(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getRepeatString -> get null context");
            return "";
        }
        if (mDayList.isEmpty()) {
            ParentControlLogger.logError(TAG, "getRepeatString -> there is no selected days");
            return "";
        }
        // There are three outcomes. Days 1..7 in order give the everyday text, and days 1..5 in
        // order give the range text built from the first and fifth week names. Anything else lists
        // each day's name, so [1,3,6] gives names 1, 3 and 6 separated by spaces, and [2,3,4] is
        // listed too because it does not start at 1.
        boolean isContinuous = isDaysContinuous();
        Integer last = mDayList.get(mDayList.size() - 1);
        if (isContinuous && last == CONTINUOUS_END_SUNDAY) {
            return context.getResources().getString(R.string.everyday);
        }
        String[] weekHobby = context.getResources().getStringArray(R.array.week_hobby);
        if (isContinuous && last == CONTINUOUS_END_FRIDAY) {
            return context.getResources()
                    .getString(R.string.consequent_selected, weekHobby[CONTINUOUS_START - 1], weekHobby[CONTINUOUS_END_FRIDAY - 1]);
        }
        StringBuilder repeatString = new StringBuilder(0);
        for (Integer day : mDayList) {
            // Null days and days outside 1 to the array length are skipped, so a 0 or 8 adds
            // nothing instead of indexing past the array.
            if (day == null || day <= 0 || day > weekHobby.length) {
                continue;
            }
            repeatString.append(weekHobby[day - 1]);
            repeatString.append(" ");
        }
        // trim drops the space after the last name; if every day was skipped, the result is "".
        return repeatString.toString().trim();
    }

    /**
     * 获得规则名
     *
     * @return 规则名
     */
    public String getRuleName() {
        return mRuleName;
    }

    /**
     * 获得总时间
     *
     * @return 总时间
     */
    public int getTotalTime() {
        return mTotalTime;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * 设置日期
     *
     * @param dayList 日期
     */
    public void setDayList(List<Integer> dayList) {
        // Stores the caller's list itself, not a copy.
        mDayList = dayList;
    }

    /**
     * 设置日期参数
     *
     * @param days 日期
     */
    public void setDays(String days) {
        mDays = days;
    }

    /**
     * 设置日期id
     *
     * @param id 日期id
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * 设置自由选择周几
     *
     * @param weeks 存在就是true
     */
    public void setSelectDays(boolean[] weeks) {
        // Walks the flags with index 0 as day 1 and rebuilds mDays and mDayList together. For
        // example, flags true,false,true give "1,3" and [1, 3], and no set flags give "" and an
        // empty list. mDayList must already exist, because it is cleared first.
        StringBuilder daysString = new StringBuilder(0);
        mDayList.clear();
        boolean isFirst = true;
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i]) {
                if (!isFirst) {
                    daysString.append(STRING_SECTION_SPLITTER);
                } else {
                    isFirst = false;
                }
                int day = i + 1;
                daysString.append(day);
                mDayList.add(day);
            }
        }
        setDays(daysString.toString());
    }

    /**
     * 设置规则名
     *
     * @param ruleName 规则名字
     */
    public void setRuleName(String ruleName) {
        mRuleName = ruleName;
    }

    /**
     * 设置总时间
     *
     * @param totaltime 总时间
     */
    public void setTotalTime(int totaltime) {
        mTotalTime = totaltime;
    }

    /**
     * 字符串
     *
     * @return 字符串
     */
    @Override
    public String toString() {
        return "DailyTimeRule{" + "mId=" + mId + ", mRuleName=" + mRuleName + ", mTotalTime=" + mTotalTime + ", mDays='"
                + mDays + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }
        // Written in the order the Parcel constructor reads. mDayList and mDaySection are not
        // written, because the reader rebuilds them from the day string.
        dest.writeInt(mId);
        dest.writeString(mRuleName);
        dest.writeInt(mTotalTime);
        dest.writeString(mDays);
    }

    /**
     * super.clone is shallow, so mDayList and mDaySection are copied for the new rule. The
     * constructor fallback is used only when cloning fails.
     */
    @Override
    public DailyTimeRule clone() {
        DailyTimeRule cloneRule = null;
        try {
            Object obj = super.clone();
            if (obj instanceof DailyTimeRule) {
                cloneRule = (DailyTimeRule) obj;
                if (mDayList != null) {
                    cloneRule.mDayList = new ArrayList<Integer>(mDayList);
                }
                if (mDaySection != null) {
                    cloneRule.mDaySection = (DaySection) mDaySection.clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            ParentControlLogger.logDebug(TAG, "CloneNotSupportedException");
        }
        return cloneRule == null ? new DailyTimeRule(mId, mRuleName, mTotalTime, mDays) : cloneRule;
    }

    /**
     * rule比较
     *
     * @param another 规则
     * @return 结果
     */
    @Override
    public int compareTo(DailyTimeRule another) {
        // A null argument counts as smaller than this rule. Only total time is compared, so rules
        // with equal times give 0 even when their names or days differ.
        if (another == null) {
            ParentControlLogger.logWarn(TAG, "compareTo -> get null params");
            return 1;
        }
        return Integer.compare(mTotalTime, another.getTotalTime());
    }

    /**
     * DaySection 类
     */
    public static class DaySection implements Cloneable {
        /**
         * 间隔的日期数组
         */
        private ArrayList<Integer> mDays;

        /**
         * 构造器
         *
         * @param daysString 这个是日期字符串
         */
        public DaySection(String daysString) {
            // Tokens are handled one at a time: empty tokens and non-numbers are each skipped, so
            // "1,x,3" gives [1, 3], unlike initDays, which stops at the first bad token.
            mDays = new ArrayList<Integer>(0);
            if (daysString.isEmpty()) {
                ParentControlLogger.logError(TAG, "DaySection string is empty.");
                return;
            }
            String[] token = daysString.split(STRING_SECTION_SPLITTER);
            if (token.length < 1) {
                ParentControlLogger.logError(TAG, "DaySection parse error! string: " + daysString);
                return;
            }
            for (String t : token) {
                if (t.isEmpty()) {
                    continue;
                }
                try {
                    mDays.add(Integer.valueOf(t));
                } catch (NumberFormatException e) {
                    ParentControlLogger.logWarn(TAG, "DaySection valueOf error! t: " + t);
                }
            }
        }

        /**
         * 构造器
         *
         * @param days 天间隔段
         */
        public DaySection(ArrayList<Integer> days) {
            mDays = new ArrayList<Integer>(0);
            // Keeps the caller's list itself, so later changes to that list change this section.
            mDays = days;
        }

        @Override
        public Object clone() {
            DaySection daySection = null;
            try {
                daySection = (DaySection) super.clone();
                // The list is copied so that the clone's days can change without touching the
                // original; the Integer elements are immutable, so a shallow copy suffices. If
                // cloning fails, null is returned.
                daySection.mDays = (ArrayList) mDays.clone();
            } catch (CloneNotSupportedException e) {
                ParentControlLogger.logWarn(TAG, "DaySection :: clone() catch exception");
            }
            return daySection;
        }

        /**
         * 判断天是否是包括的
         *
         * @param day 日期
         * @return 如果匹配就返回true
         */
        public boolean contain(int day) {
            for (Integer i : mDays) {
                // Each stored Integer is unboxed and compared with day.
                if (i == day) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 获得日期数组
         *
         * @return 日期数组
         */
        public ArrayList<Integer> getDays() {
            return mDays;
        }

        /**
         * 把数据转化成字符串
         *
         * @return 日期字符串
         */
        @Override
        public String toString() {
            // Joins the days with commas and no trailing separator, the same format the String
            // constructor parses: [1, 3] gives "1,3".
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
