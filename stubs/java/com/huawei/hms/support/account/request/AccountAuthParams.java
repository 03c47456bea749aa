// Stand-in for the mobile services' account sign-in parameters (not available from any registry).
package com.huawei.hms.support.account.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false,
        Collections.emptyList());

    private final boolean accessToken;
    private final boolean uid;
    private final List<Scope> scopes;

    AccountAuthParams(boolean accessToken, boolean uid, List<Scope> scopes) {
        this.accessToken = accessToken;
        this.uid = uid;
        this.scopes = new ArrayList<>(scopes);
    }

    public boolean isAccessTokenRequested() {
        return accessToken;
    }

    public boolean isUidRequested() {
        return uid;
    }

    public List<Scope> getScopeList() {
        return scopes;
    }
}
