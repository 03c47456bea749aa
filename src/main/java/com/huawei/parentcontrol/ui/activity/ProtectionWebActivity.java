/*
 * Runs an account sign-in flow in a WebView and then shows the parent's account in
 * AccountDisplayFragment. init sets the static redirectUri and cookieHost from UrlConfig.
 * initContent then shows the fragment at once or loads the authorization URL. Each finished page
 * on the cookieHost page tries to save a "sid" value, first from the WebView cookie and then from
 * localStorage through the jsLocalStorage bridge. Failed tries retry on the handler about every
 * 300 ms. When a redirect carries access_token, the web container is hidden and the fragment gets
 * the token and the sidSaved flag. onRetry removes the fragment and restarts the web login.
 */
package com.huawei.parentcontrol.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.ParentProtectAccountHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.ui.fragment.AccountDisplayFragment;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.secure.android.common.webview.b_2;

import java.net.URI;
import java.net.URISyntaxException;

public class ProtectionWebActivity extends AutoLockActivity implements
    AccountDisplayFragment.OnFragmentCallback {
    private static final String safeHost[] = {"vmall.com", "huawei.com"};

    /**
     * Plain and doubled path-traversal sequences; a URL containing any of them is rejected by
     * isSafeUrl.
     */
    private static final String traversalPattern[] = {"../", "..\\", "....//",
        "....\\\\"};

    private static final String TAG = "ProtectionWebActivity";

    //redirectUri 首次加载URL
    private static String redirectUri = "";

    //cookieHost 方式重定向的地址
    private static String cookieHost = "";

    private RelativeLayout webContainer;
    private AccountDisplayFragment accountFragment = null;

    private WebView webView;

    private ProgressBar progressBar;

    private String accessToken;

    /**
     * Last finished page URL; isOnSidPage reads it to block back navigation on the cookie page.
     */
    private String currentUrl;
    /**
     * pendingUrl and pendingCount carry the URL and try count from saveCookieIfNeeded to
     * LocalStorageBridge, which has no other way to learn them.
     */
    private String pendingUrl;
    private int pendingCount;

    /**
     * Guards handleAccessToken so the token is handled once per web login; showWebLogin resets it
     * to false.
     */
    private boolean tokenHandled = false;
    /**
     * Set once a sid is saved to OEM info, from the cookie or from localStorage; it stops further
     * tries and is passed to the token fragment.
     */
    private boolean sidSaved = false;

    /**
     * Copied into the fragment's arguments as "extra_from_logic"; it is null when the extra is
     * missing.
     */
    private String fromLogic = "";
    private View rootView;
    /**
     * 处理获取sid失败后的重试消息
     */
    private Handler handler = new Handler() {
        // Runs on the thread that built the handler, so sid retries posted from the JavaScript
        // bridge run there. What 1 schedules a retry and what 2 runs one.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            ParentControlLogger.logDebug(TAG,
                "handleMessage -> " + describeMessage(what));
            switch (what) {
                case 1:
                    retryGetSid(msg);
                    break;

                case 2:
                    startSidQuery(msg);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Builds the authorization request from UrlConfig's web host, the static redirectUri and
     * scope, and the locale tag; redirectUri must be set by init first.
     */
    private String buildAuthUrl() {
        return UrlConfig.getWebHost()
            + "response_type=token&client_id=YOUR_CLIENT_ID"
            + "&redirect_uri=" + redirectUri + "&scope="
            + UrlConfig.getWebScope() + "&display=mobile&lang=" + CommonUtils.getLocaleTag();

    }

    /**
     * 重定向地址中带有access_token时查询账号信息
     *
     * @param url url
     */
    private void handleAccessToken(String url) {
        if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logWarn(TAG, "fetchAccessToken ->>  receive bad parameter. url is null");
            return;
        }

        // Only a URL that contains both redirectUri and "access_token" counts, and only the first
        // such URL per login is handled.
        if (!tokenHandled && url.contains(redirectUri) && url.contains("access_token")) {
            webContainer.setVisibility(View.GONE);
            tokenHandled = true;
            accessToken = extractAccessToken(url);
            ParentControlLogger.logDebug(TAG, "start to query user info, "
                + "has sid:" + sidSaved);
            showAccountFragment(accessToken);
        }
    }

    /**
     * 提取sid
     *
     * @param cookie cookie
     * @return String
     */
    private String extractSid(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            ParentControlLogger.logWarn(TAG, "getCookieStr ->>  receive bad parameter. cookie is null");
            return "";
        }

        String sessionId = "sid=";
        // Prefixing "; " lets the first cookie match "; sid=" and stops names such as "xsid=" from
        // matching. The index found in the prefixed string equals the index of "sid=" in the
        // original. Example: "a=1; sid=xyz; b=2" gives pos 5, sIndex 9, eIndex 12 and result
        // "xyz".
        int pos = ("; " + cookie).indexOf("; " + sessionId);
        if (pos == -1) {
            return "";
        }
        int sIndex = pos + sessionId.length();
        // With no later ";" the value runs to the end, e.g. "sid=abc" gives "abc".
        int eIndex = cookie.indexOf(";", sIndex);

        String result;
        if (eIndex > -1) {
            result = cookie.substring(sIndex, eIndex);
        } else {
            result = cookie.substring(sIndex);
        }
        return result;
    }

    /**
     * 获取localStorage中的sid
     */
    private void readLocalStorageSid() {
        // The script reads localStorage['sid'] and passes it to the bridge registered as
        // "jsLocalStorage" in configureWebView; DOM storage must be enabled for localStorage to
        // exist.
        String url = "javascript:(function(){var storage = " + "window.localStorage"
            + "['sid']; window.jsLocalStorage"
            + ".getLocalStorage(storage);})()";
        if (webView != null) {
            webView.evaluateJavascript(url, null);
        }
    }

    /**
     * 获取token
     *
     * @param url URL
     * @return String
     */
    private String extractAccessToken(String url) {
        if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logWarn(TAG, "getTokenStr ->>  receive bad parameter. url is null");
            return "";
        }

        int sIndex;
        int eIndex;
        String result;
        if (url.indexOf("access_token=") == -1) {
            ParentControlLogger.logWarn(TAG, "getTokenStr indexOf return -1");
            return "";
        }
        // Takes the value after the first "access_token=" up to the next "&" or the end, e.g.
        // "...#access_token=abc&expires_in=3600" gives "abc".
        sIndex = url.indexOf("access_token=") + "access_token=".length();
        eIndex = url.indexOf("&", sIndex);
        if (eIndex == -1) {
            eIndex = url.length();
        }
        result = url.substring(sIndex, eIndex);
        return result;
    }

    /**
     * Called from page JavaScript, which WebView runs off the main thread; a missing sid is
     * therefore posted to the handler instead of retried here.
     */
    private class LocalStorageBridge {
        @JavascriptInterface
        public void getLocalStorage(String sid) {
            ParentControlLogger.logDebug(TAG, "getLocalStorage");
            // A missing key reaches the bridge as empty or the string "undefined"; both count as
            // failure and queue message 1 with the pending URL and count.
            if (TextUtils.isEmpty(sid) || "undefined".equals(sid)) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("url", pendingUrl);
                bundle.putInt("count", pendingCount);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                ParentControlLogger.logDebug(TAG, "getLocalStorage -> value is valid");
                OemInfoRecoverDataUtils.setParentCookieToOeminfo(sid);
                sidSaved = true;
            }
        }
    }

    /**
     * 重试获取sid
     */
    private void retryGetSid(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            ParentControlLogger.logWarn(TAG, "handleGetSidFail data is null");
            return;
        }

        int count = data.getInt("count");
        Message message = Message.obtain();
        // Gives up once the count passes 33. Starting from count 1 in onPageFinished, retries run
        // with counts 2 to 34, so there are 33 tries about 300 ms apart.
        if (count > 33) {
            ParentControlLogger.logWarn(TAG, "Error -> get sid timeout.");
        } else {
            String u = data.getString("url");
            Bundle bundle = new Bundle();
            bundle.putString("url", u);
            bundle.putInt("count", count + 1);
            message.setData(bundle);
            message.what = 2;
            handler.sendMessageDelayed(message, 300L);
        }

    }

    /**
     * 开始查询sid
     */
    private void startSidQuery(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            ParentControlLogger.logWarn(TAG, "handleQuerySid data is null");
            return;
        }
        String u = data.getString("url");
        int count = data.getInt("count");
        ParentControlLogger.logDebug(TAG, "start query sid -> count:" + count);
        // Re-runs the full cookie-then-localStorage check with the raised count, which feeds back
        // into the bridge when the sid is still missing.
        saveCookieIfNeeded(u, count);
    }

    /**
     * Switches the home icon to back. An empty token builds the fragment from the stored display
     * name and URL. Otherwise the fragment gets the token and sidSaved, with this activity as its
     * retry callback. The fragment is added under the tag "AccountDisplayFragment", which onRetry
     * looks up.
     */
    private void showAccountFragment(String dataInfo) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_public_back);
        }

        if (TextUtils.isEmpty(dataInfo)) {
            accountFragment = AccountDisplayFragment.newInstanceWithAccount(
                CeSpDataHelper.getParentDisplayName(this),
                CeSpDataHelper.getParentDisplayUrl(this));
        } else {
            accountFragment = AccountDisplayFragment.newInstanceWithToken(dataInfo, sidSaved);
            accountFragment.setCallback(this);
        }
        // Writes into the Bundle returned by getArguments, so both newInstance methods must have
        // set one.
        accountFragment.getArguments().putString("extra_from_logic", fromLogic);

        getFragmentManager().beginTransaction().replace(
            R.id.account_container, accountFragment,
            "AccountDisplayFragment").commit();
    }

    /**
     * Uses the inherited toolbar as the action bar and shows its home button as a cancel icon
     * while the web login is on screen.
     */
    private void setupCloseActionBar() {
        // use to replace with exit
        setActionBar(toolbar);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_public_cancel);

        // show home button as cancel
        getActionBar().setDisplayOptions(
            ActionBar.DISPLAY_HOME_AS_UP,
            ActionBar.DISPLAY_HOME_AS_UP);
    }

    private void initContent() {
        Intent intent = getIntent();
        if (null == intent) {
            ParentControlLogger.logWarn(TAG, "initViews intent is null");
            return;
        }
        // "key_show_account" skips the web login and shows the fragment straight away with the
        // current accessToken, which is still null at creation.
        boolean showAccount = SafeIntent.getBooleanExtra(intent, "key_show_account", false);
        if (showAccount) {
            //create or show AccountDisplayFragment
            showAccountFragment(accessToken);
        } else {
            //to login page first
            showWebLogin();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebLogin() {
        // Resets both flags so a restart from onRetry can handle a new token and save a new sid.
        tokenHandled = false;
        sidSaved = false;
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        webContainer = (RelativeLayout) findViewById(R.id.web_container);
        webContainer.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page is recorded and given a first sid try with count 1;
                // saveCookieIfNeeded ignores pages off cookieHost.
                currentUrl = url;
                saveCookieIfNeeded(url, 1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Unsafe URLs are blocked by returning true; safe ones are checked for a token and
                // then loaded by the WebView (false).
                if (!isSafeUrl(url)) {
                    ParentControlLogger.logWarn(TAG,
                        "shouldOverrideUrlLoading -> invalid url");
                    return true;
                }
                ParentControlLogger.logDebug(TAG,
                    "shouldOverrideUrlLoading -> url");
                handleAccessToken(url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100 and otherwise shows it again if hidden and updates its
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {

                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        configureWebView();
    }

    /**
     * True only when currentUrl is set and contains cookieHost.
     */
    private boolean isOnSidPage() {
        return !(
            TextUtils.isEmpty(currentUrl) || !currentUrl.contains(cookieHost)
        );
    }

    /**
     * 检查域名是否安全
     *
     * @param urlHost  urlHost
     * @param safeHost safeHost
     */
    private boolean isSafeHost(String urlHost, String safeHost) {
        if (TextUtils.isEmpty(urlHost)) {
            ParentControlLogger.logWarn(TAG, "isSafeHost ->>  receive bad parameter. urlHost is null");
            return false;
        }

        String safeHostTemp = safeHost;
        if (TextUtils.isEmpty(safeHostTemp)) {
            ParentControlLogger.logWarn(TAG, "isSafeHost ->>  receive bad parameter. safeHost is null");
            safeHostTemp = "";
        }

        // Accepts an exact match or a subdomain. For "a.example.com" against "example.com", the
        // remainder "a." ends with a dot and matches the pattern, so it passes. "badexample.com"
        // leaves "bad", which has no dot, so it fails.
        if (safeHostTemp.equals(urlHost)) {
            return true;
        } else if (urlHost.endsWith(safeHostTemp)) {
            try {
                String urlTemp = urlHost.substring(0,
                    urlHost.length() - safeHostTemp.length());
                if (urlTemp.endsWith(".")) {
                    return urlTemp.matches("^[A-Za-z0-9.-]+$");
                }
            } catch (IndexOutOfBoundsException e) {
                ParentControlLogger.logWarn(TAG,
                    "IndexOutOfBoundsException");
            }
        }
        return false;
    }

    private boolean isHmsSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("hms://")) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            for (String safe : safeHost) {
                if (isSafeHost(host, safe)) {
                    return true;
                }
            }
        } catch (URISyntaxException e) {
            ParentControlLogger.logWarn(TAG, " uri syntax exception");
        }
        return false;
    }

    private boolean isSafeUrl(String url) {
        boolean isSafeUrl = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isHmsSafeUrl(url)) {
            return true;
        }
        return b_2.e(url, safeHost) ? !isIncludeTraversal(url) : isSafeUrl;
    }

    private boolean isIncludeTraversal(String url) {
        boolean included = false;
        for (String pattern : traversalPattern) {
            if (url.contains(pattern)) {
                included = true;
                break;
            }
        }
        return included;
    }

    private void saveCookieIfNeeded(String url, int count) {
        String cookies;
        String cookieStr;
        String urlTemp = url;

        if (TextUtils.isEmpty(urlTemp)) {
            ParentControlLogger.logWarn(TAG, "saveCookieIfNeeded ->>  receive bad parameter. url is null");
            urlTemp = "";
        }

        // Only pages whose URL contains cookieHost are tried, and nothing more is done once
        // sidSaved is true.
        if (!urlTemp.contains(cookieHost)) {
            return;
        }

        if (sidSaved) {
            return;
        }
        cookies = CookieManager.getInstance().getCookie(urlTemp);
        ParentControlLogger.logDebug(TAG, "saveCookieIfNeeded");
        // A sid found in the WebView cookie is saved to OEM info at once. Otherwise the URL and
        // count are kept for the bridge and localStorage is read.
        if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(extractSid(cookies))) {
            cookieStr = extractSid(cookies);
            ParentControlLogger.logDebug(TAG, "saveCookieIfNeeded cookies is not null");
            OemInfoRecoverDataUtils.setParentCookieToOeminfo(cookieStr);
            sidSaved = true;
        } else {
            pendingUrl = urlTemp;
            pendingCount = count;
            readLocalStorageSid();
        }
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // The bridge name must match "window.jsLocalStorage" in readLocalStorageSid's script.
        webView.addJavascriptInterface(new LocalStorageBridge(), "jsLocalStorage");
        // Appends a package marker to the default user agent string so the server can identify
        // requests from this app.
        String uaText = webSettings.getUserAgentString() + ";package=com.huawei.parentcontrol";
        webSettings.setUserAgentString(uaText);
        ParentControlLogger.logDebug(TAG, "user agent:" + uaText);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The auth URL is loaded only after the client and bridge are in place.
        webView.loadUrl(buildAuthUrl());
    }

    private String describeMessage(int what) {
        switch (what) {
            case 1:
                return "get sid failed.";

            case 2:
                return "start query sid.";

            default:
                break;
        }
        return "unknown message.";

    }

    private void init() {
        // Both values are static and shared by all instances; they are set here before initContent
        // builds the auth URL or checks pages.
        redirectUri = UrlConfig.getRedirectUrl();
        cookieHost = UrlConfig.getVmallLoginPage();


        Intent intent = getIntent();
        if (intent != null) {
            fromLogic = intent.getStringExtra("extra_from_logic");
        }
    }

    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        setupCloseActionBar();
    }

    /**
     * Called by AccountDisplayFragment to restart sign-in. It restores the cancel action bar,
     * removes the fragment by its tag, and reloads the web login with cleared flags.
     */
    @Override
    public void onRetry() {
        // use to replace with exit
        setupCloseActionBar();
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("AccountDisplayFragment");
        fm.beginTransaction().remove(fragment).commit();

        showWebLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10001 with an OK result records a track event and closes the screen; any
        // other result goes to the base class.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            TrackHelper.recordTrack(getApplicationContext(),
                String.valueOf(R.string.exit_parent_protect_title), null, null);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run before initContent, which uses redirectUri and cookieHost.
        init();

        CommonUtils.addPrivateFlag(this, 524288);

        ReporterUtils.reportEvent(1800);

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_protect, null);
        attachContentView(rootView);

        initContent();

        // Phones are locked to portrait; tablets keep the default orientation.
        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending sid retries so delayed messages do not reach a destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history only while the login container is visible, history exists
        // and the cookie page is not current; otherwise the default key handling runs.
        boolean ret = keyCode == KeyEvent.KEYCODE_BACK
            && webView != null && webContainer.getVisibility() == View.VISIBLE
            && webView.canGoBack() && !isOnSidPage();
        if (ret) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected -> item is null");
            return false;
        }
        boolean isHome = item.getItemId() == android.R.id.home;
        if (isHome) {
            // Leaving while the login page is still visible clears the parent account through
            // ParentProtectAccountHelper before finishing.
            if (webContainer != null && webContainer.getVisibility() == View.VISIBLE) {
                ParentProtectAccountHelper.clearParentAccount(this);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
