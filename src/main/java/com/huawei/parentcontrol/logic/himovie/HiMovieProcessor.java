/*
 * Recognizes the local-video screens of the video app and keeps the app-type record for its local
 * package set up. A singleton built from the application loads class-name prefixes from a
 * string-array resource once, and isLocalVideoActivity matches class names against them. init, and
 * any added or removed video package, run setupLocalPackage, which gives the local package type 1
 * when it has none and then reads its app time.
 */
package com.huawei.parentcontrol.logic.himovie;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.usage.data.AppUsageStatsManager;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HiMovieProcessor {
    /**
     * Stays empty unless the constructor loads the resource array, which Arrays.asList wraps as a
     * fixed-size list.
     */
    private List<String> prefixes = new ArrayList<>();

    private static void setupLocalPackage(Context ctx) {
        // type not set yet (-1): mark the local package with type 1
        if (AppTypeProviderHelper.getInstance().getType(ctx, "local.com.huawei.himovie") == -1) {
            AppTypeProviderHelper.getInstance().setType(ctx, "local.com.huawei.himovie", 1);
        }
        // Runs whether or not the type was just set, and its return value is not used.
        AppTimeProviderHelper.getAppTime(ctx, "local.com.huawei.himovie");
    }

    public static HiMovieProcessor getInstance() {
        return HiMovieHolder.instance;
    }

    private static final class HiMovieHolder {
        private static final HiMovieProcessor instance =
                new HiMovieProcessor(MyApplication.getInstance());
    }

    private HiMovieProcessor(Context ctx) {
        // If the context, its resources or the array is missing, prefixes stays an empty list and
        // isLocalVideoActivity always returns false.
        if (ctx != null && ctx.getResources() != null) {
            String[] arr = ctx.getResources().getStringArray(R.array.local_himovie_array);

            if (arr != null) {
                prefixes = Arrays.asList(arr);
            }
        }
    }

    public static String getPackageName() {
        // The package name depends only on CommonUtils.isOptbEnabled: the plain name when it is
        // enabled, the overseas name otherwise.
        if (CommonUtils.isOptbEnabled()) {
            return "com.huawei.himovie";
        }
        return "com.huawei.himovie.overseas";
    }

    private static void refreshLocalState() {
        ParentControlLogger.logInfo("HiMovieProcessor", "initFromLocal -> unknown state, refresh it.");
        setupLocalPackage(MyApplication.getInstance());
    }

    public static boolean isHiMoviePackage(String packageName) {
        return AppUsageStatsManager.isHimoviePackage(packageName);
    }

    public static void onPackageAddedOrRemoved(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            ParentControlLogger.logError("HiMovieProcessor", "onPkgAddOrRemoved -> packageName is empty");
            return;
        }
        if (!isHiMoviePackage(pkg)) {
            return;
        }
        setupLocalPackage(MyApplication.getInstance());
    }

    public void init(Context ctx) {
        // Setup runs on the thread pool, so init returns at once. setupLocalPackage runs first
        // with the given context and then again through refreshLocalState with the application
        // instance.
        MyThreadPool.getInstance().submit(() -> {
            if (ctx == null) {
                ParentControlLogger.logWarn("HiMovieProcessor", "init -> get null context");
                return;
            }
            setupLocalPackage(ctx);
            refreshLocalState();
        });
    }

    public boolean isLocalVideoActivity(String packageName, String className) {
        // An empty class name or a package that is not the video app yields false before any
        // prefix is tried.
        if (prefixes == null || TextUtils.isEmpty(className)) {
            return false;
        }
        if (!isHiMoviePackage(packageName)) {
            return false;
        }
        // Returns on the first matching prefix; for example, with the prefix "a.b." the class
        // "a.b.Player" matches.
        for (int i = 0; i < prefixes.size(); i++) {
            if (className.startsWith(prefixes.get(i))) {
                return true;
            }
        }
        return false;
    }
}
