package com.huawei.parentcontrol.logic.client;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.callback.AccountUpdater;

/**
 * 帐号分发
 */
public final class AccountInfoDispatcher implements AccountUpdater {
    /**
     * Single shared instance, because the constructor is private.
     */
    public static final AccountInfoDispatcher INSTANCE = new AccountInfoDispatcher();

    private AccountInfoDispatcher() {}

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo accountInfo) {
        // Returns the same AccountInfo instance it receives after forwarding it with result.
        LocationRequestClient.onReLogin(result, accountInfo);
        return accountInfo;
    }
}
