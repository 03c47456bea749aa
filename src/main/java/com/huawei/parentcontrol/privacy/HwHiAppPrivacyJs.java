package com.huawei.parentcontrol.privacy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.JsScripts;

/**
 * the JS interface for hiapp show privacy agreement front displaying
 */
public class HwHiAppPrivacyJs {
    private static final String TAG = "HwHiAppPrivacyJs";
    private static final String HW_SYS_MANAGER_CLASS = "com.huawei.dataprivacycenter.MainActivity";
    private static final String HW_SYS_MANAGER_PACKAGE = "com.huawei.systemmanager";

    private Context context;

    public HwHiAppPrivacyJs(Context context) {
        this.context = context;
    }

    /**
     * Resolving the explicit component with no flags tells whether that activity exists; a null
     * result makes needDisplay() return false.
     */
    private static boolean isPrivacyCenterInstalled(Context context) {
        Intent intent = new Intent();
        intent.setClassName(HW_SYS_MANAGER_PACKAGE, HW_SYS_MANAGER_CLASS);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null;
    }

    /**
     * jump to data privacy center to check more
     */
    @JavascriptInterface
    public void agreementCheckMore() {
        // With a null context the JavaScript call only logs and returns.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "agreementCheckMore context is null");
            return;
        }
        // Starting an explicit activity in another package can fail with ActivityNotFoundException
        // or SecurityException; both are logged and swallowed so the JavaScript caller sees a
        // normal return.
        try {
            Intent intent = new Intent();
            intent.setClassName(HW_SYS_MANAGER_PACKAGE, HW_SYS_MANAGER_CLASS);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "agreementCheckMore activity not found.");
        } catch (SecurityException e) {
            ParentControlLogger.logWarn(TAG, "agreementCheckMore Security ex.");
        }
    }

    /**
     * judge hiapp if show the hiapp front display of agreement onResume.
     *
     * @return An interface for determining process of front display of hiapp privacy.
     */
    @JavascriptInterface
    public boolean needDisplay() {
        // the front display of hiapp privacy is needed only if setup (OOBE) is finished and data privacy center
        // of hwsystemmanager is installed.
        return !JsScripts.isInOobeState(context) && isPrivacyCenterInstalled(context);
    }
}
