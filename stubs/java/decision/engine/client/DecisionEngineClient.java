// Stand-in for the decision-engine client SDK; events are broadcast from the registered activity's context.
package decision.engine.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class DecisionEngineClient {
    private static Context registered;

    public static synchronized void register(Activity activity) {
        registered = activity == null ? null : activity.getApplicationContext();
    }

    public static synchronized void unregister(Activity activity) {
        registered = null;
    }

    public static synchronized void sendEvent(String action, Map<String, Object> data) {
        if (registered == null || action == null) {
            return;
        }
        Intent intent = new Intent(action);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        registered.sendBroadcast(intent);
    }
}
