/*
 * Defines a two-method Binder callback that reports success or failure across processes, with the
 * descriptor string as the identity both sides check. The stub receives transactions and sends
 * code 1 to onSuccess and code 2 to onFailure. The proxy writes the descriptor token and sends the
 * matching code to a remote binder. asInterface chooses between them: a local object in the same
 * process is returned directly, and any other binder is wrapped in the proxy.
 */
package com.huawei.parentcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ControlCallback extends IInterface {
    void onFailure() throws RemoteException;

    void onSuccess() throws RemoteException;

    public static abstract class ControlCallbackStub extends Binder implements ControlCallback {
        public ControlCallbackStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it and asInterface can skip the proxy.
            attachInterface(this, "com.huawei.parentcontrol.IControlCallback");
        }

        public static ControlCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.huawei.parentcontrol.IControlCallback");
            // No local match means the binder belongs to another process, so calls are wrapped in
            // a proxy that marshals them into parcels.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ControlCallback)) {
                return new ControlCallbackProxy(binder);
            }
            return (ControlCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token. System codes such as the interface
            // query are sent without one and would fail this check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.huawei.parentcontrol.IControlCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.huawei.parentcontrol.IControlCallback");
                return true;
            } else if (code == 1) {
                onSuccess();
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onFailure();
                reply.writeNoException();
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class ControlCallbackProxy implements ControlCallback {
            private IBinder remote;

            ControlCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.parentcontrol.ControlCallback
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.parentcontrol.IControlCallback");
                    // Flag 0 makes the call synchronous, so readException below sees any exception
                    // the remote side wrote into the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.parentcontrol.ControlCallback
            public void onFailure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.parentcontrol.IControlCallback");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
