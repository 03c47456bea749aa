/*
 * Trust manager that delegates to a platform one built from the Android system CA store, with one
 * exception. A server chain rejected only because a certificate is expired or not yet valid is
 * accepted; this is found by walking the exception's cause chain. Any other certificate error is
 * rethrown.
 */
package com.huawei.parentcontrol.utils.net;

import com.android.org.conscrypt.TrustManagerImplEx;
import com.huawei.parentcontrol.utils.Logger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * https 证书管理
 * 
 */
public class SkynetTrustManager implements X509TrustManager {

    /**
     * Set once in the constructor; it stays null if the CA store cannot be loaded, because that
     * exception is only logged.
     */
    private X509TrustManager tm = null;

    public SkynetTrustManager() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            // A null stream and password load the platform store as installed on the device.
            keyStore.load(null, null);
            tm = TrustManagerImplEx.newInstance(keyStore);
        } catch (Exception e) {
            Logger.e("SkynetTrustManager", "SkynetTrustManager->", e);
        }
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        Logger.d("SkynetTrustManager", "checkClientTrusted->authType=" + authType);
        tm.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // 证书过期或未生效时不抛异常，其他证书异常照常抛出
        try {
            Logger.w("SkynetTrustManager", "checkServerTrusted->authType=" + authType);
            tm.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Checks the exception itself and then each cause in turn. A CertificateException
            // wrapping a CertificateExpiredException is therefore also accepted without throwing.
            for (Throwable t = e; t != null; t = t.getCause()) {
                // 证书过期和证书未到可生效时间等同于无效，但不抛出异常  
                if (t instanceof CertificateExpiredException 
                        || t instanceof CertificateNotYetValidException) {
                    return;
                }
            }
            Logger.e("SkynetTrustManager", 
                    "checkServerTrusted->CertificateException real error and throw it.");
            // The original exception is rethrown unchanged.
            throw e;
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return tm.getAcceptedIssuers();
    }
}
