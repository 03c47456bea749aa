// Stand-in for the vendor's account SDK's AIDL account callback (not available from any registry).
package client.account.aidl;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

public interface IAccountCallback {
    void onResult(int resultCode, Bundle result) throws RemoteException;

    void onSignOutSuccess(int code) throws RemoteException;

    void onIntent(int stateCode, Intent intent) throws RemoteException;

    void onExtra(int stateCode, Bundle result) throws RemoteException;

    abstract class Stub implements IAccountCallback {
        protected final AtomicBoolean mTimeoutCancelled = new AtomicBoolean(false);

        /** The in-process host always answers, so no timeout is armed and there is nothing to cancel. */
        protected void cancelTimeout() {
        }
    }
}
