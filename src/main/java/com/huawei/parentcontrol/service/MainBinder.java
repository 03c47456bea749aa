package com.huawei.parentcontrol.service;

import android.os.Binder;

import com.huawei.parentcontrol.callback.AccountFilter;
import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.callback.IntPredicate;
import com.huawei.parentcontrol.callback.StringParser;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class MainBinder extends Binder {
    private LocationLoginClient controlLogic = null;
    private LocationRequestClient requestHandler = null;

    /**
     * Build Self instance
     *
     * @param controlLogic   control login logic
     * @param requestHandler handler for request
     */
    public MainBinder(LocationLoginClient controlLogic, LocationRequestClient requestHandler) {
        // With a null argument both fields stay null, and every method below dereferences them.
        if (controlLogic == null || requestHandler == null) {
            ParentControlLogger.logError("MainBinder", "MainBinder ->> get null parameters.");
            return;
        }
        this.controlLogic = controlLogic;
        this.requestHandler = requestHandler;

    }

    /**
     * Hands the callback to the login client's login-check queue.
     */
    public void registerCallback(AccountUpdater callback) {
        controlLogic.queueLoginCheck(callback);
    }

    /**
     * Takes the callback back out of the login client's queue, so it gets no later result.
     */
    public void unregisterCallback(AccountUpdater callback) {
        controlLogic.removeLoginCallback(callback);
    }

    /**
     * Returns whatever the request client reports for the asynchronous bind reply.
     */
    public boolean replyBindCmd(String userId, int choice, IntPredicate callback) {
        return requestHandler.replyBindCmdAsync(userId, choice, callback);
    }

    /**
     * Asks for a login with authorisation; the result reaches callback once.
     */
    public void loginWithAuth(AccountUpdater callback) {
        controlLogic.queueLogin(callback);
    }

    /**
     * Unbinds the member userId; the server's result code reaches callback.
     */
    public void unbindAccount(String userId, IntPredicate callback) {
        requestHandler.requestUnbindAccount(userId, callback);
    }

    public boolean handleOperation(StringParser op) {
        return requestHandler.requestSelfAccountQrCode(op);
    }

    /**
     * True only when registerCloudToken returns 0. Every call runs registerCloudToken again.
     */
    public boolean isIdle() {
        int state = controlLogic.registerCloudToken();
        return ((state == 0));
    }

    public boolean requestMembers(AccountFilter request, String wolfHeader) {
        ParentControlLogger.logDebug("MainBinder", "requestMembers ->> begin.");
        return requestHandler.queryMembers(request, wolfHeader);
    }

    public boolean responseUnbindRequest(String unbindRequest, IntPredicate response) {
        ParentControlLogger.logDebug("MainBinder", "responseUnbindReqest ->> begin.");
        return requestHandler.requestUnbindAccount(unbindRequest, response);
    }
}
