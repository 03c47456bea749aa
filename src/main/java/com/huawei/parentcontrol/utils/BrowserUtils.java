/*
 * Gathers the helpers that the parental web filter needs. They write and read the domain blacklist
 * and whitelist through their provider helpers, read and write the browser restriction switch in
 * secure settings, read browser history from the browser's content provider, and parse and check
 * URLs and hosts. Which screen to open is chosen from two browser meta-data flags. When neither
 * flag is set, the code falls back to an external browser activity found through the package
 * manager. Each list write records a track event, and the switch change can also be mirrored into
 * the content-rating provider and announced through a URI change.
 */
package com.huawei.parentcontrol.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.util.PatternsEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.WebBlackList;
import com.huawei.parentcontrol.data.WebWhiteList;
import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.WebBlacklistProviderHelper;
import com.huawei.parentcontrol.helper.WebWhitelistProviderHelper;
import com.huawei.parentcontrol.provider.BrowserProvider;
import com.huawei.parentcontrol.provider.ContentProviders;
import com.huawei.parentcontrol.provider.DbProcess;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.webintercept.BrowserControlActivity;
import com.huawei.parentcontrol.webintercept.WebBlacklistActivity;
import com.huawei.parentcontrol.webintercept.WebWhitelistActivity;
import com.huawei.parentcontrol.webintercept.group.HistoryItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 网页拦截浏览器信息类
 *
 */
public class BrowserUtils {
    /**
     * Content URI of the browser's history provider; getHistoryList checks it with
     * ContentProviders.isAllowedProvider before querying it.
     */
    public static final Uri HISTORY_URI = Uri.parse("content://com.huawei.browser.history.provider/history");

    /**
     * 批量添加黑名单域名
     *
     * @param context 上下文
     * @param domains 要添加的域名
     * @return 是否添加成功
     */
    public static boolean addBlacklistDomains(Context context, HashSet<String> domains) {
        // The helper's outcome is not read, so true is returned once the insert and the ACTION_04
        // track call have run.
        WebBlacklistProviderHelper.insertListWebBlack(context, domains);
        TrackHelper.recordTrack(context, "ACTION_04", String.valueOf(R.string.content_restrict_browser_title), null);
        return true;
    }

    /**
     * 批量添加黑名单域名
     *
     * @param context      上下文
     * @param domains      要添加的域名
     * @param isReportable true：需要上报，false：不需要上报
     * @return 是否添加成功
     */
    public static boolean addBlacklistDomainsWithNotice(Context context, HashSet<String> domains, boolean isReportable) {
        WebBlacklistProviderHelper.insertListWebBlack(context, domains);
        // Unlike addBlacklistDomains, the track event is optional here and uses action code
        // ACTION_09 instead of ACTION_04.
        if (isReportable) {
            TrackHelper.recordTrack(context, "ACTION_09", String.valueOf(R.string.content_restrict_browser_title), null);
        }
        return true;
    }

    /**
     * 批量添加白名单域名
     *
     * @param context 上下文
     * @param domains 要添加的域名
     * @return 是否添加成功
     */
    public static boolean addWhitelistDomains(Context context, HashSet<String> domains) {
        // Same flow as addBlacklistDomains, but against the whitelist helper.
        WebWhitelistProviderHelper.insertListWebWhite(context, domains);
        TrackHelper.recordTrack(context, "ACTION_04", String.valueOf(R.string.content_restrict_browser_title), null);
        return true;
    }

    /**
     * 批量添加白名单域名（带上报开启标记）
     *
     * @param context      上下文
     * @param domains      要添加的域名
     * @param isReportable true：需要上报，false：不需要上报
     * @return 是否添加成功
     */
    public static boolean addWhitelistDomainsWithNotice(Context context, HashSet<String> domains, boolean isReportable) {
        WebWhitelistProviderHelper.insertListWebWhite(context, domains);
        // Same optional ACTION_09 event as addBlacklistDomainsWithNotice.
        if (isReportable) {
            TrackHelper.recordTrack(context, "ACTION_09", String.valueOf(R.string.content_restrict_browser_title), null);
        }
        return true;
    }

