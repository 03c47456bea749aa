/*
 * Delivers statistics rows with their trace id and request type, or an error code with the trace
 * id.
 */
package c.d.j.callback;

import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;

import java.util.List;

public interface StatisticsCallback {
    void onStatistics(String traceId, int requestType, List<ParentStatisticsInfo> list);
    void onStatisticsError(String traceId, int errorCode);
}
