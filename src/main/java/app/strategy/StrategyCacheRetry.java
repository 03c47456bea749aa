/*
 * An upload queue for one strategy type whose hooks keep the stored pending-upload count in step:
 * each enqueued PDU raises it and each uploaded PDU lowers it.
 */
package app.strategy;

import com.huawei.remoteguard.pdu.StrategyPdu;

/**
 * 策略缓存重传
 */
public class StrategyCacheRetry extends UploadQueue {

    StrategyCacheRetry(String strategyType) {
        super(strategyType);
    }

    @Override
    protected void onEnqueued(StrategyPdu pdu) {
        CacheAndRetryManager.incrementWaitUploadCount(pdu);
    }

    @Override
    protected void onUploaded(StrategyPdu pdu) {
        CacheAndRetryManager.decrementWaitUploadCount(pdu);
    }
}
