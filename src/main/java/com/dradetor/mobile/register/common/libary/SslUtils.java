/*
 * Installs process-wide defaults for HttpsURLConnection: a TLS SSLContext whose single trust
 * manager accepts every certificate chain, and a host name verifier that returns true for every
 * name.
 */
package com.dradetor.mobile.register.common.libary;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Lets HttpsURLConnection accept any certificate and host name, for the servers without a trusted chain. */
public class SslUtils {

    /**
     * Each call builds a new context and replaces the previous defaults; errors from getInstance
     * or init propagate to the caller.
     */
    public static void ignoreSsl() throws Exception {
        TrustManager[] trustAll = new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave those parts to the provider's defaults;
        // only the trust managers are replaced.
        sc.init(null, trustAll, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
