/*
 * Looks up a system binder service by reflection and caches a second binder obtained from it,
 * dropping the cache when that binder dies. getSamgrBinder is the entry point: it calls
 * getService, makes one synchronous transaction and links deathRecipient, so the first call after
 * a death fetches the binder again.
 */
package com.huawei.ohos.localability.base;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public class CommonUtils {
    public static final Object BIND_LOCK = new Object();

    public static final Object PROXY_LOCK = new Object();

    /**
     * Clears the cached binder under BIND_LOCK when its process dies, so the null check in
     * getSamgrBinder leads to a fresh lookup.
     */
    public static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override // android.os.IBinder.DeathRecipient
        public void binderDied() {
            synchronized (CommonUtils.BIND_LOCK) {
                CommonUtils.samgrBinder = null;
            }
        }
    };

    public static IBinder samgrBinder = null;

    public static IBinder getService(String serviceName) {
        IBinder service = null;
        try {
            // Calls the hidden static ServiceManager.getService reflectively; a reflection failure
            // or a result that is not an IBinder yields null.
            Object object = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, serviceName);
            if (object instanceof IBinder) {
                service = (IBinder) object;
            }
        } catch (ReflectiveOperationException e) {
            Log.e("CommonUtils", "getService exception" + e);
        }
        return service;
    }

    public static IBinder getSamgrBinder() {
        if (samgrBinder != null) {
            return samgrBinder;
        }
        IBinder iBinder = getService("SamgrService");
        if (iBinder == null) {
            Log.e("CommonUtils", "samgr is null");
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(401);

        try {
            iBinder.transact(2, data, reply, 0);
            // A null reply binder is returned as is and leaves the cache null, so the next call
            // repeats the whole transaction.
            samgrBinder = reply.readStrongBinder();
            if (samgrBinder != null) {
                samgrBinder.linkToDeath(deathRecipient, 0);
            }
            return samgrBinder;
        } catch (RemoteException e) {
            Log.e("CommonUtils", "get dmsproxy accur exception" + e);
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
