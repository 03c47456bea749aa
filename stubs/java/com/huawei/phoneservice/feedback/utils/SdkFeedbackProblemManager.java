// Stand-in for the feedback SDK's entry to its feedback screen (not available from any registry).
package com.huawei.phoneservice.feedback.utils;

import android.app.Activity;
import android.content.Intent;

import com.huawei.phoneservice.feedback.ui.FeedbackActivity;

public class SdkFeedbackProblemManager {
    private static final SdkFeedbackProblemManager MANAGER = new SdkFeedbackProblemManager();

    public static SdkFeedbackProblemManager getManager() {
        return MANAGER;
    }

    public void gotoFeedback(Activity activity, String parentProblemId, int requestCode) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("parentProblemId", parentProblemId);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
