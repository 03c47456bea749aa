/*
 * Connects the login client's AccountUpdater interface to UnusedAlertService.onLogin, which runs
 * the stored consumer only when the login succeeds; the account object is returned as received.
 */
package com.huawei.parentcontrol.service;

import androidx.core.util.Consumer;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

public final class UnusedAlertCallback implements AccountUpdater {

    public final UnusedAlertService service;

    public final Consumer callback;

    public UnusedAlertCallback(UnusedAlertService svc, Consumer callback) {
        this.service = svc;

        this.callback = callback;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onLogin(callback, result, res);
        return res;

    }
}
