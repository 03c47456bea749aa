package com.huawei.parentcontrol.service;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

/**
 * Passes a login result, with the start ID bound at creation, to MainService.onAppListLoginResult
 * and returns the account unchanged.
 */
public final class MainServiceAppListCallback implements AccountUpdater {

    public final MainService service;

    public final int startId;

    public MainServiceAppListCallback(MainService svc, int startId) {
        this.service = svc;

        this.startId = startId;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onAppListLoginResult(startId, result, res);
        return res;

    }
}
