/*
 * Base class for observers of a single Settings.Secure key. Subclasses name the key and the
 * reaction, setRegistered subscribes to that key's URI without descendants, and onChange forwards
 * every notification to onSettingChanged.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public abstract class SettingsObserver extends ContentObserver {
    private static final String TAG = "SettingsObserver";

    private Context context;

    public SettingsObserver(Context context) {
        // The no-argument Handler uses the calling thread's Looper, so construct on a thread that
        // has one; onChange then runs on that thread.
        this(context, new Handler());
    }

    public SettingsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    abstract String getSettingKey();

    abstract void onSettingChanged(boolean selfChange, Uri uri);

    public Context getContext() {
        return context;
    }

    public void setRegistered(boolean register) {
        ContentResolver cr = context.getContentResolver();
        try {
            if (register) {
                cr.registerContentObserver(Settings.Secure.getUriFor(getSettingKey()), false, this);
            } else {
                cr.unregisterContentObserver(this);
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "register -> SecurityException");
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        onSettingChanged(selfChange, uri);
    }
}
