/*
 * Holds one app group's settings and moves them between processes through Android's Parcel. The
 * settings are id, name, limit type, time, background time, member package names and a student id.
 * It also defines the sort order for lists of groups. compareTo first pushes groups with an empty
 * name to the end, then branches on this group's own type to one of the get...Result helpers. Ties
 * within one type fall through to comparePinyin, which compares the pinyin form of both names with
 * a shared Collator.
 */
package com.huawei.parentcontrol.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * GroupInfo
 */
public class GroupInfo implements Parcelable, Comparable<GroupInfo> {
    public static final int GROUP_BACKGROUND_TIME_DEFAULT = 0;

    public static final int GROUP_ID_DEFAULT = 0;

    public static final String KEY_GROUP_ID = "group_id";

    /**
     * Same value as the time column default in GroupInfoTable.CREATE_SQL, so a group built with
     * the no-argument constructor carries what a new table row would get.
     */
    public static final int TIME_DEFAULT = 30;

    public static final String KEY_TOTAL_TIME_USAGE = "group_total_time_usage";
    /**
     * These type codes set the sort order in compareTo: time-limited groups come first, then
     * always-allowed, then forbidden, then TYPE_NONE. A group whose own type is none of these is
     * compared by name only.
     */
    public static final int TYPE_ALWAYS_ALLOW = 2;
    public static final int TYPE_FORBID_USE = 3;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TIME_LIMIT = 1;

    /**
     * Base for the compareTo results: DEFAULT_COMPARE (-1) puts this group first, DEFAULT_COMPARE
     * + 1 (0) means equal rank, and DEFAULT_COMPARE + 2 (1) puts this group after the other.
     */
    private static final int DEFAULT_COMPARE = -1;
    private static final String TAG = "GroupInfo";
    /**
     * Static, so it is created once for the default locale when the class loads and shared by
     * every comparison.
     */
    private static Collator sCollator = Collator.getInstance();
    private int mGroupBackgroundTime = GROUP_BACKGROUND_TIME_DEFAULT;
    private int mGroupId;
    private String mGroupName;
    /**
     * Starts as an empty list rather than null; the package-list constructor and setPackageNames
     * store the caller's list object itself.
     */
    private List<String> mPackageNames = new ArrayList<>(0);
    /**
     * Not written by writeToParcel, so a group rebuilt through CREATOR has a null student id.
     */
    private String mStudentId;
    private int mTime = TIME_DEFAULT;
    private int mType = TYPE_NONE;

    /**
     * GroupInfo construction method
     */
    public GroupInfo() {
    }

    public GroupInfo(int groupId, String groupName, int type, int time, int groupBackgroundTime) {
        mGroupId = groupId;
        mGroupName = groupName;
        mType = type;
        mTime = time;
        mGroupBackgroundTime = groupBackgroundTime;
    }

