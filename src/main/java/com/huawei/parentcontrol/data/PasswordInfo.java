/*
 * Moves password data between OEM info and the helpers that store it. readFromOemInfo fills five
 * fields from the ordered OEM records. writeIntoOemInfo saves the password with its salt, and
 * passes the question, answer and answer salt to FindPswHelper.
 */
package com.huawei.parentcontrol.data;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Password info defination.
 *
 */
public class PasswordInfo {
    private static final String TAG = "PasswordInfo";
    private String mAnswer;
    private String mAnswerSalt;
    private String mEncryptPassword;
    private String mPasswordSalt;
    private String mQuestion;

    /**
     * Read password, question, answer and salt info from oem info.
     */
    public void readFromOemInfo() {
        String[] allData = OemInfoHelper.getAllDataInOrder(!CommonUtils.isEmui25OrLater());
        // Indexes 1 to 4 are read, so at least five entries are needed; a shorter array leaves
        // every field unchanged.
        int miniLength = 4;
        if (allData.length <= miniLength) {
            ParentControlLogger.logWarn(TAG, "Invalid OemInfo allData.");
            return;
        }
        mEncryptPassword = allData[1];
        mQuestion = allData[2];
        mAnswer = allData[3];
        mAnswerSalt = allData[4];
        // The password salt is optional: with fewer than 14 entries it keeps its previous value,
        // which is null on a new instance.
        int saltIndex = 13;
        if (allData.length > saltIndex) {
            mPasswordSalt = allData[saltIndex];
        }
        ParentControlLogger.logInfo(TAG, "Read password info from oem info.");
    }

    /**
     * Write password info into oem info.
     */
    public void writeIntoOemInfo() {
        OemInfoRecoverDataUtils.setPasswordToOeminfo(mEncryptPassword, mPasswordSalt);
        FindPswHelper.storeFindPswInfo(GlobalContextHelper.getAppContext(), mQuestion, mAnswer, mAnswerSalt);
        ParentControlLogger.logInfo(TAG, "Write password info into oem info.");
    }
}
