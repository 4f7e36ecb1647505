/*
 * createSslHolder is the one way to get a holder. It builds the platform's default trust manager
 * factory, takes its X.509 trust manager, makes a TLSv1.2 context from it and keeps the context's
 * socket factory together with that manager. Each call builds a new context.
 */
package io.mpos.core.common.obfuscated;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS setup of the SDK's HTTP client: a TLS context whose trust manager is the
 * platform's, for the backend's certificates.
 */
public final class SslContextFactory {

    private SslContextFactory() {
    }

    /**
     * A socket factory with the trust manager it was made from; OkHttp needs both together.
     */
    public static final class SslHolder {

        private final SSLSocketFactory sslFactory;
        private final X509TrustManager x509TrustManager;

        private SslHolder(SSLSocketFactory sslFactory, X509TrustManager x509TrustManager) {
            this.sslFactory = sslFactory;
            this.x509TrustManager = x509TrustManager;
        }

        public static SslHolder createSslHolder() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X.509 manager the factory offers is used; if there is none, a
            // KeyStoreException is thrown.
            for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) candidate;
                    break;
                }
            }
            if (trustManager == null) {
                throw new KeyStoreException("No X509 trust manager available");
            }
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // With no key managers, no client certificate is offered, and a null random source
            // lets the provider pick its default.
            context.init(null, new TrustManager[]{trustManager}, null);
            // The manager object returned with the factory is the same one the context trusts.
            return new SslHolder(context.getSocketFactory(), trustManager);
        }

        public SSLSocketFactory getSslFactory() {
            return sslFactory;
        }

        public X509TrustManager getX509TrustManager() {
            return x509TrustManager;
        }
    }
}
