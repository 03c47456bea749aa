/*
 * Declares a Binder interface that lets a client ask whether a package is managed, check a
 * credential, switch control on or off, and register or unregister ControlCallback listeners. Its
 * nested Stub turns each incoming transaction code into a call to the matching method, reading
 * arguments from the request parcel and writing the result to the reply.
 */
package com.huawei.parentcontrol.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.ControlCallback.ControlCallbackStub;

/**
 * Service for client
 */
public interface IRemoteParentControlService extends IInterface {
    boolean isManaged(String packageName) throws RemoteException;

    boolean checkCredential(String packageName, String password) throws RemoteException;

    boolean setEnabled(boolean isEnable) throws RemoteException;

    void registerCallback(ControlCallback callback) throws RemoteException;

    void unregisterCallback(ControlCallback callback) throws RemoteException;

    /**
     * Binder stub that dispatches incoming transactions to the interface methods.
     */
    abstract class Stub extends Binder implements IRemoteParentControlService {
        /**
         * Interface token checked by enforceInterface and returned for INTERFACE_TRANSACTION; the
         * calling side must write the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.parentcontrol.service.IRemoteParentControlService";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, isManaged
         * first and unregisterCallback fifth, so the calling side must use the same numbering.
         */
        private static final int TRANSACTION_IS_MANAGED = IBinder.FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_CHECK_CREDENTIAL = TRANSACTION_IS_MANAGED + 1;

        private static final int TRANSACTION_SET_ENABLED = TRANSACTION_CHECK_CREDENTIAL + 1;

        private static final int TRANSACTION_REGISTER_CALLBACK = TRANSACTION_SET_ENABLED + 1;

        private static final int TRANSACTION_UNREGISTER_CALLBACK = TRANSACTION_REGISTER_CALLBACK + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are read without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_IS_MANAGED:
                    boolean isManaged = isManaged(data.readString());
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, after the
                    // no-exception marker.
                    reply.writeInt(isManaged ? 1 : 0);
                    return true;
                case TRANSACTION_CHECK_CREDENTIAL:
                    // Arguments are read in order: the package name first, then the password.
                    boolean isValid = checkCredential(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(isValid ? 1 : 0);
                    return true;
                case TRANSACTION_SET_ENABLED:
                    // Any non-zero int counts as true.
                    boolean isSet = setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(isSet ? 1 : 0);
                    return true;
                case TRANSACTION_REGISTER_CALLBACK:
                    registerCallback(ControlCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_UNREGISTER_CALLBACK:
                    unregisterCallback(ControlCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
