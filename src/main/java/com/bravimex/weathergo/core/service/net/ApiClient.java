/*
 * Runs one HTTP exchange and turns its body or its failure into a ResultData. The constructor
 * builds the request and picks an HttpSource for it. execute opens the reader, parses the JSON
 * envelope with the caller's type for data, maps each kind of exception to a numeric code and
 * releases the source in a finally block. fetchReader returns the open reader and leaves the
 * source open, so the caller must call release once the reader is consumed.
 */
package com.bravimex.weathergo.core.service.net;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.util.io.CharsetReader;
import com.bravimex.weathergo.core.service.exception.ServiceException;
import com.bravimex.weathergo.core.service.model.SessionConfig;
import com.bravimex.weathergo.core.service.net.apache.ApacheRequest;
import com.bravimex.weathergo.core.service.net.okhttp.OkHttpRequest;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLHandshakeException;

public class ApiClient {

    private static final String TAG = ApiClient.class.getName();

    private HttpSource source;

    // Picks the HTTP implementation from the session, else the default class via reflection.
    public ApiClient(ApiRequest request) {
        SessionConfig sessionConfig = SessionConfig.getInstance();
        if (sessionConfig.isEnabled()) {
            // The comparison ignores case. Any other network value, including null, selects
            // ApacheRequest.
            if (OkHttpRequest.libraryName.equalsIgnoreCase(sessionConfig.getNetwork())) {
                // build() runs inside each branch, so the source only ever receives the finished
                // request.
                source = new OkHttpRequest(request.build());
            } else {
                source = new ApacheRequest(request.build());
            }
        } else {
            try {
                Class<?>[] paramTypes = { ApiRequest.class };
                // Looks up the class named by WeatherRequests.CLIENT_CLASS_NAME and its
                // constructor taking an ApiRequest; setAccessible allows a non-public constructor.
                Constructor<?> constructor = Class.forName(WeatherRequests.CLIENT_CLASS_NAME)
                        .getDeclaredConstructor(paramTypes);
                constructor.setAccessible(true);
                source = (HttpSource) constructor.newInstance(request.build());
            } catch (Exception e) {
                Logger.warn(TAG, "Reflection failed, using default values<%s>", OkHttpRequest.class.getName());
                source = new OkHttpRequest(request.build());
            }
        }

    }

    public <T> ResultData<T> execute(ParameterizedType<T> rtype) {
        ResultData<T> result = null;
        Reader response = null;
        try {
            Logger.debug(TAG, ">>> ===TASK CALL=== <<<");
            response = source.openReader();
            if (response != null) {
                // The envelope is ResultData with rtype as its only type parameter, so LoganSquare
                // picks the data mapper from the caller's type; with Token,
                // {"code":0,"data":{"jwt":"a"}} becomes a ResultData<Token> whose data has jwt a.
                ParameterizedType pt = new ResultType(this);
                pt.typeParameters.add(rtype);
                result = (ResultData<T>) LoganSquare.parse(new CharsetReader(response, Charset.forName("utf-8")), pt);
                // The ResultData mapper returns null when the body does not start with a JSON
                // object.
                if (result == null) {
                    result = new ResultData<>();
                    result.setCode(-2007);
                    result.setMessage("not json object.");
                } else {
                    // A missing code field leaves the int at 0, so a body with no code, or with
                    // code 0, is reported as 1000.
                    if (result.getCode() == 0) {
                        result.setCode(1000);
                    }
                }
            } else {
                result = new ResultData<>(-2006, "response body is null");
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            result = new ResultData<>();
            result.setCode(-2006);
            result.setMessage(e.getMessage());
        } catch (ServiceException e) {
            e.printStackTrace();
            result = new ResultData<>();
            result.setCode(e.getCode());
            result.setMessage(e.getMessage());
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            result = new ResultData<>();
            result.setCode(-2004);
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result = new ResultData<>();
            result.setCode(-2005);
            result.setMessage(e.getMessage());
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                Logger.debug(TAG, ">>> ===TASK RELEASE=== <<<");
                source.release();
            }
        }
        return result;
    }

    /**
     * Error codes match execute, but the reader is handed back open and nothing is closed or
     * released here; a ServiceException is not printed.
     */
    public ResultData<Reader> fetchReader() {
        ResultData<Reader> result = new ResultData<>();
        Reader response = null;
        try {
            Logger.debug(TAG, ">>> TASK CALL <<<");
            response = source.openReader();
            if (response != null) {
                result.setData(response);
                result.setCode(1000);
            } else {
                result.setCode(-2006);
                result.setMessage("response is null");
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            result.setCode(-2006);
            result.setMessage(e.getMessage());
        } catch (ServiceException e) {
            result.setCode(e.getCode());
            result.setMessage(e.getMessage());
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            result.setCode(-2004);
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.setCode(-2005);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    public void release() {
        if (source != null) {
            Logger.debug(TAG, ">>> TASK RELEASE <<<");
            source.release();
            source = null;
        }
    }
}
