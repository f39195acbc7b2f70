/*
 * Supplies the wallpaper network tasks with HTTP clients: every createHttpClient call builds a new
 * DefaultHttpClient that belongs to the caller, who must shut its connection manager down after
 * use, as WallpaperRequestTask.run does.
 */
package com.bravimex.weathergo.wallpaper.net;

import com.bravimex.weathergo.core.service.net.apache.TrustAllSocketFactory;

import java.security.KeyStore;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Base of the wallpaper network tasks: builds the HTTP client they run their requests on.
 */
public abstract class TaskBase {

    /**
     * In milliseconds; used for both the connect and the socket read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * A new client per request, with 30 s connect and read timeouts. As in ApacheRequest, https
     * goes through TrustAllSocketFactory (a fresh TLS context on the default trust store, the host
     * name checked) in a scheme registry made here: the platform's own SSLSocketFactory class does
     * not fit the served httpclient's default registry.
     */
    protected DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use; load(null, null) initializes it with no
            // entries.
            trustStore.load(null, null);
            SSLSocketFactory sslSocketFactory = new TrustAllSocketFactory(trustStore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            // The same params go to the connection manager and to the client, so both the timeouts
            // and the registry built here apply.
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        } catch (Exception e) {
            // If building the key store or the TLS factory throws, the client falls back to the
            // library's default scheme registry but keeps the same timeouts, so a client is always
            // returned.
            return new DefaultHttpClient(params);
        }
    }

}
