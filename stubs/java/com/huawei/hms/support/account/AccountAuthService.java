// Stand-in for the mobile services' account service (not available from any registry); answered by com.huawei.hwid.HwIdHost.
package com.huawei.hms.support.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hwid.HwIdHost;

public class AccountAuthService {
    private final Context context;
    private final AccountAuthParams params;

    AccountAuthService(Context context, AccountAuthParams params) {
        this.context = context;
        this.params = params;
    }

    /** Signs in without a screen: fails with 31 while the vendor's account host is signed out. */
    public Task<AuthAccount> silentSignIn() {
        Task<AuthAccount> task = new Task<>();
        Bundle account = HwIdHost.getAccount(context);
        if (account == null) {
            task.setException(new ApiException(31, "Account hasnot login"));
        } else {
            task.setResult(new AuthAccount(params.isUidRequested() ? account.getString("userId") : null,
                params.isAccessTokenRequested() ? account.getString("accessToken") : null,
                account.getString("ageRange")));
        }
        return task;
    }
}
