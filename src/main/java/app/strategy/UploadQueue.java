/*
 * Buffers PDUs of one strategy type and uploads them one at a time on a HandlerThread that starts
 * on demand and stops once the queue stays empty. enqueue offers the PDU, calls the onEnqueued
 * hook, then posts an upload task, or first fetches phone environment info when the user, device
 * or group id is missing. Each upload task polls one PDU, hands it to StrategyUploader, calls
 * onUploaded on success, and re-arms a 5-second idle check. enqueue, onEnvironmentReady and
 * stopIfIdle change the thread and handler fields under the object's monitor.
 */
package app.strategy;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.remoteguard.pdu.StrategyPdu;

import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

abstract class UploadQueue {
    private StrategyUploader uploader;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private Queue<StrategyPdu> pendingPdus;
    private Runnable uploadTask;
    private String strategyType;
    /**
     * Runs on the handler thread and quits it only if no PDU is pending at that moment.
     */
    private Runnable idleCheckTask = () -> stopIfIdle();

    protected abstract void onUploaded(StrategyPdu data);

    protected abstract void onEnqueued(StrategyPdu data);

    UploadQueue(String strategyType) {
        this(strategyType, 3);
    }

    private UploadQueue(String strategyType, int retryLimit) {
        uploader = new StrategyUploader();
        // Capacity 32: when full, offer returns false and the PDU is dropped, yet onEnqueued still
        // runs and an upload task is still posted.
        pendingPdus = new LinkedBlockingQueue<>(32);
        uploadTask = new Runnable() {
            @Override
            public void run() {
                // Each posted task consumes one PDU, matching one post per enqueue; a task that
                // finds the queue empty logs and returns without re-arming the idle check.
                StrategyPdu data = pendingPdus.poll();
                if (data == null) {
                    ParentControlLogger.logWarn("UploadQueue", "try upload but get null pdu!");
                    return;
                }
                Optional<StrategyUploader.UploadResult> optional = uploader.upload(data);
                if (optional.isPresent()) {
                    StrategyUploader.UploadResult result = optional.get();
                    if (result.isSuccess()) {
                        onUploaded(data);
                    } else {
                        ParentControlLogger.logInfo("UploadQueue", "upload failed:" + strategyType + " retryCount=" + result.getRetryCount());
                    }
                }
                // 每上报完一个数据，就去检测上报队列是否空，空的话，关闭线程
                handler.removeCallbacks(idleCheckTask);
                // Cancelling first keeps a single idle check pending, so the thread stops 5
                // seconds after the last finished upload if nothing new is queued.
                handler.postDelayed(idleCheckTask, 5 * 1000);
            }
        };
        this.strategyType = strategyType;
        // The one-argument constructor passes 3 here.
        uploader.setRetryLimit(retryLimit);
    }

    void enqueue(StrategyPdu data) {
        if (data == null) {
            ParentControlLogger.logWarn("UploadQueue", "enqueue get invalid params");
            return;
        }
        String type = data.getStrategyType();
        // A PDU of another type, including a null type, is logged and ignored, so a queue holds
        // only its own type.
        if (!strategyType.equals(type)) {
            ParentControlLogger.logInfo("UploadQueue", "enqueue with wrong type, mType="
                    + strategyType + ", type=" + type);
            return;
        }
        synchronized (this) {
            ParentControlLogger.logInfo("UploadQueue", "enqueue: " + type + ", traceId=" + data.getTraceId());
            boolean status = pendingPdus.offer(data);
            onEnqueued(data);
            if (!status) {
                ParentControlLogger.logInfo("UploadQueue", "enqueue offer pdu failed. queue.size=" + pendingPdus.size());
            }
            // Restarts the thread if the idle check stopped it, so handler is set before anything
            // is posted.
            initHandlerThread();
            PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
            if (TextUtils.isEmpty(info.getUserId()) || TextUtils.isEmpty(info.getDeviceId()) || TextUtils.isEmpty(info.getGroupId())) {
                ParentControlLogger.logInfo("UploadQueue" , "enqueue:userId or deviceId or groupId is empty,sync environmentInfo");
                // Upload waits for the environment callback; each callback posts a single upload
                // task through onEnvironmentReady.
                RemoteGuardHelper.getEnvironmentInfoSync(environmentInfo -> {
                    onEnvironmentReady(environmentInfo);
                });
            } else {
                handler.post(uploadTask);
            }
        }
    }

    private void onEnvironmentReady(PhoneEnvironmentInfo environmentInfo) {
        synchronized (this) {
            // If the queue was drained in the meantime, nothing is posted.
            if (pendingPdus.isEmpty()) {
                return;
            }
            initHandlerThread();
            handler.post(uploadTask);
        }
    }

    /**
     * Returns early while a thread exists; otherwise starts one named after the type and binds
     * handler to its looper.
     */
    private void initHandlerThread() {
        if (handlerThread != null) {
            return;
        }
        String name = "UploadQueue_" + strategyType;
        handlerThread = new HandlerThread(name);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        ParentControlLogger.logInfo("UploadQueue", "initHandlerThread: name=" + name + ", tid=" + handlerThread.getThreadId());
    }

    private void stopIfIdle() {
        synchronized (this) {
            if (pendingPdus.isEmpty()) {
                quitHandlerThread();
            }
        }
    }

    /**
     * quitSafely lets messages already due finish; clearing both fields makes the next
     * initHandlerThread start a fresh thread.
     */
    private void quitHandlerThread() {
        if (handlerThread == null) {
            return;
        }
        handlerThread.quitSafely();
        ParentControlLogger.logInfo("UploadQueue", "unInitHandlerThread quitSafely, tid=" + handlerThread.getThreadId());
        handlerThread = null;
        handler = null;
    }
}
