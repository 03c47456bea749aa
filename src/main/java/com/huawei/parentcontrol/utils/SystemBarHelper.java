/*
 * Hides the navigation bar in immersive-sticky mode and makes the status and navigation bars
 * transparent for a window. hideSystemBars applies the flags in two places: on the window's layout
 * attributes straight away, and on the decor view once that view exists. DecorViewRetry finds the
 * decor view by calling peekDecorView. It tries once synchronously and then retries through posts
 * to the calling thread's Handler, and logs a warning if the view never appears.
 */
package com.huawei.parentcontrol.utils;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * All members are static. The only state lives in the short-lived DecorViewRetry objects, one per
 * call.
 */
public class SystemBarHelper {
    /**
     * interface ViewAction.
     */
    private interface ViewAction {
        void apply(View view);
    }

    /**
     * class DecorViewRetry
     */
    private static class DecorViewRetry {
        /**
         * new Handler() binds to the Looper of the thread that constructs it. hideSystemBars must
         * therefore run on a thread with a Looper, and every retry runs later on that same thread.
         */
        private final Handler mHandler = new Handler();
        private Window mWindow;
        private ViewAction mCallback;
        private int mRetriesLeft;

        private final Runnable mRetryRunnable = new Runnable() {
            @Override
            public void run() {
                // peekDecorView returns null instead of creating the view, so this check never
                // forces the decor view to be built early.
                View decorView = mWindow.peekDecorView();
                if (decorView != null) {
                    // Do what needs to be done with the view here
                    mCallback.apply(decorView);
                } else {
                    // With a retry count of 3, the counter goes 3→2, 2→1 and 1→0, posting a retry
                    // each time. It then goes 0→-1 and stops. That makes four lookups in total
                    // before the warning is logged.
                    mRetriesLeft--;
                    if (mRetriesLeft >= 0) {
                        mHandler.post(mRetryRunnable);
                    } else {
                        Log.w("SystemBarHelper", "Cannot get decor view of window: " + mWindow);
                    }
                }
            }
        };

        /**
         * The fields must be set before the runnable runs, because it reads the window, callback
         * and counter from them.
         */
        public void start(Window window, ViewAction callback, int retryCount) {
            mWindow = window;
            mRetriesLeft = retryCount;
            mCallback = callback;
            // The first attempt runs synchronously, so if the decor view already exists the
            // callback fires before start returns.
            mRetryRunnable.run();
        }
    }

    /**
     * add systemUiVisibility flag
     *
     * @param flag which flag would be added
     */
    public static void addVisibilityFlag(View container, int flag) {
        if (container == null) {
            ParentControlLogger.logError("SystemBarHelper", "addVisibilityFlag-> get null parameters.");
            return;
        }
        // The OR keeps every flag already set. Adding a flag that is already present leaves the
        // value unchanged.
        container.setSystemUiVisibility(container.getSystemUiVisibility() | flag);
    }

    /**
     * add window systemUiVisibility flag
     *
     * @param flag which flag would be added
     */
    public static void addWindowVisibilityFlag(Window window, int flag){
        if (window == null) {
            ParentControlLogger.logError("SystemBarHelper", "addVisibilityFlag-> get null parameters.");
            return;
        }
        // The attributes are fetched, changed and passed back through setAttributes, which applies
        // the new visibility to the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = lp.systemUiVisibility | flag;
        window.setAttributes(lp);
    }

    private static void addVisibilityFlagWhenReady(final Window window, final int flag) {
        runWhenDecorReady(window, new ViewAction() {
            @Override
            public void apply(View view) {
                SystemBarHelper.addVisibilityFlag(view, flag);
            }
        });
    }

    private static void runWhenDecorReady(final Window window, final ViewAction callback) {
        new DecorViewRetry().start(window, callback, 3);
    }

    /**
     * SystemBar hide
     *
     * @param window on which the SystemBar would be hide
     */
    public static void hideSystemBars(final Window window) {
        if (window == null) {
            ParentControlLogger.logError("SystemBarHelper", "hideSystemBars-> get null parameters.");
            return;
        }
        // add SYSTEM_UI_FLAG_IMMERSIVE_STICKY flag
        final int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Setting the flag on the window attributes covers the time before the decor view exists.
        // The view-level flag is then applied as soon as the view is found.
        addWindowVisibilityFlag(window, flag);
        addVisibilityFlagWhenReady(window, flag);

        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
