package com.huawei.parentcontrol.service;

import android.content.Intent;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

/**
 * Keeps the start ID, intent and flag given at creation. It passes them with the login result to
 * MainService.onStatisticsLoginResult and returns the account unchanged.
 */
public final class MainServiceIntentCallback implements AccountUpdater {

    public final MainService service;

    public final int startId;

    public final Intent intent;

    public final boolean isAlarm;

    public MainServiceIntentCallback(MainService svc, int startId, Intent intent, boolean isAlarm) {
        this.service = svc;

        this.startId = startId;

        this.intent = intent;

        this.isAlarm = isAlarm;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onStatisticsLoginResult(startId, intent, isAlarm, result, res);
        return res;

    }
}
