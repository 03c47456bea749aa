/*
 * Callback contract invoked with the activity that has just been resumed.
 */
package com.huawei.parentcontrol.agreement;

import android.app.Activity;

public interface ActivityResumeListener {
    void onResumed(Activity activity);
}
