/*
 * Shows the parents' terms page in a WebView, loaded from the privacy base URL plus a query built
 * from the current language and country. Outside the OOBE state it first checks connectivity and
 * hands off to NetErrorActivity when offline. In the OOBE state the system bars are hidden and,
 * after each page loads, scripts disable text selection and strip links. Links on the privacy
 * site's scheme and host load in place, while anchors and other sites open in an external viewer.
 * The back key moves through WebView history before it leaves the screen.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.privacy.ClientTypeJs;
import com.huawei.parentcontrol.privacy.HwHiAppPrivacyJs;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SystemBarHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.location.LangCountryUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.ui.JsScripts;

import java.util.Locale;

/**
 * Application Privacy Agreement Display Pages
 *
 */
public class ParentConsentActivity extends BaseActivity {
    private static final String TAG = "ParentConsentActivity";

    private View rootView;
    private WebView webView = null;
    private ProgressBar progressBar;

    private void applyActionBarState() {
        // In the OOBE state, insets are turned off before onCreate attaches the layout.
        if (JsScripts.isInOobeState(this)) {
            setInsetsApplied(false);
        }
    }

    /**
     * An empty language or country becomes an empty string, so the query stays well formed.
     * Example on a phone with "en" and "gb":
     * "parents-handsets-terms.htm?code=GB&language=en_gb&branchid=0&contenttag=default"; only the
     * code value is upper-cased.
     */
    private String buildUrlQuery(String lang, String country) {
        if (TextUtils.isEmpty(lang)) {
            ParentControlLogger.logWarn(TAG, "buildParams ->>  receive bad parameter. language is null");
            lang = "";
        }
        if (TextUtils.isEmpty(country)) {
            ParentControlLogger.logWarn(TAG, "buildParams ->>  receive bad parameter. country is null");
            country = "";
        }
        StringBuilder builder = new StringBuilder(100);
        // Tablets get the flat-plate terms page; all other devices get the handsets page.
        if (CommonUtils.isTablet) {
            builder.append("parents-flat-plate-terms.htm");
        } else {
            builder.append("parents-handsets-terms.htm");
        }
        // append code
        builder.append("?").append("code=").append(country.toUpperCase(Locale.ENGLISH)).append("&");
        builder.append("language=").append(lang).append("_").append(country).append("&");
        builder.append("branchid=0").append("&");
        builder.append("contenttag=default");
        return builder.toString();
    }

    private String buildPageUrl() {
        LangCountryUtils.LangCountry langCountry = LangCountryUtils.getReplacedLangCountry();
        String lang = langCountry.getLanguage();
        String country = langCountry.getCountry();
        String bcp47 = Locale.getDefault().toLanguageTag();
        // A default locale tag containing the Hans script forces the country to "cn" whatever the
        // replaced country was, giving code=CN and a language suffix of _cn.
        if (bcp47.contains("Hans")) {
            country = "cn";
        }
        // The page name and query are appended directly to the base URL, with no separator added.
        return UrlConfig.getPrivacyBaseUrl() + buildUrlQuery(lang, country);
    }

    private void checkNetworkAndRedirect() {
        NetworkState.getInstance().init();
        if (!NetworkState.getInstance().isNetworkConnected()) {
            Intent intent = new Intent(this, NetErrorActivity.class);
            intent.putExtra("key_from_activity", "ParentConsentActivity");
            SafeContext.startActivitySafely(ParentConsentActivity.this, intent, "ParentConsentActivity");
            // This screen finishes after redirecting, so NetErrorActivity starts a fresh instance
            // once the network returns.
            finish();
        }
    }

    private void applyFullscreenWindow() {
        if (JsScripts.isInOobeState(this)) {
            SystemBarHelper.hideSystemBars(getWindow());
        }
    }

    @Override
    protected boolean allowCreateInOobe() {
        return true;
    }

