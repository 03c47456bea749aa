/*
 * Carries the sign state for one user: an id, a status, a child name, a sign code and a signed
 * flag. Callers fill it either field by field through the setters or all at once from a
 * SignRecord, then read it back through the getters.
 */
package com.huawei.parentcontrol.signinfo;

import com.huawei.parentcontrol.sign.model.SignRecord;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 签名信息类
 *
 */
public class SignInfo {

    private int userId;
    private int status;
    private String childName;
    private String signCode;
    private boolean signed;

    /**
     * 使用 SignRecord 填充 SignInfo
     *
     * @param signRecord SignRecord
     */
    public void fromSignRecord(SignRecord signRecord) {
        // A null record only logs a warning and leaves every field at its previous value.
        if (signRecord == null) {
            ParentControlLogger.logWarn("SignInfo", "fromSignRecord signRecord null");
            return;
        }

        // Fields map across differing names: getAgrType feeds userId, getCountry feeds childName,
        // getLanguage feeds signCode, isAgree feeds signed and getBranchId feeds status.
        userId = signRecord.getAgrType();
        childName = signRecord.getCountry();
        signCode = signRecord.getLanguage();
        signed = signRecord.isAgree();
        status = signRecord.getBranchId();
    }

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public String getChildName() {
        return childName;
    }

    public String getSignCode() {
        return signCode;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }
}
