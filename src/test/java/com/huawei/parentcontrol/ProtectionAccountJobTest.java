package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.huawei.cloudstub.CloudStub;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.activity.ProtectionWebActivity;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The guardian protection account bound through the vendor's account web login. */
@RunWith(ProtectionAccountJobTest.Runner.class)
public class ProtectionAccountJobTest {
    private static final String HOST = "id.cloud.huawei.com";

    /** Maps HOST to the loopback address before this JVM resolves any name. */
    public static class Runner extends RobolectricTestRunner {
        static {
            TestHost.mapToLoopback(HOST, "localhost");
        }

        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }
    }

    private Application app;
    private String base;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setIntValue(app, "guide_choose", 0);
        base = CloudStub.start(app, HOST);
        Bundle account = new Bundle();
        account.putString("userId", "parent-7");
        account.putString("nickName", "Guardian Mum");
        HwIdHost.signIn(app, account);
    }

    @After
    public void tearDown() {
        CloudStub.stop();
    }

    private ProtectionWebActivity open() {
        return Robolectric.buildActivity(ProtectionWebActivity.class,
                new Intent(app, ProtectionWebActivity.class)).setup().get();
    }

    private String token() {
        return HwIdHost.getAccount(app).getString("accessToken");
    }

    private static String storedUid() {
        return new ProviderSettingsHelper().getValue(RuntimeEnvironment.getApplication(),
                ParentControlUris.parentProtectionUserId);
    }

    @Test
    public void webLoginStoresAndShowsProtectionAccount() throws Exception {
        ProtectionWebActivity activity = open();
        WebView web = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "/oauth2/v3/authorize?response_type=token"));
        CookieManager.getInstance().setCookie(base + "/vmall/login", "sid=S1");
        client.onPageFinished(web, base + "/vmall/login");
        String redirect = base + "/oauth2/redirect#access_token=" + token() + "&expires_in=3600";
        assertFalse(client.shouldOverrideUrlLoading(web, redirect));
        for (int i = 0; i < 100 && !"parent-7".equals(storedUid()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("parent-7", storedUid());
        assertEquals("Guardian Mum", ((TextView) activity.findViewById(R.id.username_text)).getText().toString());
        assertEquals("Guardian Mum", CeSpDataHelper.getParentDisplayName(app));
        assertEquals(View.GONE, activity.findViewById(R.id.web_container).getVisibility());
    }

    @Test
    public void unsafeRedirectsAndMissingSidBindNothing() throws Exception {
        ProtectionWebActivity activity = open();
        WebView web = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String token = "#access_token=" + token() + "&expires_in=3600";
        String foreign = "https://evil.example.org/?r=" + base + "/oauth2/redirect" + token;
        assertTrue(client.shouldOverrideUrlLoading(web, foreign));
        assertTrue(client.shouldOverrideUrlLoading(web, base + "/oauth2/redirect/../x" + token));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_container).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentByTag("AccountDisplayFragment"));
        client.onPageFinished(web, base + "/vmall/login");
        assertFalse(client.shouldOverrideUrlLoading(web, base + "/oauth2/redirect" + token));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_display_error).getVisibility());
        assertEquals("-1", storedUid());
    }
}
