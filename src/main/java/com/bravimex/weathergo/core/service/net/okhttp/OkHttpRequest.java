package com.bravimex.weathergo.core.service.net.okhttp;

import a.ad;
import a.ah;
import a.ai;
import a.ak;
import a.al;
import a.f;
import a.i;
import a.n;
import a.x;
import a.z;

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
	private ad client;
	private ApiRequest requestConfig;
	private f call;

	public OkHttpRequest(ApiRequest requestConfig) {
		// All three timeouts are 30 000 ms (30 s), the same as the Apache client.
		ad.a_2 builder = new ad.a_2().a(
				30000L, TimeUnit.MILLISECONDS).b(30000L, TimeUnit.MILLISECONDS)
				.c(30000L, TimeUnit.MILLISECONDS);
		if (requestConfig.getScheme().equalsIgnoreCase("https")) {
			// Only https requests get the spec list from buildTlsSpec; plain http skips this call.
			builder.a(Collections.singletonList(buildTlsSpec()));
		}
		client = builder.a();
		this.requestConfig = requestConfig;
	}

	private n buildTlsSpec() {
		return new n.a_2(n.a_5).a(i.aX, i.ay, i.aG, i.ag).a();
	}

	@Override
	public Reader openReader() throws IOException {
		Reader reader  = null;
		ah.a_2 builder_2 = new ah.a_2();
		builder_2.a(requestConfig.toUrl());
		ai body = buildFormBody();
		if (body != null) {
			builder_2.a(body);
		} else {
			builder_2.a();
		}

		z headers = buildHeaders();
		if (headers != null) {
			builder_2.a(headers);
		}

		ah request = builder_2.b();

		Logger.debug(CLASS_NAME, "<<<execute>>> <OkHttp> %s", request.toString());

		call = client.a(request);

		ak response = call.a();
		if (!response.c()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		} else {
			z responseHeaders = response.e();
			int jwt_status_int = 0;
			String jwt_status_String = responseHeaders.a("jwt-status");
			if (!TextUtils.isEmpty(jwt_status_String)) {
				jwt_status_int = Integer.valueOf(jwt_status_String);
			}
			String jwt_message_String = responseHeaders.a("jwt-message");

			Logger.debug(CLASS_NAME, "==> Header[%d, %s]", jwt_status_int,
					jwt_message_String);

			// This is the same jwt rule as the Apache path: -999, or -1000 through -1999, throws
			// ServiceException -4000.
			if (jwt_status_int == -999 || jwt_status_int / -1000 == 1) {
				throw new ServiceException(-4000, jwt_message_String);
			} else {
				if (response.f() != null) {
					al responseBody = response.f();
					if (responseBody != null) {
						InputStream responseStream = responseBody.b();
						// No charset is given, so the platform default charset decodes the body.
						reader = new InputStreamReader(responseStream);
					}
				}
			}
		}

		return reader;
	}

	@Override
	public void release() {
		
	}

	/**
	 * Returns null unless the method is POST and there is at least one param.
	 */
	public ai buildFormBody() {
		x formBody = null;
		Map<String, String> formMap = requestConfig.getQueryParams();
		if (requestConfig.getMethod() == ApiRequest.HttpMethod.POST
				&& formMap.size() > 0) {
			x.a_2 builder = new x.a_2();
			for (String key : formMap.keySet()) {
				String value = formMap.get(key);
				builder.a(key, value);
			}
			formBody = builder.a();
		}
		
		return formBody;
	}

	/**
	 * Returns null for an empty header map, and then no headers are set on the request.
	 */
	public z buildHeaders() {
		z headers = null;
		Map<String, String> headerString = requestConfig.getHeaders();
		if (headerString.size() > 0) {
			z.a_2 builder = new z.a_2();
			for (String headerKey : headerString.keySet()) {
				builder.a(headerKey, headerString.get(headerKey));
			}
			headers = builder.a();
		}
		return headers;
	}

}