    /**
     * Leaves mGroupId at its int default of 0.
     */
    public GroupInfo(String groupName, int type, int time, List<String> packageNames, int grpBkgdTime) {
        mGroupName = groupName;
        mType = type;
        mTime = time;
        mPackageNames = packageNames;
        this.mGroupBackgroundTime = grpBkgdTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, type, time, package list,
     * background time. Reordering either side misaligns every later field. A null parcel gives an
     * empty name and the field defaults.
     */
    protected GroupInfo(Parcel in) {
        if (in == null) {
            ParentControlLogger.logWarn(TAG, "GroupInfo -> get null params");
            mGroupName = "";
        } else {
            mGroupId = in.readInt();
            mGroupName = in.readString();
            mType = in.readInt();
            mTime = in.readInt();
            mPackageNames = in.createStringArrayList();
            this.mGroupBackgroundTime = in.readInt();
        }
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    /**
     * Returns 0 for a null argument or when both pinyin names are empty. A group with empty pinyin
     * sorts after one that has pinyin (1 versus -1); otherwise the Collator decides.
     */
    private int comparePinyin(GroupInfo another) {
        if (another == null) {
            return 0;
        }
        String myGroupNamePinyin = ManageAppHelper.getPinyinFromName(mGroupName);
        String anotherGroupNamePinyin = ManageAppHelper.getPinyinFromName(another.getGroupName());
        if (TextUtils.isEmpty(myGroupNamePinyin) && TextUtils.isEmpty(anotherGroupNamePinyin)) {
            ParentControlLogger.logWarn(TAG, "comparePinyin -> myGroupNamePinyin and anotherGroupNamePinyin is null");
            return 0;
        }
        if (TextUtils.isEmpty(myGroupNamePinyin)) {
            ParentControlLogger.logWarn(TAG, "comparePinyin -> myGroupNamePinyin is null");
            return DEFAULT_COMPARE + 2;
        }
        if (TextUtils.isEmpty(anotherGroupNamePinyin)) {
            ParentControlLogger.logWarn(TAG, "comparePinyin -> anotherGroupNamePinyin is null");
            return DEFAULT_COMPARE;
        }
        return sCollator.compare(myGroupNamePinyin, anotherGroupNamePinyin);
    }

    /**
     * An always-allowed group sorts after time-limited groups (1) and before forbidden and
     * TYPE_NONE groups (-1). The same type goes to comparePinyin, and an unlisted type gives equal
     * rank (0).
     */
    private int getAlwaysAllowResult(GroupInfo another) {
        if (isTimeLimit(another)) {
            return DEFAULT_COMPARE + 2;
        } else if (isAlwaysAllow(another)) {
            return comparePinyin(another);
        } else if (isForbidUse(another)) {
            return DEFAULT_COMPARE;
        } else if (isTypeNone(another)) {
            return DEFAULT_COMPARE;
        } else {
            return DEFAULT_COMPARE + 1;
        }
    }

    /**
     * A forbidden group sorts after always-allowed and time-limited groups and before TYPE_NONE
     * groups; an unlisted type gives 0.
     */
    private int getForbidUseResult(GroupInfo another) {
        if (isAlwaysAllow(another) || isTimeLimit(another)) {
            return DEFAULT_COMPARE + 2;
        } else if (isForbidUse(another)) {
            return comparePinyin(another);
        } else if (isTypeNone(another)) {
            return DEFAULT_COMPARE;
        } else {
            return DEFAULT_COMPARE + 1;
        }
    }

    /**
     * Time-limited groups come before every other type. Among themselves the smaller mTime comes
     * first: 30 against 60 returns -1, 60 against 30 returns 1, and equal times fall back to the
     * name.
     */
    private int getTimeLimitResult(GroupInfo another) {
        if (isTimeLimit(another)) {
            if (mTime == another.getTime()) {
                return comparePinyin(another);
            }
            return mTime > another.getTime() ? DEFAULT_COMPARE + 2 : DEFAULT_COMPARE;
        }
        return DEFAULT_COMPARE;
    }

    /**
     * A TYPE_NONE group sorts after every group of any other type, unlisted types included.
     */
    private int getTypeNoneResult(GroupInfo another) {
        if (isTypeNone(another)) {
            return comparePinyin(another);
        }
        return DEFAULT_COMPARE + 2;
    }

    /**
     * These helpers test the argument's type, which is why compareTo passes this to branch on its
     * own type.
     */
    private boolean isAlwaysAllow(GroupInfo another) {
        return another.getType() == TYPE_ALWAYS_ALLOW;
    }

    private boolean isForbidUse(GroupInfo another) {
        return another.getType() == TYPE_FORBID_USE;
    }

    private boolean isTimeLimit(GroupInfo another) {
        return another.getType() == TYPE_TIME_LIMIT;
    }

    private boolean isTypeNone(GroupInfo another) {
        return another.getType() == TYPE_NONE;
    }

    /**
     * Keeps Object identity, so two groups with identical fields are not equal; hashCode does the
     * same.
     */
    @Override
    public boolean equals(Object another) {
        return super.equals(another);
    }

    public int getGroupBackgroundTime() {
        return mGroupBackgroundTime;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public List<String> getPackageNames() {
        return mPackageNames;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public int getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setGroupBackgroundTime(int grpBkgdTime) {
        this.mGroupBackgroundTime = grpBkgdTime;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    public void setPackageNames(List<String> packageNames) {
        this.mPackageNames = packageNames;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return "GroupInfo{"
            + "mGroupId=" + mGroupId
            + ", mGroupName='" + mGroupName + '\''
            + ", mType=" + mType
            + ", mTime=" + mTime
            + ", mPackageNames=" + mPackageNames
            + ", mBackgroundTime=" + mGroupBackgroundTime
            + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }
        dest.writeInt(mGroupId);
        dest.writeString(mGroupName);
        dest.writeInt(mType);
        dest.writeInt(mTime);
        dest.writeStringList(mPackageNames);
        dest.writeInt(mGroupBackgroundTime);
    }

    /**
     * An empty own name sorts last (1), but gives 0 if the other group is null or also has an
     * empty name. A null other group, or one with an empty name, sorts after this one (-1). The
     * type decides only when both names are present.
     */
    @Override
    public int compareTo(GroupInfo another) {
        if (TextUtils.isEmpty(mGroupName)) {
            if (another == null || TextUtils.isEmpty(another.getGroupName())) {
                ParentControlLogger.logWarn(TAG, "compareTo -> mGroupName and arg is null");
                return 0;
            }
            ParentControlLogger.logWarn(TAG, "compareTo -> mGroupName is null");
            return DEFAULT_COMPARE + 2;
        }
        if (another == null || TextUtils.isEmpty(another.getGroupName())) {
            ParentControlLogger.logWarn(TAG, "compareTo -> arg is null");
            return DEFAULT_COMPARE;
        }
        if (isTimeLimit(this)) {
            return getTimeLimitResult(another);
        } else if (isAlwaysAllow(this)) {
            return getAlwaysAllowResult(another);
        } else if (isForbidUse(this)) {
            return getForbidUseResult(another);
        } else if (isTypeNone(this)) {
            return getTypeNoneResult(another);
        } else {
            return comparePinyin(another);
        }
    }
}
