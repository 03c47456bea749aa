/*
 * Holds a parent-control geofence strategy as Gson-mapped data: a list of Fence records, each with
 * a center point, radius, alert schedule and owner identifiers under fixed JSON keys. DaySection
 * turns a comma-separated alert-days string into a list of integers and back again.
 * Fence.getDaySection builds a DaySection from whatever string it is given. The only state the
 * types share is the logging tag, which DaySection borrows from the outer class. Every accessor
 * reads or writes its field directly, with no checks.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏 数据结构
 */
public class GeoFenceInfo extends BaseStrategyInfo {
    /**
     * DaySection also uses this tag for its log messages, so its warnings carry this outer class
     * name.
     */
    private static final String TAG = "GeoFenceInfo";

    /**
     * Mapped to the JSON key fenceList. It stays null when that key is absent, and getFenceList
     * then returns null rather than an empty list.
     */
    @Expose
    @SerializedName("fenceList")
    private List<Fence> mFenceList;

    /**
     * 获取围栏列表
     *
     * @return 围栏列表
     */
    public List<Fence> getFenceList() {
        // Returns the stored list itself, so changes made through it are seen by this object and
        // by its toString.
        return mFenceList;
    }

    /**
     * 设置围栏列表
     *
     * @param fenceList 围栏列表
     */
    public void setFenceList(List<Fence> fenceList) {
        mFenceList = fenceList;
    }

    @Override
    public String toString() {
        // Relies on List.toString, which calls each Fence.toString, so the output nests every
        // fence's full field dump. A null list prints as null.
        return "GeoFenceInfo{" +
                "FenceList=" + mFenceList +
                "}";
    }

    /**
     * 电子围栏
     */
    public static class Fence {
        @Expose
        @SerializedName("id")
        private int mId;
        @Expose
        @SerializedName("fenceId")
        private String mFenceId;
        @Expose
        @SerializedName("fenceName")
        private String mFenceName;
        @Expose
        @SerializedName("fenceAddress")
        private String mFenceAddress;
        @Expose
        @SerializedName("fenceLabel")
        private String mFenceLabel;
        /**
         * Latitude, longitude and radius are stored as doubles exactly as received; no range or
         * sign check is applied here.
         */
        @Expose
        @SerializedName("centerLatitude")
        private double mCenterLatitude;
        @Expose
        @SerializedName("centerLongitude")
        private double mCenterLongitude;
        @Expose
        @SerializedName("fenceRadius")
        private double mFenceRadius;
        /**
         * Kept as raw text. DaySection is the code here that parses it, splitting on commas into
         * integers.
         */
        @Expose
        @SerializedName("alertDays")
        private String mAlertDays;
        @Expose
        @SerializedName("alertTime")
        private int mAlertTime;
        @Expose
        @SerializedName("alertStatus")
        private int mAlertStatus;
        @Expose
        @SerializedName("familyUserId")
        private String mFamilyUserId;
        @Expose
        @SerializedName("familyUserName")
        private String mFamilyUserName;
        @Expose
        @SerializedName("parentId")
        private String mParentId;
        @Expose
        @SerializedName("createTime")
        private String mCreateTime;

        /**
         * 获取报警日期
         *
         * @return 报警日期
         */
        public String getAlertDays() {
            return mAlertDays;
        }

        /**
         * 获取报警时间
         *
         * @return 报警时间
         */
        public int getAlertTime() {
            return mAlertTime;
        }

        /**
         * 获取报警状态
         *
         * @return 报警状态
         */
        public int getAlertStatus() {
            return mAlertStatus;
        }

        /**
         * 获取中心纬度
         *
         * @return 中心纬度
         */
        public double getCenterLatitude() {
            return mCenterLatitude;
        }

        /**
         * 获取中心经度
         *
         * @return 中心经度
         */
        public double getCenterLongitude() {
            return mCenterLongitude;
        }

        /**
         * 获取创建时间
         *
         * @return 创建时间
         */
        public String getCreateTime() {
            return mCreateTime;
        }

        /**
         * 获取日期分段
         *
         * @param alertDays 日期分段字符串
         * @return 日期分段
         */
        public DaySection getDaySection(String alertDays) {
            // Parses only the argument and ignores this fence's own mAlertDays, so a caller who
            // wants this fence's schedule must pass getAlertDays(). Each call builds a new
            // DaySection. Null or empty input gives an empty one, after an error log.
            return new DaySection(alertDays);
        }

