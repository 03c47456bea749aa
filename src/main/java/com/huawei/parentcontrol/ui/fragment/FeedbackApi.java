/*
 * Opens the feedback SDK's problem-report page from an activity, gated by privacy consent, through
 * one shared instance. openFeedback rejects finishing or destroyed activities and a missing
 * network connection, and keeps the activity weakly. If consent is missing, it shows
 * FeedbackAgreeDialogFragment with itself as the listener, so onAgree later starts SDK
 * initialization. With consent, it opens feedback at once when the SDK init code is 0; otherwise
 * it initializes the SDK, and FeedbackSdkListener.onSdkInit opens feedback on success if the kept
 * activity is still alive. release tears the SDK down and drops the listener.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.phoneservice.faq.base.entity.Builder;
import com.huawei.phoneservice.faq.base.util.FaqSdk;
import com.huawei.phoneservice.faq.base.util.SdkListener;
import com.huawei.phoneservice.feedback.utils.SdkFeedbackProblemManager;
import com.huawei.phoneservice.feedbackcommon.utils.SdkProblemManager;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

public class FeedbackApi implements FeedbackAgreeDialogFragment.OnAgreeListener {
    private static final String TAG = "FeedbackApi";

    /**
     * Held weakly so the shared instance does not keep the activity alive while SDK init is
     * pending; onSdkInit reads it back.
     */
    private WeakReference<Activity> activityRef;

    private SdkListener listener;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and class
     * initialization makes that creation happen once.
     */
    public static FeedbackApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * shaSN gets a fresh random UUID on every call. The listener is reused across calls and only
     * recreated after release has cleared it.
     */
    private void initSdk() {
        Builder builder = new Builder()
                .set("channel", "1114")
                .set("country", Locale.getDefault().getCountry())
                .set("language", Locale.getDefault().getLanguage())
                .set("shaSN", UUID.randomUUID().toString())
                .set("logServerAppId", "1129")
                .set("romVersion", ParentControlUris.platformVersion)
                .set("appVersion", CommonUtils.getAppVersionName())
                .set("contactNotNecessary", "Y")
                .set("Type", "2")
                .set("isSelect", "1")
                .set("logServerSdcard", "Y")
                .set("logServerPath", "Logs");
        if (listener == null) {
            listener = new FeedbackSdkListener();
        }
        ParentControlLogger.logInfo(TAG, "init feedback service sdk!");
        // Initialization uses the application instance rather than the activity. Its outcome
        // arrives through the listener's onSdkInit.
        SdkProblemManager.getSdk().init(MyApplication.getInstance(), builder, listener);
    }

    public void release() {
        ParentControlLogger.logInfo(TAG, "deinit feedback api");
        SdkProblemManager.getSdk().release();
        listener = null;
    }

    public void openFeedback(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            ParentControlLogger.logWarn(TAG, "cannot init, activity is null, finishing or destroyed");
            return;
        }
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(activity)) {
            return;
        }
        // Stored before the consent branch so that, once the user agrees and the SDK initializes,
        // onSdkInit can find the activity.
        activityRef = new WeakReference<>(activity);
        if (!PrivacyUtils.isParentPrivacyAgreed(activity)) {
            ParentControlLogger.logInfo(TAG, "feedback privacy not agreed");
            // Only a FragmentActivity can host the dialog; for any other activity nothing is shown
            // and the call ends.
            if (activity instanceof FragmentActivity) {
                FeedbackAgreeDialogFragment.showAgreeDialog((FragmentActivity) activity, this);
            }
            return;
        }
        // 已同意隐私条款
        if (FaqSdk.getISdk().getSdkInitCode() == 0) {
            // An init code of 0 is treated as a ready SDK, so feedback opens directly. Any other
            // code starts initialization, and feedback then opens from onSdkInit.
            SdkFeedbackProblemManager.getManager().gotoFeedback(activity, null, -1);
        } else {
            initSdk();
        }
    }

    @Override
    public void onAgree() {
        ParentControlLogger.logInfo(TAG, "onAgree.");
        initSdk();
    }

    private FeedbackApi() {
    }

    private static class InstanceHolder {
        private static final FeedbackApi INSTANCE = new FeedbackApi();
    }

    private class FeedbackSdkListener implements SdkListener {
        @Override
        public boolean haveSdkErr(String key) {
            // Reports no error for any key.
            return false;
        }

        @Override
        public void onSdkErr(String key, String value) {
            ParentControlLogger.logWarn(TAG, "sdk error key: " + key + ", value: " + value);
        }

        @Override
        public void onSdkInit(int result, int code, String msg) {
            ParentControlLogger.logInfo(TAG, "sdk init result: " + result + ", code: " + code + ", msg: " + msg);
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                ParentControlLogger.logWarn(TAG, "activity is not working after sdk init");
                return;
            }
            // Any nonzero result leaves only the log line above.
            if (result == 0) {
                // 初始化成功，打开反馈
                SdkFeedbackProblemManager.getManager().gotoFeedback(activity, null, -1);
            }
        }
    }
}
