/*
 * Routes each PDU to one upload queue per strategy type, creating a StrategyCacheRetry the first
 * time a type is seen and reusing it afterwards. The static map is guarded by the class lock that
 * the synchronized dispatch holds.
 */
package app.strategy;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.remoteguard.pdu.StrategyPdu;

import java.util.HashMap;
import java.util.Map;

public class UploadDispatcher {
    private static Map<String, UploadQueue> queues = new HashMap<>();

    public synchronized static void dispatch(StrategyPdu pdu) {
        if (pdu == null) {
            ParentControlLogger.logWarn("UploadDispatcher", "dispatch get invalid params");
            return;
        }
        String type = pdu.getStrategyType();
        UploadQueue queue;
        ParentControlLogger.logInfo("UploadDispatcher", "dispatch : " + type + ", traceId=" + pdu.getTraceId());
        // Queues are never removed, so each type keeps one queue for the life of the process.
        if (queues.containsKey(type)) {
            queue = queues.get(type);
        } else {
            queue = new StrategyCacheRetry(type);
            queues.put(type, queue);
        }
        queue.enqueue(pdu);
    }
}
