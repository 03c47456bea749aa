package com.huawei.parentcontrol.service;

import android.content.Intent;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

/**
 * Keeps the user ID, intent and flag given at creation. It passes them with the login result to
 * MainService.onStatisticsLoginResult and returns the account unchanged.
 */
public final class MainServiceIntentCallback implements AccountUpdater {

    public final MainService service;

    public final int userId;

    public final Intent intent;

    public final boolean flag;

    public MainServiceIntentCallback(MainService svc, int uid, Intent intent, boolean flag) {
        this.service = svc;

        this.userId = uid;

        this.intent = intent;

        this.flag = flag;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onStatisticsLoginResult(userId, intent, flag, result, res);
        return res;

    }
}
