// Stand-in for the vendor's IMonitorEx event streams; sent events are written to android.util.Log.
package com.huawei.android.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IMonitorEx {
    public static class EventStreamEx {
        private final int eventId;
        private final Map<String, Object> params = new LinkedHashMap<>();

        EventStreamEx(int eventId) {
            this.eventId = eventId;
        }

        public EventStreamEx setParam(EventStreamEx stream, String key, Object value) {
            params.put(key, value);
            return this;
        }
    }

    public static EventStreamEx openEventStream(int eventId) {
        return new EventStreamEx(eventId);
    }

    public static void closeEventStream(EventStreamEx stream) {
        if (stream != null) {
            stream.params.clear();
        }
    }

    public static boolean sendEvent(EventStreamEx stream) {
        if (stream == null) {
            return false;
        }
        Log.i("IMonitor", "event " + stream.eventId + " " + stream.params);
        return true;
    }
}
