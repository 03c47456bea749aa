/*
 * Callback contract invoked with the activity that has just been paused.
 */
package com.huawei.parentcontrol.agreement;

import android.app.Activity;

public interface ActivityPauseListener {
    void onPaused(Activity activity);
}
