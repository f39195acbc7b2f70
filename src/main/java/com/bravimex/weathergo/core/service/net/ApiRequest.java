/*
 * Describes one HTTP call, with scheme, host, path segments, query parameters, headers and method,
 * and renders it as a URL. Subclasses supply build(), which ApiClient calls before handing the
 * request to an HttpSource. The constructor creates the three collections empty, and their getters
 * return them live, so a change made through a getter changes the request.
 */
package com.bravimex.weathergo.core.service.net;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiRequest {

    protected int port;
    protected String scheme;
    protected String host;

    protected List<String> pathSegments = null;
    protected Map<String, String> queryParams = null;
    protected Map<String, String> headers = null;

    protected HttpMethod method = HttpMethod.GET;

    public ApiRequest(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
        pathSegments = new ArrayList<>();
        queryParams = new HashMap<>();
        headers = new HashMap<>();
    }

    public enum HttpMethod {
        GET("GET"),
        POST("POST");

        private String value;

        HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public int getPort() { return port; }

    public ApiRequest setPort(int port) {
        this.port = port;
        return this;
    }

    public ApiRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public ApiRequest addPathSegment(String seg) {
        pathSegments.add(seg);
        return this;
    }

    public ApiRequest addQueryParam(String key, String value) {
        // A repeated key replaces the earlier value, since the map keeps one value per key.
        queryParams.put(key, value);
        return this;
    }

    public ApiRequest addQueryParam(String key, int value) {
        queryParams.put(key, String.valueOf(value));
        return this;
    }

    public String getQueryParam(String key) {
        return queryParams.get(key);
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Same effect as setMethod, but without returning the request for chaining.
     */
    public void applyMethod(HttpMethod method) {
        this.method = method;
    }

    public abstract ApiRequest build();

    public ApiRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String toUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme(scheme)
                .encodedAuthority(host);

        if (pathSegments.size() > 0) {
            for (int i = 0; i < pathSegments.size(); i++) {
                builder.appendEncodedPath(pathSegments.get(i));
            }
        }

        // Query parameters go into the URL only for GET requests.
        if (method == HttpMethod.GET) {
            if (queryParams.size() > 0) {
                for (String key : queryParams.keySet()) {
                    builder.appendQueryParameter(key, queryParams.get(key));
                }
            }
        }

        return builder.build().toString();
    }

}