    /**
     * launch this activity from any context
     *
     * @param context context from caller
     */
    public static void launch(Context context) {
        // A null context is only logged and nothing is launched.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "launchPrivacyActivity: context null");
            return;
        }
        try {
            Intent intent = new Intent(context, ParentConsentActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "ParentConsentctivity Not Found");
        }
    }

    /**
     * Returns true only when the scheme and host both match the privacy base URL, ignoring case;
     * the path and port are not compared. A null uri, or a base URL with no scheme or host,
     * returns false.
     */
    private boolean isPrivacySiteUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        Uri base = Uri.parse(UrlConfig.getPrivacyBaseUrl());
        return base.getScheme() != null && base.getHost() != null
            && base.getScheme().equalsIgnoreCase(uri.getScheme())
            && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    // anchor links and pages of other sites open in an external viewer,
    // other urls load in the web view
    private void handleUrlOverride(WebView view, WebResourceRequest request) {
        final WebView.HitTestResult hit = view.getHitTestResult();
        final boolean isPrivacySite = isPrivacySiteUrl(request.getUrl());
        // With a hit-test result, a privacy-site URL loads in place unless the tap was on an
        // anchor or image anchor, and everything else goes to ACTION_VIEW. Without a result, only
        // the site check decides.
        if (hit != null) {
            final int htt = hit.getType();
            if (htt != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                && htt != WebView.HitTestResult.SRC_ANCHOR_TYPE && isPrivacySite) {
                view.loadUrl(String.valueOf(request.getUrl()));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            SafeContext.startActivitySafely(ParentConsentActivity.this, intent, "ParentConsentActivityWebView");
        } else if (isPrivacySite) {
            view.loadUrl(String.valueOf(request.getUrl()));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            SafeContext.startActivitySafely(ParentConsentActivity.this, intent, "ParentConsentActivityWebView");
        }
    }

    private void setWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view == null) {
                    ParentControlLogger.logWarn(TAG, "onPageFinished -> get null params");
                    return;
                }
                // The progress bar is hidden on each finished load and shown again in
                // onPageStarted.
                progressBar.setVisibility(View.GONE);
                // Selection is disabled and links are stripped only in the OOBE state, after each
                // page finishes loading.
                if (JsScripts.isInOobeState(ParentConsentActivity.this)) {
                    view.evaluateJavascript(JsScripts.getDisableSelectionScript(), null);
                    view.evaluateJavascript(JsScripts.getStripLinksScript(), null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loop leaves the progress at 90 before the bar becomes visible.
                for (int i = 0; i < 10; i++) {
                    progressBar.setProgress(10 * i);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Null arguments fall back to the default handling instead of handleUrlOverride.
                if (view == null || request == null) {
                    ParentControlLogger.logWarn(TAG,
                        "setWebViewListener -> view == null || request == null");
                    return super.shouldOverrideUrlLoading(view, request);
                }
                handleUrlOverride(view, request);
                // Returning true stops the WebView from loading the URL by itself, so
                // handleUrlOverride alone decides where it goes.
                return true;
            }
        });
    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        // Insert full text of application privacy agreement to webview
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView1);
        if (webView != null) {
            // JavaScript must be enabled for the page to reach the "checkMore" and "agrattr"
            // interfaces added below.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // disable the save password by webview
            webView.getSettings().setSavePassword(false);
            // disable the access the file system
            webView.getSettings().setAllowFileAccess(false);
            // add the js interfaces used by the page
            HwHiAppPrivacyJs hiAppPrivacyJs = new HwHiAppPrivacyJs(this);
            webView.addJavascriptInterface(hiAppPrivacyJs, "checkMore");
            ClientTypeJs clientTypeJs = new ClientTypeJs();
            webView.addJavascriptInterface(clientTypeJs, "agrattr");
            webView.loadUrl(buildPageUrl());
            // disable access to content providers
            webView.getSettings().setAllowContentAccess(false);
            // disable the user location
            webView.getSettings().setGeolocationEnabled(false);
            // set the web view client
            setWebViewClient();
            // disable the webview to focus by the tab input
            webView.setFocusable(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key walks back through pages visited inside the WebView before it closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check network status
        NetworkState.getInstance().init();
        // The connectivity check and redirect are skipped in the OOBE state, so the page loads
        // even when offline.
        if (!JsScripts.isInOobeState(this)) {
            checkNetworkAndRedirect();
        }
        applyActionBarState();
        rootView = LayoutInflater.from(this).inflate(R.layout.web_text, null);
        attachContentView(rootView);
        setTitle("");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Hides the home icon on the action bar when one exists.
            actionBar.setDisplayShowHomeEnabled(false);
        }
        applyFullscreenWindow();
    }
}
