/*
 * Creates a TLS socket factory whose certificate checks are passed to the platform's default X509
 * trust manager. It also provides a hostname verifier that defers to HttpsURLConnection's default.
 * DefaultTrustManager looks up that default manager once, when each instance is constructed, and
 * forwards all three trust calls to it. A chain is therefore accepted exactly when the system
 * trust store accepts it.
 */
package com.branelix.ReviewPro.uitl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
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

public class SslUtils {

    public static class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    }

    public static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered.
            context.init(null, new TrustManager[]{new DefaultTrustManager()}, new SecureRandom());
            factory = context.getSocketFactory();
        } catch (Exception e) {

        }
        // Null when any step fails, including an IllegalStateException from DefaultTrustManager's
        // constructor, because the empty catch absorbs it; callers must check for null.
        return factory;
    }

    static public class DefaultTrustManager implements X509TrustManager {
        private final X509TrustManager delegate = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default CA certificates.
                tmf.init((KeyStore) null);
                // Returns the first X509 manager found; if there is none, the method throws below.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No default X509TrustManager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }
    }
}
