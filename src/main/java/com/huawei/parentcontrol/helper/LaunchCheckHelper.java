/*
 * Decides, before a guarded screen opens, whether the user must confirm the password. It either
 * passes at once through CheckListener.onPassed or launches ConfirmPasswordActivity for a result
 * under the caller's requestCode.
 */
package com.huawei.parentcontrol.helper;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

public class LaunchCheckHelper {
    private static final String TAG = "LaunchCheckHelper";

    public interface CheckListener {
        void onFailed();

        void onPassed();
    }

    /**
     * A null fragment, context or listener logs and returns with no callback. When the password
     * screen is launched, the listener is not stored, so the outcome arrives only through the
     * fragment's activity result.
     */
    public static void startCheck(Fragment fragment, CheckListener listener, int requestCode, boolean isParent) {
        if (fragment == null) {
            ParentControlLogger.logWarn(TAG, "startCheck -> null fragment.");
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "startCheck -> null context.");
        } else if (listener == null) {
            ParentControlLogger.logWarn(TAG, "startCheck -> null listener.");
        } else if (!isParent || !CommonUtils.isHasPasswd(context) || FragmentUtils.isFragmentBusy() || CommonUtils.isChildInRemoteGuard()) {
            listener.onPassed();
        } else {
            fragment.startActivityForResult(new Intent(context, ConfirmPasswordActivity.class), requestCode);
        }
    }
}
