package com.bravimex.weathergo.core.service.model;

/**
 * Process-wide session overrides. While enabled is true, request building takes scheme, host and
 * method from here, and ApiClient picks its HTTP source by network.
 */
public class SessionConfig {

    private static final String TAG = SessionConfig.class.getName();

    private boolean enabled;
    private String method;
    private String scheme;
    private String host;
    private String network;

    private SessionConfig() {}

    public static SessionConfig getInstance() { return Holder.INSTANCE; }

    /**
     * The holder defers creation until the first getInstance call, and JVM class initialization
     * runs that creation once.
     */
    private static class Holder {
        private static SessionConfig INSTANCE = new SessionConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMethod() {
        return method;
    }

    /**
     * While enabled is set, this must name an ApiRequest.HttpMethod constant such as POST, or
     * HttpMethod.valueOf throws.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
