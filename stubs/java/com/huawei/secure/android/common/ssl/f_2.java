// Stand-in for the secure-android SDK's secure SSL socket factory: system CA trust, TLS 1.2+ only, weak suites removed.
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import com.huawei.android.org.conscrypt.HwOpenSSLSocketFactoryImpl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class f_2 extends HwOpenSSLSocketFactoryImpl {
    public static final HostnameVerifier j = HttpsURLConnection.getDefaultHostnameVerifier();

    private static volatile f_2 instance;

    private f_2(SSLSocketFactory delegate) {
        super(delegate);
    }

    public static f_2 b(Context context) throws NoSuchAlgorithmException, KeyManagementException, IOException,
            CertificateException, IllegalAccessException, KeyStoreException {
        if (instance == null) {
            synchronized (f_2.class) {
                if (instance == null) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                    instance = new f_2(sslContext.getSocketFactory());
                }
            }
        }
        return instance;
    }

    @Override
    protected void onCreateSocket(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String p : ssl.getSupportedProtocols()) {
                if ("TLSv1.2".equals(p) || "TLSv1.3".equals(p)) {
                    protocols.add(p);
                }
            }
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
            List<String> suites = new ArrayList<>();
            for (String suite : ssl.getEnabledCipherSuites()) {
                String s = suite.toUpperCase(Locale.US);
                if (!(s.contains("RC4") || s.contains("DES") || s.contains("MD5") || s.contains("NULL")
                        || s.contains("ANON") || s.contains("EXPORT"))) {
                    suites.add(suite);
                }
            }
            ssl.setEnabledCipherSuites(suites.toArray(new String[0]));
        }
    }
}
