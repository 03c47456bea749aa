/*
 * Forces the adb_enabled global setting off while the logic is initialized and restores it on
 * uninit. init records the current value and replaces it with a value persisted in shared
 * preferences if one exists. It then writes 0 to the setting and persists the recorded value under
 * a key ending in _backup. uninit writes the recorded value back to the setting and resets the
 * persisted keys to the 999 marker. Because of the persisted copy, a restart between init and
 * uninit restores the value from before the first init rather than the forced 0.
 */
package com.huawei.parentcontrol.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DevelopmentOptCloseLogic extends AbsParentControlLogic {

    private static final String TAG = "DevelopOptCloseLogic";

    private static final String PREFERENCE_NAME_ADB = "developmentopt";

    private static final String ADB_ENABLED = "adb_enabled";

    private static final Integer COMMON_CLOSE_VALUE = 0;

    /**
     * Value stored under a _backup key to mean no backup is pending; correctOptionValue ignores
     * it.
     */
    private static final Integer INVALID_OPT_VALUE = 999;

    /**
     * Setting names written by both closeOptions and resumeOptions; each needs an entry in the
     * value map passed alongside it.
     */
    private List<String> mCloseOptions = new ArrayList<String>();

    /**
     * Value each option had before being closed; uninit writes it back.
     */
    private Map<String, Integer> mBackupOptionsValueMap = new HashMap<String, Integer>();

    /**
     * Value each option is forced to while the logic is active.
     */
    private Map<String, Integer> mOptionsValueForCloseMap = new HashMap<String, Integer>();

    private Context mContext = null;

    @Override
    protected void init(Context context, Handler msgHandler) {
        Logger.i(TAG, "begin init");
        mContext = context;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME_ADB, Context.MODE_PRIVATE);
        // Order matters: read the live value, let any stored backup override it, close the
        // setting, then persist the backup. Example: the live value is 1 and no backup exists, so
        // the map holds 1, the setting becomes 0 and 1 is stored. After a restart the live value 0
        // is read, but the stored 1 replaces it.
        backupAdbEnableOption();
        correctOptionValue(mBackupOptionsValueMap, pref);
        closeOptions(context, mCloseOptions, mOptionsValueForCloseMap);
        backupOptionValueToSharePref(mBackupOptionsValueMap, pref);
    }

    private void backupOptionValueToSharePref(Map<String, Integer> valuesMap, SharedPreferences pref) {
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        for (Entry<String, Integer> entry : valuesMap.entrySet()) {
            editor.putInt(entry.getKey() + "_backup", entry.getValue());
        }
        editor.apply();
    }

    private void correctOptionValue(Map<String, Integer> valuesMap, SharedPreferences pref) {
        if (pref == null) {
            return;
        }
        for (Entry<String, Integer> entry : valuesMap.entrySet()) {
            // A missing key returns 999, so on a first run the live value is kept.
            int prefBackupValue = pref.getInt(entry.getKey() + "_backup", INVALID_OPT_VALUE);
            if (INVALID_OPT_VALUE != prefBackupValue) {
                Logger.i(TAG, "preference backup key and value," + entry.getKey() + ":" + prefBackupValue);
                valuesMap.put(entry.getKey(), prefBackupValue);
            }
        }
    }

    @Override
    protected void uninit() {
        Logger.i(TAG, "begin uninit");
        // Restores the values recorded at init, then resets the stored backups so the next init
        // reads the live setting again.
        resumeOptions(mContext.getApplicationContext(), mCloseOptions, mBackupOptionsValueMap);
        resetSharePrefOptionValueToInvalidMap(mBackupOptionsValueMap);
    }

    private void resetSharePrefOptionValueToInvalidMap(Map<String, Integer> valuesMap) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME_ADB,
                Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        for (Entry<String, Integer> entry : valuesMap.entrySet()) {
            // Writing 999 rather than removing the key marks it as having no pending backup.
            editor.putInt(entry.getKey() + "_backup", INVALID_OPT_VALUE);
        }
        editor.apply();
    }

    private void backupAdbEnableOption() {
        mCloseOptions.add(ADB_ENABLED);
        // If the setting is absent it reads as 0, so the recorded value is already the closed
        // value.
        int backupAdbEnableOptVal = Settings.Global.getInt(
                mContext.getApplicationContext().getContentResolver(),
                ADB_ENABLED, COMMON_CLOSE_VALUE);
        Logger.i(TAG, "backupAdbEnableOptVal:" + backupAdbEnableOptVal);
        mBackupOptionsValueMap.put(ADB_ENABLED, backupAdbEnableOptVal);
        mOptionsValueForCloseMap.put(ADB_ENABLED, COMMON_CLOSE_VALUE);
    }

    /**
     * change options
     * @param lstOptions options to change
     * @param optionValueMap values that select to set
     */
    private void closeOptions(Context context, List<String> lstOptions, Map<String, Integer> optionValueMap) {
        updateDB(context, lstOptions, optionValueMap);
    }

    /**
     * restore options
     * @param lstOptions options to restore
     * @param optionValueMap values before change
     */
    private void resumeOptions(Context context, List<String> lstOptions, Map<String, Integer> optionValueMap) {
        updateDB(context, lstOptions, optionValueMap);
    }

    /**
     * update db
     * @param lstOptions options to write
     * @param optionValueMap values to write
     */
    private void updateDB(Context context, List<String> lstOptions, Map<String, Integer> optionValueMap) {
        // A null or empty option list or value map writes nothing.
        if (lstOptions == null || lstOptions.size() <= 0 || optionValueMap == null || optionValueMap.size() <= 0) {
            return;
        }
        Logger.i(TAG, "updateDB:" + lstOptions.toString());
        Logger.i(TAG, "updateDB:" + optionValueMap.toString());
        int size = lstOptions.size();
        for (int i = 0; i < size; i++) {
            String option = lstOptions.get(i);
            // Every listed option needs an entry in the map, because a missing entry unboxes null
            // and throws NullPointerException.
            Settings.Global.putInt(context.getApplicationContext().getContentResolver(),
                   option, optionValueMap.get(option));
        }
    }
}
