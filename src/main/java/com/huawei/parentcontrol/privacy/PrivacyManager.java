package com.huawei.parentcontrol.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.app.IHwActivitySplitterImplEx;
import com.huawei.parentcontrol.helper.CloseParentControlHelper;
import com.huawei.parentcontrol.support.SignRecordDbUtil;
import com.huawei.parentcontrol.agreement.ActivityTracker;
import com.huawei.parentcontrol.agreement.AgreementService;
import com.huawei.parentcontrol.ui.activity.FamilyLocationActivity;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.ui.activity.ParentControlPrivacyActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * the manager for the privacy module
 */
public class PrivacyManager {
    private void launchHome(Activity activity) {
        IHwActivitySplitterImplEx iHwActivitySplitterImpl = new IHwActivitySplitterImplEx(activity, false);
        try {
            // In split mode, CLEAR_TOP brings an existing HomeActivity forward and finishes the
            // activities above it in the task.
            if (iHwActivitySplitterImpl.isSplitMode()) {
                // if in split mode, modify the activity stack to root.
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                // Outside split mode HomeActivity is not started here; only the privacy and family
                // location pages are finished, exposing whatever lies beneath.
                launchPrivacyPages();
            }
        } catch (ActivityNotFoundException e) {
            // Only the split-mode startActivity can raise this; the failure is logged and the call
            // returns.
            ParentControlLogger.logWarn("PrivacyManger", "HomeActivity Not Found");
        }
    }

    /**
     * Activities are matched by class name through ActivityTracker, so renaming either class
     * changes which pages are closed.
     */
    private void launchPrivacyPages() {
        List<String> list = new ArrayList<>();
        list.add(ParentControlPrivacyActivity.class.getName());
        list.add(FamilyLocationActivity.class.getName());
        ActivityTracker.INSTANCE.finishActivities(list);
    }

    /**
     * clear related resource
     */
    public void clearSession() {
        SignRecordDbUtil.closeDatabase();
    }

    /**
     * show privacy page of parent control
     *
     * @param activity activity which is normally called
     */
    public void showPrivacyPage(Activity activity) {
        if (activity == null) {
            return;
        }
        // initSdk runs first, so parent control and location sharing are already closed before the
        // page stack changes.
        initSdk(activity);
        launchHome(activity);
    }

    /**
     * If parent control can be closed, start the password check.
     * Otherwise, continue to show privacy page.
     *
     * @param activity Activity which is privacy page and launched from other page.
     */
    public void checkAndShow(Activity activity) {
        // When closing is allowed, the password check runs and the privacy page is not shown in
        // this call; otherwise the page is shown, which itself closes parent control.
        if (CloseParentControlHelper.canCloseParentControl(activity)) {
            CloseParentControlHelper.startClosePasswordCheck(activity, activity);
        } else {
            showPrivacyPage(activity);
        }
    }

    /**
     * clear related data
     *
     * @param appContext context of application
     */
    public void initSdk(Context appContext) {
        // A null context leaves every setting untouched.
        if (appContext == null) {
            return;
        }
        CloseParentControlHelper.closeParentControl(appContext);
        AgreementService.getInstance().unsignIfAbsent("", appContext, "");
        LocationShareUtils.closeLocationShare(appContext);
    }
}
