/*
 * Wraps an SSLSocketFactory and narrows the enabled cipher suites of each socket passed to
 * onCreateSocket. It drops any suite whose name contains RC4, DES, MD5, NULL or ANON and keeps the
 * rest in their original order.
 */
package com.huawei.parentcontrol.utils.net;

import com.huawei.android.org.conscrypt.HwOpenSSLSocketFactoryImpl;
import com.huawei.parentcontrol.utils.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL套接字工厂，创建套接字时过滤不安全的加密套件
 * 
 */

public class SkynetSSLSocketFactory extends HwOpenSSLSocketFactoryImpl {

    /**
     * Takes the socket factory of an initialized SSLContext; HttpsUtils passes the one from its
     * TLS context.
     */
    public SkynetSSLSocketFactory(SSLSocketFactory factory) {
        super(factory);
    }

    /**
     * This factory itself, which filters the cipher suites of every socket it creates.
     */
    public SSLSocketFactory getOpenSSLSocketFactory() {
        return this;
    }

    protected void onCreateSocket(Socket socket) {
        Logger.d("SkynetSSLSocketFactory", "enter setEnableSafeCipherSuites");
        // Plain sockets have no cipher suites, so they are left untouched.
        if (!(socket instanceof SSLSocket)) {
            Logger.e("SkynetSSLSocketFactory", "socket is not instanceof SSLSocket");
            return;
        }
        SSLSocket sslsock = (SSLSocket) socket;
        // 保存安全的套件
        List<String> cipherSuiteList;
        String[] cipherSuites = sslsock.getEnabledCipherSuites();
        // A null or empty list is left as is rather than replaced.
        if (null == cipherSuites || cipherSuites.length == 0) {
            Logger.w("SkynetSSLSocketFactory", "Current enabled cipherSuites is invalid!");
            return;
        }

        cipherSuiteList = new ArrayList<String>();
        // RC4算法不安全，删除所有RC4套件
        // DES相关的套件安全性不足
        // 证书不做签名或者签名方式是作攻击证书也会得到一致签名结果的MD5签名，不安全
        // 无任何实际密码对应的套件都不安全，为空套件具备同样的问题，一样不安全

        for (String cipherSuite : cipherSuites) {
            // Upper-cased with Locale.US so the match ignores case under any default locale. For
            // example, TLS_RSA_WITH_3DES_EDE_CBC_SHA is dropped for DES, while
            // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 is kept.
            String cipherSuiteTemp = cipherSuite.toUpperCase(Locale.US);
            if (!(

            cipherSuiteTemp.contains("RC4") 

            || cipherSuiteTemp.contains("DES")
                    || cipherSuiteTemp.contains("MD5") 

                    || cipherSuiteTemp.contains("NULL")
                    || cipherSuiteTemp.contains("ANON"))) {
                // Keeps the original spelling, not the upper-cased copy.
                cipherSuiteList.add(cipherSuite);
            }

        }

        // If every suite matched a filter word, an empty array is set.
        sslsock.setEnabledCipherSuites(cipherSuiteList.toArray(
            new String[cipherSuiteList.size()]));

    }
}
