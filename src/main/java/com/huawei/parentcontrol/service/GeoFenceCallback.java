/*
 * Turns a login result into a call to GeoFenceService.handleLoginResult, passing along the
 * consumer captured at construction, and hands the account back unchanged.
 */
package com.huawei.parentcontrol.service;

import androidx.core.util.Consumer;

import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

public final class GeoFenceCallback implements AccountUpdater {

    public final GeoFenceService service;

    public final Consumer callback;

    public GeoFenceCallback(GeoFenceService svc, Consumer callback) {
        this.service = svc;

        this.callback = callback;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        // The service gets the result code and the account, and the method then returns res
        // itself.
        service.handleLoginResult(callback, result, res);
        return res;

    }
}
