// Stand-in for the vendor's big-data Reporter; reported events go to android.util.Log.
package com.huawei.bd;

import android.content.Context;
import android.util.Log;

public class Reporter {
    public static boolean c(Context context, int eventId) {
        Log.i("BdReporter", "event " + eventId);
        return true;
    }

    public static boolean e(Context context, int eventId, String message) {
        Log.i("BdReporter", "event " + eventId + " " + message);
        return true;
    }
}
