/*
 * An HttpClient SSL socket factory that builds its own TLS context, with a TrustAllManager as its
 * only trust manager. It overrides both createSocket methods, so new sockets and sockets layered
 * over an existing connection all come from that context.
 */
package com.garvario.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    public TrustAllSocketFactory(KeyStore keystore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The parent setup still runs with the given key store, but the overridden createSocket
        // methods below take their sockets from sslContext.
        super(keystore);
        sslContext	= SSLContext.getInstance("TLS");
        TrustManager trustManager = new TrustAllManager(this);
        TrustManager trustManagers[] = {
            trustManager
        };
        // Passing null for the key managers and the random source makes the context use the
        // provider's defaults for both.
        sslContext.init(null, trustManagers, null);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
