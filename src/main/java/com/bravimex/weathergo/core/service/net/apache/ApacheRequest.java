/*
 * Performs one HTTP call through the Apache HttpClient for an ApiRequest and returns a Reader over
 * the response body. The constructor builds the client. openReader builds a GET or POST from the
 * request config, executes it, checks the jwt-status header and passes the entity to readResponse.
 * readResponse unwraps gzip, found either from Content-Encoding or by peeking at the first two
 * bytes. The client, config and last request are kept in fields. release shuts down the client's
 * connection manager, and openReader calls it on rejected or non-200 responses.
 */
package com.bravimex.weathergo.core.service.net.apache;

import android.text.TextUtils;

import com.bravimex.weathergo.core.service.exception.ServiceException;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.HttpSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class ApacheRequest implements HttpSource {

	private HttpClient httpClient;
	private ApiRequest requestConfig;
	private HttpRequestBase request;
	/**
	 * Lower-cased when the class loads, so the value is "apache".
	 */
	public static final String libraryName = "Apache".toLowerCase();

	public ApacheRequest(ApiRequest requestConfig) {
		this.requestConfig = requestConfig;
		httpClient = createHttpClient();
		// For https the client comes from createHttpClient. Any other scheme gets a plain
		// DefaultHttpClient with the same 30-second connect and read timeouts.
		if (requestConfig.getScheme().equalsIgnoreCase("https")) {
			httpClient = createHttpClient();
		} else {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			httpClient = new DefaultHttpClient(params);
		}
	}

	/**
	 * Builds a client whose connection manager registers http on port 80 and https on port 443
	 * through TrustAllSocketFactory, with HTTP/1.1, a UTF-8 content charset and 30-second
	 * timeouts. If any step throws, such as keystore setup, it falls back to a default client with
	 * none of these settings.
	 */
	public static HttpClient createHttpClient() {
		HttpClient httpClient = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with a null stream sets up an empty keystore; a KeyStore can't be used until
			// load has been called.
			trustStore.load(null, null);

			SSLSocketFactory sslSocketFactory = new TrustAllSocketFactory(
					trustStore);
			sslSocketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			// The timeouts go on the same params object that is handed to the client, so they
			// apply even though the connection manager was built first.
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			httpClient = new DefaultHttpClient();
		}

		return httpClient;

	}

	@Override
	public Reader openReader() throws IOException {
		Reader net_back = null;
		StringBuilder urlBulder = new StringBuilder();
		List<String> paths = requestConfig.getPathSegments();
		if (paths != null && paths.size() > 0) {
			for (String path : paths) {
				urlBulder.append(path).append("/");
			}
			urlBulder.deleteCharAt(urlBulder.length() - 1);
		}

		// Form parameters go into the body only for POST; a GET uses the URL from toUrl as it is.
		if (requestConfig.getMethod() == ApiRequest.HttpMethod.POST) {
			HttpPost postRequest = new HttpPost(requestConfig.toUrl());
			HttpEntity formEntity = buildFormEntity();
			if (formEntity != null) {
				postRequest.setEntity(formEntity);
			}
			request = postRequest;
		} else {
			HttpGet getRequest = new HttpGet(requestConfig.toUrl());
			request = getRequest;
		}

		Map<String, String> headerString = requestConfig.getHeaders();
		// Accept-Encoding is added only when the config has at least one header, so a request with
		// no headers does not ask for compression; readResponse still detects gzip either way.
		if (headerString != null && headerString.size() > 0) {
			for (String key : headerString.keySet()) {
				request.addHeader(key, headerString.get(key));
			}
			request.addHeader("Accept-Encoding", "gzip,deflate");
		}

		Logger.debug(CLASS_NAME,
				"<<<execute>>> <HttpClient> Request{method=%s, url=%s}",
				request.getMethod(), request.getURI().toString());

		HttpResponse response = httpClient.execute(request);

		// Only status 200 is read. Any other status, including other 2xx codes, releases the
		// connection and returns null instead of throwing.
		if (response.getStatusLine().getStatusCode() == 200) {
			int jwt_status_int = 0;
			if (response.getHeaders("jwt-status") != null
					&& response.getHeaders("jwt-status").length > 0) {
				// A non-numeric jwt-status value makes Integer.valueOf throw NumberFormatException
				// out of this method.
				jwt_status_int = Integer.valueOf(response
						.getHeaders("jwt-status")[0].getValue());
			}

			String jwt_message_String = null;
			if (response.getHeaders("jwt-message") != null
					&& response.getHeaders("jwt-message").length > 0) {
				jwt_message_String = response.getHeaders("jwt-message")[0]
						.getValue();
			}
			Logger.debug(CLASS_NAME, "==> Header[%d, %s]", jwt_status_int,
					jwt_message_String);

			// Integer division truncates toward zero, so the second test matches -1000 to -1999:
			// -1500 / -1000 is 1, while -999 / -1000 is 0 and -2000 / -1000 is 2. These values and
			// -999 end the call with ServiceException code -4000, carrying the jwt-message header,
			// which may be null.
			if (jwt_status_int == -999 || jwt_status_int / -1000 == 1) {
				release();
				throw new ServiceException(-4000, jwt_message_String);
			} else {
				// The connection manager stays open here because the returned reader still reads
				// from the live connection; calling release before the reader is consumed would
				// close the stream under it.
				net_back = readResponse(response);
			}
		} else {
			release();
		}
		return net_back;
	}

	@Override
	public void release() {
		// Shutting down the connection manager closes all its connections, so this client can't
		// execute further requests afterwards.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Wraps the entity stream in a UTF-8 reader. It decompresses the stream when the
	 * Content-Encoding header mentions gzip or, failing that, when the body starts with the gzip
	 * magic bytes.
	 */
	protected Reader readResponse(HttpResponse response) throws IOException {
		InputStream is = response.getEntity().getContent();
		Reader reader = null;
		if (isGzipEncoded(response.getEntity())) {
			Logger.debug(CLASS_NAME, "ContentEncoding:gzip by headerContentEncoding");
			GZIPInputStream gis = new GZIPInputStream(is);
			reader = new InputStreamReader(gis, "UTF-8");

		} else {
			// Reparing the input stream for gzip content
			BufferedInputStream bis = new BufferedInputStream(is);
			// The two-byte mark lets reset rewind after the peek, so the decoder or reader then
			// sees the body from its first byte.
			bis.mark(2);
			// read the first 2 bytes
			byte[] headerBytes = new byte[2];
			int read_count = bis.read(headerBytes);
			// reset input stream
			bis.reset();

			// check if it is gzip stream (magic bytes 0x1f 0x8b)
			int headerValue = readBigEndianShort(headerBytes);
			// For bytes 0x1f 0x8b, readBigEndianShort gives 0x1f << 8 | 0x8b = 7936 + 139 = 8075.
			// An empty body reads -1 and falls through to the plain reader.
			if (read_count != -1&& headerValue == 8075) {
				Logger.debug(CLASS_NAME, "ContentEncoding:gzip by headerData");
				GZIPInputStream gzis = new GZIPInputStream(bis);
				reader = new InputStreamReader(gzis, "UTF-8");
			} else {
				Logger.debug(CLASS_NAME, "ContentEncoding:none");
				reader = new InputStreamReader(bis, "UTF-8");
			}
			
			
		}
		return reader;
	}

	private int readBigEndianShort(byte[] bytes) {
		// The second byte is masked to stop sign extension: 0x8b as a Java byte is -117, and
		// unmasked it would set all the high bits.
		return ((bytes[0] << 8) | (bytes[1] & 0xff));
	}

	private boolean isGzipEncoded(HttpEntity entity) {
		// The match ignores case and checks for a substring, so a value such as "x-gzip" also
		// counts.
		return entity != null && entity.getContentEncoding() != null
                && !TextUtils.isEmpty(entity.getContentEncoding().getValue())
                && entity.getContentEncoding().getValue().toLowerCase().contains("gzip");
	}

	/**
	 * Returns a UTF-8 URL-encoded form of the query parameters for a POST with at least one
	 * parameter. Otherwise it returns null, including when UTF-8 encoding is unavailable.
	 */
	public HttpEntity buildFormEntity() {
		Map<String, String> formMap = requestConfig.getQueryParams();
		if (requestConfig.getMethod() == ApiRequest.HttpMethod.POST
				&& formMap.size() > 0) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (String key : formMap.keySet()) {
				String value = formMap.get(key);
				nvps.add(new BasicNameValuePair(key, value));
			}
			try {
				UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				return uefe;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
