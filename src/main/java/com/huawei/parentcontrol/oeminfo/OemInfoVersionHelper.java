/*
 * Checks the version number in slot 14 against the current version 1 and migrates when they
 * differ. Slot 0 and slot 14 are AES-decrypted when OemInfoHelper.needsDataRecovery() is true; if
 * decrypt gives null or empty, the raw text is used. In child mode (state "1"), a version below 1
 * triggers OemInfoDataSpaceRepairer.repairOemInfo and a version above 1 only logs; any mismatch is
 * then overwritten with 1. In every other state all OEM info is cleared.
 */
package com.huawei.parentcontrol.oeminfo;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.crypto.AesCbcCipher;

public class OemInfoVersionHelper {
    private static final String TAG = "OemInfoVersionHelper";

    public void checkVersion() {
        // check status
        boolean isInfoEncrypted = OemInfoHelper.needsDataRecovery();
        String stateCode = OemInfoHelper.getOemInfo(0);
        String state;
        String stateDecode = null;
        if (isInfoEncrypted) {
            stateDecode = AesCbcCipher.decrypt(stateCode);
        } else {
            stateDecode = stateCode;
        }

        state = !TextUtils.isEmpty(stateDecode) ? stateDecode : stateCode;

        if (String.valueOf(1).equals(state)) {
            String versionCode = OemInfoHelper.getOemInfo(14);
            String versionDecode = null;
            if (isInfoEncrypted) {
                versionDecode = AesCbcCipher.decrypt(versionCode);
            } else {
                versionDecode = versionCode;
            }

            versionCode = !TextUtils.isEmpty(versionDecode) ? versionDecode : versionCode;
            // Missing or non-numeric version text counts as 0, which is treated as an upgrade.
            // Example: an empty slot 14 leads to repairOemInfo and then a write of "1".
            int savedVersion = 0;
            if (!TextUtils.isEmpty(versionCode)) {
                try {
                    savedVersion = Integer.parseInt(versionCode);
                } catch (NumberFormatException e) {
                    ParentControlLogger.logWarn(TAG, "checkVersion get NumberFormatException");
                }
            }

            if (savedVersion < 1) {
                onUpgrade(savedVersion, 1);
            }
            if (savedVersion > 1) {
                onDowngrade(savedVersion, 1);
            }
            if (savedVersion != 1) {
                writeVersion(isInfoEncrypted, 1);
            } else {
                ParentControlLogger.logError(TAG, "checkVersion same version");
            }
        } else {
            // Outside child mode the stored data is not kept: clearAllData runs on every such
            // check.
            ParentControlLogger.logError(TAG, "parent control not open");
            OemInfoHelper.clearAllData();
        }
    }

    public void onUpgrade(int oldVersion, int newVersion) {
        ParentControlLogger.logError(TAG, "onUpgrade oldVersion:" + oldVersion + ", newVersion:"
                + newVersion);
        if (oldVersion < 1
                && newVersion >= 1) {
            OemInfoDataSpaceRepairer.repairOemInfo();
        }
    }

    /**
     * No migration happens on downgrade, but checkVersion still rewrites the version to 1
     * afterwards.
     */
    public void onDowngrade(int oldVersion, int newVersion) {
        ParentControlLogger.logError(TAG, "onDowngrade oldVersion:" + oldVersion + ", newVersion:"
                + newVersion);
    }

    private void writeVersion(boolean isInfoEncrypted, int version) {
        // Uses the same flag that checkVersion used for reading, so a later check decodes this
        // value the same way.
        String versionToWrite =
                isInfoEncrypted ? AesCbcCipher.encrypt(String.valueOf(version)) : String.valueOf
                        (version);
        OemInfoHelper.writeOemInfo(14,
                versionToWrite);
    }
}
