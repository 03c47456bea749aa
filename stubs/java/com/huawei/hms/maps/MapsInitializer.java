// Stand-in for the mobile services' map initializer (not available from any registry).
package com.huawei.hms.maps;

import android.content.Context;

/** The stand-in map draws locally, so there is no map service to start and the key is only kept. */
public final class MapsInitializer {
    private static volatile String apiKey;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
