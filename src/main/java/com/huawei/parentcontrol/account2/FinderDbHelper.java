/*
 * Reads and writes the single JSON finder record through KeyValueTableUtil, for the row of a
 * static parent-control mode. AccountPswFinderImpl sets that mode through setControlMode; while it
 * is NONE, the next access fills it from DataManager's current mode. Saves and alert updates both
 * read the existing record and modify it, so each keeps the fields the other writes.
 */
package com.huawei.parentcontrol.account2;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

public class FinderDbHelper {
    private static ParentModeType sControlMode = ParentModeType.NONE;

    /**
     * Returns true only for a null context, which every caller treats as invalid input and aborts
     * on. Otherwise it makes sure sControlMode is resolved and returns false.
     */
    private static boolean ensureControlMode(Context appContext) {
        if (appContext == null) {
            ParentControlLogger.logWarn("HwAccountPswFinderDbHelper", "context Unspecified.");
            return true;
        }
        if (sControlMode == ParentModeType.NONE) {
            ParentControlLogger.logWarn("HwAccountPswFinderDbHelper", "sControlMode Unspecified.");
            sControlMode = ParentModeType.fromValue(DataManager.getInstance().getCurrentControlMode(appContext));
        }
        return false;
    }

    public static boolean deleteData(Context appContext) {
        if (ensureControlMode(appContext)) {
            ParentControlLogger.logWarn("HwAccountPswFinderDbHelper", "delete get invalid params");
            return false;
        }
        // Deleting stores an empty string under the key rather than removing the row.
        return KeyValueTableUtil.saveKeyValue(appContext, sControlMode, ParentControlUris.accountPswFinder, "account_psw_finder", "");
    }

    public static int getControlModeValue() {
        return sControlMode.getValue();
    }

    /**
     * Returns null for a null context; otherwise it returns whatever FinderData.fromJson yields
     * for the stored value.
     */
    public static FinderData queryData(Context context) {
        FinderData entity = null;
        if (ensureControlMode(context)) {
            ParentControlLogger.logWarn("HwAccountPswFinderDbHelper", "query get invalid params, entity is " + null);
            return null;
        }
        String value = KeyValueTableUtil.queryValue(context, sControlMode, ParentControlUris.accountPswFinder);
        entity = FinderData.fromJson(value);
        return entity;
    }

    public static boolean saveData(Context appContext, String uid, boolean isChild) {
        if (ensureControlMode(appContext) || TextUtils.isEmpty(uid)) {
            ParentControlLogger.logWarn("HwAccountPswFinderDbHelper", "save get invalid params");
            return false;
        }
        // Read-modify-write: an existing record keeps its type and isNeedAlert. With no record, a
        // new one starts from the defaults, including isNeedAlert true.
        FinderData entity = queryData(appContext);
        if (entity == null) {
            entity = new FinderData();
        }
        entity.setUid(uid);
        entity.setChild(isChild);
        entity.setUpdateTime(System.currentTimeMillis());
        return KeyValueTableUtil.saveKeyValue(appContext, sControlMode, ParentControlUris.accountPswFinder, "account_psw_finder", entity.toString());
    }

    public static boolean updateAlertStatus(Context appContext, boolean isNeedAlert) {
        if (ensureControlMode(appContext)) {
            ParentControlLogger.logWarn("HwAccountPswFinderDbHelper", "updateAlertStatus get invalid params");
            return false;
        }
        // Same read-modify-write as saveData, so the uid and child flag survive an alert update.
        FinderData entity = queryData(appContext);
        if (entity == null) {
            entity = new FinderData();
        }
        entity.setNeedAlert(isNeedAlert);
        entity.setUpdateTime(System.currentTimeMillis());
        return KeyValueTableUtil.saveKeyValue(appContext, sControlMode, ParentControlUris.accountPswFinder, "account_psw_finder", entity.toString());
    }

    public static void setControlMode(int controlMode) {
        sControlMode = ParentModeType.fromValue(controlMode);
    }
}
