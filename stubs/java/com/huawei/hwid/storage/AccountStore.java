// Stand-in for the vendor's account SDK's local account cache (not available from any registry).
package com.huawei.hwid.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.HwAccount;

/** Keeps the account of the last login in the calling app's own preferences. */
public final class AccountStore {
    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        prefs = context.getSharedPreferences("hwid_sdk_account", Context.MODE_PRIVATE);
    }

    public static AccountStore getInstance(Context context) {
        return new AccountStore(context);
    }

    public void save(HwAccount account) {
        Bundle bundle = account.toBundle();
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        editor.apply();
    }

    /** The saved account, or null before the first login. */
    public HwAccount load() {
        if (prefs.getAll().isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String key : prefs.getAll().keySet()) {
            bundle.putString(key, prefs.getString(key, null));
        }
        return new HwAccount().fromBundle(bundle);
    }
}
