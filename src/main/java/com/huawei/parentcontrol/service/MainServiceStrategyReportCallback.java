package com.huawei.parentcontrol.service;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

/**
 * Passes a login result, with the user ID bound at creation, to
 * MainService.onStrategyReportLoginResult and returns the account unchanged.
 */
public final class MainServiceStrategyReportCallback implements AccountUpdater {

    public final MainService service;

    public final int userId;

    public MainServiceStrategyReportCallback(MainService svc, int uid) {
        this.service = svc;

        this.userId = uid;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onStrategyReportLoginResult(userId, result, res);
        return res;

    }
}
