/*
 * Keeps account display data (student and parent user ids, display names and display urls) in
 * preferences of the credential-encrypted context, reading and writing them through
 * CeSharedPreferencesUtils. moveDataFromDeToCeIfNeeded runs a one-time migration.
 * moveAndDeleteDatas copies each value out of the device-encrypted storage kept by
 * SharedPreferencesUtils and then removes or blanks it there. A boolean flag in CE storage stops
 * the move from running again. The setters ignore null or empty strings, so removing a value takes
 * the clear methods instead. resetAllInfos wipes CE storage but carries ParentProtectInfo across
 * the wipe, and sets the flag so the migration does not run afterwards.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.ParentProtectInfo;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.ui.CeSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 清除CE数据工具类
 *
 */
public class CeSpDataHelper {
    private static final String TAG = "CeSpDataHelper";
    /**
     * Flag kept in CE storage; once it is true, moveDataFromDeToCeIfNeeded returns without moving
     * anything.
     */
    private static final String KEY_IS_MOVED_FROM_DE = "is_moved_from_de";

    /**
     * Removes the three student keys from CE storage. A null context, or a null CE context from
     * ContextHelper, logs a warning and deletes nothing.
     */
    public static void clearAccountInfos(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearAccountInfos get null context");
            return;
        }
        Context ceContext = ContextHelper.getCredentialEncryptedContext(context);
        if (ceContext == null) {
            ParentControlLogger.logWarn(TAG, "clearAccountInfos get null ce context");
            return;
        }
        CeSharedPreferencesUtils.deleteKey(ceContext, "student_user_id");
        CeSharedPreferencesUtils.deleteKey(ceContext, "student_display_url");
        CeSharedPreferencesUtils.deleteKey(ceContext, "student_display_name");
    }

    /**
     * Order matters here. ParentProtectInfo is read before clearAll and written back after it, so
     * its data outlives the wipe, while everything else in CE storage is dropped, the migration
     * flag included. The flag is then set again so a later moveDataFromDeToCeIfNeeded does not
     * copy DE values back. Unlike the clear methods, context is used as given, with no null check
     * and no conversion to a CE context.
     */
    public static void resetAllInfos(Context context) {
        ParentProtectInfo parentProtectInfo = new ParentProtectInfo();
        parentProtectInfo.readFromSharedPreferences();

        CeSharedPreferencesUtils.clearAll(context);

        parentProtectInfo.writeIntoSharedPreferences();
        setMovedFromDe(context, true);
    }

    /**
     * Parent counterpart of clearAccountInfos, with the same null handling.
     */
    public static void clearParentProtectionInfos(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearParentProtectionInfos get null context");
            return;
        }
        Context ceContext = ContextHelper.getCredentialEncryptedContext(context);
        if (ceContext == null) {
            ParentControlLogger.logWarn(TAG, "clearParentProtectionInfos get null ce context");
            return;
        }
        CeSharedPreferencesUtils.deleteKey(ceContext, "parent_user_id");
        CeSharedPreferencesUtils.deleteKey(ceContext, "parent_display_url");
        CeSharedPreferencesUtils.deleteKey(ceContext, "parent_display_name");
    }

    /**
     * The getters pass the context straight to CeSharedPreferencesUtils.getString, without the
     * null checks and CE conversion that the clear methods do.
     */
    public static String getParentDisplayName(Context context) {
        return CeSharedPreferencesUtils.getString(context, "parent_display_name");
    }

    public static String getParentDisplayUrl(Context context) {
        return CeSharedPreferencesUtils.getString(context, "parent_display_url");
    }

    public static String getStudentDisplayName(Context context) {
        return CeSharedPreferencesUtils.getString(context, "student_display_name");
    }

    public static String getStudentDisplayUrl(Context context) {
        return CeSharedPreferencesUtils.getString(context, "student_display_url");
    }

    public static String getStudentUserId(Context context) {
        return CeSharedPreferencesUtils.getString(context, "student_user_id");
    }

    private static boolean isMovedFromDe(Context context) {
        return CeSharedPreferencesUtils.getBoolean(context, KEY_IS_MOVED_FROM_DE);
    }

    /**
     * Each value is copied into CE first and only then removed from DE. Because the setters skip
     * empty strings, a value missing in DE leaves any CE value untouched; getStringValue returns
     * "" for an absent key, so a rerun after a partial move does not erase what was already
     * copied. Image url, nick name and account name are overwritten with "" rather than removed,
     * because deleteKey targets the preferences file, not the "settings" file where these fields
     * live.
     */
    private static void moveAndDeleteDatas(Context deContext, Context ceContext) {
        ParentControlLogger.logInfo(TAG, "moveAndDeleteDatas begin");

        // student info
        setStudentUserId(ceContext, SharedPreferencesUtils.getStringValue(deContext, "key_usrId"));
        SharedPreferencesUtils.deleteKey(deContext, "key_usrId");
        setStudentDisplayUrl(ceContext, SharedPreferencesUtils.getImgUrl(deContext));
        SharedPreferencesUtils.setImgUrl(deContext, "");
        setStudentDisplayName(ceContext, SharedPreferencesUtils.getNickName(deContext));
        SharedPreferencesUtils.setNickName(deContext, "");
        SharedPreferencesUtils.setAccountName(deContext, "");

        // parent info
        setParentUserId(ceContext, SharedPreferencesUtils.getStringValue(deContext, "parent_user_id"));
        SharedPreferencesUtils.deleteKey(deContext, "parent_user_id");
        setParentDisplayUrl(ceContext,
                SharedPreferencesUtils.getStringValue(deContext, "parent_display_url"));
        SharedPreferencesUtils.deleteKey(deContext, "parent_display_url");
        setParentDisplayName(ceContext,
                SharedPreferencesUtils.getStringValue(deContext, "parent_display_name"));
        SharedPreferencesUtils.deleteKey(deContext, "parent_display_name");

        // bitmap cache related flags
        moveBitmapCacheFlags(deContext, ceContext);
        ParentControlLogger.logInfo(TAG, "moveAndDeleteDatas end");
    }

    /**
     * Moves every Boolean entry whose key starts with "image_cache_" from the default DE
     * preferences file into CE. Those keys are not in cePreferenceKeys, so the later deleteKey
     * calls resolve to that same default file. Entries with another prefix, or with a non-Boolean
     * value, stay in DE.
     */
    private static void moveBitmapCacheFlags(Context deContext, Context ceContext) {
        SharedPreferences sharedPreferences = SharedPreferencesUtils.getDefaultPreferences(deContext);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "moveBitmapCacheFlags get null sharedPreferences");
            return;
        }
        Map<String, ?> preferenceEntrysMap = sharedPreferences.getAll();
        if (preferenceEntrysMap == null) {
            ParentControlLogger.logWarn(TAG, "moveBitmapCacheFlags get null map");
            return;
        }
        Iterator<?> iter = preferenceEntrysMap.entrySet().iterator();
        // Keys are gathered during the scan and deleted only after it ends, once every copy into
        // CE has been written.
        List<String> deletedKeys = new ArrayList<>(0);
        while (iter.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (key.startsWith("image_cache_") && value instanceof Boolean) {
                CeSharedPreferencesUtils.putBoolean(ceContext, key, (Boolean) value);
                deletedKeys.add(key);
            }
        }
        for (String key : deletedKeys) {
            SharedPreferencesUtils.deleteKey(deContext, key);
        }
    }

    /**
     * 移动De区的数据到Ce区, 默认一次.
     *
     * @param context 上下文对象
     */
    public static void moveDataFromDeToCeIfNeeded(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "moveDataFromDeToCeIfNeeded get null context");
            return;
        }
        // Both contexts are needed. If either is null, nothing is moved and the flag stays unset,
        // so a later call tries again.
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        Context ceContext = ContextHelper.getCredentialEncryptedContext(context);
        if (deContext == null || ceContext == null) {
            ParentControlLogger.logWarn(TAG, "moveDataFromDeToCeIfNeeded de context or ce context is null");
            return;
        }
        if (isMovedFromDe(ceContext)) {
            ParentControlLogger.logError(TAG, "moveDataFromDeToCeIfNeeded already moved.");
            return;
        }
        moveAndDeleteDatas(deContext, ceContext);

        // The flag is set after the move, not before, so an interrupted move is repeated on the
        // next call instead of being marked done.
        setMovedFromDe(ceContext, true);
    }

    private static void setMovedFromDe(Context context, boolean isMoved) {
        CeSharedPreferencesUtils.putBoolean(context, KEY_IS_MOVED_FROM_DE, isMoved);
    }

    /**
     * Each setter writes only non-empty values; null or "" leaves the stored value unchanged.
     */
    public static void setParentDisplayName(Context context, String parentDisplayName) {
        if (!TextUtils.isEmpty(parentDisplayName)) {
            CeSharedPreferencesUtils.putString(context, "parent_display_name", parentDisplayName);
        }
    }

    public static void setParentDisplayUrl(Context context, String parentDisplayUrl) {
        if (!TextUtils.isEmpty(parentDisplayUrl)) {
            CeSharedPreferencesUtils.putString(context, "parent_display_url", parentDisplayUrl);
        }
    }

    public static void setParentUserId(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            CeSharedPreferencesUtils.putString(context, "parent_user_id", userId);
        }
    }

    public static void setStudentDisplayName(Context context, String studentDisplayName) {
        if (!TextUtils.isEmpty(studentDisplayName)) {
            CeSharedPreferencesUtils.putString(context, "student_display_name", studentDisplayName);
        }
    }

    public static void setStudentDisplayUrl(Context context, String studentDisplayUrl) {
        if (!TextUtils.isEmpty(studentDisplayUrl)) {
            CeSharedPreferencesUtils.putString(context, "student_display_url", studentDisplayUrl);
        }
    }

    public static void setStudentUserId(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            CeSharedPreferencesUtils.putString(context, "student_user_id", userId);
        }
    }
}
