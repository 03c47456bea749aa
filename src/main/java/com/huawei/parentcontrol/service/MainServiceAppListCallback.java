package com.huawei.parentcontrol.service;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

/**
 * Passes a login result, with the user ID bound at creation, to MainService.onAppListLoginResult
 * and returns the account unchanged.
 */
public final class MainServiceAppListCallback implements AccountUpdater {

    public final MainService service;

    public final int userId;

    public MainServiceAppListCallback(MainService svc, int uid) {
        this.service = svc;

        this.userId = uid;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onAppListLoginResult(userId, result, res);
        return res;

    }
}
