/*
 * Applies and queries the user's privacy consents. Agreeing to the main privacy terms does five
 * things: it reports an event, signs the agreement, turns on location sharing, starts an account
 * login and records the location-privacy version in preferences. Disagreeing reports an event,
 * unsigns the agreement and closes location sharing. Feedback consent is a separate flag held by
 * ProviderSettingsHelper; agreeFeedback and unAgreeFeedback set it and isParentPrivacyAgreed reads
 * it. The stored version, written as 6, lets isLocationPrivacyValid tell whether an older consent
 * is on record.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.agreement.AgreementService;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class PrivacyUtils {
    /**
     * agree privacy: sign the agreement, open location sharing and log in.
     *
     * @param context context
     */
    public static void agreePrivacy(Context context) {
        if (context == null) {
            LogUtils.logWarn("PrivacyUtils", "agree: context is null");
            return;
        }
        ReporterUtils.reportEvent(86);
        AgreementService.getInstance().signIfAbsent("", context, "");
        LocationShareUtils.openLocationShare(context);
        AccountHelper accountHelper = new AccountHelper(context, new Handler());
        // Login first tries the AIDL path, and a non-null bundle ends the flow. With no bundle, a
        // result code that AccountHelper supports triggers a retry without AIDL; any other code is
        // only logged.
        accountHelper.loginWithAidlCallback((bundle, resultCode) -> {
            if (bundle != null) {
                return;
            }
            if (AccountHelper.isSupportedLoginCode(resultCode)) {
                requestHwIdLogin(accountHelper);
            } else {
                LogUtils.logWarn("PrivacyUtils", "onPreferenceClick: result code:" + resultCode);
            }
        });
        // The version write and the bind-info request sit outside the callback, so they do not
        // depend on the login outcome.
        PrivacyUtils.setLocationPrivacyVersion(context);
        CommonUtils.requestBindInfo(context);
    }

    public static void agreeFeedback(Context context) {
        if (context == null) {
            LogUtils.logWarn("PrivacyUtils", "agreeFeedback: context is null");
            return;
        }
        // The same flag is read back by isParentPrivacyAgreed.
        new ProviderSettingsHelper().setFeedbackPrivacyAgreeStatus(context, true);
    }

    /**
     * check whether a saved location sharing privacy version is older than the current one.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLocationPrivacyValid(Context context) {
        int beforeVersion = PrivacyUtils.getLocationPrivacyVersion(context);

        // True only for a recorded version below 6. A stored 5 gives true and 6 gives false. A 0,
        // meaning never saved or a null context, also gives false.
        return ((beforeVersion < 6) && (beforeVersion != 0));
    }

    /**
     * get the privacy version of location sharing function.
     *
     * @param context context
     * @return privacy version of location sharing function
     */
    public static int getLocationPrivacyVersion(Context context) {
        if (context == null) {
            LogUtils.logError("PrivacyUtils",
                    "setDisplaySideMode-> get null parameters.");
            return 0;
        }
        // Reads the "settings" preferences through the device-encrypted context from
        // ContextHelper; setLocationPrivacyVersion writes the same file and key.
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences pref = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // 0 means nothing has been saved.
        return pref.getInt("location_sharing_privacy_version_key", 0);
    }

    /**
     * get the no more tips flag of privacy.
     *
     * @param context context
     * @return no more tips flag value
     */
    public static boolean getNoMoreTipsFlag(Context context) {
        if (context == null) {
            LogUtils.logError("PrivacyUtils", "getNoMoreTipsFlag get null parameters.");
            return false;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences pref = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return pref.getBoolean("privacy_nomore_tip", false);
    }

    /**
     * check privacy is agree or not.
     *
     * @param context context
     * @return boolean privacy status
     */
    public static boolean isParentPrivacyAgreed(Context context) {
        if (context == null) {
            LogUtils.logWarn("PrivacyUtils", "isParentPrivacyAgreed context is null");
            return false;
        }
        return new ProviderSettingsHelper().getFeedbackPrivacyAgreeStatus(context);
    }

    private static void requestHwIdLogin(AccountHelper accountHelper) {
        if (accountHelper == null) {
            return;
        }
        // The result of this fallback login is only logged, and only when no bundle comes back.
        accountHelper.loginWithoutAidl((bundle, resultCode) -> {
            if (bundle == null) {
                LogUtils.logWarn("PrivacyUtils", "startHwIdLogin: result code no aidl:" + resultCode);
            }
        });
    }

    /**
     * save location sharing fun privacy version value.
     *
     * @param context context
     */
    public static void setLocationPrivacyVersion(Context context) {
        if (context == null) {
            LogUtils.logError("PrivacyUtils", "setLocationSharingPrivacyVersion-> get null parameters.");
            return;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences pref = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        // Always writes 6, the value isLocationPrivacyValid compares against. commit writes
        // synchronously, so a read right after sees the new value.
        prefEdit.putInt("location_sharing_privacy_version_key", 6);
        prefEdit.commit();
    }

    public static void unAgreePrivacy(Context context) {
        // Reverses agreePrivacy's first three steps by reporting the withdrawal event, unsigning
        // and closing location sharing. The stored location-privacy version and the login are left
        // as they are.
        ReporterUtils.reportEvent(85);
        AgreementService.getInstance().unsignIfAbsent("", context, "");
        LocationShareUtils.closeLocationShare(context);
    }

    public static void unAgreeFeedback(Context context) {
        if (context == null) {
            LogUtils.logWarn("PrivacyUtils", "unAgreeFeedback: context is null");
            return;
        }
        new ProviderSettingsHelper().setFeedbackPrivacyAgreeStatus(context, false);
    }
}
