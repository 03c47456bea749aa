/*
 * Entry point through which another app asks for youth mode setup. onCreate takes the source
 * package from the caller, or failing that from the source extra. It continues only when that
 * package passes both the youth whitelist and the allowed-package check; otherwise it finishes
 * cancelled. It then asks for either password confirmation, when the youth switch is on, or a user
 * selection. On an OK result it makes sure parent control is open and hands off to the source
 * app's set-youth-mode page, and it finishes after any result.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.YouthAppUtils;
import com.huawei.parentcontrol.utils.YouthModeSwitch;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.intent.SafeContext;

import java.util.Locale;

/**
 * Set youth setup entrance entry activity based on different conditions.
 */
public class SetYouthModeActivity extends Activity {

    private static final String TAG = SetYouthModeActivity.class.getSimpleName();

    private String sourcePackage;

    /**
     * Returns an empty string when there is no intent, and null when the intent has no source
     * extra.
     */
    private String getSourceFromIntent() {
        final Intent intent = getIntent();
        return (intent == null) ? "" : intent.getStringExtra("source");
    }

    /**
     * getCallingPackage is only non-null when this activity was started for a result, so the
     * intent extra serves as the fallback.
     */
    private String resolveSourcePackage() {
        final String packageName = getCallingPackage();
        return TextUtils.isEmpty(packageName) ? getSourceFromIntent() : packageName;
    }

    private void checkAndJumpYouthMode() {
        final Context context = GlobalContextHelper.getAppContext();
        // Opens parent control with mode value 1 when the device is not yet a child's phone. The
        // condition below is checked again after this call rather than reused.
        if (!CommonUtils.isChildsPhoneWithOptb(context)) {
            ParentControlHelper.openParentControl(context,
                    ParentModeType.fromValue(1), ResetType.NONE);
        }

        if (CommonUtils.isChildsPhoneWithOptb(context) && CommonUtils.isHasPasswd(context)) {
            // only for source apps that support youth mode
            if (YouthAppUtils.isYouthModeSupported(sourcePackage)) {
                jumpToSetYouthPage();
            } else {
                ParentControlLogger.logError(TAG, "Not support youth mode: " + sourcePackage);
            }
        } else {
            ParentControlLogger.logWarn(TAG, "Not child mode or has no password.");
        }
    }

    /**
     * Request 10001 confirms the existing password when the youth switch is on; otherwise request
     * 10002 runs user selection, passing the source package along. onActivityResult handles both
     * request codes the same way.
     */
    private void startVerifyOrSelectUser() {
        ParentControlLogger.logInfo(TAG, "start activity based on condition.");
        final Intent intent = new Intent();
        if (YouthModeSwitch.isYouthSwitchOn()) {
            intent.setClass(this, ConfirmPasswordActivity.class);
            startActivityForResult(intent, 10001);
        } else {
            intent.setClass(this, YouthSelectUserActivity.class);
            intent.putExtra("source", sourcePackage);
            startActivityForResult(intent, 10002);
        }
    }

    private void startYouthSettings(Intent intent) {
        // The package is checked again just before launch, so the intent is only sent when the
        // source passes PackageUtils.isAllowedPackage.
        if (PackageUtils.isAllowedPackage(sourcePackage)) {
            String logInfo = "Jump to set youth page: " + sourcePackage;
            SafeContext.startActivityForResultSafely(this, intent, 2, logInfo);
        } else {
            ParentControlLogger.logError(TAG, "Illegal package name: " + sourcePackage);
        }
    }

    /**
     * Targets the source package with the SET_YOUTH_MODE action, and puts request code 2 both in
     * the extras and in the launch call.
     */
    private void jumpToSetYouthPage() {
        final Intent intent = new Intent();
        intent.setPackage(sourcePackage);
        intent.setAction("huawei.intent.action.SET_YOUTH_MODE");
        intent.putExtra("requestCode", 2);
        ParentControlLogger.logInfo(TAG, "Jump to set youth page: " + sourcePackage);
        startYouthSettings(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ParentControlLogger.logInfo(TAG, String.format(Locale.ENGLISH,
            "Request: %d, result: %d", requestCode, resultCode));
        // Any OK result, whatever its request code, leads to checkAndJumpYouthMode; any other
        // result cancels.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            checkAndJumpYouthMode();
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourcePackage = resolveSourcePackage();
        ParentControlLogger.logInfo(TAG, "Source package: " + sourcePackage);
        if (YouthAppUtils.isInWhiteList(sourcePackage) && PackageUtils.isAllowedPackage(sourcePackage)) {
            startVerifyOrSelectUser();
        } else {
            ParentControlLogger.logError(TAG, "Invalid source package: " + sourcePackage);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
