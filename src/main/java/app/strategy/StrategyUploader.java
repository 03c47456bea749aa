/*
 * Sends one strategy PDU through StrategyRequestAgent, retrying up to a settable limit until the
 * agent returns 0, and reports the outcome as an UploadResult. upload and setRetryLimit both
 * synchronize on the uploader, so one upload runs at a time per instance and the limit can't
 * change mid-loop.
 */
package app.strategy;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.remoteguard.logic.agent.StrategyRequestAgent;
import com.huawei.remoteguard.pdu.StrategyPdu;

import java.util.Optional;

/**
 * 上报数据
 */
class StrategyUploader {
    private StrategyRequestAgent uploadClient;
    private int retryLimit;

    StrategyUploader() {
        retryLimit = 3;
        uploadClient = new StrategyRequestAgent();
    }

    /**
     * isSendPush picks requestGenerateStrategy or requestGenerateStrategyInner; both get the same
     * type, student id, PDU and trace id, and the returned code is passed straight back.
     */
    private int sendRequest(StrategyPdu data) {
        return (data.isSendPush()) ?
                uploadClient.requestGenerateStrategy(
                data.getStrategyType(),
                data.getStudentId(),
                data,
                data.getTraceId()) : uploadClient.requestGenerateStrategyInner(
                data.getStrategyType(),
                data.getStudentId(),
                data,
                data.getTraceId());
    }

    synchronized void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    synchronized Optional<UploadResult> upload(StrategyPdu data) {
        if (data == null) {
            ParentControlLogger.logWarn("StrategyUploader", "upload get invalid params");
            return Optional.empty();
        }
        int result;
        int retryCount;
        // Attempts run back to back with no delay. On success retryCount is the zero-based attempt
        // that worked; after all fail it equals retryLimit, so limit 3 gives UploadResult(false,
        // 3). A limit of 0 or less sends nothing and reports failure with count 0.
        for (retryCount = 0; retryCount < retryLimit; ++retryCount) {
            ParentControlLogger.logInfo("StrategyUploader" , "doHttpRequest begin retryCount:" + retryCount + ", traceId=" + data.getTraceId());
            result = sendRequest(data);
            ParentControlLogger.logInfo("StrategyUploader" ,"doHttpRequest end resultCode:" + result + ", traceId=" + data.getTraceId());
            if (result == 0) {
                return Optional.of(new UploadResult(true, retryCount));
            }
        }
        return Optional.of(new UploadResult(false, retryCount));
    }

    static class UploadResult {
        private boolean success;
        private int retryCount;

        UploadResult(boolean success, int retryCount) {
            this.success = success;
            this.retryCount = retryCount;
        }

        int getRetryCount() {
            return retryCount;
        }

        boolean isSuccess() {
            return success;
        }
    }
}