    /**
     * 是否支持孩子模式白名单改造浏览器
     *
     * @return true:支持孩子模式白名单改造浏览器，false:不支持
     */
    public static boolean isNewBrowserSupported() {
        // Reads an integer meta-data flag from the browser package. The values 1 and 2 both count
        // as supported, and the log texts tie them to black-only and three-type support; any other
        // value, such as 0, gives false.
        int result = CommonUtils.getMetaDataIntValue("com.huawei.browser",
                "parentcontrol_issupport_webintercept_multtype");
        if (result == 1) {
            ParentControlLogger.logInfo("BrowserUtils", "checkNewBrowserSupport result: support black only.");
            return true;
        }
        if (result == 2) {
            ParentControlLogger.logInfo("BrowserUtils", "checkNewBrowserSupport result: support three types.");
            return true;
        }
        ParentControlLogger.logInfo("BrowserUtils", "checkNewBrowserSupport result: not support.");
        return false;
    }

    /**
     * 是否支持孩子模式改造浏览器
     *
     * @return true:支持孩子模式改造浏览器，false:不支持
     */
    public static boolean isSelfBrowserSupported() {
        // Only the value 1 of this separate meta-data key counts as supported; unlike
        // isNewBrowserSupported, the value 2 is rejected here.
        int result = CommonUtils.getMetaDataIntValue("com.huawei.browser",
                "parentcontrol_issupport_webintercept");
        if (result == 1) {
            ParentControlLogger.logInfo("BrowserUtils", "checkSelfBrowserSupport result: support black only.");
            return true;
        }
        ParentControlLogger.logInfo("BrowserUtils", "checkSelfBrowserSupport result: not support.");
        return false;
    }

