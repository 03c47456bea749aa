/*
 * Keeps one process-wide manager that owns the data objects for status, app types, control rules,
 * binding accounts, extra time and time usage, plus a settings observer manager. init creates each
 * object, calls its init in a fixed order and registers the observers. The getters delegate to
 * those objects, so they need init to have run first. uninit unregisters the observers, uninits
 * each object, clears the disabled-app records and resets the flag so init can run again. The
 * current control mode is cached here and filled lazily from a secure setting.
 */
package com.huawei.parentcontrol.data;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.parentcontrol.contentrating.SettingsObserverManager;
import com.huawei.parentcontrol.data.provider.AppTypeData;
import com.huawei.parentcontrol.data.provider.BindingInfosData;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.data.provider.ControlRulesData;
import com.huawei.parentcontrol.data.provider.ExtraTimeData;
import com.huawei.parentcontrol.data.provider.StatusData;
import com.huawei.parentcontrol.data.provider.TimeUsageData;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.DisabledAppDbHelper;
import com.huawei.parentcontrol.logic.himovie.HiMovieProcessor;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;

/**
 * 管理各类数据对象的单例
 */
public class DataManager {
    private static final String TAG = "DataManager";

    /**
     * 单例
     */
    private static DataManager single;

    /**
     * 时间使用类型
     */
    public enum TimeUsageType {
        /**
         * 后台时长已经用完
         */
        BACKGROUND_RUN_OUT,

        /**
         * 前台时间已经用完
         */
        FRONTGROUND_RUN_OUT,

        /**
         * 全部时间已经用完
         */
        ALL_RUN_OUT,

        /**
         * 正常情况
         */
        NORMAL
    }

    /**
     * 应用类型数据
     */
    private AppTypeData mAppTypeData;

    /**
     * 绑定用户管理
     */
    private BindingInfosData mBindingInfosData;

    /**
     * 规则管理
     */
    private ControlRulesData mControlRulesData;

    /**
     * 当前控制模式
     */
    private int mCurrentControlMode = ParentModeType.NONE.getValue();

    /**
     * 标识是否已经初始化
     */
    private volatile boolean mIsInited = false;

    private SettingsObserverManager mSettingsObserverManager;
    /**
     * 状态数据(父母和儿童模式）
     */
    private StatusData mStatusData;

    private ExtraTimeData mExtraTimeData;

    private TimeUsageData mTimeUsageData;

    private DataManager() {
    }

    /**
     * 获得单例，如果没有则新创建
     *
     * @return DataManager 单例
     */
    public static synchronized DataManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (single == null) {
            single = new DataManager();
        }
        return single;
    }

    /**
     * 获得绑定的信息
     *
     * @return 绑定用户信息
     */
    public ArrayList<AccountInfo> getBindingInfos() {
        return mBindingInfosData.getBindingInfos();
    }

    public long[] getExtraTime() {
        return mExtraTimeData.getExtraTime();
    }

    public int getTimeUsage() {
        return mTimeUsageData.getTimeUsage();
    }

    public void addTimeUsage(int seconds) {
        mTimeUsageData.addTimeUsage(seconds);
    }

    public int getAppType(String packageName) {
        // The type comes from AppTypeProviderHelper using the context held by mAppTypeData, so
        // this also needs init to have run.
        return AppTypeProviderHelper.getInstance().getType(mAppTypeData.getContext(), packageName);
    }

    /**
     * 获得控制规则
     *
     * @return 控制规则列表
     */
    public ArrayList<ControlRules> getControlRules() {
        return mControlRulesData.getRules();
    }

    /**
     * 报告当前控制模式
     *
     * @param context 这个应用程序上下文
     * @return 当前控制模式
     */
    public int getCurrentControlMode(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getCurrentControlMode context is null");
            return mCurrentControlMode;
        }
        // While the cached mode is at or below NONE's value, it is reread from the secure setting,
        // and the read gives -1 when the setting is missing. Once a higher mode is cached, later
        // calls return it without reading settings until setCurrentControlMode changes it. A null
        // context returns the cache unchanged.
        if (mCurrentControlMode <= ParentModeType.NONE.getValue()) {
            mCurrentControlMode = Settings.Secure
                    .getInt(context.getContentResolver(), "parentcontrol_controlmode_status", -1);
        }
        ParentControlLogger.logInfo(TAG, "getCurrentControlMode current control mode =" + mCurrentControlMode);
        return mCurrentControlMode;
    }

    /**
     * 初始化
     *
     * @param handler handler
     * @param context context
     */
    public void init(Handler handler, Context context) {
        // The flag turns repeated init calls into no-ops until uninit clears it; it is set only
        // after every object and observer is ready.
        if (mIsInited) {
            ParentControlLogger.logError(TAG, "init --> already inited");
            return;
        }
        ParentControlLogger.logError(TAG, "init --> begin");
        // Each object is created and its init called one at a time, in the order of these lines,
        // before the observers are registered.
        mStatusData = new StatusData(handler, context);
        mStatusData.init();
        HiMovieProcessor.getInstance().init(context);
        mAppTypeData = new AppTypeData(handler, context);
        mAppTypeData.init();
        mControlRulesData = new ControlRulesData(handler, context);
        mControlRulesData.init();
        mBindingInfosData = new BindingInfosData(handler, context);
        mBindingInfosData.init();
        mExtraTimeData = new ExtraTimeData(handler, context);
        mExtraTimeData.init();
        mTimeUsageData = new TimeUsageData(handler, context);
        mTimeUsageData.init();
        mSettingsObserverManager = new SettingsObserverManager(context);
        mSettingsObserverManager.registerObservers();
        mIsInited = true;
    }

    /**
     * 设置当前控制模式
     *
     * @param mode 当前控制模式
     */
    public void setCurrentControlMode(int mode) {
        ParentControlLogger.logInfo(TAG, "setCurrentControlMode =" + mode);
        // Only the in-memory cache changes; this method writes nothing to the secure setting.
        mCurrentControlMode = mode;
    }

    /**
     * 去初始化
     *
     * @param context context
     */
    public void uninit(Context context) {
        ParentControlLogger.logError(TAG, "uninit --> begin");
        // Observers and data objects are released before the disabled-app records are removed. The
        // fields keep their objects, so the getters still reach them after uninit.
        unregisterContentObserver();

        DisabledAppDbHelper.getInstance().removeAll(context);
        mIsInited = false;
    }

    /**
     * 注销内容监听器
     */
    public void unregisterContentObserver() {
        ParentControlLogger.logInfo(TAG, "unregisterContentObserver --> begin");
        // Each field is null-checked, so this can run even if init never ran or stopped partway.
        if (mSettingsObserverManager != null) {
            mSettingsObserverManager.unregisterObservers();
        }

        if (mStatusData != null) {
            mStatusData.uninit();
        }

        if (mAppTypeData != null) {
            mAppTypeData.uninit();
        }

        if (mControlRulesData != null) {
            mControlRulesData.uninit();
        }

        if (mBindingInfosData != null) {
            mBindingInfosData.uninit();
        }

        if (mExtraTimeData != null) {
            mExtraTimeData.uninit();
        }

        if (mTimeUsageData != null) {
            mTimeUsageData.uninit();
        }
    }
}
