package com.huawei.parentcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that reports the outcome of a request. Calls use flag 0, so each proxy call
 * blocks until the receiver replies.
 */
public interface ControlCallback extends IInterface {
    void onFailure() throws RemoteException;

    void onSuccess() throws RemoteException;

    /**
     * Receiving side: the Binder turns incoming transaction codes 1 and 2 into onSuccess and
     * onFailure.
     */
    public static abstract class ControlCallbackStub extends Binder implements ControlCallback {
        public ControlCallbackStub() {
            attachInterface(this, "com.huawei.parentcontrol.IControlCallback");
        }

        /**
         * Returns null for a null binder. Returns the object itself when it lives in this process,
         * otherwise a proxy that marshals each call.
         */
        public static ControlCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.huawei.parentcontrol.IControlCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ControlCallback)) {
                return new ControlCallbackProxy(binder);
            }
            return (ControlCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only user call codes, 1 to 16777215, carry an interface token, so only those are
            // checked against the descriptor.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.huawei.parentcontrol.IControlCallback");
            }
            // Code 1598968902 asks for the descriptor. The reply is just the descriptor string,
            // with no exception header.
            if (i == 1598968902) {
                parcel2.writeString("com.huawei.parentcontrol.IControlCallback");
                return true;
            } else if (i == 1) {
                onSuccess();
                parcel2.writeNoException();
                return true;
            } else if (i != 2) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                onFailure();
                parcel2.writeNoException();
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class ControlCallbackProxy implements ControlCallback {
            private IBinder remote;

            ControlCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.parentcontrol.ControlCallback
            public void onSuccess() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before anything else.
                    obtain.writeInterfaceToken("com.huawei.parentcontrol.IControlCallback");
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the receiving side wrote into the reply.
                    obtain2.readException();
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.huawei.parentcontrol.ControlCallback
            public void onFailure() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.huawei.parentcontrol.IControlCallback");
                    // Code 2 must match the stub's onFailure branch.
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
