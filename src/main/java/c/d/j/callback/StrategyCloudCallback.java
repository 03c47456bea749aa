package c.d.j.callback;

import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;

import java.util.List;

/**
 * Both outcomes carry the trace id so replies can be matched to their requests.
 */
public interface StrategyCloudCallback {

    /**
     * 策略获取成功回调
     * @param strategies  策略列表
     */
    void onCloudStrategies(List<StrategyCloudInfo> strategies, String traceId);

    /**
     * 策略获取失败回调
     * @param errorCode 错误码
     * @param traceId traceId
     */
    void onFailure(int errorCode, String traceId);
}
