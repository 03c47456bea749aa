// Stand-in for the vendor's HiViewEx event reporter; writes reported events to android.util.Log.
package com.huawei.android.app;

import android.util.Log;

import org.json.JSONObject;

public class HiViewEx {
    public static HiEventEx byJson(int eventId, JSONObject json) {
        return new HiEventEx(eventId, json == null ? new JSONObject() : json);
    }

    public static void report(HiEventEx event) {
        if (event != null) {
            Log.i("HiViewEx", "event " + event.eventId + " " + event.content);
        }
    }
}
