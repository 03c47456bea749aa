/*
 * Binds to a control service in another package while asking the user to confirm the password
 * through ConfirmPasswordActivity, and calls reset on that service when the confirmation returns
 * RESULT_OK. The bind request is issued in onCreate before the confirmation screen is launched,
 * but the connection arrives asynchronously. If the IControl proxy has not been delivered by the
 * time the result comes back, the reset is skipped and only an error is logged. The activity
 * finishes after any result, and onDestroy releases the binding only when bindService reported
 * success.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.parentcontrol.IControl;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class ConfirmPasswordFromSelfActivity extends BaseActivity {
    private static final String TAG = "ConfirmPasswordActivityFromSelf";

    /**
     * Set from the connection callback and cleared on disconnect; while it is null,
     * confirmPasswordForSelf cannot send the reset.
     */
    private IControl controlService = null;
    /**
     * Records what bindService returned, so onDestroy unbinds only a connection that was actually
     * established.
     */
    private boolean isBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ParentControlLogger.logInfo(TAG, "onServiceConnected.");
            controlService = IControl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            controlService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh instance this field is still null, so the bind request is made on every
        // create.
        if (controlService == null) {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemserver",
                    "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
            ParentControlLogger.logInfo(TAG, "bindServiceCalled");
            isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Launched right after the bind request without waiting for the connection; the request
        // code 100 is matched again in onActivityResult.
        startActivityForResult(new Intent(this, ConfirmPasswordActivity.class), 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBound) {
            unbindService(serviceConnection);
        }
    }

    public void confirmPasswordForSelf() {
        try {
            if (controlService != null) {
                controlService.reset();
                ParentControlLogger.logInfo(TAG, "confirmPasswordForSelf.");
            } else {
                ParentControlLogger.logError(TAG, "mControlService == null");
            }
        } catch (RemoteException e) {
            ParentControlLogger.logWarn(TAG, "hasConfirmedPassword -> RemoteException");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParentControlLogger.logInfo(TAG, "onActivityResult, resultCode = "
                + resultCode + ", requestCode = " + requestCode);
        // A canceled result or a different request code skips the reset, but the activity still
        // finishes in every case.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            confirmPasswordForSelf();
        }
        finish();
    }
}
