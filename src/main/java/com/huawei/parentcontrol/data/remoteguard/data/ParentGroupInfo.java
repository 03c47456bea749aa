/*
 * Holds one app group's settings for a child: which packages belong to it and how they are
 * handled. The type is TYPE_NONE 0, TYPE_TIME_LIMIT 1, TYPE_ALWAYS_ALLOW 2 or TYPE_FORBID_USE 3,
 * and the time value starts at TIME_DEFAULT, 30. The scalar fields map to group_info columns
 * through @DbColumn, while the package-name list carries no column annotation. The class is also
 * Parcelable: writeToParcel and the Parcel constructor must move the same eight values in the same
 * order (studentId, deviceId, groupId, groupName, type, time, package list, background time). If
 * they differ, every later value is read from the wrong slot.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息类
 *
 */
@DbTable(ParentGroupInfo.TABLE_NAME)
public class ParentGroupInfo implements Parcelable {
    /**
     * 群组信息表
     */
    public static final String TABLE_NAME = "group_info";

    /**
     * 群组信息内容URI
     */
    public static final String PATH = "content://com.huawei.remoteguard/" + TABLE_NAME;

    /**
     * 儿童帐号字段
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 儿童Id
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * 群组Id字段
     */
    public static final String COLUMN_GROUP_ID = "groupId";

    /**
     * 群组名字段
     */
    public static final String COLUMN_GROUP_NAME = "groupName";

    /**
     * 时间字段
     */
    public static final String COLUMN_TIME = "time";

    /**
     * 应用状态类型字段
     */
    public static final String COLUMN_TYPE = "type";

    /**
     * 后台应用使用时长
     */
    public static final String COLUMN_GROUP_BACKGROUND_TIME = "groupBackgroundTime";

    /**
     * 群组默认ID
     */
    public static final int GROUP_ID_DEFAULT = 0;

    /**
     * 限制时间, 默认30分钟
     */
    public static final int TIME_DEFAULT = 30;

    /**
     * 群组类型 -- 无设置
     */
    public static final int TYPE_NONE = 0;

    /**
     * 控制类型 -- 限制时间--->表示：区内应用可以使用，超出时间禁止
     */
    public static final int TYPE_TIME_LIMIT = 1;

    /**
     * 常用——》区内应用不受时间限制，一直可以使用
     */
    public static final int TYPE_ALWAYS_ALLOW = 2;

    /**
     * 禁止使用——》区内应用禁止使用
     */
    public static final int TYPE_FORBID_USE = 3;

    private static final int DEFAULT_COMPARE = -1;

    private static final String TAG = "GroupInfo";

    /**
     * Rebuilds instances through the protected Parcel constructor, so all parcel decoding stays in
     * one place.
     */
    public static final Parcelable.Creator<ParentGroupInfo> CREATOR = new Parcelable.Creator<ParentGroupInfo>() {
        @Override
        public ParentGroupInfo createFromParcel(Parcel source) {
            return new ParentGroupInfo(source);
        }

        @Override
        public ParentGroupInfo[] newArray(int size) {
            return new ParentGroupInfo[size];
        }
    };

    private static Collator sCollator = Collator.getInstance();

    /**
     * 儿童帐号
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 儿童Id
     */
    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * 群组Id
     */
    @DbColumn(COLUMN_GROUP_ID)
    private int mGroupId;

    /**
     * 群组名
     */
    @DbColumn(COLUMN_GROUP_NAME)
    private String mGroupName;

    /**
     * 应用状态类型
     */
    @DbColumn(COLUMN_TYPE)
    private int mType = TYPE_NONE;

    /**
     * 应用使用时长
     */
    @DbColumn(COLUMN_TIME)
    private int mTime = TIME_DEFAULT;

    /**
     * 后台应用使用时长
     */
    @DbColumn(COLUMN_GROUP_BACKGROUND_TIME)
    private int mGroupBackgroundTime = 0;

