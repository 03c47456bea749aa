package com.huawei.remoteguard.pdu;

import com.huawei.parentcontrol.data.gsonstructure.BaseStrategyInfo;

/**
 * 策略PDU
 */
public class StrategyPdu
{
    /**
     * 家长ID
     */
    private String mParentId;

    /**
     * 孩子ID
     */
    private String mStudentId;

    /**
     * 设备ID
     */
    private String mDeviceId;

    /**
     * 策略类型
     */
    protected String mStrategyType;

    /**
     * 是否需要发送推送
     */
    private boolean mIsSendPush = false;

    /**
     * 消息流水号
     */
    private String mTraceId = "";

    /**
     * 获取设备Id
     *
     * @return 设备Id
     */
    public final String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 获取父Id
     *
     * @return 父Id
     */
    public final String getParentId() {
        return mParentId;
    }

    /**
     * 获取策略类型
     *
     * @return 策略类型
     */
    public String getStrategyType() {
        // Unlike the other getters this one is not final, so subclasses may override it. Subclass
        // constructors set mStrategyType.
        return mStrategyType;
    }

    /**
     * 获取学生ID
     *
     * @return 学生ID
     */
    public final String getStudentId() {
        return mStudentId;
    }

    /**
     * 获取TraceId
     *
     * @return TraceId
     */
    public final String getTraceId() {
        return mTraceId;
    }

    /**
     * 初始化基本信息
     *
     * @param info 父Id、学生Id、设备Id的辅助类
     */
    protected final void initBaseInfo(BaseStrategyInfo info) {
        // A null info leaves the IDs as they were, which is null on a fresh object. Subclasses can
        // therefore call this without checking first.
        if (info == null) {
            return;
        }
        mParentId = info.getParentUserId();
        // The child user ID is stored as the student ID; the two names refer to the same value.
        mStudentId = info.getChildUserId();
        mDeviceId = info.getDeviceId();
    }

    /**
     * 是否需要发送推送
     *
     * @return 是否需要发送推送
     */
    public final boolean isSendPush() {
        return mIsSendPush;
    }

    /**
     * 设置是否需要发送推送
     *
     * @param sendPush 是否需要发送推送
     */
    public final void setSendPush(boolean sendPush) {
        this.mIsSendPush = sendPush;
    }

    /**
     * 设置traceId
     *
     * @param traceId traceId
     */
    public final void setTraceId(String traceId) {
        // Accepts null, which replaces the empty-string default.
        this.mTraceId = traceId;
    }
}
