/*
 * Listens for changes to the web blacklist table's content URI and only logs them.
 * SettingsObserverManager starts and stops it through register and unregister rather than
 * setRegistered.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.huawei.parentcontrol.data.WebBlacklistTable;
import com.huawei.parentcontrol.utils.LogUtils;

public class BlackUrlsObserver extends ContentObserver {
    private Context context;

    public BlackUrlsObserver(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so this constructor must
        // run on a thread that has one, and onChange is delivered on that thread.
        this(context, new Handler());
    }

    public BlackUrlsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    void register() {
        context.getContentResolver()
                .registerContentObserver(WebBlacklistTable.URI, false, this);
    }

    void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogUtils.logInfo("BlackUrlsObserver", "black urls database is changed!");
    }
}
