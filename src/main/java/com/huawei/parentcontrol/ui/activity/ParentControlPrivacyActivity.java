/*
 * Shows a privacy statement page in a WebView and keeps navigation inside that page's origin.
 * onCreate reads the "key_from_sns" extra before attachContentView, because the URL is built there
 * and buildUrlParams reads fromSns to pick the page. The URL is the configured privacy base plus a
 * page name and query chosen by the SNS flag or the phone type. Link taps go to an external
 * viewer, and other navigations go through loadInPlace's origin check. While JsScripts reports the
 * OOBE state, insets are turned off, system bars are hidden and selection and link scripts run
 * after each page load.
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
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.location.LangCountryUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.ui.JsScripts;
import com.huawei.parentcontrol.utils.SystemBarHelper;

import java.util.Locale;

public class ParentControlPrivacyActivity extends BaseActivity {

    private static final String TAG = "ParentControlPrivacyActivity";

    /**
     * Only compared in onActivityResult, where an OK result for it makes privacyHelper show the
     * privacy page.
     */
    private static final int REQUEST_CODE_ACCOUNT = 23333;

    private View contentView;

    private WebView webView;

    private ProgressBar progressBar;

    /**
     * Read from the launch intent in onCreate and reset in onDestroy; when true it selects the
     * adult page whatever the phone type.
     */
    private boolean fromSns = false;

    private PrivacyManager privacyHelper;

    @Override
    protected boolean allowCreateInOobe() {
        return true;
    }

    /**
     * In OOBE state, turns off insets through the base class setter; runs in onCreate before the
     * content view is attached.
     */
    private void checkPrivacyState() {
        if (JsScripts.isInOobeState(this)) {
            setInsetsApplied(false);
        }
    }

    /**
     * Builds the page name and query that follow the base URL, with the page checked in order: SNS
     * flag, child, elder, own phone. Example: child's phone, language "zh", country "cn" gives
     * "child-privacy-statement.htm?code=CN&language=zh_cn&branchid=0&contenttag=default". For the
     * adult page, code stays "CN", and language "en" replaces the country with "us", giving
     * "language=en_us". If no case matches, it returns an empty string and the base URL is loaded
     * alone.
     */
    private String buildUrlParams(String language, String country) {
        String lang = language;
        String cou = country;

        // A null or empty country becomes "", so the language becomes e.g. "zh_" and child and
        // elder pages get an empty code.
        if (TextUtils.isEmpty(cou)) {
            ParentControlLogger.logWarn(TAG, "buildParams ->>  receive bad parameter. country is null");
            cou = "";
        }

        StringBuilder sb = new StringBuilder(100);
        String code = "CN";
        if (fromSns) {
            sb.append("adult-privacy-statement.htm");
            if ("en".equals(lang)) {
                cou = "us";
            }
        } else if (CommonUtils.isChildsPhone(getBaseContext())) {
            sb.append("child-privacy-statement.htm");
            code = cou.toUpperCase(Locale.ENGLISH);
        } else if (CommonUtils.isEldersPhone(getBaseContext())) {
            sb.append("elders-privacy-statement.htm");
            code = cou.toUpperCase(Locale.ENGLISH);
        } else if (CommonUtils.isMyPhone(getBaseContext())) {
            sb.append("adult-privacy-statement.htm");
            if ("en".equals(lang)) {
                cou = "us";
            }
        } else {
            return sb.toString();
        }

        sb.append("?");
        sb.append("code=");
        sb.append(code);
        sb.append("&");
        sb.append("language=");
        // A null language is written as "", giving e.g. "language=_cn".
        sb.append(lang== null? "" : lang);
        sb.append("_");
        sb.append(cou);
        sb.append("&branchid=0");
        sb.append("&contenttag=default");
        return sb.toString();
    }

    /**
     * Gets the replaced language and country from LangCountryUtils and appends buildUrlParams'
     * result to UrlConfig's privacy base URL.
     */
    private String buildPrivacyUrl() {
        LangCountryUtils.LangCountry lc = LangCountryUtils.getReplacedLangCountry();
        String language = lc.getLanguage();
        String country = lc.getCountry();
        // Any default locale whose tag carries the Simplified script, such as "zh-Hans-HK", forces
        // country "cn".
        if (Locale.getDefault().toLanguageTag().contains("Hans")) {
            country = "cn";
        }
        String urlParams = buildUrlParams(language, country);
        return UrlConfig.getPrivacyBaseUrl() + urlParams;
    }


    /**
     * Re-initialises NetworkState and, when offline, opens NetErrorActivity tagged with this TAG
     * and finishes this screen.
     */
    private void showNetErrorIfOffline() {
        NetworkState.getInstance().init();
        if (!NetworkState.getInstance().isNetworkConnected()) {
            Intent errorIntent = new Intent(this, NetErrorActivity.class);
            errorIntent.putExtra("key_from_activity", TAG);
            SafeContext.startActivitySafely(this, errorIntent, TAG);
            finish();
        }
    }

    private void applySecureFlag() {
        if (JsScripts.isInOobeState(this)) {
            SystemBarHelper.hideSystemBars(getWindow());
        }
    }

    /**
     * Logs and returns on a null context, and logs instead of throwing when no activity resolves
     * the intent.
     */
    public static void launchPrivacyActivity(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "launchPrivacyActivity: context null");
            return;
        }
        try {
            context.startActivity(new Intent(context, ParentControlPrivacyActivity.class));
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "ParentControlPrivacyActivity Not Found");
        }
    }

    /**
     * Same as launchPrivacyActivity, but passes fromSns as the "key_from_sns" extra that onCreate
     * reads.
     */
    public static void launchPrivacyActivityFromSns(Context context, boolean fromSns) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "launchPrivacyActivityFromSns: context null");
            return;
        }
        try {
            Intent intent = new Intent(context, ParentControlPrivacyActivity.class);
            intent.putExtra("key_from_sns", fromSns);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "launchPrivacyActivityFromSns Not Found");
        }
    }

    private void showDenyDialog() {
        DenyPrivacyDialogFragment.show2(this);
    }

    /**
     * Called for every navigation the client intercepts. A tap on a link or an image link
     * (hit-test anchor types) opens the URL in an external ACTION_VIEW activity. A null hit-test
     * result or any other type goes through loadInPlace.
     */
    private void handleUrlRequest(WebView view, WebResourceRequest request) {
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        if (hitTestResult == null) {
            loadInPlace(view, request.getUrl());
            return;
        }
        int type = hitTestResult.getType();
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ParentControlLogger.logWarn(TAG, "handleUrlRequest -> no activity to view url");
            }
        } else {
            loadInPlace(view, request.getUrl());
        }
    }

    // Only pages on the privacy page's own origin load in place.
    private void loadInPlace(WebView view, Uri uri) {
        Uri base = Uri.parse(UrlConfig.getPrivacyBaseUrl());
        if (uri != null && TextUtils.equals(base.getScheme(), uri.getScheme())
            && TextUtils.equals(base.getHost(), uri.getHost()) && base.getPort() == uri.getPort()) {
            view.loadUrl(String.valueOf(uri));
        } else {
            ParentControlLogger.logWarn(TAG, "handleUrlRequest -> url of another origin not loaded");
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
                // Hides the progress bar once a page is done, on every load including in-place
                // ones.
                progressBar.setVisibility(View.GONE);

                if (JsScripts.isInOobeState(ParentControlPrivacyActivity.this)) {
                    // In OOBE state, the disable-selection and strip-links scripts are run after
                    // each finished page, so in-place loads get them too.
                    view.evaluateJavascript(JsScripts.getDisableSelectionScript(), null);
                    view.evaluateJavascript(JsScripts.getStripLinksScript(), null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Steps the bar through 0 to 90 in one go; it ends at 90 (i = 9) and stays there
                // until onPageFinished hides it.
                for (int i = 0; i < 10; i++) {
                    progressBar.setProgress(i * 10);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null || view == null) {
                    ParentControlLogger.logWarn(TAG, "setWebViewListener -> view == null || request == null");
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // Returning true means the WebView never loads a URL on its own; only
                // handleUrlRequest and loadInPlace decide what happens.
                handleUrlRequest(view, request);
                return true;
            }
        });
    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        // Both views are looked up after super.attachContentView; the WebView setup is skipped if
        // the layout has no webView1.
        webView = (WebView) findViewById(R.id.webView1);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setSavePassword(false);

            HwHiAppPrivacyJs hwHiAppPrivacyJs = new HwHiAppPrivacyJs(this);
            // Page scripts reach these objects under the names "checkMore" and "agrattr", so
            // renaming either breaks the page's calls.
            webView.addJavascriptInterface(hwHiAppPrivacyJs, "checkMore");
            ClientTypeJs clientTypeJs = new ClientTypeJs();
            webView.addJavascriptInterface(clientTypeJs, "agrattr");

            // buildPrivacyUrl reads fromSns, so the extra must already be read by onCreate.
            String url = buildPrivacyUrl();
            webView.loadUrl(url);
            webView.getSettings().setGeolocationEnabled(false);
            webView.getSettings().setAllowContentAccess(false);

            setWebViewListener();
            webView.setFocusable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_OK) {
            if (privacyHelper != null) {
                privacyHelper.showPrivacyPage(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's history first, and leaves the screen only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            ParentControlLogger.logInfo(TAG, "WebView go back");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offline check runs only outside OOBE, and showNetErrorIfOffline re-initialises
        // NetworkState itself.
        NetworkState.getInstance().init();

        if (!JsScripts.isInOobeState(this)) {
            showNetErrorIfOffline();
        }
        checkPrivacyState();

        contentView = LayoutInflater.from(this).inflate(R.layout.web_text, null);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before attachContentView, which builds the URL from this flag.
            fromSns = intent.getBooleanExtra("key_from_sns", false);
        }

        attachContentView(contentView);
        setTitle("");
        // Created after the content is attached; onActivityResult and onDestroy check it for null
        // before use.
        privacyHelper = new PrivacyManager();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
        applySecureFlag();
    }

    @Override
    protected void onDestroy() {
        if (privacyHelper != null) {
            // Clears the PrivacyManager session, then resets fromSns before the base teardown.
            privacyHelper.clearSession();
        }
        fromSns = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected -> item is null");
            return false;
        }

        boolean isHome = item.getItemId() == android.R.id.home;
        if (isHome) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_deny) {
            showDenyDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
