/*
 * Defines a binder interface that registers and unregisters a callback for a package, resets, and
 * reports a package's usage, with a client-side proxy that marshals each call. Stub.asInterface
 * returns the in-process implementation when the binder has one under the interface descriptor,
 * and otherwise wraps the binder in Proxy. Each Proxy method writes the descriptor token and its
 * arguments, performs a blocking transaction with its own code and rethrows any exception the
 * remote side reported.
 */
package com.huawei.parentcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IControl extends IInterface {

    public abstract class Stub extends Binder implements IControl {

        private static class Proxy implements IControl {
            /**
             * The binder every call is sent through; asBinder hands it back unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerListener(String packageName, ControlCallback controlCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token, package name and callback binder, in this order, form the payload
                    // for transaction code 1.
                    data.writeInterfaceToken("com.huawei.parentcontrol.IControl");
                    data.writeString(packageName);
                    data.writeStrongInterface(controlCallback);
                    // Flags of 0 make the call synchronous, so reply is filled when transact
                    // returns and readException can rethrow a remote failure.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.parentcontrol.IControl");
                    // Sends only the token, with transaction code 3.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportUsage(String packageName, String delayTime, int type, int startTime, long endTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.parentcontrol.IControl");
                    // Payload order for code 4: two strings, the int type, startTime as an int,
                    // then endTime as a long.
                    data.writeString(packageName);
                    data.writeString(delayTime);
                    data.writeInt(type);
                    data.writeInt(startTime);
                    data.writeLong(endTime);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(String packageName, int minutes, ControlCallback controlCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.parentcontrol.IControl");
                    data.writeString(packageName);
                    data.writeInt(minutes);
                    data.writeStrongInterface(controlCallback);
                    // Code 2 carries the package name, then the minutes int, then the callback
                    // binder.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.huawei.parentcontrol.IControl");
            // A local object under the descriptor that implements IControl is called directly,
            // without parceling; any other binder, including one from another process, gets a
            // Proxy.
            if (queryLocalInterface != null && queryLocalInterface instanceof IControl) {
                return (IControl) queryLocalInterface;
            }
            return new Proxy(binder);
        }
    }

    void registerListener(String packageName, ControlCallback controlCallback) throws RemoteException;

    void reset() throws RemoteException;

    void reportUsage(String packageName, String delayTime, int type, int startTime, long endTime) throws RemoteException;

    void unregisterListener(String packageName, int minutes, ControlCallback controlCallback) throws RemoteException;
}
