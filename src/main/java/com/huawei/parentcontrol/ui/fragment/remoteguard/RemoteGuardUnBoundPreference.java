/*
 * Preference row whose disableRemoteGuard sends an event with STATUS off, then calls
 * RemoteGuardHelper's reportGuardEntry with 0 and its enableRemoteGuard. It has its own 400 ms
 * click filter, separate from the bound row's, which drops repeated calls and logs a warning.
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
 * [Remote guard service disabled preference]
 */

public class RemoteGuardUnBoundPreference extends Preference {
    private RemoteGuardHelper helper;

    /**
     * Starting at -1 lets the first call through.
     */
    private long lastClickTime = -1L;

    public RemoteGuardUnBoundPreference(Context context) {
        super(context);
        helper = new RemoteGuardHelper(context);
    }

    public void disableRemoteGuard() {
        // A dropped call logs a warning and leaves lastClickTime unchanged.
        if (!isClickEnabled()) {
            ParentControlLogger.logWarn("RemoteGuardUnBoundPreference",
                    "onPreferenceClick isClickEnable is false");
            return;
        }
        ReporterUtils.reportEventWithContent(2879, ReporterUtils.buildParam(
                "STATUS", "off"));
        helper.reportGuardEntry(0);
        helper.enableRemoteGuard();
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("RemoteGuardUnBoundPreference", "onBindView --> view is null");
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
        // Example: for calls at 2000 and 2400 ms, 400 is not over 400, so the second is dropped; a
        // call at 2401 passes.
        if (currentTime - lastClickTime > 400) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
}
