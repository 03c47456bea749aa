/*
 * Holds one time-control rule set as a plain data bean: free-time periods, deactivation periods, a
 * string list of restricted apps, a parent id and a creation timestamp. It has no logic or
 * validation, and every field stays null or zero until a setter fills it. Getters return the
 * stored lists themselves and setters keep the caller's list, so changing a list after passing it
 * in or reading it out changes this rule too.
 */
package com.huawei.parentcontrol.data;

import java.util.List;

/**
 * 时间管控规则(包括自由支配时间，应用使用时间，息屏时间)数据类
 *
 */
public class ConventionRule {
    /**
     * 自由支配时间段列表
     */
    private List<DailyTimeRule> availableTimeList;

    /**
     * 创建对象时间戳
     */
    private long createTime;

    /**
     * 休眠时间段列表
     */
    private List<DeactivationTimeRule> deactivationTimeList;

    /**
     * 受限应用列表
     */
    private List<String> restrictAppList;

    /**
     * 父母Id
     */
    private String parentUid;

    /**
     * 获取自由支配时间段列表
     *
     * @return 自由支配时间段列表
     */
    public List<DailyTimeRule> getAvailableTimeList() {
        return availableTimeList;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public long getCreateTime() {
        // The class fixes no unit or clock for createTime; the value is whatever the caller
        // stored.
        return createTime;
    }

    /**
     * 获取休眠时间列表
     *
     * @return 休眠时间列表
     */
    public List<DeactivationTimeRule> getDeactivationTimeList() {
        return deactivationTimeList;
    }

    /**
     * 获取父母Id
     *
     * @return 父母Id
     */
    public String getParentUid() {
        return parentUid;
    }

    /**
     * 获取受限应用列表
     *
     * @return 受限应用列表
     */
    public List<String> getRestrictAppList() {
        return restrictAppList;
    }

    /**
     * 设置自由支配时间段列表
     *
     * @param availableTimeList 自由支配时间段列表
     */
    public void setAvailableTimeList(List<DailyTimeRule> availableTimeList) {
        this.availableTimeList = availableTimeList;
    }

    /**
     * 设置时间戳
     *
     * @param createTime 时间戳
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 设置休眠时间列表
     *
     * @param deactivationTimeList 休眠时间列表
     */
    public void setDeactivationTimeList(List<DeactivationTimeRule> deactivationTimeList) {
        this.deactivationTimeList = deactivationTimeList;
    }

    /**
     * 设置父母Id
     *
     * @param parentUid 父母Id
     */
    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    /**
     * 设置受限应用列表
     *
     * @param restrictAppList 受限应用列表
     */
    public void setRestrictAppList(List<String> restrictAppList) {
        this.restrictAppList = restrictAppList;
    }

    @Override
    public String toString() {
        // Every field appears, with the lists printed through their own toString and parentUid
        // quoted, so an empty id shows as '' and a null id as 'null'.
        return "ConventionRule{"
                + "availableTimeList=" + availableTimeList
                + ", deactivationTimeList=" + deactivationTimeList
                + ", restrictAppList=" + restrictAppList
                + ", parentUid='" + parentUid + '\''
                + ", createTime=" + createTime
                + '}';
    }
}
