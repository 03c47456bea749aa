/*
 * Location report request carrying coordinates as strings, the parent and child user ids, the
 * child's virtual device id, and target app, user and device ids. It also holds an error code and
 * the notify flag and scope, all serialized by Gson beside the BaseRequestPdu fields. The public
 * constants NOTIFY_SCOPE and IS_NOTIFY are both 1 but are not applied to the fields here.
 * mIsNotify and mNotifyScope stay 0 until setIsNotify and setNotifyScope are called, for example
 * with those constants.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

/**
 * 位置上报
 */
public class LocationRequestPdu extends BaseRequestPdu {

    /**
     * notifyScope - 通知方式 默认值 1
     */
    public static final int NOTIFY_SCOPE = 1;

    /**
     * isNotify - 是否通知被通知方，采用默认值 1
     */
    public static final int IS_NOTIFY = 1;

    /**
     * errorCode - 错误码
     */
    @Expose
    @SerializedName("errorCode")
    private int mErrorCode;

    /**
     * isNotify - 是否通知被通知方
     */
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    /**
     * latitude - 纬度
     */
    @Expose
    @SerializedName("latitude")
    private String mLatitude;

    /**
     * longitude - 经度
     */
    @Expose
    @SerializedName("longitude")
    private String mLongitude;

    /**
     * notifyScope - 通知方式
     */
    @Expose
    @SerializedName("notifyScope")
    private int mNotifyScope;

    /**
     * parentId - 家长Id(UserId)
     */
    @Expose
    @SerializedName("parentId")
    private String mParentId;

    /**
     * studentId - 孩子Id（Userid)
     */
    @Expose
    @SerializedName("studentId")
    private String mStudentId;

    /**
     * studentVirtualDevId - 孩子虚拟Id
     */
    @Expose
    @SerializedName("studentVirtualDevId")
    private String mStudentVirtualDevId;

    /**
     * targetAppId - 当前请求目标APP ID
     */
    @Expose
    @SerializedName("targetAppId")
    private String mTargetAppId;

    /**
     * targetDeviceIdList - 目标设备ID列表
     */
    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;

    /**
     * targetUserId - 目标用户ID
     */
    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    /**
     * errorCode is a plain int, so a request built without setErrorCode carries 0.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    public int getIsNotify() {
        return mIsNotify;
    }

    /**
     * Latitude and longitude are held as strings, so their format and precision are whatever the
     * caller passed to the setters; nothing here parses or range-checks them.
     */
    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public int getNotifyScope() {
        return mNotifyScope;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getStudentVirtualDevId() {
        return mStudentVirtualDevId;
    }

    public String getTargetAppId() {
        return mTargetAppId;
    }

    /**
     * Returns the stored list reference, so a caller's edits to it change what this request
     * serializes.
     */
    public List<String> getTargetDeviceIdList() {
        return mTargetDeviceIdList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setIsNotify(int isNotify) {
        mIsNotify = isNotify;
    }

    /**
     * setLatitude and setLongitude are separate calls; setting only one leaves the other null.
     */
    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setNotifyScope(int notifyScope) {
        mNotifyScope = notifyScope;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setStudentVirtualDevId(String studentVirtualDevId) {
        mStudentVirtualDevId = studentVirtualDevId;
    }

    public void setTargetAppId(String targetAppId) {
        mTargetAppId = targetAppId;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setTargetDeviceIdList(List<String> targetDeviceIdList) {
        mTargetDeviceIdList = targetDeviceIdList;
    }

    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }

    @Override
    public String toString() {
        // Prints only the two user ids with no separator between them, e.g. "studentId:
        // s1parentId: p1"; coordinates and device ids are left out.
        return "studentId: " + mStudentId + "parentId: " + mParentId;
    }
}
