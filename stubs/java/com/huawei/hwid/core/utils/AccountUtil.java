// Stand-in for the vendor's account SDK's account helpers (not available from any registry).
package com.huawei.hwid.core.utils;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.HwIdHost;

public final class AccountUtil {
    private AccountUtil() {
    }

    /** The registered name of the account signed in on the vendor's account host, or null. */
    public static String getDefaultAccountName(Context context, int type) {
        Bundle account = HwIdHost.getAccount(context);
        return account == null ? null : account.getString("accountName");
    }
}
