/*
 * Rebuilds the parent-control recovery record in OEM info so that its slots are stored again
 * through SpaceConverter's space handling. On EMUI 25 or later, repairOemInfo collects current
 * values from the provider settings, content ratings and daily rules into a SparseArray keyed by
 * slot. rewriteOrClearProtectionData then adds the protection slots taken from the stored record,
 * and the record is cleared and written back through OemInfoHelper. On earlier systems only slot 2
 * is decrypted, reconverted, re-encrypted and written in place.
 */
package com.huawei.parentcontrol.oeminfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.contentrating.ContentSettings;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.helper.ParentProtectAccountHelper;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.crypto.AesCbcCipher;

/**
 * 【实现AES加解密空格模式修复】
 */
class OemInfoDataSpaceRepairer {
    static void repairOemInfo() {
        if (CommonUtils.isEmui25OrLater()) {
            LogUtils.logError("OemInfoDataSpaceRepairer", "rewriteAndClearDataIfNeeded after emui 11 begin");

            // Keys are slot indexes 0 to 14 of the OEM info record; this method and
            // rewriteOrClearProtectionData fill them, and slot 14 is never set.
            SparseArray<String> savedData = new SparseArray<>();
            collectOemInfo(savedData);

            // This must run before clearAllData below, because it reads slots 6 to 8 and 10 from
            // the stored record, and clearing replaces every slot with the NULL marker.
            rewriteOrClearProtectionData(savedData);

            // Slots missing or empty in savedData stay NULL, since setAllData only overwrites
            // non-empty entries.
            OemInfoHelper.clearAllData();
            OemInfoHelper.setAllData(savedData);

            LogUtils.logError("OemInfoDataSpaceRepairer", "rewriteAndClearDataIfNeeded after emui 11 end");
        } else {
            rewriteDataOnEmui10();
        }
    }

    private static void collectOemInfo(SparseArray<String> savedData) {
        ProviderSettingsHelper settingsHelper = new ProviderSettingsHelper();
        MyApplication application = MyApplication.getInstance();
        savedData.put(0, String.valueOf(settingsHelper.getCombinedModeStatus(application)));
        savedData.put(1, settingsHelper.getStudentPwd(application));
        savedData.put(2, settingsHelper.getFindPswQues(application));
        savedData.put(3, settingsHelper.getFindPswAns(application));
        savedData.put(4, settingsHelper.getFindPswSalt(application));
        // The literal "NULL" is the empty-slot marker. setAllData skips empty strings, so this
        // string is how slot 5 is written as empty.
        savedData.put(5, "NULL");
        savedData.put(9, String.valueOf(settingsHelper.getShaType(application)));
        // Slots 11 and 12 are rebuilt from the content-rating settings and the daily rules
        // database, not from the stored record.
        savedData.put(11, ContentSettings.create(application).serialize());
        savedData.put(12, RulesDbHelper.serializeRules(RulesDbHelper.getDailyRules(application)));
        if (CommonUtils.isEmui25OrLater()) {
            savedData.put(13, settingsHelper.getStudentSalt(application));
        }
    }

    private static void rewriteDataOnEmui10() {
        // The method applies only below EMUI 25; on a newer system it logs a warning and changes
        // nothing.
        if (CommonUtils.isEmui25OrLater()) {
            LogUtils.logWarn(
                "OemInfoDataSpaceRepairer", "error calling rewriteDataOnEmui10 on emui 11 or after version");
            return;
        }

        LogUtils.logError("OemInfoDataSpaceRepairer", "rewriteDataOnEmui10 begin");
        // getOemInfo returns the stored token after reverseSpaces; it is decrypted here and
        // reversed once more.
        String userFbkPrivacyStatus = SpaceConverter.reverseSpaces(2, AesCbcCipher.decrypt(OemInfoHelper.getOemInfo(2)));
        // If decryption gives null or empty text, slot 2 stays as stored and the end log is
        // skipped.
        if (!TextUtils.isEmpty(userFbkPrivacyStatus)) {
            // Only slot 2 is rewritten; writeOemInfo applies convertSpaces again to the encrypted
            // text and keeps the other slots.
            OemInfoHelper.writeOemInfo(2, AesCbcCipher.encrypt(SpaceConverter.convertSpaces(2, userFbkPrivacyStatus)));
            LogUtils.logError("OemInfoDataSpaceRepairer", "rewriteDataOnEmui10 end");
        }
    }

    private static void rewriteOrClearProtectionData(SparseArray<String> savedData) {
        // Slots are decrypted while reading only when needsDataRecovery reports slot 13 empty or a
        // system before EMUI 25.
        String[] allData = OemInfoHelper.getAllDataInOrder(OemInfoHelper.needsDataRecovery());
        LogUtils.logInfo(
            "OemInfoDataSpaceRepairer", "rewriteOrClearProtectionDataOnEmui11 allData.length=" + allData.length);

        // If slot 10 is not present, slots 6 to 8 and 10 are never put, so they end as NULL once
        // the caller clears and rewrites the record.
        if (allData.length <= 10) {
            LogUtils.logWarn("OemInfoDataSpaceRepairer", "rewriteOrClearProtectionDataOnEmui11 index out of boundx");
            return;
        }

        String parentProtectionStatus = allData[10];
        // Only the exact text "true" counts as enabled; null, "NULL" or any other value takes the
        // clearing branch.
        if (String.valueOf(true).equals(parentProtectionStatus)) {
            // 若家长模式已开启，则重写以下数据
            savedData.put(10, parentProtectionStatus);
            savedData.put(8, SpaceConverter.convertSpaces(8, allData[8]));
            savedData.put(7, SpaceConverter.convertSpaces(7, allData[7]));
            savedData.put(6, SpaceConverter.convertSpaces(6, allData[6]));
        } else {
            // 家长模式未开启时，按需清除家长保护数据
            savedData.put(10, String.valueOf(false));
            Context context = ContextHelper.getDeviceEncryptedContext(MyApplication.getInstance());
            // The parent account is cleared only on a child's phone, using the device-encrypted
            // context.
            if (CommonUtils.isChildsPhone(context)) {
                LogUtils.logError("OemInfoDataSpaceRepairer",
                    "clear parent protection data in oemInfo while protection status is not opened");
                ParentProtectAccountHelper.clearParentAccount(context);
            }
        }
    }
}
