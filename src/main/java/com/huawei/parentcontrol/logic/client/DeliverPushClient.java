/*
 * Runs push delivery requests for adults and for children off the calling thread and reports each
 * request's integer result to a callback the caller supplies. A deliver method wraps the PDU and
 * callback in a task and hands it to the shared thread pool. The task's run() forwards the PDU to
 * the request agent held by this singleton, and onJobDone() converts the result and passes it on.
 * The agent is read only when a task runs, so setRequestAgent must be called before then;
 * otherwise the task logs a warning and yields 0.
 */
package com.huawei.parentcontrol.logic.client;

import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultsDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.logic.agent.DeliverPushRequestAgent;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 主动推送请求client。
 */
public class DeliverPushClient {
    /**
     * DeliverPushClient static reference.
     */
    private static class InstanceHolder {
        /**
         * DeliverPushClient static instance reference.
         */
        private static final DeliverPushClient instance = new DeliverPushClient();
    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static DeliverPushClient getInstance() {
        // Uses the holder-class idiom: the instance is created on the first call, and Java class
        // initialization makes that creation happen only once.
        return InstanceHolder.instance;
    }

    /**
     * 主动推送http请求代理
     */
    private DeliverPushRequestAgent requestAgent;

    private DeliverPushClient() {
    }

    /**
     * 主动推送http请求回调接口。
     */
    public interface PushCallback {
        /**
         * 主动推送http请求回调。
         *
         * @param result 通过加持接口返回的http回调结果。
         * @return 请求结果是否被处理。
         */
        boolean onResult(int result);
    }

    /**
     * Integer类型转int，null值转Integer.MIN_VALUE
     *
     * @param value 待转值
     * @return 转换后int值
     */
    private static int toIntOrMin(Integer value) {
        // Keeps a null result apart from a real code: null becomes Integer.MIN_VALUE, while the 0
        // returned for a missing agent stays 0.
        return value != null ? value : Integer.MIN_VALUE;
    }

    /**
     * 成员主动查询
     *
     * @param pdu      请求pdu
     * @param callback 回调函数
     */
    public void deliverAdultsPush(AdultsDeliverPushRequestPdu pdu, PushCallback callback) {
        AdultsPushTask task = new AdultsPushTask(pdu, callback);
        // The same task object is passed twice, because it supplies both the work in run() and the
        // completion handling in onJobDone().
        MyThreadPool.getInstance().submit(task, task);
    }

    private class AdultsPushTask extends AbsTasker<Integer> {
        private final AdultsDeliverPushRequestPdu pdu;
        private final PushCallback callback;

        AdultsPushTask(AdultsDeliverPushRequestPdu pdu, PushCallback callback) {
            this.pdu = pdu;
            this.callback = callback;
        }

        @Override
        public void onJobDone(Integer ret) {
            // The callback is optional; when it is null the result is computed and then dropped.
            if (callback != null) {
                callback.onResult(toIntOrMin(ret));
            }
        }

        @Override
        public Integer run() {
            // Returns 0 rather than null, so the callback sees 0, not Integer.MIN_VALUE, when no
            // agent was set.
            if (requestAgent == null) {
                ParentControlLogger.logWarn("DeliverPushClient", "mDeliverPushRequestAgent is null");
                return 0;
            }
            return requestAgent.adultsDeliverPush(pdu);
        }
    }

    /**
     * 设置http
     *
     * @param requestAgent http请求
     */
    public void setRequestAgent(DeliverPushRequestAgent requestAgent) {
        this.requestAgent = requestAgent;
    }

    /**
     * 被监护人主动查询
     *
     * @param pdu      请求pdu
     * @param callback 回调函数
     */
    public void deliverChildPush(ChildDeliverPushRequestPdu pdu, PushCallback callback) {
        ChildPushTask task = new ChildPushTask(pdu, callback);
        MyThreadPool.getInstance().submit(task, task);
    }

    private class ChildPushTask extends AbsTasker<Integer> {
        private final ChildDeliverPushRequestPdu pdu;
        private final PushCallback callback;

        ChildPushTask(ChildDeliverPushRequestPdu pdu, PushCallback callback) {
            this.pdu = pdu;
            this.callback = callback;
        }

        @Override
        public void onJobDone(Integer ret) {
            if (callback != null) {
                callback.onResult(toIntOrMin(ret));
            }
        }

        @Override
        public Integer run() {
            if (requestAgent == null) {
                ParentControlLogger.logWarn("DeliverPushClient", "mDeliverPushRequestAgent is null");
                return 0;
            }
            // Follows the same flow as AdultsPushTask, but calls the agent's warded variant with
            // the child PDU.
            return requestAgent.wardedDeliverPush(pdu);
        }
    }
}
