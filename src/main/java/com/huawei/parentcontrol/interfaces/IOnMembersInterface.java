/*
 * Callback given a list of accounts that returns a list of accounts.
 */
package com.huawei.parentcontrol.interfaces;

import com.huawei.parentcontrol.data.AccountInfo;

import java.util.List;

public interface IOnMembersInterface {
    List<AccountInfo> onMembers(List<AccountInfo> lstKids);
}
