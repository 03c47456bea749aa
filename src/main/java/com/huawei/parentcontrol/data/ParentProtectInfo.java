/*
 * Carries parent protection data between OEM info and the shared preferences reached through
 * CeSharedPreferencesUtils. Each read method fills fields from one store, and each write method
 * saves fields to one store. Calling one store's read and then the other store's write copies the
 * overlapping data across. The two stores share only uid and display name. State, protection flag
 * and cookie exist only in OEM info, and the display URL only in preferences.
 */
package com.huawei.parentcontrol.data;

import android.content.Context;
import android.util.SparseArray;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.CeSharedPreferencesUtils;

/**
 * Parent protection info defination.
 *
 */
public class ParentProtectInfo {
    private static final String TAG = "ParentProtectInfo";
    private boolean mIsProtectionOpen;
    private String mParentCookie;
    private String mParentDisplayName;
    private String mParentDisplayUrl;
    private String mParentUid;
    /**
     * Keeps its previous value, 0 for a new instance, when the stored state does not parse as an
     * integer.
     */
    private int mState;

    /**
     * Read parent protection information from oem info, including
     * state, open/close, parent name, parent uid, parent cookie.
     */
    public void readFromOemInfo() {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing state is also caught here.
            mState = Integer.parseInt(OemInfoRecoverDataUtils.getStateFromOeminfo());
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "getStateFromOeminfo number format error.");
        }
        mIsProtectionOpen = OemInfoRecoverDataUtils.isResetProtectionEnabled();
        mParentDisplayName = OemInfoRecoverDataUtils.getParentAccountFromOeminfo();
        mParentUid = OemInfoRecoverDataUtils.getParentUidFromOeminfo();
        mParentCookie = OemInfoRecoverDataUtils.getParentCookieFromOeminfo();

        ParentControlLogger.logInfo(TAG, "Read parent protection info from oem info: " + mParentUid);
    }

    /**
     * Read parent protection information from shared preferences.
     */
    public void readFromSharedPreferences() {
        Context context = GlobalContextHelper.getAppContext();
        // Only uid, URL and name are read; state, protection flag and cookie keep whatever this
        // instance held before.
        mParentUid = CeSharedPreferencesUtils.getString(context, "parent_user_id");
        mParentDisplayUrl = CeSharedPreferencesUtils.getString(context, "parent_display_url");
        mParentDisplayName = CeSharedPreferencesUtils.getString(context, "parent_display_name");
    }

    /**
     * Write parent protection information into oem info.
     */
    public void writeIntoOemInfo() {
        OemInfoRecoverDataUtils.setStateToOeminfo(mState);
        OemInfoRecoverDataUtils.setResetProtectionToOeminfo(mIsProtectionOpen);
        // SparseArray orders entries by key, so the put order below does not matter.
        // mParentDisplayUrl is not written to OEM info.
        SparseArray<String> sparseArray = new SparseArray<>();
        // keys are the oem info record types of parent name, uid and cookie
        sparseArray.put(6, mParentDisplayName);
        sparseArray.put(8, mParentUid);
        sparseArray.put(7, mParentCookie);
        OemInfoHelper.setAllData(sparseArray);

        ParentControlLogger.logInfo(TAG, "Write parent protection info into oem info: " + mParentUid);
    }

    /**
     * Write parent protection information into shared preferences.
     */
    public void writeIntoSharedPreferences() {
        Context context = GlobalContextHelper.getAppContext();
        // Uses the same three keys as readFromSharedPreferences, so a later read returns these
        // values.
        CeSharedPreferencesUtils.putString(context, "parent_user_id", mParentUid);
        CeSharedPreferencesUtils.putString(context, "parent_display_url", mParentDisplayUrl);
        CeSharedPreferencesUtils.putString(context, "parent_display_name", mParentDisplayName);
    }
}
