/*
 * Shows the user agreement page for the current device type in a WebView. onCreate sends the user
 * to NetErrorActivity when offline outside OOBE state, reads the from-SNS flag and then attaches
 * the content view. Attaching the view finds the WebView, configures it, registers two JavaScript
 * interfaces and loads a URL built from the locale and device type. The WebViewClient drives the
 * progress bar, runs JsScripts scripts in OOBE state, keeps links on the privacy base host and
 * scheme inside the view and hands other links to an external viewer. Back steps through the
 * WebView history before closing.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.privacy.ClientTypeJs;
import com.huawei.parentcontrol.privacy.HwHiAppPrivacyJs;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.SystemBarHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.location.LangCountryUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.ui.JsScripts;

import java.util.Locale;

/**
 * 用户协议展示类.
 *
 */
public class UserAgreementActivity extends BaseActivity {
    private static final String TAG = "UserAgreementActivity";

    /**
     * Intent extra written by launchUserAgreementFromSns and read into fromSns in onCreate.
     */
    private static final String KEY_FROM_SNS = "key_from_sns";

    private WebView webView;

    private ProgressBar progressBar;

    private View contentView;

    /**
     * Must be read before attachContentView, because setupWebView builds the URL from it. Reset in
     * onDestroy.
     */
    private boolean fromSns = false;

    /**
     * Runs in onCreate before the content view is attached, and only in OOBE state.
     */
    private void applyModeLayout() {
        if (JsScripts.isInOobeState(this)) {
            setInsetsApplied(false);
        }
    }

    /**
     * Returns the page path plus query. Example: a child's phone with language "fr" and country
     * "fr" yields "child-terms.htm?code=FR&language=fr_fr&branchid=0&contenttag=default". An empty
     * country leaves a trailing underscore after the language, as in "fr_".
     */
    private String buildPageUrl(String language, String country) {
        if (TextUtils.isEmpty(country)) {
            LogUtils.logWarn(TAG, "buildParams ->>  receive bad parameter. country is null");
            country = "";
        }
        StringBuilder params = new StringBuilder(100);
        String code;
        // The SNS entry always uses digital-balance.htm with code CN, whatever the device type.
        // Language "en" also forces the country to "us", giving "language=en_us".
        if (fromSns) {
            params.append("digital-balance.htm");
            if ("en".equals(language)) {
                country = "us";
            }
            code = "CN";
        } else {
            if (CommonUtils.isChildsPhone(getBaseContext())) {
                params.append("child-terms.htm");
                code = country.toUpperCase(Locale.ENGLISH);
            } else if (CommonUtils.isEldersPhone(getBaseContext())) {
                params.append("elders-terms.htm");
                code = country.toUpperCase(Locale.ENGLISH);
            } else if (CommonUtils.isMyPhone(getBaseContext())) {
                params.append("digital-balance.htm");
                // 国内版本
                if ("en".equals(language)) {
                    country = "us";
                }
                code = "CN";
            } else {
                // Any other device type gets an empty path, so buildFullUrl loads the privacy base
                // URL alone.
                return params.toString();
            }
        }

        params.append("?");
        params.append("code=");
        params.append(code);
        params.append("&");
        params.append("language=");
        params.append(language == null ? "" : language);
        params.append("_");
        params.append(country);
        return params.append("&branchid=0").append("&contenttag=default").toString();
    }

    /**
     * Joins the privacy base URL with the page path. Any default locale tag containing "Hans", for
     * example "zh-Hans-CN", overrides the country with "cn" before the path is built.
     */
    private String buildFullUrl() {
        LangCountryUtils.LangCountry langCountry = LangCountryUtils.getReplacedLangCountry();
        String language = langCountry.getLanguage();
        String country = langCountry.getCountry();
        if (Locale.getDefault().toLanguageTag().contains("Hans")) {
            country = "cn";
        }
        String url = buildPageUrl(language, country);
        StringBuilder builder = new StringBuilder();
        builder.append(UrlConfig.getPrivacyBaseUrl()).append(url);

        return builder.toString();
    }

    /**
     * Initialises NetworkState before the check. When offline, it opens NetErrorActivity, naming
     * this activity as the source, and finishes.
     */
    private void checkNetworkAndRedirect() {
        NetworkState.getInstance().init();
        if (!NetworkState.getInstance().isNetworkConnected()) {
            Intent netErrIntent = new Intent(this, NetErrorActivity.class);
            netErrIntent.putExtra("key_from_activity", "UserAgreementActivity");
            SafeContext.startActivitySafely(this, netErrIntent, TAG);
            finish();
        }
    }

    private void applyWindowFlags() {
        if (JsScripts.isInOobeState(this)) {
            SystemBarHelper.hideSystemBars(getWindow());
        }
    }

