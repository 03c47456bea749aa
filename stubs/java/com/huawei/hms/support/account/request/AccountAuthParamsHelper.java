// Stand-in for the mobile services' account sign-in parameter builder (not available from any registry).
package com.huawei.hms.support.account.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.List;

public class AccountAuthParamsHelper {
    private boolean accessToken;
    private boolean uid;
    private List<Scope> scopes;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        accessToken = base.isAccessTokenRequested();
        uid = base.isUidRequested();
        scopes = base.getScopeList();
    }

    public AccountAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public AccountAuthParamsHelper setUid() {
        uid = true;
        return this;
    }

    public AccountAuthParamsHelper setScopeList(List<Scope> scopeList) {
        scopes = scopeList;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(accessToken, uid, scopes);
    }
}
