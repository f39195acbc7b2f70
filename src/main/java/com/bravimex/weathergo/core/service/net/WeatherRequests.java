/*
 * Factory for the weather service's API requests. Each starts from BaseRequest with https, the
 * authority from NetworkConfig, a leading WeatherRest segment and POST. Forecast and city queries
 * use SignedRequest, whose build adds uuid, timestamp, token and signature headers; the whitelist
 * and uuid calls are unsigned. build reads SessionConfig each time it runs, so overrides apply to
 * every request built while a session is enabled.
 */
package com.bravimex.weathergo.core.service.net;

import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.core.service.util.SignatureDigest;
import com.bravimex.weathergo.core.service.util.UuidCodec;
import com.bravimex.weathergo.core.service.model.SessionConfig;
import com.bravimex.weathergo.core.service.net.okhttp.OkHttpRequest;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WeatherRequests {

    private static final String TAG = WeatherRequests.class.getName();
    /**
     * ApiClient loads this class by name when no session is enabled.
     */
    public static final String CLIENT_CLASS_NAME = OkHttpRequest.class.getName();
    /**
     * Every request built here starts with this method unless an enabled session replaces it in
     * build.
     */
    public static final ApiRequest.HttpMethod DEFAULT_METHOD = ApiRequest.HttpMethod.POST;

    public static ApiRequest forecastRequest(String woeid, String lang, int channelType) {
        // Each query sets its own port. channelType goes in as a decimal string, and this query
        // names its language parameter language, while the city queries use lang.
        return new SignedRequest()
                .setPort(4101)
                .addPathSegment("v3/queryForecastByWoeid")
                .addQueryParam("woeid", woeid)
                .addQueryParam("language", lang)
                .addQueryParam("channelType", channelType);
    }

    public static ApiRequest cityByTextRequest(String text, String lang, int channelType) {
        return new SignedRequest()
                .setPort(4097)
                .addPathSegment("v3/queryCityByText")
                .addQueryParam("text", text)
                .addQueryParam("lang", lang)
                .addQueryParam("channelType", channelType);
    }

    public static ApiRequest cityByWoeidRequest(String woeid, String lang, int channelType) {
        return new SignedRequest()
                .setPort(4098)
                .addPathSegment("v3/queryCityByWoeid")
                .addQueryParam("woeid", woeid)
                .addQueryParam("lang", lang)
                .addQueryParam("channelType", channelType);
    }

    public static ApiRequest cityByLonLatRequest(String lat, String lon, String lang, int channelType) {
        return new SignedRequest()
                .setPort(4099)
                .addPathSegment("v3/queryCityByLonAndLat")
                .addQueryParam("lat", lat)
                .addQueryParam("lon", lon)
                .addQueryParam("lang", lang)
                .addQueryParam("channelType", channelType);
    }

    public static ApiRequest hotCityRequest(String cityType, String countryCode, String lang, int channelType) {
        return new SignedRequest()
                .setPort(4100)
                .addPathSegment("v3/loadHotCityInfo")
                .addQueryParam("cityType", cityType)
                .addQueryParam("countryCode", countryCode)
                .addQueryParam("lang", lang)
                .addQueryParam("channelType", channelType);
    }

    public static ApiRequest whitelistRequest() {
        NetworkConfig networkConfig = NetworkConfig.getInstance();
        // The uuid is the two NetworkConfig parts joined and passed through UuidCodec.encode, the
        // same value SignedRequest sends as x-uuid.
        String encoded = UuidCodec.encode(networkConfig.getUuidUu() + networkConfig.getUuidId());
        return new BaseRequest()
                .addPathSegment("auth/whitelist")
                .addQueryParam("uuid", encoded);
    }

    /**
     * Takes a uuid the caller has already encoded; no headers or signature are added.
     */
    public static ApiRequest uuidRequest(String encoded) {
        return new BaseRequest()
                .addPathSegment("auth/uuid")
                .addQueryParam("uuid", encoded);
    }

    private static class BaseRequest extends ApiRequest {

        BaseRequest() {
            // An enabled session replaces this scheme and host in build.
            super("https", NetworkConfig.getInstance().getAuthority());
            addPathSegment("WeatherRest");
            this.setMethod(DEFAULT_METHOD);
        }

        @Override
        public ApiRequest build() {
            SessionConfig sessionConfig = SessionConfig.getInstance();
            if (sessionConfig.isEnabled()) {
                setScheme(sessionConfig.getScheme());
                // A null session method throws NullPointerException and an unknown name throws
                // IllegalArgumentException; neither is caught in ApiClient's session branch.
                applyMethod(ApiRequest.HttpMethod.valueOf(sessionConfig.getMethod()));
                setHost(sessionConfig.getHost());
            }
            return this;
        }
    }

    private static class SignedRequest extends BaseRequest {

        @Override
        public ApiRequest build() {
            // Session overrides come first because the signature covers the method, which the
            // session may change.
            super.build();
            NetworkConfig networkConfig = NetworkConfig.getInstance();

            String encoded = UuidCodec.encode(networkConfig.getUuidUu() + networkConfig.getUuidId());
            addHeader("x-uuid", encoded);
            // The millisecond timestamp is taken at build time, so each build gives a new
            // signature.
            addHeader("x-timestamp", String.valueOf(System.currentTimeMillis()));
            addHeader("x-token", networkConfig.getToken());
            addHeader("x-signature", computeSignature(this));
            return this;
        }

        // Digest over path, method, sorted x- headers and sorted non-language query params.
        private String computeSignature(ApiRequest request) {
            StringBuilder builder = new StringBuilder();
            builder.append("/");
            List<String> pathsegs = request.getPathSegments();
            for (int i = 0; i < pathsegs.size(); i++) {
                builder.append(pathsegs.get(i)).append("/");
            }
            // Drops the trailing slash the loop leaves; with no segments it would drop the leading
            // slash instead.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(request.getMethod().getValue());

            Map<String, String> headers = request.getHeaders();
            List<String> headerKeys = new ArrayList<>();
            if (headers.size() > 0) {
                for (String key : headers.keySet()) {
                    if ("x-uuid".equals(key)
                            || "x-timestamp".equals(key)
                            || "x-token".equals(key)) {
                        headerKeys.add(key);
                    }
                }
                Collections.sort(headerKeys);
                for (String key : headerKeys) {
                    builder.append(key).append("=").append(headers.get(key) == null ? "" : headers
                            .get(key));
                }
            }

            Map<String, String> params = request.getQueryParams();
            List<String> paramKeys = new ArrayList<>();
            if (params.size() > 0) {
                paramKeys.addAll(params.keySet());
                Collections.sort(paramKeys);
                for (String key : paramKeys) {
                    if ("lang".equals(key) || "language".equals(key)) continue;
                    builder.append(key).append("=").append(params.get(key) == null ? "" : params.get
                            (key));
                }
            }

            // On DigestException the trace is printed and null is returned, so build adds a null
            // x-signature header.
            String signature = null;
            try {
                signature = SignatureDigest.digest(builder.toString());
            } catch (DigestException e) {
                e.printStackTrace();
            }
            return signature;
        }

    }

}
