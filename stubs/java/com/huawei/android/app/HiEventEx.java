// Stand-in for the vendor's HiEventEx (a reported event); holds the event id, its JSON content and the app info.
package com.huawei.android.app;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HiEventEx {
    final int eventId;
    final JSONObject content;

    public HiEventEx(int eventId) {
        this(eventId, new JSONObject());
    }

    HiEventEx(int eventId, JSONObject content) {
        this.eventId = eventId;
        this.content = content;
    }

    public HiEventEx putAppInfo(Context context) {
        if (context != null) {
            try {
                content.put("PNAMEID", context.getPackageName());
                content.put("PVERSIONID", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
                android.util.Log.w("HiEventEx", "putAppInfo: " + e.getClass().getSimpleName());
            }
        }
        return this;
    }
}
