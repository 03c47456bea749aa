/*
 * Shows the web content restriction settings screen. onCreate inflates the layout, records whether
 * parent control is currently active, picks a title from that state and then calls showFragByRom,
 * which places one of three fragments into the same container. The active-state flag is read once
 * in onCreate and shared with showFragByRom, so it has to be set before the fragment is chosen.
 */
package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.fragment.ContentAccessRestrictionFragment;
import com.huawei.parentcontrol.ui.fragment.ContentBrowserLimitFragment;
import com.huawei.parentcontrol.ui.fragment.ContentRestrictionFragment;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * browser limit settings
 *
 */
public class ContentBrowserLimitActivity extends AutoLockActivity {
    private static final String TAG = "ContentBrowserLimitActivity";

    private boolean mStudyModeAndBoundState;

    /**
     * When the rating platform is supported, the choice goes through the support fragment manager
     * and depends on the active flag. Otherwise the framework fragment manager shows
     * ContentBrowserLimitFragment whatever the flag holds.
     */
    private void showFragByRom() {
        if (ContentRatingUtils.isRatingPlatformSupported()) {
            ParentControlLogger.logInfo(TAG, "showFragByRom -> content rating is enabled, "
                    + "studyModeAndBoundState:" + mStudyModeAndBoundState);
            if (mStudyModeAndBoundState) {
                FragmentUtils.replaceSupportFragmentAllowingStateLoss(
                        getSupportFragmentManager(),new ContentRestrictionFragment(),R.id.content_limit_container);
            } else {
                FragmentUtils.replaceSupportFragmentAllowingStateLoss(
                        getSupportFragmentManager(),new ContentAccessRestrictionFragment(),R.id.content_limit_container);
            }
        } else {
            ParentControlLogger.logInfo(TAG, "showFragByRom -> content rating is not enabled");
            FragmentUtils.replaceFragmentAllowingStateLoss(getFragmentManager(),
                    new ContentBrowserLimitFragment(), R.id.content_limit_container);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_content_browser_limit, null);
        CommonUtils.showOlderDividers(rootView);
        attachContentView(rootView);
        ReporterUtils.reportEvent(2600);
        // Computed before setTitle and showFragByRom, because both read it.
        mStudyModeAndBoundState = ControlLogicUtils.isParentControlActive(this);
        setTitle(mStudyModeAndBoundState ? R.string.web_content_intercept_under_remote_control : R.string.web_content_intercept);
        showFragByRom();
    }

    @Override
    protected boolean useCustomToolbar() {
        return true;
    }

}
