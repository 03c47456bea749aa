/*
 * Request that sets a remote guard service state for a target user and app. It names the parent
 * and child user lists to notify and carries the force, notify and notify-scope integers. Gson
 * writes each field under its @SerializedName key beside the BaseRequestPdu fields. Nothing here
 * checks the values or how they combine, so callers fill every field they need before
 * serialization. Unset ints stay 0, and unset lists and strings stay null.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

/**
 * The fields have no access modifier, so other classes in this package can read and write them
 * without the accessors below.
 */
public class FamilyRemoteGuardStatusRequestPdu extends BaseRequestPdu {

    /**
     * childList: 需要接收通知消息的孩子列表
     */
    @Expose
    @SerializedName("childList")
    List<String> mChildList;

    /**
     * isForce, 是否强制通知
     */
    @Expose
    @SerializedName("isForce")
    int mIsForce;

    /**
     * isNotify, 是否通知被通知方
     */
    @Expose
    @SerializedName("isNotify")
    int mIsNotify;

    /**
     * notifyScope, 通知方式
     */
    @Expose
    @SerializedName("notifyScope")
    int mNotifyScope;

    /**
     * parentList: 家长列表
     */
    @Expose
    @SerializedName("parentList")
    List<String> mParentList;

    /**
     * serviceState: 服务状态
     */
    @Expose
    @SerializedName("serviceState")
    int mServiceState;

    /**
     * targetAppId: 当前请求目标APP ID
     */
    @Expose
    @SerializedName("targetAppId")
    String mTargetAppId;

    /**
     * targetUserId: 目标用户ID
     */
    @Expose
    @SerializedName("targetUserId")
    String mTargetUserId;

    /**
     * The list getters return the stored reference itself, so changes a caller makes to a returned
     * list appear in the next serialization.
     */
    public List<String> getChildList() {
        return mChildList;
    }

    public int getIsForce() {
        return mIsForce;
    }

    public int getIsNotify() {
        return mIsNotify;
    }

    public int getNotifyScope() {
        return mNotifyScope;
    }

    public List<String> getParentList() {
        return mParentList;
    }

    public int getServiceState() {
        return mServiceState;
    }

    public String getTargetAppId() {
        return mTargetAppId;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    /**
     * The parameters share the field names, so each setter needs this. to store the value; the
     * lists are kept as given, not copied.
     */
    public void setChildList(List<String> mChildList) {
        this.mChildList = mChildList;
    }

    public void setIsForce(int mIsForce) {
        this.mIsForce = mIsForce;
    }

    public void setIsNotify(int mIsNotify) {
        this.mIsNotify = mIsNotify;
    }

    public void setNotifyScope(int mNotifyScope) {
        this.mNotifyScope = mNotifyScope;
    }

    public void setParentList(List<String> mParentList) {
        this.mParentList = mParentList;
    }

    public void setServiceState(int mServiceState) {
        this.mServiceState = mServiceState;
    }

    public void setTargetAppId(String mTargetAppId) {
        this.mTargetAppId = mTargetAppId;
    }

    public void setTargetUserId(String mTargetUserId) {
        this.mTargetUserId = mTargetUserId;
    }

}
