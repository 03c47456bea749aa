/*
 * Callback given a login response code and an account, returning an account.
 */
package com.huawei.parentcontrol.interfaces;

import com.huawei.parentcontrol.data.AccountInfo;

public interface ILoginInterface {
    AccountInfo onLogin(int loginRspRetCode, AccountInfo infos);
}
