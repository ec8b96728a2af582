/*
 * Lazily built singleton X509TrustManager that forwards every client and server check to a single
 * delegate chosen at construction. When the JKS keystore type is available, the constructor loads
 * a keystore from a file named trustedCerts into a SunX509/SunJSSE factory. Otherwise it uses the
 * platform's default factory initialised with the default trust store. A failed construction
 * leaves getInstance returning null, and the next call tries again.
 */
package com.tencent.ysdk.net;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 信任证书管理器
 */
public class CertTrustManager implements X509TrustManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CertTrustManager instance = null;

    X509TrustManager trustManager;

    /**
     * Constructor for CertTrustManager.
     */
    private CertTrustManager()
            throws Exception {
        super();
        TrustManagerFactory trustManagerFactory = null;
        KeyStore ks = null;
        try {
            // If the JKS type is unavailable, the error is printed and ks stays null, which
            // selects the default-factory branch below.
            ks = KeyStore.getInstance("JKS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ks != null) {
            FileInputStream in = null;
            try {
                in = new FileInputStream("trustedCerts");
                ks.load(in, "passphrase".toCharArray());
                trustManagerFactory = TrustManagerFactory.getInstance("SunX509",
                        "SunJSSE");
                trustManagerFactory.init(ks);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } else {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
        }

        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The first X509TrustManager among the factory's managers becomes the delegate. If there
        // is none, construction fails.
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) trustManagers[i];
                return;
            }
        }
        throw new Exception("Couldn't initialize");
    }

    /**
     * Method getAcceptedIssuers.
     *
     * @return X509Certificate[]
     */
    public X509Certificate[] getAcceptedIssuers() {
        return (this.trustManager.getAcceptedIssuers());
    }

    /**
     * Method checkClientTrusted.
     *
     * @param chain X509Certificate[]
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            this.trustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException certificateexception) {
            throw certificateexception;
        }
    }

    /**
     * Method checkServerTrusted.
     *
     * @param chain X509Certificate[]
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            // Chain validation is left entirely to the delegate, and its CertificateException
            // reaches the caller unchanged.
            this.trustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException certificateexception) {
            throw certificateexception;
        }
    }

    /**
     * Callers must handle null. A failed construction is printed but not cached, so each later
     * call retries it.
     */
    public static CertTrustManager getInstance() {
        if (instance == null) {
            synchronized (CertTrustManager.class) {
                if (instance == null) {
                    try {
                        instance = new CertTrustManager();
                    } catch (Exception e) {
                        e.printStackTrace();
                        instance = null;
                    }
                }
            }
        }
        return instance;
    }
}
