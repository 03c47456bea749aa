/*
 * Carries a remote ControlCallback through the login queue. When the login completes,
 * updateAccount forwards the result code and account to
 * RemoteParentControlService.onPushTokenLogin with that callback, then returns the same account.
 */
package com.huawei.parentcontrol.service;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.data.AccountInfo;

public final class RemoteParentControlPushTokenCallback implements AccountUpdater {

    public final RemoteParentControlService service;

    public final ControlCallback callback;

    public RemoteParentControlPushTokenCallback(RemoteParentControlService svc, ControlCallback callback) {
        this.service = svc;

        this.callback = callback;
    }

    @Override
    public final AccountInfo updateAccount(int result, AccountInfo res) {
        service.onPushTokenLogin(callback, result, res);
        return res;

    }
}
