/*
 * Holds one agreement-sign record as a serializable value object. It is filled either from the
 * current row of a database cursor, which sets every field, or from a SignInfo, which sets only
 * five fields and leaves the rest as they were. Callers read it through getters and may change the
 * user id, agree flag, sign time and upload flag through setters.
 */
package com.huawei.parentcontrol.sign.model;

import android.database.Cursor;

import com.huawei.parentcontrol.signinfo.SignInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.Serializable;

public class SignRecord implements Serializable {
    /**
     * Fixed so that serialized records stay readable after the class changes, as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 4350375414591043189L;

    private long id;

    /**
     * Starts empty rather than null, so a record never filled from a cursor still reports an empty
     * user id.
     */
    private String userId = "";

    private int agrType;

    private String country;

    private String language;

    private long version;

    private long signTime;

    private boolean isAgree;

    private long latestVersion;

    private boolean needSign;

    private boolean uploadResult;

    private long updateTime;

    private int branchId;

    /**
     * Reads one row by column name from wherever the cursor is positioned, so the caller must move
     * the cursor onto a row first; a null cursor is logged and leaves every field unchanged.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor == null) {
            ParentControlLogger.logWarn("SignRecord", "fromCursor cursor null");
            return;
        }
        id = cursor.getLong(cursor.getColumnIndex("id"));
        userId = cursor.getString(cursor.getColumnIndex("user_id"));
        agrType = cursor.getInt(cursor.getColumnIndex("agr_type"));
        country = cursor.getString(cursor.getColumnIndex("country"));
        language = cursor.getString(cursor.getColumnIndex("language"));
        version = cursor.getLong(cursor.getColumnIndex("version"));
        signTime = cursor.getLong(cursor.getColumnIndex("sign_time"));
        // Flags are stored as small integers and any non-zero value means true, so 1 gives true
        // and 0 gives false; need_sign and upload_result below follow the same rule.
        isAgree = cursor.getShort(cursor.getColumnIndex("is_agree")) != 0;
        latestVersion = cursor.getLong(cursor.getColumnIndex("latest_version"));
        needSign = cursor.getShort(cursor.getColumnIndex("need_sign")) != 0;
        uploadResult = cursor.getShort(cursor.getColumnIndex("upload_result")) != 0;
        updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        branchId = cursor.getInt(cursor.getColumnIndex("branch_id"));
    }

    public int getAgrType() {
        return agrType;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCountry() {
        return country;
    }

    public long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public long getLatestVersion() {
        return latestVersion;
    }

    public long getSignTime() {
        return signTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getVersion() {
        return version;
    }

    public boolean isAgree() {
        return isAgree;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public boolean isUploadResult() {
        return uploadResult;
    }

    public void setAgree(boolean agree) {
        isAgree = agree;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setUploadResult(boolean uploadResult) {
        this.uploadResult = uploadResult;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Copies status, signed flag, child name, sign code and user id from the SignInfo into the
     * branch id, agree flag, country, language and agreement type fields respectively. Id,
     * versions, times and the upload and need-sign flags are not touched, and a null argument is
     * logged and changes nothing.
     */
    public void fromSignInfo(SignInfo signInfo) {
        if (signInfo == null) {
            ParentControlLogger.logWarn("SignRecord", "fromSignInfo signInfo null");
            return;
        }
        branchId = signInfo.getStatus();
        isAgree = signInfo.isSigned();
        country = signInfo.getChildName();
        language = signInfo.getSignCode();
        agrType = signInfo.getUserId();
    }

    @Override
    public String toString() {
        // Prints every field, including the user id, for logging and debugging.
        return "SignRecord{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", agrType=" + agrType +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", version=" + version +
                ", signTime=" + signTime +
                ", isAgree=" + isAgree +
                ", latestVersion=" + latestVersion +
                ", isNeedSign=" + needSign +
                ", isUploadResult=" + uploadResult +
                ", updateTime=" + updateTime +
                ", branchId=" + branchId +
                '}';
    }
}
