package com.huawei.parentcontrol.utils.location;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

/**
 * Location share utils
 *
 */

public class LocationShareUtils {
    private static final String TAG = "LocationShareUtils";

    /**
     * Check whether must show the privacy terms or not
     *
     * @param context context
     * @return true, if is need show ls terms, else return false
     */
    public static boolean isNeedShowLsTerms(Context context) {
        if (null == context) {
            ParentControlLogger.logError(TAG, "isNeedShowLsTerms-> get null parameters.");
            return false;
        }
        boolean isOpen = (new ProviderSettingsHelper().getLocationShareSwitch(context)
            == 1);
        ParentControlLogger.logError(TAG, "isNeedShowLsTerms: ls switch open:" + isOpen
            + ", need show terms:" + (!isOpen));
        return !isOpen;
    }

    /**
     * check whether must show the privacy terms or not.
     *
     * @param context    context
     * @param parentMode parent mode type
     * @return true, if is need show ls terms by parent mode type, else return false
     */
    public static boolean isNeedShowLsTermsByMode(Context context,
        ParentModeType parentMode) {
        if (null == context) {
            ParentControlLogger.logError(TAG, "isNeedShowLsTerms-> get null parameters.");
            return false;
        }
        String tempValue = KeyValueTableUtil.queryValue(context,
            parentMode, ParentControlUris.locationShareSwitch);
        int tempSwitchValue = 0;
        // An empty or non-numeric stored value counts as 0, so the terms are shown.
        if (!TextUtils.isEmpty(tempValue)) {
            try {
                tempSwitchValue = Integer.parseInt(tempValue);
            } catch (NumberFormatException e) {
                tempSwitchValue = 0;
                ParentControlLogger.logWarn(TAG,
                    "isNeedShowLsPrivacyUpdateByMode: number format exception.");
            }
        }
        boolean isOpen = (tempSwitchValue == 1);
        ParentControlLogger.logError(TAG, "isNeedShowLsTerms: ls switch open:" + isOpen
            + ", need show terms:" + (!isOpen));
        return !isOpen;
    }

    /**
     * Check whether must show the privacy update or not
     *
     * @param context context
     * @return true, if is need show ls privacy update, else return false
     */
    public static boolean isNeedShowLsPrivacyUpdate(Context context) {
        if (null == context) {
            ParentControlLogger.logError(TAG, "isNeedShowLsPrivacyUpdate-> get null parameters.");
            return false;
        }
        boolean isOpen = (new ProviderSettingsHelper().getLocationShareSwitch(context)
            == 1);
        ParentControlLogger.logError(TAG, "isNeedShowLsPrivacyUpdate: ls switch open:"
            + isOpen);
        boolean isPrivacyUpdate = PrivacyUtils.isLocationPrivacyValid(context);
        ParentControlLogger.logError(TAG, "isNeedShowLsPrivacyUpdate: ls privacy update:"
            + isPrivacyUpdate + ", need show ls privacy update:"
            + (isOpen && isPrivacyUpdate));
        return isOpen && isPrivacyUpdate;
    }

    /**
     * Check whether must show the privacy update or not, but use parent mode type
     *
     * @param context    context
     * @param parentMode parent mode type
     * @return true, if is need show ls privacy update by parent mode type, else return false
     */
    public static boolean isNeedShowLsPrivacyUpdateByMode(Context context,
        ParentModeType parentMode) {
        if (null == context) {
            ParentControlLogger.logError(TAG, "isNeedShowLsPrivacyUpdateByMode-> get null parameters.");
            return false;
        }
        String tempValue = KeyValueTableUtil.queryValue(context,
            parentMode, ParentControlUris.locationShareSwitch);
        int tempSwitchValue = 0;
        if (!TextUtils.isEmpty(tempValue)) {
            try {
                tempSwitchValue = Integer.parseInt(tempValue);
            } catch (NumberFormatException e) {
                tempSwitchValue = 0;
                ParentControlLogger.logWarn(TAG,
                    "isNeedShowLsPrivacyUpdateByMode: number format exception.");
            }
        }
        boolean isOpen = (tempSwitchValue == 1);
        ParentControlLogger.logError(TAG, "isNeedShowLsPrivacyUpdateByMode: ls switch open:"
            + isOpen);
        boolean isPrivacyUpdate = PrivacyUtils.isLocationPrivacyValid(context);
        ParentControlLogger.logError(TAG, "isNeedShowLsPrivacyUpdateByMode: ls privacy update:"
            + isPrivacyUpdate + ", need show ls privacy update:"
            + (isOpen && isPrivacyUpdate));
        return isOpen && isPrivacyUpdate;
    }

    /**
     * Open location share
     *
     * @param context context
     */
    public static void openLocationShare(Context context) {
        // The switch is set to 1 before the location permission is granted, so both move together.
        ParentControlLogger.logError(TAG, "openLocationShare");
        new ProviderSettingsHelper().setLocationShareSwitch(context, 1);
        PermissionUtils.handleLocationPermissionState(context);
    }

    /**
     * Close location share
     *
     * @param context context
     */
    public static void closeLocationShare(Context context) {
        // The switch is set to 0 before the location permission is revoked.
        ParentControlLogger.logError(TAG, "closeLocationShare");
        new ProviderSettingsHelper().setLocationShareSwitch(context, 0);
        PermissionUtils.disallowModifyLocationPermission(context);
    }

    /**
     * is Ls enabled
     *
     * @param context context
     * @return is Ls enabled
     */
    public static boolean isLsEnabled(Context context) {
        // Both 1 (open) and 2 (agreed before) count as enabled. 0 and -1 do not.
        int currentState = new ProviderSettingsHelper().getLocationShareSwitch(context);
        boolean isOpen = (currentState == 1);
        boolean isFirstOpen = (currentState == 2);
        ParentControlLogger.logError(TAG, "isLsEnabled: open:" + isOpen
            + ", agree before:" + isFirstOpen);
        return isOpen || isFirstOpen;
    }

    /**
     * update privacy flags
     *
     * @param context context
     */
    public static void updatePrivacyFlags(Context context) {
        if (PrivacyUtils.getNoMoreTipsFlag(context)) {
            ParentControlLogger.logError(TAG,
                "updatePrivacyFlags: user agree privacy before.");
            ProviderSettingsHelper helper = new ProviderSettingsHelper();
            int currVal = helper.getLocationShareSwitch(context);
            // Only the unset value -1 is promoted to 2. An explicit 0 or 1 chosen by the user is
            // never overwritten.
            if (currVal == -1) {
                ParentControlLogger.logError(TAG,
                    "updatePrivacyFlags: user not set location share.");
                helper.setLocationShareSwitch(context,
                    2);
            } else {
                ParentControlLogger.logError(TAG,
                    "updatePrivacyFlags: user set location share. do nothing. " + "val:"
                        + currVal);
            }
        }
    }
}
