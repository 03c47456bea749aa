/*
 * Request body that asks about or changes a user's status for a target user and device list,
 * serialized by Gson. Fields hold int flags and ids unchanged, except that setTargetDeviceList
 * swaps an empty list for a one-element placeholder list so the key is never sent empty.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserStatusRequestInfo {
    /**
     * Placeholder that setTargetDeviceList stores as the only device id when it is given no
     * devices.
     */
    private static final String NULL_LIST_FLAG = "-1";

    @Expose
    @SerializedName("isForce")
    private int mIsForce;

    /**
     * Package-private, like the fields after it, so same-package code can assign them directly and
     * bypass the setters, including the device-list substitution.
     */
    @Expose
    @SerializedName("isNotify")
    int mIsNotify;

    @Expose
    @SerializedName("operationFlag")
    int mOperationFlag;

    @Expose
    @SerializedName("targetDeviceIdList")
    List<String> mTargetDeviceList;

    @Expose
    @SerializedName("targetUserId")
    String mTargetUserId;

    public int getIsForce() {
        return mIsForce;
    }

    public int getIsNotify() {
        return mIsNotify;
    }

    public int getOperationFlag() {
        return mOperationFlag;
    }

    /**
     * Returns the stored list by reference, so the placeholder list can be edited by the caller.
     */
    public List<String> getTargetDeviceList() {
        return mTargetDeviceList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setIsForce(int isForce) {
        mIsForce = isForce;
    }

    public void setIsNotify(int isNotify) {
        mIsNotify = isNotify;
    }

    public void setOperationFlag(int operationFlag) {
        mOperationFlag = operationFlag;
    }

    /**
     * Example: passing null or an empty list (as CollectionUtils.isEmpty judges it) stores ["-1"],
     * while ["a","b"] is stored as that same list object. The placeholder is copied into an
     * ArrayList because Collections.singletonList is immutable, which keeps the stored list
     * modifiable.
     */
    public void setTargetDeviceList(List<String> targetDeviceList) {
        if (CollectionUtils.isEmpty(targetDeviceList)) {
            mTargetDeviceList = new ArrayList<>(Collections.singletonList(NULL_LIST_FLAG));
        } else {
            mTargetDeviceList = targetDeviceList;
        }
    }

    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }
}
