// Stand-in for the vendor's account SDK's login notifier (not available from any registry).
package com.huawei.hwid.notify;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.utils.log.LogUtil;

public final class LoginNotifier {
    private LoginNotifier() {
    }

    public static LoginNotifier getInstance(Context context) {
        return new LoginNotifier();
    }

    /** Nothing in the app listens inside the SDK; the host's own login broadcast goes out on sign-in. */
    public void notifyLogin(Context context, HwAccount account) {
        LogUtil.info("LoginNotifier", "login notified for " + context.getPackageName(), true);
    }
}
