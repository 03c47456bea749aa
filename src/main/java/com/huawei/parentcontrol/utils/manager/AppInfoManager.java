/*
 * Fetches an app's icon or display name for a package name on a shared background thread pool and
 * reports the result through a listener. fetchAppIcon and fetchAppName wrap the request in a task
 * and queue it. An icon task first tries the icon URL stored in ParentAppListDbHelper, and only if
 * that yields no bitmap does it call queryAppIcon, which asks the server and stores any new URL
 * for later calls. A name task always asks the server. Each task then notifies its listener on the
 * worker thread.
 */
package com.huawei.parentcontrol.utils.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.parentcontrol.callback.DrawableResponseListener;
import com.huawei.parentcontrol.callback.StringResponseListener;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.NamedThreadFactory;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.network.HttpClient;
import com.huawei.parentcontrol.utils.network.SignedHttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppInfoManager {
    private static final String TAG = "AppInfoManager";

    /**
     * Pool sizing follows the CPU count: with 4 processors the core size is 5 and the maximum is
     * 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Static and created once in the static initializer, so every request from every caller shares
     * one pool.
     */
    private static ExecutorService executor;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile AppInfoManager instance;

    /**
     * Inner (non-static) class so run can call the enclosing manager's queryAppIcon through
     * AppInfoManager.this.
     */
    private class IconFetchTask implements Runnable {
        String packageName;
        DrawableResponseListener callback;

        IconFetchTask(String packageName, DrawableResponseListener callback) {
            this.packageName = packageName;
            this.callback = callback;
        }

        /**
         * With a null callback the result is silently dropped. Otherwise exactly one of onError or
         * onResponse is called, followed by onFinish in both cases, on the pool thread rather than
         * the main thread.
         */
        private void notifyIcon(Drawable appIcon) {
            if (callback != null) {
                if (appIcon == null) {
                    callback.onError(3);
                } else {
                    callback.onResponse(appIcon);
                }
                callback.onFinish();
            }
        }

        @Override
        public void run() {
            Drawable appIcon;

            ParentAppListDbHelper dbHelper = ParentAppListDbHelper.getInstance();
            // A URL saved by an earlier queryAppIcon lets repeat requests skip the server round
            // trip.
            String iconUrl = dbHelper.queryUrlByPackage(packageName);
            Bitmap bitmap = CommonUtils.getBitmapFromUrl(iconUrl);
            if (bitmap != null) {
                appIcon = new BitmapDrawable(bitmap);
            } else {
                // No icon from the stored URL, query the server
                appIcon = AppInfoManager.this.queryAppIcon(packageName);
            }

            notifyIcon(appIcon);
        }
    }

    private class NameFetchTask implements Runnable {
        String packageName;
        StringResponseListener callback;

        NameFetchTask(String packageName, StringResponseListener callback) {
            this.packageName = packageName;
            this.callback = callback;
        }

        /**
         * Both null and "" count as failure, which covers the "" that queryAppName returns on an
         * empty server response.
         */
        private void notifyName(String appName) {
            if (callback != null) {
                if (TextUtils.isEmpty(appName)) {
                    callback.onError(3);
                } else {
                    callback.onResponse(appName);
                }
                callback.onFinish();
            }
        }

        @Override
        public void run() {
            String appName = AppInfoManager.this.queryAppName(packageName);
            notifyName(appName);
        }
    }

    private AppInfoManager() {}

    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    static {
        // Runs once when the class loads. Idle threads beyond the core size use a keep-alive of 0,
        // and threads are created through NamedThreadFactory.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("AppInfoManager"));
    }

    /**
     * Returns null when the response is empty, when no icon URL can be parsed from it, or when the
     * bitmap download fails.
     */
    private Drawable queryAppIcon(String packageName) {
        SignedHttpRequest request = new SignedHttpRequest();
        request.addPkgName(packageName);
        HttpClient client = new HttpClient(request);
        String response = client.execute();
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "queryAppIcon: get null result");
            return null;
        }
        Drawable ret = null;
        String iconUrl = client.parseAppIcon(response);
        if (!TextUtils.isEmpty(iconUrl)) {
            Bitmap bitmap = CommonUtils.getBitmapFromUrl(iconUrl);
            if (bitmap != null) {
                ret = new BitmapDrawable(bitmap);
            }

            // The URL is saved even if the bitmap just failed to download, so the next
            // IconFetchTask retries that URL before asking the server again.
            ParentAppListDbHelper dbHelper = ParentAppListDbHelper.getInstance();
            dbHelper.saveAppIconUrl(packageName, iconUrl);
            ParentControlLogger.logInfo(TAG, "queryAppIcon -> query icon success!");
        } else {
            ParentControlLogger.logError(TAG, "queryAppIcon get iconUrl failed, response=" + response);
        }
        return ret;
    }

    /**
     * Returns "" instead of null on an empty response. Otherwise it returns whatever parseAppName
     * extracts, which NameFetchTask checks again for emptiness.
     */
    private String queryAppName(String packageName) {
        SignedHttpRequest request = new SignedHttpRequest();
        request.addPkgName(packageName);
        HttpClient client = new HttpClient(request);
        String response = client.execute();
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "queryAppName: get null result");
            return "";
        }
        return client.parseAppName(response);
    }

    /**
     * Returns at once. The icon arrives later through callback on a pool thread.
     */
    public void fetchAppIcon(String packageName, DrawableResponseListener callback) {
        IconFetchTask iconFetchTask = new IconFetchTask(packageName, callback);
        executor.execute(iconFetchTask);
    }

    public void fetchAppName(String packageName, StringResponseListener callback) {
        NameFetchTask fetchTask = new NameFetchTask(packageName, callback);
        executor.execute(fetchTask);
    }
}
