/*
 * Gson-mapped finder record whose defaults are type 2, not a child, an empty uid, alert needed and
 * the creation time. FinderDbHelper reads it through fromJson and writes the JSON from toString,
 * which shortens the uid through maskUid.
 */
package com.huawei.parentcontrol.account2;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.huawei.parentcontrol.utils.json.GsonUtil;

public class FinderData {
    @Expose
    @SerializedName("type")
    private int accountType = 2;
    @Expose
    @SerializedName("isChild")
    private boolean isChild = false;
    @Expose
    @SerializedName("uid")
    private String uid = "";
    @Expose
    @SerializedName("isNeedAlert")
    private boolean isNeedAlert = true;
    @Expose
    @SerializedName("updateTime")
    private long updateTime = System.currentTimeMillis();

    // keeps only the last six characters of the uid
    private String maskUid(String rawUid) {
        if (TextUtils.isEmpty(rawUid)) {
            return rawUid;
        }
        // Example: a 10-character uid gives startIndex 4, keeping its last six characters. A uid
        // shorter than six gives a negative index and comes back whole.
        int startIndex = this.uid.length() - 6;
        if (startIndex < 0) {
            return rawUid;
        }
        return rawUid.substring(startIndex);
    }

    public static FinderData fromJson(String json) {
        return GsonUtil.gsonToBean(json, FinderData.class);
    }

    public boolean hasUid() {
        return !TextUtils.isEmpty(this.uid);
    }

    public boolean isChild() {
        return this.isChild;
    }

    public boolean isNeedAlert() {
        return this.isNeedAlert;
    }

    /**
     * Type 2 is the value AccountPswFinderImpl.getFinderType returns; any other stored type makes
     * the record count as unset.
     */
    public boolean isTypeValid() {
        return this.accountType == 2;
    }

    public void setChild(boolean child) {
        this.isChild = child;
    }

    public void setNeedAlert(boolean isNeedAlert) {
        this.isNeedAlert = isNeedAlert;
    }

    public void setType(int type) {
        this.accountType = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Fields are copied into a new instance so the uid can be masked without changing this
        // object.
        FinderData data = new FinderData();
        data.setType(this.accountType);
        data.setChild(this.isChild);
        data.setUid(maskUid(this.uid));
        data.setNeedAlert(this.isNeedAlert);
        data.setUpdateTime(this.updateTime);
        return GsonUtil.toJson(data);
    }
}
