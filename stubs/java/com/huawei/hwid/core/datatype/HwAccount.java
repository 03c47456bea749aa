// Stand-in for the vendor's account SDK's account record (not available from any registry).
package com.huawei.hwid.core.datatype;

import android.os.Bundle;

/** Holds the account bundle the vendor's account host returns (keys userId, accountName, serviceToken, ...). */
public class HwAccount {
    private final Bundle data = new Bundle();

    public HwAccount fromBundle(Bundle bundle) {
        if (bundle != null) {
            data.putAll(bundle);
        }
        return this;
    }

    public Bundle toBundle() {
        return new Bundle(data);
    }

    public String getAccountId() {
        return data.getString("userId");
    }

    public String getAccountName() {
        return data.getString("accountName");
    }

    public void setAccountName(String accountName) {
        data.putString("accountName", accountName);
    }
}
