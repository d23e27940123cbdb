package com.zenvivio.liborbwebiot.request;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Some utilities for working with SSL and HTTPS.
 */
public class SslUtils {

    private static boolean isNotBlank(String input) {
        return input.trim().length() > 0;
    }

    /* CERTIFICATION verify */
    public static class CertTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        /**
         * Checks the server chain against the platform's default trust managers
         * and requires an auth type and a non-empty public key.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
            }

            if (!(chain.length > 0)) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }

            if (authType == null) {
                throw new CertificateException("checkServerTrusted: AuthType is null");
            }

            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                // A null KeyStore selects the platform's default trust store.
                tmf.init((KeyStore) null);
                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }

            PublicKey pubkey = chain[0].getPublicKey();
            String encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);
            if (!isNotBlank(encoded)) {
                throw new CertificateException("checkServerTrusted: Expected public key ");
            }
            // Otherwise, we're good
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Host name verifier that checks host names with the platform's default verifier.
     */
    public static class AllowAllHostnameVerifier implements HostnameVerifier {
        private static final HostnameVerifier PLATFORM_VERIFIER =
                HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            return PLATFORM_VERIFIER.verify(arg0, arg1);
        }
    }

    /**
     * Creates a TLS socket factory backed by {@link CertTrustManager};
     * returns null if it cannot be created.
     */
    public static SSLSocketFactory createTrustAllSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new CertTrustManager()}, new SecureRandom());
            ssfFactory = ctx.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

}
