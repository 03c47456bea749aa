// Stand-in for the mobile services' SNS entry point (not available from any registry).
package com.huawei.hms.support.api.sns.json;

import android.content.Context;

import com.huawei.hms.support.account.result.AuthAccount;

public final class Sns {
    private Sns() {
    }

    public static FamilyClient getFamilyClient(Context context, AuthAccount account) {
        return new FamilyClient(context);
    }
}
