/*
 * Supplies unlock-count strings for the day, the week and the weekdays through one shared
 * instance. getInstance reruns checkSystemUiData on every call, so fromSystemUi reflects the
 * latest probe of the keyguard provider rather than the state at creation. Every read goes through
 * getUnlockValue, which picks the provider or Settings.Secure per key from that flag.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.provider.ContentProviders;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Locale;

/**
 * 对于解锁次数，获取一次systemUi中的数据
 * 如果有，则显示systemUi中的，并同步写入settings
 * 如果没有，则读settings数据并显示
 */
class UnlockCountResourceHelper {
    /**
     * Written by checkSystemUiData and read by getUnlockValue and isFromSystemUi; it is volatile
     * so that a probe on one thread is seen by readers on others.
     */
    private volatile boolean fromSystemUi;

    /**
     * The constructor probes once and getInstance probes again right after, so the first
     * getInstance call queries the provider twice.
     */
    private UnlockCountResourceHelper() {
        checkSystemUiData();
    }

    static UnlockCountResourceHelper getInstance() {
        UnlockCountInstanceHolder.instance.checkSystemUiData();
        return UnlockCountInstanceHolder.instance;
    }

    private static class UnlockCountInstanceHolder {
        private static final UnlockCountResourceHelper instance = new UnlockCountResourceHelper();
    }

    /**
     * 从设置中读取数据,
     * 当前是从systemUi中更新的，则需要同时更新settings中的数据
     */
    private String getUnlockValue(String key) {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            return null;
        }
        // The keyguard bundle is fetched again here, once for both the null check and the
        // value. Only the two week keys are verified by checkSystemUiData.
        Bundle bundle = fromSystemUi ? getSystemUiBundle() : null;
        String value = bundle == null ? null : bundle.getString(key);
        // A key missing from the bundle falls through to the Settings.Secure value, so the three
        // keys can come from different sources within one probe state.
        if (value != null) {
            ParentControlLogger.logError("UnlockCountResourceHelper",
                    String.format(Locale.ENGLISH, "Stat value from system ui is: %s %s", key, value));
            Settings.Secure.putString(context.getContentResolver(), key, value);
            return value;
        } else {
            return Settings.Secure.getString(context.getContentResolver(), key);
        }
    }

    //从systemUi中读取数据
    private Bundle getSystemUiBundle() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            return null;
        }
        Bundle value = null;
        try {
            // The provider is called only if ContentProviders.isAllowedProvider accepts the URI.
            // Otherwise, or on any exception, null is returned and callers fall back to
            // Settings.Secure. ContentResolver.call throws IllegalArgumentException when no
            // provider serves the URI.
            if (ContentProviders.isAllowedProvider(Uri.parse("content://com.huawei.keyguard.LockState"), context)) {
                value = context.getContentResolver()
                        .call(Uri.parse("content://com.huawei.keyguard.LockState"), "get_unlock_count", null, null);
            }
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logError("UnlockCountResourceHelper", "there is not a content in systemUi");
        } catch (Exception e) {
            ParentControlLogger.logWarn("UnlockCountResourceHelper", "getUnlockCountFromSystemUi -> Exception");
        }

        return value;
    }

    /**
     * A day value that is empty or shorter than 38 characters counts as short; isShortWeekValue
     * applies the same test with a threshold of 734.
     */
    static boolean isShortDayValue(String unlockDayData) {
        return TextUtils.isEmpty(unlockDayData) || unlockDayData.length() < 38;
    }

    static boolean isShortWeekValue(String unlockWeekData) {
        return TextUtils.isEmpty(unlockWeekData) || unlockWeekData.length() < 734;
    }

    private void checkSystemUiData() {
        Bundle bundle = getSystemUiBundle();
        // A missing bundle or either week value being empty clears the flag, so later reads go
        // straight to Settings.Secure until a probe succeeds.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("unlock_week_day_count"))
                || TextUtils.isEmpty(bundle.getString("unlock_week_count"))) {
            ParentControlLogger.logError("UnlockCountResourceHelper", "read systemUi unlock data null");
            fromSystemUi = false;
            return;
        }
        fromSystemUi = true;
    }

    String getDayCount() {
        return getUnlockValue("unlock_day_count");
    }

    String getWeekCount() {
        return getUnlockValue("unlock_week_count");
    }

    String getWeekDayCount() {
        return getUnlockValue("unlock_week_day_count");
    }

    boolean isFromSystemUi() {
        return fromSystemUi;
    }
}