    /**
     * 该群组包含的应用包名
     */
    private List<String> mPackageNames = new ArrayList<>(0);

    public ParentGroupInfo() {
    }

    /**
     * A null parcel yields an object with an empty group name and every other field at its
     * declared default: null ids, group id 0, type TYPE_NONE, time 30, background time 0 and an
     * empty package list.
     */
    protected ParentGroupInfo(Parcel in) {
        if (in == null) {
            ParentControlLogger.logWarn(TAG, "GroupInfo -> get null params");
            mGroupName = "";
            return;
        }

        // Reads follow the exact order of writeToParcel; reordering one side alone shifts every
        // field after the change.
        mStudentId = in.readString();
        mDeviceId = in.readString();
        mGroupId = in.readInt();
        mGroupName = in.readString();
        mType = in.readInt();
        mTime = in.readInt();
        // A list written as null comes back null here and replaces the empty default list, so
        // getPackageNames can then return null.
        mPackageNames = in.createStringArrayList();
        mGroupBackgroundTime = in.readInt();
    }

    /**
     * 是不是无设置
     *
     * @param groupInfo 群组信息
     * @return 是否无设置
     */
    private boolean isTypeNone(ParentGroupInfo groupInfo) {
        return groupInfo.getType() == TYPE_NONE;
    }

    /**
     * 是不是限制时间
     *
     * @param groupInfo 群组信息
     * @return 是否需要限制时间
     */
    private boolean isTimeLimit(ParentGroupInfo groupInfo) {
        return groupInfo.getType() == TYPE_TIME_LIMIT;
    }

    /**
     * 是不是常用
     *
     * @param groupInfo 群组信息
     * @return 常用
     */
    private boolean isAlwaysAllow(ParentGroupInfo groupInfo) {
        return groupInfo.getType() == TYPE_ALWAYS_ALLOW;
    }

    /**
     * 是不是禁止使用
     *
     * @param groupInfo 群组信息
     * @return 禁止使用
     */
    private boolean isForbidUse(ParentGroupInfo groupInfo) {
        return groupInfo.getType() == TYPE_FORBID_USE;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return mDeviceId;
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

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object and in its next parcel write.
     */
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

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setGroupBackgroundTime(int groupBackgroundTime) {
        mGroupBackgroundTime = groupBackgroundTime;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    /**
     * Keeps the caller's list reference. A null list is written as null and is read back as null.
     */
    public void setPackageNames(List<String> packageNames) {
        mPackageNames = packageNames;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Omits studentId and deviceId; the package list is printed through the list's own toString.
     */
    @Override
    public String toString() {
        return "GroupInfo{" + "mGroupId=" + mGroupId + ", mGroupName='" + mGroupName + '\'' + ", mType=" + mType
                + ", mTime=" + mTime + ", mBackgroundTime=" + mGroupBackgroundTime + ", mPackageNames="
                + mPackageNames + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination the method logs a warning and writes nothing.
        if (dest == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }

        dest.writeString(mStudentId);
        dest.writeString(mDeviceId);
        dest.writeInt(mGroupId);
        dest.writeString(mGroupName);
        dest.writeInt(mType);
        dest.writeInt(mTime);
        // The list is written with a length prefix, which createStringArrayList uses to rebuild
        // it; a null list is stored as a negative length.
        dest.writeStringList(mPackageNames);
        dest.writeInt(mGroupBackgroundTime);
    }

    /**
     * Sets only the group's own settings. studentId and deviceId stay null, and groupId stays 0,
     * the same value as GROUP_ID_DEFAULT. The list is kept by reference, as in setPackageNames.
     */
    public ParentGroupInfo(String groupName, int type, int time, List<String> packageNames, int backgroundTime) {
        mGroupName = groupName;
        mType = type;
        mTime = time;
        mPackageNames = packageNames;
        mGroupBackgroundTime = backgroundTime;
    }
}
