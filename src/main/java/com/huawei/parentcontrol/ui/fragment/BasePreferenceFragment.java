/*
 * Base preference fragment that keeps the attach context and the host activity, so subclasses can
 * get either with checks. onAttach stores the context first; onCreate then stores the activity.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Fragment基类。
 */
public class BasePreferenceFragment extends PreferenceFragment {
    /**
     * 宿主Activity引用。
     */
    protected Activity hostActivity;

    /**
     * attach时传入的Context。
     */
    protected Context appContext;

    /**
     * 安全地获取Activity。
     * @return Activity实例，如果不可用则返回null
     */
    protected Activity getActivitySafe() {
        // Returns null once the activity is finishing or destroyed, so callers must check for
        // null.
        if (hostActivity == null || hostActivity.isFinishing()
                || hostActivity.isDestroyed()) {
            return null;
        }
        return hostActivity;
    }

    /**
     * 获取Context，优先使用attach时的Context。
     * @return Context实例
     */
    protected Context getContextSafe() {
        // Falls back to hostActivity, which stays null until onCreate has run.
        if (appContext != null) {
            return appContext;
        }
        return hostActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 保存attach时的Context
        if (context != null) {
            appContext = context;
            context.getApplicationContext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保存Activity引用
        hostActivity = getActivity();
    }
}
