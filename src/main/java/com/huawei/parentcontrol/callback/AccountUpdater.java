package com.huawei.parentcontrol.callback;

import com.huawei.parentcontrol.data.AccountInfo;

/**
 * A function that accepts two arguments and produces an account info.
 */
public interface AccountUpdater {
    /**
     * Applies this function to the given arguments.
     *
     * @param result login result, 0 on success
     * @param accountInfo original account info
     * @return AccountInfo
     */
    AccountInfo updateAccount(int result, AccountInfo accountInfo);
}
