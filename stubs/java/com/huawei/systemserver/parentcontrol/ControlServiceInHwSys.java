// Stand-in for the vendor system server's parent-control service: serves the app's IControl binder and keeps grants and reports in the .sys provider's store.
package com.huawei.systemserver.parentcontrol;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.IControl;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControlServiceInHwSys extends Service {
    private static final String TAG = "ControlServiceInHwSys";
    private static final String DESCRIPTOR = "com.huawei.parentcontrol.IControl";

    private final Map<String, ControlCallback> listeners = new HashMap<>();
    private final IControl.Stub binder = new ControlBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        Log.i(TAG, "onStartCommand " + action + (intent == null ? ""
                : " guide_choose=" + intent.getIntExtra("guide_choose", -1)));
        return START_NOT_STICKY;
    }

    private SQLiteDatabase db() {
        return ParentControlSysProvider.database(this, ParentControlSysProvider.currentLabel(this));
    }

    private Set<String> ignoredPackages() {
        Set<String> result = new LinkedHashSet<>();
        try (Cursor c = db().query("base_key_value", new String[] {"value"}, "key=?", new String[] {"ignored_pkg"},
                null, null, null)) {
            if (c.moveToLast() && !TextUtils.isEmpty(c.getString(0))) {
                for (String pkg : c.getString(0).split(",")) {
                    result.add(pkg);
                }
            }
        }
        return result;
    }

    private void saveIgnoredPackages(Set<String> packages) {
        ContentValues values = new ContentValues();
        values.put("value", TextUtils.join(",", packages));
        if (db().update("base_key_value", values, "key=?", new String[] {"ignored_pkg"}) == 0) {
            values.put("key", "ignored_pkg");
            db().insert("base_key_value", null, values);
        }
        notifyChanged("ignored_pkg");
    }

    private void notifyChanged(String path) {
        getContentResolver().notifyChange(Uri.parse("content://" + ParentControlSysProvider.AUTHORITY + "/" + path), null);
        getContentResolver().notifyChange(Uri.parse("content://com.huawei.parentcontrol/" + path), null);
    }

    private static void succeed(ControlCallback callback) {
        try {
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (RemoteException e) {
            Log.w(TAG, "callback gone");
        }
    }

    private class ControlBinder extends IControl.Stub {
        ControlBinder() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void registerListener(String pkg, ControlCallback callback) {
            synchronized (ControlServiceInHwSys.this) {
                listeners.put(pkg, callback);
                Set<String> ignored = ignoredPackages();
                ignored.add(pkg);
                saveIgnoredPackages(ignored);
            }
            Log.i(TAG, "limit ignored for " + pkg);
            succeed(callback);
        }

        @Override
        public void unregisterListener(String pkg, int minutes, ControlCallback callback) {
            synchronized (ControlServiceInHwSys.this) {
                listeners.remove(pkg);
                ContentValues values = new ContentValues();
                values.put("package_name", pkg);
                values.put("minutes", minutes);
                values.put("granted_time", System.currentTimeMillis());
                db().insert("delay_grant", null, values);
                notifyChanged("delay_grant");
            }
            Log.i(TAG, minutes + " min granted to " + pkg);
            succeed(callback);
        }

        @Override
        public void reset() {
            synchronized (ControlServiceInHwSys.this) {
                listeners.clear();
                saveIgnoredPackages(new LinkedHashSet<>());
                db().delete("delay_grant", null, null);
                notifyChanged("delay_grant");
            }
            Log.i(TAG, "limits re-applied");
        }

        @Override
        public void reportUsage(String pkg, String delayTime, int type, int startTime, long endTime) {
            synchronized (ControlServiceInHwSys.this) {
                ContentValues values = new ContentValues();
                values.put("package_name", pkg);
                values.put("delay_time", delayTime);
                values.put("type", type);
                values.put("start_time", startTime);
                values.put("end_time", endTime);
                values.put("report_time", System.currentTimeMillis());
                db().insert("usage_report", null, values);
                notifyChanged("usage_report");
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                registerListener(data.readString(), ControlCallback.ControlCallbackStub.asInterface(data.readStrongBinder()));
            } else if (code == 2) {
                String pkg = data.readString();
                int minutes = data.readInt();
                unregisterListener(pkg, minutes, ControlCallback.ControlCallbackStub.asInterface(data.readStrongBinder()));
            } else if (code == 3) {
                reset();
            } else {
                reportUsage(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readLong());
            }
            reply.writeNoException();
            return true;
        }
    }
}
