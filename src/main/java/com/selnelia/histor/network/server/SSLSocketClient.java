/*
 * Builds the SSLSocketFactory and HostnameVerifier for the device's HTTPS connection.
 * getInputStream supplies the bundled certificate or null, and getSSlSocketFactory turns that into
 * trust managers and a TLS context.
 */
package com.selnelia.histor.network.server;

import com.selnelia.histor.filesmodel.HSApplication;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS for the device's HTTPS port. The device has its own self-signed certificate: when the app
 * ships one (assets/CERT_ASSET) only it is trusted, otherwise any certificate is accepted, as the
 * other device clients do (Http.TrustAllCerts). Device addresses are IPs, so host names are not
 * checked.
 */
public class SSLSocketClient {
    private static final String TAG = "SSLSocketClient";
    private static final String CERT_ASSET = "device.cer";

    /** The bundled device certificate, or null when there is none. */
    public static InputStream getInputStream() {
        try {
            // Opens the file from the app's assets folder; a missing asset raises IOException,
            // which becomes null here.
            return HSApplication.getContext().getAssets().open(CERT_ASSET);
        } catch (IOException e) {
            return null;
        }
    }

    public static SSLSocketFactory getSSlSocketFactory(InputStream certificates) {
        try {
            TrustManager[] trustManagers;
            if (certificates == null) {
                trustManagers = new TrustManager[]{new TrustAll()};
            } else {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) starts an empty key store, which then holds only the certificates
                // read from the stream.
                keyStore.load(null);
                int i = 0;
                // The stream may hold several certificates, and each gets its own alias (device0,
                // device1 and so on), so none overwrites another.
                for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(certificates)) {
                    keyStore.setCertificateEntry("device" + i++, certificate);
                }
                certificates.close();
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialised with this store, the trust managers accept only chains that lead to
                // one of these certificates.
                factory.init(keyStore);
                trustManagers = factory.getTrustManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            KLog.e(TAG, "ssl setup failed " + e);
            // Any setup failure, such as a certificate that does not parse, is logged and rethrown
            // unchecked, so the caller building the client fails at once instead of getting null.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> true;
    }

    private static class TrustAll implements X509TrustManager {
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
    }
}
