/*
 * Performs one HTTP call through OkHttp for an ApiRequest and returns a Reader over the response
 * body. The constructor sets 30-second connect, read and write timeouts and, for https, limits TLS
 * to the suites from buildTlsSpec. openReader builds the request from buildFormBody and
 * buildHeaders and executes it synchronously. It then applies the same jwt-status rejection rule
 * as ApacheRequest.
 */
package com.bravimex.weathergo.core.service.net.okhttp;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.bravimex.weathergo.core.service.exception.ServiceException;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.HttpSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpRequest implements HttpSource {
	public static final String libraryName = "OkHttp".toLowerCase();
	private OkHttpClient client;
	private ApiRequest requestConfig;
	private Call call;

	public OkHttpRequest(ApiRequest requestConfig) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(
				30000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS)
				.writeTimeout(30000L, TimeUnit.MILLISECONDS);
		// Setting connectionSpecs replaces OkHttp's defaults, so this client can only negotiate
		// these suites. Since CLEARTEXT is not in the list, a plain http request through it would
		// be refused.
		if (requestConfig.getScheme().equalsIgnoreCase("https")) {
			builder.connectionSpecs(Collections.singletonList(buildTlsSpec()));
		}
		client = builder.build();
		this.requestConfig = requestConfig;
	}

	// Four JDK-supported GCM suites.
	private ConnectionSpec buildTlsSpec() {
		// Built on MODERN_TLS, so its TLS versions are kept while cipherSuites replaces its suite
		// list.
		return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).cipherSuites(
				CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
				CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
				CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
				CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384).build();
	}

	@Override
	public Reader openReader() throws IOException {
		Reader reader  = null;
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(requestConfig.toUrl());
		RequestBody body = buildFormBody();
		// The HTTP method follows the body, not the configured method: a POST with no query
		// parameters gets a null body and goes out as a GET.
		if (body != null) {
			requestBuilder.post(body);
		} else {
			requestBuilder.get();
		}

		Headers headers = buildHeaders();
		if (headers != null) {
			// headers replaces the builder's whole header set. When no Accept-Encoding is set
			// here, OkHttp adds its own and unzips gzip bodies transparently.
			requestBuilder.headers(headers);
		}

		Request request = requestBuilder.build();

		Logger.debug(CLASS_NAME, "<<<execute>>> <OkHttp> %s", request.toString());

		call = client.newCall(request);

		Response response = call.execute();
		// isSuccessful covers any 2xx code. Anything else closes the response and throws
		// IOException, so a failed status never yields a null reader.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		} else {
			Headers responseHeaders = response.headers();
			int jwt_status_int = 0;
			String jwt_status_String = responseHeaders.get("jwt-status");
			if (!TextUtils.isEmpty(jwt_status_String)) {
				// A non-numeric value throws NumberFormatException out of openReader.
				jwt_status_int = Integer.valueOf(jwt_status_String);
			}
			String jwt_message_String = responseHeaders.get("jwt-message");

			Logger.debug(CLASS_NAME, "==> Header[%d, %s]", jwt_status_int,
					jwt_message_String);

			// Matches -999 and -1000 to -1999, because integer division truncates toward zero. A
			// match closes the response and throws ServiceException -4000 with the jwt-message
			// header.
			if (jwt_status_int == -999 || jwt_status_int / -1000 == 1) {
				response.close();
				throw new ServiceException(-4000, jwt_message_String);
			} else {
				if (response.body() != null) {
					ResponseBody responseBody = response.body();
					if (responseBody != null) {
						InputStream responseStream = responseBody.byteStream();
						// No charset is passed, so the body is decoded with the platform default
						// charset.
						reader = new InputStreamReader(responseStream);
					}
				}
			}
		}

		return reader;
	}

	/**
	 * Does nothing: the response body, and with it the connection, stays open until the returned
	 * reader is closed.
	 */
	@Override
	public void release() {
		
	}

	/**
	 * Returns a form body for a POST with at least one query parameter, otherwise null, which
	 * openReader turns into a GET.
	 */
	public RequestBody buildFormBody() {
		FormBody formBody = null;
		Map<String, String> formMap = requestConfig.getQueryParams();
		if (requestConfig.getMethod() == ApiRequest.HttpMethod.POST
				&& formMap.size() > 0) {
			FormBody.Builder builder = new FormBody.Builder();
			for (String key : formMap.keySet()) {
				String value = formMap.get(key);
				builder.add(key, value);
			}
			formBody = builder.build();
		}
		
		return formBody;
	}

	/**
	 * Returns null for an empty map, which leaves the request builder's default headers in place.
	 */
	public Headers buildHeaders() {
		Headers headers = null;
		Map<String, String> headerString = requestConfig.getHeaders();
		if (headerString.size() > 0) {
			Headers.Builder builder = new Headers.Builder();
			for (String headerKey : headerString.keySet()) {
				builder.add(headerKey, headerString.get(headerKey));
			}
			headers = builder.build();
		}
		return headers;
	}

}
