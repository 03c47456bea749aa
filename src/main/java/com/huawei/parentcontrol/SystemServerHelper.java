/*
 * Defines a six-call Binder interface and a stub that unpacks incoming transactions and passes
 * them to its abstract methods. Codes 1 to 6 map in order to interceptIntent, notifyBundle,
 * isEnabled, onStatusChanged, reportDelayedAppUsage and reportDurations. Each case writes a
 * no-exception marker to the reply, and isEnabled also writes its result as an int. Nullable
 * parcelables arrive behind a presence flag read by ParcelUtils. Lists arrive as typed array
 * lists, and the usage report's callback arrives as a binder turned into a ControlCallback.
 */
package com.huawei.parentcontrol;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.parentcontrol.data.gsonstructure.AppDuration;
import com.huawei.parentcontrol.data.gsonstructure.AppUsedDelayDuration;
import com.huawei.parentcontrol.data.gsonstructure.GroupDurationInfo;
import com.huawei.parentcontrol.logic.InterceptParams;

import java.util.List;

public interface SystemServerHelper extends IInterface {
    void interceptIntent(Intent intent, InterceptParams interceptParams) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    void notifyBundle(Bundle bundle) throws RemoteException;

    void onStatusChanged(int reason) throws RemoteException;

    void reportDelayedAppUsage(List<AppUsedDelayDuration> list, ControlCallback controlCallback) throws RemoteException;

    void reportDurations(List<AppDuration> durations, List<GroupDurationInfo> groups) throws RemoteException;

    static class ParcelUtils {
        /**
         * Reads the presence flag written before a nullable parcelable. Zero gives null and leaves
         * the parcel just past the flag; any other value builds the object from the bytes that
         * follow.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    public static abstract class SystemServerHelperStub extends Binder implements SystemServerHelper {
        public SystemServerHelperStub() {
            // Registering under the descriptor lets a caller in the same process get this object
            // back from queryLocalInterface.
            attachInterface(this, "com.huawei.parentcontrol.ISystemServerHelper");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Interface tokens are checked only for user call codes, since system codes such as
            // the descriptor query arrive without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.huawei.parentcontrol.ISystemServerHelper");
            }
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Both arguments come from one parcel in order, so the sender must write
                        // the Intent's flag and data before those of the InterceptParams.
                        interceptIntent(ParcelUtils.readParcelable(data, Intent.CREATOR), ParcelUtils.readParcelable(data, InterceptParams.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 2:
                        notifyBundle(ParcelUtils.readParcelable(data, Bundle.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 3:
                        boolean isEnabled = isEnabled();
                        reply.writeNoException();
                        // The boolean follows the no-exception marker as 1 or 0, in the order the
                        // caller reads the reply.
                        reply.writeInt(isEnabled ? 1 : 0);
                        return true;
                    case 4:
                        onStatusChanged(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 5:
                        // A null binder gives a null callback from asInterface, so the
                        // implementation receives null when the caller sends no callback.
                        reportDelayedAppUsage(data.createTypedArrayList(AppUsedDelayDuration.CREATOR), ControlCallback.ControlCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 6:
                        reportDurations(data.createTypedArrayList(AppDuration.CREATOR), data.createTypedArrayList(GroupDurationInfo.CREATOR));
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder's default handling, which returns false for
                        // codes it does not recognise.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the descriptor query, which arrives outside the user call range and so
                // skips the token check above.
                reply.writeString("com.huawei.parentcontrol.ISystemServerHelper");
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
