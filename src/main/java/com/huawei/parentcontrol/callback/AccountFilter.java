package com.huawei.parentcontrol.callback;

import com.huawei.parentcontrol.data.AccountInfo;

import java.util.List;

/**
 * the filter of account list
 */
public interface AccountFilter {
    /**
     * filter the account list
     *
     * @param list accounts to filter
     * @return List
     */
    List<AccountInfo> filterAccounts(List<AccountInfo> list);
}