    /**
     * 支持孩子模式其他浏览器Intent
     *
     * @param context 上下文
     * @return Intent 跳转其他支持孩子模式的浏览器黑名单的Intent，返回null表示系统没有其他支持孩子模式的浏览器
     */
    public static Intent getWhiteBrowserIntent(Context context) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "checkWhiteBrowser -> get null parameters.");
            return null;
        }
        // The intent is pinned to the com.android.browser package, so only an activity in that
        // package that handles the blacklist action can resolve it.
        Intent browserIntent = new Intent("huawei.intent.action.CHILDMODE_BROWSER_BLACKLIST");
        browserIntent.setPackage("com.android.browser");
        PackageManager packageManager = context.getPackageManager();
        // 通过包管理器查询是否有能匹配Intent对象的可执行文件，如果找到则返回可执行文件的信息，否则返回null
        ResolveInfo info = packageManager.resolveActivity(browserIntent, 0);
        // The intent is returned only when an activity resolves it, so callers treat null as
        // meaning there is no usable external browser.
        if (info != null) {
            return browserIntent;
        }
        return null;
    }

    /**
     * 设置孩子模式浏览器屏蔽黑名单开关
     *
     * @param context 上下文
     * @param value   开关状态
     */
    public static void setBrowserRestrictSwitch(Context context, int value) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "setBrowserRestrictSwitch -> context is null.");
            return;
        }
        ParentControlLogger.logInfo("BrowserUtils", "enableBrowserRestrictSwitch: BROWSER_RESTRICT_TYPE, value = " + value);
        // Writes the raw value with no mirroring to the content-rating provider and no change
        // notification; setBrowserRestrictSwitchAndNotify does both.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_browser_restrict_type", value);
    }

    /**
     * 孩子模式浏览器屏蔽黑名单完整URL解析
     *
     * @param url 原始的网页地址
     * @return String 完整网页地址String类型
     */
    public static String normalizeUrl(String url) {
        // Empty or null input is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            url = "http://" + (url.startsWith(":") ? url.substring(1) : url);
        }
        return url;
    }

    /**
     * 获取孩子模式域名黑名单
     *
     * @param context 上下文
     * @return 孩子模式域名黑名单列表
     */
    public static List<WebBlackList> getBlackList(Context context) {
        return WebBlacklistProviderHelper.queryWebBlacklist(context);
    }

    /**
     * 获取孩子模式浏览器屏蔽黑名单开关
     *
     * @param context 上下文
     * @return 开关状态，context为空时返回0
     */
    public static int getBrowserRestrictSwitch(Context context) {
        int switchValue = 0;
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "getBrowserRestrictSwitch -> context is null.");
            return switchValue;
        }
        // Falls back to 0 when the secure setting has never been written.
        switchValue = Settings.Secure.getInt(context.getContentResolver(),
                "parentcontrol_browser_restrict_type", switchValue);
        return switchValue;
    }

    /**
     * 根据链接获取域名
     *
     * @param url 网页地址
     * @return 域名
     */
    public static String getDomainName(String url) {
        if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logInfo("BrowserUtils", "getDomainName -> url is null.");
            return url;
        }
        try {
            URL dest = new URL(url);
            return dest.getHost();
        } catch (MalformedURLException e) {
            ParentControlLogger.logWarn("BrowserUtils", "getDomainName MalformedURLException.");
            return url;
        }
    }

    /**
     * 获取孩子模式浏览器历史记录
     *
     * @param context 上下文
     * @return 浏览器历史记录
     */
    public static List<HistoryItem> getHistoryList(Context context) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "getHistoryList -> get null parameters.");
            return Collections.emptyList();
        }
        List<HistoryItem> webLists = new ArrayList<>(0);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // 如果provider存在，继续执行
            if (!ContentProviders.isAllowedProvider(HISTORY_URI, context)) {
                return webLists;
            }
            cursor = resolver.query(HISTORY_URI, null, null, null, null);
            if (cursor == null) {
                return Collections.emptyList();
            }
            // Each row yields a HistoryItem of title, full url and the host that getDomainName
            // derives from that url.
            while (cursor.moveToNext()) {
                String host = CursorUtils.getStringByColumn(cursor, "url");
                // A row is skipped when its url is a substring of the built-in error page address,
                // which covers that error page itself.
                if ("content://com.huawei.browser.fileprovider/error_page/mdm_error.html".contains(host)) {
                    continue;
                }
                String title = CursorUtils.getStringByColumn(cursor, "title");
                webLists.add(new HistoryItem(title, host, getDomainName(host)));
            }
        } catch (SQLException e) { // 数据库异常
            ParentControlLogger.logWarn("BrowserUtils", "getHistoryList -> sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("BrowserUtils", "getHistoryList -> IllegalStateException");
        } finally {
            CloseUtils.close(cursor);
        }
        return webLists;
    }

    /**
     * 根据URL获取域名地址
     *
     * @param url 网页地址
     * @return String 域名地址
     */
    public static String getHostByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logError("BrowserUtils", "getHostByUrl -> url is null.");
            return url;
        }
        try {
            // The pattern accepts only a full, uncompressed IPv6 address of eight groups of one to
            // four hex digits, e.g. "fe80:0:0:0:0:0:0:1". Such input is already a host and is
            // returned untouched.
            Pattern ipv6Pattern = Pattern.compile("^([\\da-fA-F]{1,4}:){7}[\\da-fA-F]{1,4}$");
            ParentControlLogger.logInfo("BrowserUtils", "getHostByUrl -> match result : "
                    + ipv6Pattern.matcher(url).matches());
            if (ipv6Pattern.matcher(url).matches()) {
                return url;
            }
            url = normalizeUrl(url);
            // 含有括号时，将反斜杠和#替换为/后用URL解析
            if (url.contains("{") || url.contains("}") || url.contains("[") || url.contains("]")) {
                url = url.replaceAll("[\\\\#]", "/");
                // A malformed result throws MalformedURLException, which the catch turns into
                // null.
                URL dest = new URL(url);
                return dest.getHost();
            }
            // Without brackets, android.net.Uri parses the string, and its host is returned, or
            // null when it has none.
            Uri destUri = Uri.parse(url);
            return destUri.getHost();
        } catch (MalformedURLException e) {
            ParentControlLogger.logWarn("BrowserUtils", "getHostByUrl -> MalformedURLException.");
            return null;
        }
    }

    /**
     * 获取孩子模式域名黑名单
     *
     * @param context 上下文
     * @return 域名黑名单列表
     */
    public static List<String> getBlackDomains(Context context) {
        // Keeps only the domain strings, in the order the helper returns them.
        List<String> domainsList = new ArrayList<>(0);
        for (WebBlackList item : WebBlacklistProviderHelper.queryWebBlacklist(context)) {
            domainsList.add(item.getDomain());
        }
        return domainsList;
    }

    /**
     * 获取孩子模式域名白名单
     *
     * @param context 上下文
     * @return 域名白名单列表
     */
    public static List<String> getWhiteDomains(Context context) {
        // Same extraction as getBlackDomains, over the whitelist entries.
        List<String> domainsList = new ArrayList<>(0);
        for (WebWhiteList item : WebWhitelistProviderHelper.queryWebWhitelist(context)) {
            domainsList.add(item.getDomain());
        }
        return domainsList;
    }

    /**
     * 获取孩子模式域名白名单
     *
     * @param context 上下文
     * @return 域名白名单列表
     */
    public static List<WebWhiteList> getWhiteList(Context context) {
        return WebWhitelistProviderHelper.queryWebWhitelist(context);
    }

    /**
     * 判断链接地址是否合法
     *
     * @param domain 网页链接地址
     * @return 是否合法
     */
    public static boolean isValidDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // The whole string must match either the platform web-URL pattern or the same full-form
        // IPv6 pattern used by getHostByUrl.
        Pattern ipv6Pattern = Pattern.compile("^([\\da-fA-F]{1,4}:){7}[\\da-fA-F]{1,4}$");
        boolean result = (PatternsEx.AUTOLINK_WEB_URL_EMUI.matcher(domain).matches() || ipv6Pattern.matcher(domain).matches());
        ParentControlLogger.logInfo("BrowserUtils", "isValidDomain -> result: " + result);
        return result;
    }

    /**
     * 设置屏蔽黑名单
     *
     * @param context 上下文
     * @param blackList 域名黑名单
     * @return 是否设置成功
     */
    public static boolean setBlacklistDomains(Context context, ArrayList<String> blackList) {
        // Copying into a HashSet drops duplicates before the count check, so 1001 entries that
        // include one duplicate still reach the 1000 case.
        Set<String> blackDomains = new HashSet<>(0);
        blackDomains.addAll(blackList);
        // 当黑名单数量达到1000时，先清除一次再保存
        if (blackDomains.size() == 1000) {
            WebBlacklistProviderHelper.deleteAllWebBlack(context);
        }
        // The de-duplicated set is passed to deleteListWebBlack, and true is returned whatever the
        // helper does.
        WebBlacklistProviderHelper.deleteListWebBlack(context, blackDomains);
        TrackHelper.recordTrack(context, "ACTION_04", String.valueOf(R.string.content_restrict_browser_title), null);
        return true;
    }

    /**
     * 设置白名单
     *
     * @param context 上下文
     * @param whiteList 域名白名单
     * @return 是否设置成功
     */
    public static boolean setWhitelistDomains(Context context, ArrayList<String> whiteList) {
        // Same flow as setBlacklistDomains, applied to the whitelist helper.
        Set<String> whiteDomains = new HashSet<>(0);
        whiteDomains.addAll(whiteList);
        // 当白名单数量达到1000时，先清除一次再保存
        if (whiteDomains.size() == 1000) {
            WebWhitelistProviderHelper.deleteAllWebWhite(context);
        }
        WebWhitelistProviderHelper.deleteListWebWhite(context, whiteDomains);
        TrackHelper.recordTrack(context, "ACTION_04", String.valueOf(R.string.content_restrict_browser_title), null);
        return true;
    }

    /**
     * 设置孩子模式浏览器屏蔽开关，并刷新内容提供者
     *
     * @param context 上下文
     * @param value   逻辑开关值
     */
    public static void setBrowserRestrictSwitchAndNotify(Context context, int value) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "setBrowserRestrictSwitch -> context is null.");
            return;
        }
        // The setting is written first and the same value is stored as a string in the
        // content-rating provider. Only then is the change announced on
        // BrowserProvider.CONTENT_RATING_URI, so observers read the new value.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_browser_restrict_type", value);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_browser_restrict_type", String.valueOf(value));
        DbProcess.notifyUriChanged(BrowserProvider.CONTENT_RATING_URI);
        ParentControlLogger.logInfo("BrowserUtils", "set parentcontrol_browser_restrict_type ok, notified: " + value);
    }

    /**
     * 记录浏览器屏蔽设置的更新时间
     *
     * @param context 上下文
     */
    public static void setBrowserUpdateTime(Context context) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "setBrowserUpdateTime -> context is null.");
            return;
        }
        // Stores the current epoch milliseconds as a string, not an int, in secure settings.
        long updateTime = System.currentTimeMillis();
        ParentControlLogger.logError("BrowserUtils", "setBrowserUpdateTime -> updateTime: " + updateTime);
        Settings.Secure.putString(context.getContentResolver(), "parentcontrol_browser_restrict_updatetime", String.valueOf(updateTime));
    }

    /**
     * 是否综合判断可展示网页拦截
     *
     * @param context 上下文
     * @return true：可综合判断，false：不可处理
     */
    public static boolean shouldShowBrowserControl(Context context) {
        // Requires a child's phone. The two meta-data checks run first, and the package-manager
        // lookup runs only when both are false, because || stops at the first true operand.
        return CommonUtils.isChildsPhone(context) && (BrowserUtils.isSelfBrowserSupported() || BrowserUtils.isNewBrowserSupported() || BrowserUtils.getWhiteBrowserIntent(context) != null);
    }

    /**
     * 根据条件跳转浏览器屏蔽黑名单
     *
     * @param context 上下文
     */
    public static void startBlackListPage(Context context) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "startBlackListPage -> get null parameters.");
            return;
        }
        // Either browser flag opens the in-app blacklist screen and reports event 2603. Otherwise
        // the external browser intent is used with event 2604, and nothing opens when that intent
        // is null.
        if (isSelfBrowserSupported() || isNewBrowserSupported()) {
            ReporterUtils.reportEvent(2603);
            Intent webBlacklistIntent = new Intent(context, WebBlacklistActivity.class);
            SafeContext.startActivitySafely(context, webBlacklistIntent, "BrowserUtils: WebBlacklistActivity");
        } else {
            try {
                ParentControlLogger.logInfo("BrowserUtils", "get in WebBlacklist and history record!");
                Intent whiteListIntent = BrowserUtils.getWhiteBrowserIntent(context);
                if (whiteListIntent != null) {
                    ReporterUtils.reportEvent(2604);
                    SafeContext.startActivitySafely(context, whiteListIntent, "BrowserUtils: checkWhiteBrowser");
                }
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn("BrowserUtils", "startBlackListPage ActivityNotFoundException!");
            }
        }
    }

    /**
     * 根据条件跳转浏览器
     *
     * @param context 上下文
     */
    public static void startBrowserControlPage(Context context) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "startBrowserControlPage -> get null parameters.");
            return;
        }
        // Only isSelfBrowserSupported selects the in-app control screen here;
        // isNewBrowserSupported alone leads to the external browser fallback, and neither path
        // reports an event.
        if (isSelfBrowserSupported()) {
            Intent browserControlIntent = new Intent(context, BrowserControlActivity.class);
            SafeContext.startActivitySafely(context, browserControlIntent, "BrowserUtils: BrowserControlActivity");
        } else {
            try {
                ParentControlLogger.logInfo("BrowserUtils", "get in WebBlacklist and history record!");
                Intent whiteListIntent = BrowserUtils.getWhiteBrowserIntent(context);
                if (whiteListIntent != null) {
                    SafeContext.startActivitySafely(context, whiteListIntent, "BrowserUtils: checkWhiteBrowser");
                }
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn("BrowserUtils", "startBrowserControlPage ActivityNotFoundException!");
            }
        }
    }

    /**
     * 根据条件跳转浏览器屏蔽白名单
     *
     * @param context 上下文
     */
    public static void startWhiteListPage(Context context) {
        if (context == null) {
            ParentControlLogger.logError("BrowserUtils", "startWhiteListPage -> get null parameters.");
            return;
        }
        // Only isNewBrowserSupported opens the in-app whitelist screen; every other case falls
        // back to the external browser intent.
        if (isNewBrowserSupported()) {
            Intent webWhitelistIntent = new Intent(context, WebWhitelistActivity.class);
            SafeContext.startActivitySafely(context, webWhitelistIntent, "BrowserUtils: WebWhitelistActivity");
        } else {
            try {
                ParentControlLogger.logInfo("BrowserUtils", "get in WebWhitelist and history record!");
                Intent whiteListIntent = BrowserUtils.getWhiteBrowserIntent(context);
                if (whiteListIntent != null) {
                    SafeContext.startActivitySafely(context, whiteListIntent, "BrowserUtils: checkWhiteBrowser");
                }
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn("BrowserUtils", "startWhiteListPage ActivityNotFoundException!");
            }
        }
    }
}
