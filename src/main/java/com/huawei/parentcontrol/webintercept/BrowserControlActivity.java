/*
 * Hosts the browser-control screen. onCreate inflates the activity_browser layout, applies the
 * older-style dividers to it, and attaches it as content through the AutoLockActivity base. Only
 * after that does it place a new BrowserControlFragment into browser_page_container. The fragment
 * must be added after attachContentView, because the container it targets exists only in that
 * inflated layout.
 */
package com.huawei.parentcontrol.webintercept;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.AutoLockActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * 浏览器管控界面，承载浏览器管控的Fragment
 */
public class BrowserControlActivity extends AutoLockActivity {
    private static final String TAG = "BrowserControlActivity";

    private BrowserControlFragment browserControlFragment;

    /**
     * 创建浏览器管控Fragment并添加到页面容器中
     */
    private void initFragment() {
        ParentControlLogger.logDebug(TAG, "initFragment.");
        browserControlFragment = new BrowserControlFragment();
        // A state-loss-tolerant replace still commits if it runs after the activity state was
        // saved. Every call to initFragment installs a freshly constructed fragment.
        FragmentUtils.replaceSupportFragmentAllowingStateLoss(getSupportFragmentManager(), browserControlFragment, R.id.browser_page_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParentControlLogger.logDebug(TAG, "onCreate.");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View contentView = layoutInflater.inflate(R.layout.activity_browser, null);
        CommonUtils.showOlderDividers(contentView);
        // 添加内容
        attachContentView(contentView);
        // 初始化、添加Fragment
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParentControlLogger.logWarn(TAG, "onResume.");
    }

}
