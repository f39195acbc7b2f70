package com.bravimex.weathergo.wallpaper.net;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Base of the wallpaper network tasks: builds the HTTP client they run their requests on.
 */
public abstract class TaskBase {

    private static final int TIMEOUT = 30 * 1000;

    /**
     * A new client per request, with 30 s connect and read timeouts; https servers are checked
     * against the default trust store.
     */
    protected DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }

}
