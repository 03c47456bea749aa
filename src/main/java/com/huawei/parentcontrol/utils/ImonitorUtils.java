/*
 * Sends one event that carries two short-valued named fields through IMonitorEx. reportEvent runs
 * a fixed sequence: open a stream for the event id, wrap it in EventStream, copy the non-null map
 * values onto it, send it, then close it. sendEvent and closeStream both return early when the
 * wrapper or its inner stream is null.
 */
package com.huawei.parentcontrol.utils;

import com.huawei.android.util.IMonitorEx;

import java.util.HashMap;
import java.util.Map;

/**
 * Imonitor
 *
 */
public class ImonitorUtils {
    private static final String TAG = "ImonitorUtils";

    /**
     * Wraps an IMonitorEx event stream together with a flag that reportEvent checks before
     * sending.
     */
    private static class EventStream {
        private boolean paramsSet = true;

        private IMonitorEx.EventStreamEx stream;

        private EventStream(IMonitorEx.EventStreamEx eventStream) {
            stream = eventStream;
        }

        /**
         * Returns null and sets nothing when the map or the wrapped stream is null. Otherwise it
         * copies each entry with a non-null value onto the stream, in the map's iteration order,
         * and returns this.
         */
        public EventStream setParams(Map<String, Object> objectMap) {
            if ((objectMap == null) || (stream == null)) {
                ParentControlLogger.logError(TAG,
                        "setParam-> get null parameters.");
                return null;
            } else {
                for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) {
                        continue;
                    }
                    stream.setParam(stream, entry.getKey(), value);
                    this.paramsSet = true;
                    ParentControlLogger.logDebug(TAG, "setParam succeed");
                }
                return this;
            }
        }

        private boolean hasParams() {
            return this.paramsSet;
        }

        private IMonitorEx.EventStreamEx getStream() {
            return stream;
        }
    }

    private static EventStream openStream(int eventId) {
        IMonitorEx.EventStreamEx eventStream = IMonitorEx.openEventStream(eventId);
        EventStream anychatBaseEvent = new EventStream(eventStream);
        ParentControlLogger.logDebug(TAG, "openEventStream succeed");
        return anychatBaseEvent;
    }

    private static void closeStream(EventStream anychatBaseEvent) {
        if (anychatBaseEvent == null || anychatBaseEvent.getStream() == null) {
            return;
        }
        IMonitorEx.closeEventStream(anychatBaseEvent.getStream());
        ParentControlLogger.logDebug(TAG, "closeEventStream succeed");
    }

    private static boolean sendEvent(EventStream eventStream) {
        if (eventStream == null || eventStream.getStream() == null) {
            return false;
        }
        // Returns the IMonitorEx result; the debug line is logged whatever that result is.
        boolean flag = IMonitorEx.sendEvent(eventStream.getStream());
        ParentControlLogger.logDebug(TAG, "sendEvent succeed");
        return flag;
    }

    /**
     * 上报imonitor
     *
     * @param eventId 事件ID
     * @param valueName1 上报属性
     * @param value1 上报属性值
     * @param valueName2 上报属性
     * @param value2 上报属性值
     */
    public static void reportEvent(int eventId, String valueName1, short value1, String valueName2, short value2) {
        EventStream curEvent = openStream(eventId);
        // Both names map to boxed Short values. If valueName1 equals valueName2, the second put
        // replaces the first and only one field is sent.
        Map<String, Object> params = new HashMap<>(2);
        params.put(valueName1, value1);
        params.put(valueName2, value2);
        // The returned wrapper is ignored, and curEvent is used directly afterwards.
        curEvent.setParams(params);
        if (curEvent.hasParams()) {
            sendEvent(curEvent);
        }
        // Runs after the send attempt, so the stream is closed whether or not it was sent.
        closeStream(curEvent);
    }
}
