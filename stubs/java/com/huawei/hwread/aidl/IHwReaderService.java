// Stand-in for the reader app's IHwReaderService AIDL interface (binder client side).
package com.huawei.hwread.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHwReaderService extends IInterface {
    String DESCRIPTOR = "com.huawei.hwread.aidl.IHwReaderService";

    int getContentSwitch() throws RemoteException;

    abstract class Stub extends Binder implements IHwReaderService {
        public static IHwReaderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHwReaderService ? (IHwReaderService) local : new Proxy(binder);
        }

        private static class Proxy implements IHwReaderService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getContentSwitch() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
