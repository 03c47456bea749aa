/*
 * Shows the privacy statement page in a WebView. onCreate first checks connectivity; when offline
 * it starts NetErrorActivity and finishes. It then inflates the page, and the attachContentView
 * override configures the WebView, registers two JavaScript bridges and loads a URL built by
 * buildUrl from the feedback base URL plus language and country query parameters. Link taps pass
 * through shouldOverrideUrlLoading to handleUrl, and back navigation walks the WebView history
 * before closing. privacyHelper is created in onCreate, used when a matching result returns and
 * cleared in onDestroy.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.privacy.ClientTypeJs;
import com.huawei.parentcontrol.privacy.HwHiAppPrivacyJs;
import com.huawei.parentcontrol.privacy.PrivacyManager;
import com.huawei.parentcontrol.ui.fragment.DenyPrivacyDialogFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.location.LangCountryUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.network.UrlConfig;

import java.util.Locale;

/**
 * 显示子女上网管家隐私声明页面
 *
 */
public class FeedbackPrivacyActivity extends BaseActivity {
    private static final String TAG = "FeedbackPrivacyActivity";

    private static final String QUESTION_MARK = "?";

    private static final String AND_FLAG = "&";

    private static final String EMPTY_FLAG = "";

    private static final String CODE_NAME = "code";

    private static final String LANGUAGE_NAME = "language";

    /**
     * 隐私统一先设为默认值
     */
    private static final String BRANCH_ID_NAME = "branchid";

    private static final String CONTENT_TAG_NAME = "contenttag";

    private static final String CONTENT_TAG = "default";

    private static final String BRANCH_ID = "0";

    /**
     * 英文版的国家码
     */
    private static final String US = "us";

    private WebView webView;

    private ProgressBar progressBar;

    private View rootView;

    private PrivacyManager privacyHelper;

    /**
     * Produces the query string for the privacy page. An empty or null country is replaced by
     * EMPTY_FLAG, English forces the country to us, and a null language is written as EMPTY_FLAG.
     * For language en and country gb the result is
     * ?code=CN&language=en_us&branchid=0&contenttag=default. For zh and cn it is
     * ?code=CN&language=zh_cn&branchid=0&contenttag=default.
     */
    private String buildParams(String language, String country) {
        if (TextUtils.isEmpty(country)) {
            ParentControlLogger.logWarn(TAG, "buildParams ->>  receive bad parameter. country is null");
            country = EMPTY_FLAG;
        }
        StringBuilder builder = new StringBuilder(100);
        if ("en".equals(language)) {
            country = US;
        }
        return builder.append(QUESTION_MARK)
            .append(CODE_NAME).append("=")
            .append("CN").append(AND_FLAG)
            .append(LANGUAGE_NAME).append("=")
            .append(language == null ? EMPTY_FLAG : language).append("_")
            .append(country).append(AND_FLAG)
            .append(BRANCH_ID_NAME).append("=")
            .append(BRANCH_ID).append(AND_FLAG)
            .append(CONTENT_TAG_NAME).append("=")
            .append(CONTENT_TAG).toString();
    }

    /**
     * A default locale whose language tag contains the Hans script subtag, such as zh-Hans-CN,
     * sets the country to cn whatever LangCountryUtils returned.
     */
    private String buildUrl() {
        LangCountryUtils.LangCountry langCountry = LangCountryUtils.getReplacedLangCountry();
        String country = langCountry.getCountry();
        if (Locale.getDefault().toLanguageTag().contains("Hans")) {
            country = "cn";
        }
        String params = buildParams(langCountry.getLanguage(), country);
        return UrlConfig.getFeedbackBaseUrl() + params;
    }

    /**
     * When not connected, NetErrorActivity is started with this activity's TAG under
     * key_from_activity, and this activity finishes. finish does not end onCreate, so the
     * remaining setup still runs.
     */
    private void checkNetwork() {
        NetworkState networkState = NetworkState.getInstance();
        networkState.init();
        if (!NetworkState.getInstance().isNetworkConnected()) {
            Intent netErrorIntent = new Intent(FeedbackPrivacyActivity.this, NetErrorActivity.class);
            netErrorIntent.putExtra("key_from_activity", TAG);
            SafeContext.startActivitySafely(FeedbackPrivacyActivity.this, netErrorIntent, TAG);
            finish();
        }
    }

