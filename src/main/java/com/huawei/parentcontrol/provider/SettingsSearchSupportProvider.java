/*
 * Answers the checkResIsSupportToSearch call, returning an IS_SUPPORT flag that says whether a
 * given title is supported for search. The standard data methods are final and do nothing.
 * Creating the provider gives KillSelfLogic a Handler and starts its kill-self check. Every call
 * is bracketed by KillSelfLogic.beginCall and endCall, so each start is matched by an end, even
 * when the call throws.
 */
package com.huawei.parentcontrol.provider;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.HwPcUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * SettingsSearchSupportProvider is used to check a functional title is support to
 * search in Settings, e.g. if not supported or in productive mode, the title will not be
 * reported as supported.
 */
public class SettingsSearchSupportProvider extends ContentProvider {
    private static final String TAG = "SettingsSearchSupportProvider";

    /**
     * Compares the title with four string resources. screen_time and title_in_settings always
     * match, protect_eyes matches only when CommonUtils.isSwingSupported is true, and audio_care
     * only when CommonUtils.isSupportAudioCare is true. Any other title gives false, and the
     * comparison is exact and case-sensitive.
     */
    private boolean isSupportedTitle(final String title) {
        ParentControlLogger.logError(TAG, "checkResIsSupportToSearch title = " + title);
        if (title.equals(getContext().getResources().getString(R.string.screen_time))){
            return true;
        } else if (title.equals(getContext().getResources().getString(R.string.protect_eyes))
                && CommonUtils.isSwingSupported()) {
            return true;
        } else if (title.equals(getContext().getResources().getString(R.string.audio_care))
                && CommonUtils.isSupportAudioCare()) {
            return true;
        } else if (title.equals(getContext().getResources().getString(R.string.title_in_settings))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The Handler is bound to the thread running onCreate and is set before the kill-self check
     * starts.
     */
    @Override
    public final boolean onCreate() {
        KillSelfLogic.getInstance().setHandler(new Handler());
        KillSelfLogic.getInstance().startKillSelfCheck(getContext());
        return false;
    }

    /**
     * Nothing is stored here, so this and the other data methods return null or zero rows.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns null for a caller without READ_SEARCH_INDEXABLES, a null or unrecognised method, or
     * an empty arg. Otherwise it returns a bundle whose IS_SUPPORT is true only for a supported
     * title outside productive mode.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        KillSelfLogic.getInstance().beginCall();
        try {
            Bundle supportBundle = null;
            if (!(CommonUtils.checkCallingPermission(getContext(),
                    Manifest.permission.READ_SEARCH_INDEXABLES))) {
                ParentControlLogger.logWarn(TAG, "call -> SecurityException");
            } else if (method == null) {
                ParentControlLogger.logWarn(TAG, "call method null");
            } else {
                ParentControlLogger.logDebug(TAG, " call method = " + method + " ; arg = " + arg + " ; extras = " + extras);
                if ("checkResIsSupportToSearch".equals(method)) {
                    if (!TextUtils.isEmpty(arg)) {
                        // Productive mode is checked only after the title matches; in productive
                        // mode every title is reported as unsupported.
                        boolean isSupported = isSupportedTitle(arg) && !HwPcUtils.isInProductiveMode();
                        supportBundle = new Bundle();
                        supportBundle.putBoolean("IS_SUPPORT", isSupported);
                    }
                } else {
                    ParentControlLogger.logDebug(TAG, "nothing to do");
                }
            }
            return supportBundle;
        } finally {
            KillSelfLogic.getInstance().endCall();
        }
    }

}
