/*
 * Runs one API request with token authentication, a retry on a rejected token, cancellation checks
 * and result delivery, leaving parsing and notification to subclasses. DataService invokes call
 * with a task context. call ensures a token is cached in NetworkConfig, fetches through ApiClient,
 * and on code 1000 hands the reader to parse. authenticate fetches an encrypted uuid, decrypts it
 * and exchanges it for a JWT stored in the NetworkConfig instance. Every path through call ends
 * with one notifyResult.
 */
package com.bravimex.weathergo.core.service.events.base;

import android.text.TextUtils;

import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.core.service.util.CryptoUtil;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.core.service.model.Certificate;
import com.bravimex.weathergo.core.service.model.Token;
import com.bravimex.weathergo.core.service.net.ApiClient;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.ResultData;
import com.bravimex.weathergo.core.service.net.WeatherRequests;

import java.io.IOException;
import java.io.Reader;

public abstract class BaseRequestTask<T> implements DataService.DataLoader<T> {
    private static final String logTag = BaseRequestTask.class.getName();
    /**
     * Its port is the task id in logs and callbacks, and subclasses read its query parameters.
     */
    protected ApiRequest request;

    public BaseRequestTask(ApiRequest request) {
        this.request = request;
    }

    @Override
    public T call(DataService.TaskContext ctx) {
        ResultData<T> results = new ResultData<>();
        // Counts re-authentications after a -4000 and limits the loop to two fetches.
        int tryTimes = 0;
        while (true) {
            // Checked before each attempt, so a canceled job makes no network call and reports
            // -1001.
            if (ctx.isCanceled()) {
                results.setCode(-1001);
                results.setMessage("thread job has been canceled");
                break;
            }
            Logger.info(logTag, "<AUTHENTICATE> task <%d> try times: %d",
                    request.getPort(), tryTimes);

            NetworkConfig config = NetworkConfig.getInstance();
            String token = config.getToken();
            // Authenticates up front only when no token is cached; a stale cached token is caught
            // later by the -4000 branch.
            if (TextUtils.isEmpty(token)) {
                Logger.info(logTag, "The token in the cache is null, authentication...");
                boolean authSuccess = authenticate();
                Logger.info(logTag, "<first request>authenticate finish, result: %s", authSuccess);
                if (!authSuccess) {
                    results.setCode(-4000);
                    break;
                }
            }

            ApiClient client = new ApiClient(request);
            ResultData<Reader> r = client.fetchReader();
            results.setCode(r.getCode());
            results.setMessage(r.getMessage());
            Reader reader = r.getData();
            // A cancel that lands during the fetch discards the response: the reader is closed and
            // the client released before reporting -1001, and parse never runs.
            if (ctx.isCanceled()) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                client.release();
                results.setCode(-1001);
                results.setMessage("thread job has been canceled");
                break;
            }
            Logger.info(logTag, "<NETWORK>task: %d, server code: %d, message: %s",
                    request.getPort(), results.getCode(), results.getMessage());
            if (results.getCode() == 1000) {
                // The parse result replaces results wholesale, so its code, message and data are
                // what the listener sees.
                ResultData<T> parseResult = parse(reader);
                results = parseResult;
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                client.release();
                break;
            } else if (results.getCode() == -4000) {
                client.release();
                // token rejected: authenticate again and retry once
                if (tryTimes <= 1) {
                    boolean authSuccess = authenticate();
                    Logger.info(logTag, "authenticate finish, result: %s", authSuccess);
                    if (authSuccess) {
                        if (tryTimes < 1) {
                            tryTimes++;
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        // A failed re-authentication reports -4000 with the last server message.
                        results.setCode(-4000);
                        break;
                    }
                } else {
                    break;
                }
            } else {
                // Any other server code ends the run with that code and message and no parsed
                // data.
                client.release();
                break;
            }
        }

        // Every break leads here, so each call notifies exactly once.
        notifyResult(request.getPort(), results.getCode(), results.getMessage(), results.getData());
        return results.getData();
    }

    // Authentication
    private boolean authenticate() {
        // request uuid
        Logger.info(logTag, "start authenticate....");
        // CertificateParser tells execute to read the whitelist response into a Certificate.
        ApiClient apiClient = new ApiClient(WeatherRequests.whitelistRequest());
        ResultData uuidRes = apiClient.execute(new CertificateParser(this));
        // -999 and codes from -1000 to -1999 count as authentication failure
        if (uuidRes.getCode() == -999 || (uuidRes.getCode() / -1000) == 1) {
            uuidRes.setCode(-4000);
        }
        if (uuidRes.getCode() != 1000 || uuidRes.getData() == null) {
            Logger.error(logTag, "request uuid error!");
            return false;
        }
        Certificate cert = (Certificate) uuidRes.getData();
        String uuidRaw = cert.getUuid();
        if (TextUtils.isEmpty(uuidRaw)) {
            Logger.error(logTag, "the uuid is null");
            return false;
        }

        // decrypt uuid
        String uuid = null;
        // Decryption exceptions are swallowed and leave uuid null, which the empty check below
        // turns into a false return.
        try {
            uuid = CryptoUtil.decrypt(uuidRaw, "DECRYPTION_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(uuid)) { // means decrypt uuid failed
            Logger.error(logTag, "decrypt uuid error, uuid is null.");
            return false;
        }

        // token
        apiClient = new ApiClient(WeatherRequests.uuidRequest(uuid));
        ResultData tokenRes = apiClient.execute(new TokenParser(this));
        // Same code mapping as for the uuid step.
        if (tokenRes.getCode() == -999 || (tokenRes.getCode() / -1000) == 1) {
            tokenRes.setCode(-4000);
        }
        if (tokenRes.getCode() != 1000 || tokenRes.getData() == null) {
            Logger.error(logTag, "request token error!");
            return false;
        }
        Token t = (Token) tokenRes.getData();
        NetworkConfig config = NetworkConfig.getInstance();
        // Storing the JWT in NetworkConfig lets later runs of call skip authentication.
        config.setToken(t.getJwt());
        config.saveConfig();

        return true;
    }

    /**
     * Called only when the fetch returned 1000. It gets the open reader, which call closes
     * afterward, and must return the final code, message and data.
     */
    public abstract ResultData<T> parse(Reader reader);

    /**
     * Called once at the end of every call, including on cancellation and authentication failure.
     */
    public abstract void notifyResult(int port, int resultCode, String resultMsg, T results);
}