    /**
     * 跳转到当前页
     *
     * @param context 上下文
     *
     */
    public static void launchFeedbackPrivacyActivity(Context context) {
        // A null context is logged and nothing is started.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "launchFeedbackPrivacyActivity: context null");
            return;
        }
        Intent intent = new Intent(context, FeedbackPrivacyActivity.class);
        SafeContext.startActivitySafely(context, intent, TAG);
    }

    private void showDenyDialog() {
        DenyPrivacyDialogFragment.show2(this);
    }

    // Anchor links are handed to an external app, everything else loads in place only when it
    // is on the privacy page's own origin.
    private void handleUrl(WebView webViewParam, WebResourceRequest request) {
        // A null hit test result is treated like a non-link tap and goes through loadInPlace.
        WebView.HitTestResult hitTestResult = webViewParam.getHitTestResult();
        if (hitTestResult == null) {
            loadInPlace(webViewParam, request.getUrl());
        } else if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
            || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW);
            dialIntent.setData(request.getUrl());
            SafeContext.startActivitySafely(this, dialIntent, TAG);
        } else {
            loadInPlace(webViewParam, request.getUrl());
        }
    }

    private void loadInPlace(WebView webViewParam, Uri uri) {
        Uri base = Uri.parse(UrlConfig.getFeedbackBaseUrl());
        if (uri != null && TextUtils.equals(base.getScheme(), uri.getScheme())
            && TextUtils.equals(base.getHost(), uri.getHost()) && base.getPort() == uri.getPort()) {
            webViewParam.loadUrl(String.valueOf(uri));
        } else {
            ParentControlLogger.logWarn(TAG, "handleUrl -> url of another origin not loaded");
        }
    }

    private void setWebViewListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view == null) {
                    ParentControlLogger.logWarn(TAG, "onPageFinished -> get null params");
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loop runs for 0 to 9, so it leaves the bar at 9 * 10 = 90. The bar is then
                // made visible until onPageFinished hides it.
                for (int progressPercent = 0; progressPercent < 10; ++progressPercent) {
                    progressBar.setProgress(progressPercent * 10);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With null arguments the default handling applies. Otherwise, returning true
                // stops the WebView from loading the URL itself, since handleUrl loads it, hands
                // it off or drops it.
                if (request == null || view == null) {
                    ParentControlLogger.logWarn(TAG, "setWebViewListener -> view == null || request == null");
                    return super.shouldOverrideUrlLoading(view, request);
                }
                handleUrl(view, request);
                return true;
            }
        });
    }

    /**
     * Called from onCreate with the inflated layout. JavaScript is enabled and the bridges are
     * registered as checkMore and agrattr before loadUrl, so the first loaded page can reach them.
     * File access and saved passwords are off before loading; geolocation and content access are
     * switched off after the load starts. Without a webView1 view in the layout, nothing is
     * configured or loaded.
     */
    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        webView = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progress_bar);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setSavePassword(false);
            HwHiAppPrivacyJs hiAppPrivacyJs = new HwHiAppPrivacyJs(this);
            webView.addJavascriptInterface(hiAppPrivacyJs, "checkMore");
            ClientTypeJs clientTypeJs = new ClientTypeJs();
            webView.addJavascriptInterface(clientTypeJs, "agrattr");
            webView.loadUrl(buildUrl());
            webView.getSettings().setGeolocationEnabled(false);
            webView.getSettings().setAllowContentAccess(false);
            setWebViewListener();
            webView.setFocusable(false);
        }
    }

    /**
     * Only request code 23333 with RESULT_OK shows the privacy page again through privacyHelper;
     * any other result gets just the base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23333 && resultCode == Activity.RESULT_OK) {
            if (privacyHelper != null) {
                privacyHelper.showPrivacyPage(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the activity finishes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            ParentControlLogger.logInfo(TAG, "WebView go " + "back");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkState networkState = NetworkState.getInstance();
        networkState.init();
        checkNetwork();
        rootView = LayoutInflater.from(this).inflate(R.layout.web_text, null);
        attachContentView(rootView);
        // An empty title leaves the toolbar without text, and the action bar's home icon is hidden
        // just below.
        setTitle(EMPTY_FLAG);
        privacyHelper = new PrivacyManager();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // clearSession runs before the base teardown. The null check covers the case where
        // onCreate did not reach the line that creates privacyHelper.
        if (privacyHelper != null) {
            privacyHelper.clearSession();
        }
        super.onDestroy();
    }

    /**
     * A null item is logged and reported as unhandled. Home closes the page, the deny menu entry
     * opens the deny-privacy dialog, and anything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected -> item is null");
            return false;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_deny) {
            showDenyDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
