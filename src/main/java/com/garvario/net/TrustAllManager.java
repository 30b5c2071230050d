/*
 * An X509TrustManager that hands every client and server check, and the list of accepted issuers,
 * to the platform's default trust manager. A chain is therefore accepted or rejected exactly as
 * the default would decide. TrustAllSocketFactory installs it in its TLS context.
 */
package com.garvario.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory owner;
    // Platform trust manager that performs the actual certificate validation
    private final X509TrustManager systemTrustManager;

    TrustAllManager(TrustAllSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        owner = factory;
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        trustManagerFactory.init((KeyStore) null);
        // Takes the first manager the factory returns and casts it; if that manager were not an
        // X509TrustManager, this line would throw ClassCastException.
        systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
    }

    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }

    public void checkClientTrusted(X509Certificate certificates[], String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(certificates, authType);
    }

    public void checkServerTrusted(X509Certificate certificates[], String authType) throws CertificateException {
        systemTrustManager.checkServerTrusted(certificates, authType);
    }
}
