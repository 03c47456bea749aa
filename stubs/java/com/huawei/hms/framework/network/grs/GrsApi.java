// Stand-in for the mobile services' route service (GRS; not available from any registry).
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/** Routes come from settings: the system property "grs.<serviceName>.<key>"; an unset route answers "". */
public final class GrsApi {
    private GrsApi() {
    }

    /** Nothing to fetch: the routes are read from the settings on each lookup. */
    public static void grsSdkInit(Context context, GrsBaseInfo info) {
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        return System.getProperty("grs." + serviceName + "." + key, "");
    }
}
