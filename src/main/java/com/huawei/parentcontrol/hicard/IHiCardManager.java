/*
 * Binder interface with one call that returns a usage string, plus an abstract stub that decodes
 * incoming transactions and dispatches them to the implementing service.
 */
package com.huawei.parentcontrol.hicard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHiCardManager extends IInterface {
    abstract class Stub extends Binder implements IHiCardManager {
        private static final String DESCRIPTOR = "com.huawei.parentcontrol.hicard.IHiCardManager";

        private static final int TRANSACTION_getUsageData = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The interface query transaction is answered with the descriptor string, so
                // clients can check which interface they reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Checks the caller's interface token and runs the call, then writes the
                // no-exception header before the string, which is the order a proxy reads them
                // back.
                case TRANSACTION_getUsageData: {
                    data.enforceInterface(DESCRIPTOR);
                    String usageData = this.getUsageData();
                    reply.writeNoException();
                    reply.writeString(usageData);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    String getUsageData() throws RemoteException;
}
