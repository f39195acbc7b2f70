/*
 * Runs one GET per task: execute queues it, and run builds a fresh client from TaskBase, checks
 * the status, reads the body as text and shuts the client down, then calls back onError with a
 * message or onSuccess with the body.
 */
package com.bravimex.weathergo.wallpaper.net;

import com.bravimex.weathergo.wallpaper.download.ExecutorManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GET request for a text resource; subclasses give the URL and take the answer. The callbacks
 * run on the task executor's thread.
 */
public abstract class WallpaperRequestTask extends TaskBase implements Runnable {

    public abstract String getUrl();

    public abstract void onSuccess(String resultStr);

    public abstract void onError(String errorMsg);

    /**
     * Queues the request on the task executor, which runs one request at a time.
     */
    public void execute() {
        ExecutorManager.getInstance().getTaskExecutor().submit(this);
    }

    @Override
    public void run() {
        String result;
        DefaultHttpClient client = createHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(getUrl()));
            int code = response.getStatusLine().getStatusCode();
            // Only status 200 counts; any other code, including other 2xx such as 204, goes to
            // onError with the code in the message.
            if (code != 200) {
                onError("response code return error : " + code);
                return;
            }
            // UTF-8 applies only when the response declares no charset of its own.
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            // getMessage() can be null, so onError may receive null.
            onError(e.getMessage());
            return;
        } finally {
            // Runs on every path, the early returns included; the client is local, so the next run
            // always makes a new one.
            client.getConnectionManager().shutdown();
        }

        // Called outside the try, so a fault in the subclass is not reported as a failed request.
        onSuccess(result);
    }

}
