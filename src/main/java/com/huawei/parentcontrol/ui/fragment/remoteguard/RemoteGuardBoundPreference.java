/*
 * Preference row that turns remote guarding on. enableRemoteGuard reports an event with STATUS on,
 * records a guard entry with code 0 and asks RemoteGuardHelper to enable guarding. A 400 ms click
 * filter drops repeated calls, and a null view skips binding.
 */
package com.huawei.parentcontrol.ui.fragment.remoteguard;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/**
 * Bound remote guard service preference
 */
public class RemoteGuardBoundPreference extends Preference {
    private RemoteGuardHelper helper;

    /**
     * Starting at -1 lets the first call pass, since any current time minus -1 is more than 400.
     */
    private long lastClickTime = -1L;

    public RemoteGuardBoundPreference(Context context) {
        super(context);
        helper = new RemoteGuardHelper(context);
    }

    public void enableRemoteGuard() {
        if (!isClickEnabled()) {
            return;
        }
        ReporterUtils.reportEventWithContent(2879, ReporterUtils.buildParam(
                "STATUS", "on"));
        helper.reportGuardEntry(0);
        helper.enableRemoteGuard();
    }

    @Override
    protected void onBindView(View view) {
        // A null view returns before super.onBindView, so nothing is bound.
        if (view == null) {
            ParentControlLogger.logWarn("RemoteGuardBoundPreference", "onBindView --> view is null");
            return;
        }
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    private boolean isClickEnabled() {
        long currentTime = System.currentTimeMillis();
        // Example: for calls at 1000 and 1300 ms, the second is dropped because 300 is not over
        // 400, and lastClickTime stays 1000, so a call at 1401 passes.
        if (currentTime - lastClickTime > 400) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
}