        /**
         * 获取群组用户id
         *
         * @return 群组用户id
         */
        public String getFamilyUserId() {
            return mFamilyUserId;
        }

        /**
         * 获取群组用户名
         *
         * @return 群组用户名
         */
        public String getFamilyUserName() {
            return mFamilyUserName;
        }

        /**
         * 获取围栏地址
         *
         * @return 围栏地址
         */
        public String getFenceAddress() {
            return mFenceAddress;
        }

        /**
         * 获取围栏id
         *
         * @return 围栏id
         */
        public String getFenceId() {
            return mFenceId;
        }

        /**
         * 获取围栏标签
         *
         * @return 围栏标签
         */
        public String getFenceLabel() {
            return mFenceLabel;
        }

        /**
         * 获取围栏名
         *
         * @return 围栏名
         */
        public String getFenceName() {
            return mFenceName;
        }

        /**
         * 获取围栏半径
         *
         * @return 围栏半径
         */
        public double getFenceRadius() {
            return mFenceRadius;
        }

        /**
         * 获取id
         *
         * @return id
         */
        public int getId() {
            return mId;
        }

        /**
         * 获取父id
         *
         * @return 父id
         */
        public String getParentId() {
            return mParentId;
        }

        /**
         * 设置报警日期
         *
         * @param alertDays 报警日期
         */
        public void setAlertDays(String alertDays) {
            mAlertDays = alertDays;
        }

        /**
         * 设置报警状态
         *
         * @param alertStatus 报警状态
         */
        public void setAlertStatus(int alertStatus) {
            mAlertStatus = alertStatus;
        }

        /**
         * 设置报警时间
         *
         * @param alertTime 报警时间
         */
        public void setAlertTime(int alertTime) {
            mAlertTime = alertTime;
        }

        /**
         * 设置中心纬度
         *
         * @param centerLatitude 中心纬度
         */
        public void setCenterLatitude(double centerLatitude) {
            mCenterLatitude = centerLatitude;
        }

        /**
         * 设置中心经度
         *
         * @param centerLongitude 中心经度
         */
        public void setCenterLongitude(double centerLongitude) {
            mCenterLongitude = centerLongitude;
        }

        /**
         * 设置创建时间
         *
         * @param createTime 创建时间字符串
         */
        public void setCreateTime(String createTime) {
            mCreateTime = createTime;
        }

        /**
         * 设置群组用户id
         *
         * @param familyUserId 群组用户id
         */
        public void setFamilyUserId(String familyUserId) {
            mFamilyUserId = familyUserId;
        }

        /**
         * 设置群组用户名
         *
         * @param familyUserName 群组用户名
         */
        public void setFamilyUserName(String familyUserName) {
            mFamilyUserName = familyUserName;
        }

        /**
         * 设置围栏地址
         *
         * @param fenceAddress 围栏地址
         */
        public void setFenceAddress(String fenceAddress) {
            mFenceAddress = fenceAddress;
        }

        /**
         * 设置围栏id
         *
         * @param fenceId 围栏id
         */
        public void setFenceId(String fenceId) {
            mFenceId = fenceId;
        }

        /**
         * 设置围栏标签
         *
         * @param fenceLabel 围栏标签
         */
        public void setFenceLabel(String fenceLabel) {
            mFenceLabel = fenceLabel;
        }

        /**
         * 设置围栏名
         *
         * @param fenceName 围栏名
         */
        public void setFenceName(String fenceName) {
            mFenceName = fenceName;
        }

        /**
         * 设置围栏半径
         *
         * @param fenceRadius 围栏半径
         */
        public void setFenceRadius(double fenceRadius) {
            mFenceRadius = fenceRadius;
        }

        /**
         * 设置id
         *
         * @param id id
         */
        public void setId(int id) {
            mId = id;
        }

        /**
         * 设置父id
         *
         * @param parentId 父id
         */
        public void setParentId(String parentId) {
            mParentId = parentId;
        }

