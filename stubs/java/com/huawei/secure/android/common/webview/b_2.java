// Stand-in for the secure-android SDK's WebView URL check: https URL whose host is, or is under, one of the allowed domains.
package com.huawei.secure.android.common.webview;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class b_2 {
    public static boolean e(String url, String[] allowedDomains) {
        if (url == null || allowedDomains == null) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            String host = uri.getHost();
            if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            for (String domain : allowedDomains) {
                String d = domain == null ? "" : domain.toLowerCase(Locale.ROOT);
                if (!d.isEmpty() && (host.equals(d) || host.endsWith("." + d))) {
                    return true;
                }
            }
        } catch (URISyntaxException e) {
            return false;
        }
        return false;
    }
}
