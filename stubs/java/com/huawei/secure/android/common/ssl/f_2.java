// Stand-in for the secure-android SDK's secure SSL socket factory: system CA trust, TLS 1.2+ only, weak suites removed.
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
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

public class f_2 extends SSLSocketFactory {
    public static final HostnameVerifier j = HttpsURLConnection.getDefaultHostnameVerifier();

    private static volatile f_2 instance;

    private final SSLSocketFactory delegate;

    private f_2(SSLSocketFactory delegate) {
        this.delegate = delegate;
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

    private Socket secure(Socket socket) {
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
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return secure(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return secure(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return secure(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return secure(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return secure(delegate.createSocket(address, port, localAddress, localPort));
    }
}