        @Override
        public String toString() {
            // Prints every field, with string fields wrapped in single quotes and numbers left
            // bare. The family user id appears under the label FamilyId.
            return "Fence{" +
                    "Id=" + mId +
                    ", FenceId='" + mFenceId + '\'' +
                    ", FenceName='" + mFenceName + '\'' +
                    ", FenceAddress='" + mFenceAddress + '\'' +
                    ", FenceLabel='" + mFenceLabel + '\'' +
                    ", CenterLatitude=" + mCenterLatitude +
                    ", CenterLongitude=" + mCenterLongitude +
                    ", FenceRadius=" + mFenceRadius +
                    ", AlertDays='" + mAlertDays + '\'' +
                    ", AlertTime=" + mAlertTime +
                    ", AlertStatus=" + mAlertStatus +
                    ", FamilyId='" + mFamilyUserId + '\'' +
                    ", FamilyUserName='" + mFamilyUserName + '\'' +
                    ", ParentId='" + mParentId + '\'' +
                    ", CreateTime='" + mCreateTime + '\'' +
                    '}';
        }
    }

    /**
     * 一周中的日期
     */
    public static class DaySection implements Cloneable {
        /**
         * Starts as an empty list so that contain, toString and clone still work when the string
         * constructor returns early on empty input.
         */
        private ArrayList<Integer> mDays = new ArrayList<Integer>(0);

        /**
         * 构造函数
         *
         * @param formatDays 格式化日期字符串
         */
        public DaySection(String formatDays) {
            // Null or empty input logs an error and leaves the day list empty. Apart from the log,
            // callers cannot tell this case from a string that held no valid numbers.
            if (TextUtils.isEmpty(formatDays)) {
                ParentControlLogger.logError(TAG, "DaySection string is empty.");
                return;
            }
            // String.split drops trailing empty pieces, and the loop below skips inner ones. For
            // "1,,3," the pieces are 1, an empty string and 3, and only 1 and 3 are added.
            String[] alertDaysArr = formatDays.split(",");
            for (String alertDay : alertDaysArr) {
                if (alertDay.isEmpty()) {
                    continue;
                }
                // A piece that is not a plain integer is logged and skipped, and the rest still
                // load. For "1, 2,x" the piece " 2" fails because of its leading space and x fails
                // too, leaving only [1]. Duplicates are kept, and values are not limited to any
                // range.
                try {
                    mDays.add(Integer.valueOf(alertDay));
                } catch (NumberFormatException e) {
                    ParentControlLogger.logWarn(TAG, "DaySection -> NumberFormatException");
                }
            }
        }

        /**
         * 构造函数
         *
         * @param days 一周中的日期数组
         */
        public DaySection(ArrayList<Integer> days) {
            // Stores the caller's list itself rather than a copy, so later changes to that list
            // show up here. A null argument keeps the empty default list.
            if (days != null) {
                mDays = days;
            }
        }

        /**
         * 指定的day是否在本分段时间内
         *
         * @param day 指定的day
         * @return 是否
         */
        public boolean contain(int day) {
            // Scans the list in order. Each Integer is unboxed before the comparison, so values
            // are matched by number, not by object identity. An empty list returns false.
            int size = mDays.size();
            for (int i = 0; i < size; i++) {
                if (mDays.get(i) == day) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 获取一周中的日期数组
         *
         * @return 一周中的日期数组
         */
        public ArrayList<Integer> getDays() {
            // Hands out the internal list, so edits made by the caller change this section's days.
            return mDays;
        }

        @Override
        public String toString() {
            // Joins the days with commas and no spaces, adding a separator only between elements:
            // [1, 3, 5] becomes "1,3,5". An empty list becomes an empty string, which the string
            // constructor reads back as an empty section.
            int size = mDays.size();
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                strBuilder.append(mDays.get(i));
                if (i < size - 1) {
                    strBuilder.append(",");
                }
            }
            return strBuilder.toString();
        }

        @Override
        public DaySection clone() {
            // super.clone copies the list field by reference, so the list is replaced here with a
            // fresh copy. Without this step the clone and the original would share and change one
            // list.
            DaySection result = null;
            try {
                Object temp = super.clone();
                if (temp instanceof DaySection) {
                    result = (DaySection) temp;
                    result.mDays = new ArrayList<>();
                    result.mDays.addAll(mDays);
                }
            } catch (CloneNotSupportedException e) {
                ParentControlLogger.logWarn(TAG, "DaySection :: clone catch CloneNotSupportedException");
            }
            // If cloning fails, falls back to an empty section built from an empty string, which
            // also logs an error from the constructor. Callers always get a non-null result, but
            // in that case the days are lost.
            if (result != null) {
                return result;
            } else {
                ParentControlLogger.logWarn(TAG, "there has an exception while clone, please check");
                return new DaySection("");
            }
        }
    }
}
