/*
 * Agreement state is kept in two places: boolean flags in shared preferences and per-record rows
 * written through SignRecordDbUtil. signLocally and unsignLocally first set the local signed flag.
 * They then mark each record's agree value and write the records back through saveRecords, which
 * updates them one at a time. The find methods query rows by user id and signed state.
 */
package com.huawei.parentcontrol.agreement;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.parentcontrol.support.SignRecordDbUtil;
import com.huawei.parentcontrol.sign.model.SignRecord;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

import java.util.List;

public class AgreementRepo {
    private void deleteRecords(Context context, List<SignRecord> signInfos) {
        if (signInfos == null || signInfos.isEmpty()) {
            return;
        }
        for (int i = 0, count = signInfos.size(); i < count; i++) {
            SignRecordDbUtil.insertRecord(context, signInfos.get(i));
        }
    }

    /**
     * Stored through SharedPreferencesUtils under has_user_approve, apart from the local signed
     * flag.
     */
    public static void setUserApproved(Context context, boolean isUserApproved) {
        SharedPreferencesUtils.setBooleanValue(context, "has_user_approve", isUserApproved);
    }

    public static void setLocalSigned(Context context, boolean localSigned) {
        if (context == null) {
            ParentControlLogger.logWarn("AgreeRepo", "updateLocalSignedStatus context null");
            return;
        }
        // Writes to the settings file in device-encrypted storage, which Android can read before
        // the user unlocks the device.
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sp = deviceContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("privacy_nomore_tip", localSigned);
        // commit writes synchronously, so a read straight after this call sees the new value.
        edit.commit();
    }

    public void signLocally(Context context, List<SignRecord> signInfos, int insertOrDelete) {
        if (context == null || signInfos == null) {
            ParentControlLogger.logWarn("AgreeRepo", "doLocalSign context or signInfos null");
            return;
        }
        setLocalSigned(context, true);
        // Mode 1 marks every given record as agreed and updates it; any other value passes the
        // list unchanged to deleteRecords.
        if (insertOrDelete == 1) {
            for (int i = 0, count = signInfos.size(); i < count; i++) {
                signInfos.get(i).setAgree(true);
            }
            saveRecords(context, signInfos);
        } else {
            deleteRecords(context, signInfos);
        }
    }

    public void unsignLocally(Context context, List<SignRecord> signInfos) {
        // The flag is cleared even when the list is null or empty; in that case no rows are
        // written.
        setLocalSigned(context, false);
        if (signInfos != null && signInfos.size() > 0) {
            for (int i = 0, count = signInfos.size(); i < count; i++) {
                signInfos.get(i).setAgree(false);
            }
            saveRecords(context, signInfos);
        }
    }

    public List<SignRecord> findSignedRecords(Context context, String uid) {
        return SignRecordDbUtil.queryByUserId(context, uid, true);
    }

    public List<SignRecord> findUnsignedRecords(Context context, String uid) {
        return SignRecordDbUtil.queryByUserId(context, uid, false);
    }

    public void saveRecords(Context context, List<SignRecord> signInfos) {
        // A null or empty list is a no-op; otherwise each record is updated in list order, one
        // call per record.
        if (signInfos == null || signInfos.isEmpty()) {
            return;
        }
        for (int i = 0, count = signInfos.size(); i < count; i++) {
            SignRecordDbUtil.updateRecord(context, signInfos.get(i));
        }
    }
}
