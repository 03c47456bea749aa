// Stand-in for the vendor's account SDK's account lookup (not available from any registry).
package com.huawei.hwid.api.common;

import android.content.Context;

import client.account.aidl.Account;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.storage.AccountStore;

final class AccountLookup {
    private AccountLookup() {
    }

    static Account[] getAccounts(Context context) {
        HwAccount saved = AccountStore.getInstance(context).load();
        return saved == null ? new Account[0] : new Account[] {new Account(saved.toBundle())};
    }

    static int findIndex(Account[] accounts, String accountId) {
        for (int i = 0; i < accounts.length; i++) {
            if (accountId.equals(accounts[i].getBundle().getString("userId"))) {
                return i;
            }
        }
        return -1;
    }
}