    /**
     * 启动用户协议界面.
     *
     * @param context
     */
    public static void launchUserAgreement(Context context){
        // A null context only logs. ActivityNotFoundException is caught, so callers never see it.
        // No SNS extra is added, so fromSns reads false.
        if (context == null) {
            LogUtils.logWarn(TAG, "launchPrivacyActivity: context null");
            return;
        }
        try {
            Intent intent = new Intent(context, UserAgreementActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarn(TAG, "UserAgreementActivity not found");
        }
    }

    /**
     * 启动用户协议界面.
     *
     * @param context
     */
    public static void launchUserAgreementFromSns(Context context, boolean isFromSns){
        // Same as launchUserAgreement, but it passes isFromSns under KEY_FROM_SNS, which selects
        // the SNS branch of buildPageUrl.
        if (context == null) {
            LogUtils.logWarn(TAG, "launchPrivacyActivityFromSns: context null");
            return;
        }
        try {
            Intent intent = new Intent(context, UserAgreementActivity.class);
            intent.putExtra(KEY_FROM_SNS, isFromSns);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarn(TAG, "launchPrivacyActivityFromSns not found");
        }
    }

    /**
     * True only when both the host and the scheme match the privacy base URL, ignoring case. A
     * null uri, or a base URL without a host, gives false.
     */
    private static boolean isPrivacyPageUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        Uri base = Uri.parse(UrlConfig.getPrivacyBaseUrl());
        String baseHost = base.getHost();
        return !TextUtils.isEmpty(baseHost) && baseHost.equalsIgnoreCase(uri.getHost())
            && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Pages on the privacy site load inside this WebView. Any other URL goes out as an ACTION_VIEW
     * intent.
     */
    private void loadInViewOrOpen(WebView view, Uri uri) {
        if (isPrivacyPageUrl(uri)) {
            view.loadUrl(String.valueOf(uri));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            SafeContext.startActivitySafely(this, intent, TAG);
        }
    }

    private void hideActionBarHome() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Called from attachContentView, so fromSns and the locale must already be set when the URL is
     * built here.
     */
    private void setupWebView() {
        WebSettings webSetting = webView.getSettings();
        // 设置web页面是否允许JavaScript脚本运行，默认为false。
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        // 设置webview不保存用户密码
        webSetting.setSavePassword(false);
        // 设置webview不允许访问文件
        webSetting.setAllowFileAccess(false);
        // 用于本网页与本地java代码交互，本地代码中，js可以通过checkMore对象进行函数回调
        webView.addJavascriptInterface(new HwHiAppPrivacyJs(this), "checkMore");

        // Exposes ClientTypeJs to page scripts under the name "agrattr".
        webView.addJavascriptInterface(new ClientTypeJs(), "agrattr");

        // 加载url
        webView.loadUrl(buildFullUrl());
        // Web视图是否可以访问Content Provider的资源，默认值 true
        webSetting.setAllowContentAccess(false);
        // Web视图是否允许使用定位
        webSetting.setGeolocationEnabled(false);
        setupWebViewClient();
        webView.setFocusable(false);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view == null) {
                    LogUtils.logWarn(TAG, "onPageFinished -> get null params");
                    return;
                }
                progressBar.setVisibility(View.GONE);

                // In OOBE state, two JsScripts scripts are run on each finished page. Their
                // results are ignored.
                if (JsScripts.isInOobeState(UserAgreementActivity.this)) {
                    view.evaluateJavascript(JsScripts.getDisableSelectionScript(), null);
                    view.evaluateJavascript(JsScripts.getStripLinksScript(), null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loop only sets the progress in steps of 10, ending at 90. The bar is hidden
                // again in onPageFinished.
                for (int i = 0; i < 10; i++) {
                    progressBar.setProgress(i * 10);  //设置进度条
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (view == null || request == null) {
                    LogUtils.logWarn(TAG, "setWebViewListener -> view == null || request == null");
                    return super.shouldOverrideUrlLoading(view, request);
                }
                // Taps on anchors or image anchors always open externally, even when they point to
                // the privacy site. Other navigations are routed by loadInViewOrOpen.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null) {
                    int type = result.getType();

                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(request.getUrl());
                        SafeContext.startActivitySafely(UserAgreementActivity.this, intent, TAG);
                    } else {
                        loadInViewOrOpen(view, request.getUrl());
                    }
                } else {
                    loadInViewOrOpen(view, request.getUrl());
                }

                // Returning true means the WebView never loads the request itself, so every
                // navigation goes through the branches above.
                return true;
            }
        });
    }

    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView1);
        if (webView == null) {
            return;
        }

        setupWebView();
    }

    /**
     * Lets this activity open during OOBE, where the network check is skipped and the JsScripts
     * handling applies.
     */
    @Override
    protected boolean allowCreateInOobe() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first. The activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkState.getInstance().init();
        // The network redirect is skipped in OOBE state.
        if (!JsScripts.isInOobeState(this)) {
            checkNetworkAndRedirect();
        }
        applyModeLayout();
        contentView = LayoutInflater.from(this).inflate(R.layout.web_text, null);
        if (getIntent() != null) {
            // Defaults to false when the extra is absent, as with launchUserAgreement.
            fromSns = getIntent().getBooleanExtra(KEY_FROM_SNS, false);
        }
        // 显示HTML文本
        attachContentView(contentView);
        setTitle("");
        hideActionBarHome();
        applyWindowFlags();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and cleared before super.onDestroy. The null check covers the
        // case where attachContentView found no WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        fromSns = false;
    }
}
