/*
 * Abstract resumable HTTP download, run as a Runnable on a pool thread. run checks the network and
 * the URL, then sends a GET that asks only for the part of any partial target file not yet kept.
 * It writes the body at the matching offset and reports through the hooks onStart, onProgress,
 * onFinish, onCancel and onFail. The hooks are called on the worker thread, and subclasses post to
 * mainHandler to reach the UI. setFuture must be given the Future from each submit, because
 * isRunning and cancel read it. cancel sets a volatile flag that the read loop checks and, while
 * the task runs, aborts the request.
 */
package com.bravimex.weathergo.wallpaper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravimex.weathergo.settings.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DownloadTask extends TaskBase implements Runnable {

    /**
     * Shared by all tasks and bound to the main looper, so runnables posted to it run on the UI
     * thread.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile because cancel is called on another thread than the read loop that polls this flag.
     */
    private volatile boolean cancelled = false;
    private Future<?> future;
    /**
     * Created in run and read by cancel on the caller's thread so that the request in flight can
     * be aborted.
     */
    private HttpGet request;

    protected Context context;

    protected DownloadTask(Context context) {
        this.context = context;
    }

    public void setFuture (Future<?> future) {
        this.future = future;
        // Reset on each submit, not in run(), so a resubmitted task can run again after an earlier
        // cancel while a cancel made before run() starts still holds.
        cancelled = false;
    }

    /**
     * Returns false when no future is set yet or its task has ended or was cancelled; a task still
     * waiting in the pool's queue counts as running.
     */
    public boolean isRunning() {
        if (null == future || future.isDone() || future.isCancelled()) {
            return false;
        }

        return true;
    }

    /**
     * When running, aborting the request makes execute or read throw, and run reports onCancel
     * from its catch because the flag is set; if the request does not exist yet, the read loop
     * sees the flag instead. When not running, the future is cancelled and onCancel is called on
     * the caller's thread, even for a task that already ended. With no future set, only the flag
     * changes.
     */
    public void cancel() {
        cancelled = true;

        if (isRunning()) {
            if (null != request) {
                try {
                    request.abort();

                    /**
                     * onCancel will be called in run()
                     */
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            if (null != future) {
                future.cancel(true);
                onCancel();
            }
        }
    }

    protected abstract String getDownloadUrl();
    protected abstract File getTargetFile();
    protected abstract void onStart();
    protected abstract void onProgress(long downloadSize, long totalSize);
    protected abstract void onFinish();
    protected abstract void onCancel();
    protected abstract void onFail(String errorMsg);

    public void run() {
        // Checked before onStart, so this failure reaches onFail without any onStart.
        if (!CommonUtils.isNetworkAvailable(context)) {
            onFail("network is not open");
            return;
        }

        String downloadUrl = getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            onFail("downloadUrl is null");
            return;
        }

        onStart();

        BufferedInputStream in = null;
        RandomAccessFile raf = null;

        try {
            DefaultHttpClient client = createHttpClient();
            request = new HttpGet(downloadUrl);

            long downloadSize = 0;
            long totalSize = 0;

            File targetFile = getTargetFile();
            if (null == targetFile) {
                onFail("download file is error");
                return;
            }

            // 检查前一次下载成功的长度
            long existingSize = 0;
            // The size of a file left by an earlier attempt sets where this attempt resumes; a
            // missing path or a directory counts as 0.
            if (targetFile.exists() && targetFile.isFile()) {
                existingSize = targetFile.length();
            }

            // 前一次下载成功的长度超过1KB时，多留1KB的量，从downloadSize开始续传
            if (existingSize > 1024) {
                // Example: a 10240-byte partial file gives downloadSize 9216, the header
                // "bytes=9216-", and writing from offset 9216, so the last 1024 bytes are fetched
                // again. A file of 1024 bytes or less is fetched whole from offset 0.
                downloadSize = existingSize - 1024;
                // 设置头，是对应从downloadSize开始下载
                request.addHeader("RANGE", "bytes=" + downloadSize + "-");
            }

            // 结果
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == 200 || status.getStatusCode() == 206) {
                HttpEntity entity = response.getEntity();
                // Content length is -1 when the server does not send one.
                totalSize = entity.getContentLength();
                // A 200 answer ignored the range and sends the whole file, so it is written from
                // byte 0.
                if (status.getStatusCode() == 200) {
                    downloadSize = 0;
                }

                // On a 206 the length covers only the rest, so the skipped bytes are added back:
                // offset 9216 plus a 5000-byte body gives 14216. On a full download, a length of
                // 1024 or less, including -1, is reported as 0.
                if (downloadSize > 0) {
                    totalSize += downloadSize;
                } else if (totalSize <= 1024) {
                    totalSize = 0;
                }

                in = new BufferedInputStream(entity.getContent());
                // Mode "rw" creates the file if it is absent, and seek puts the first write at the
                // resume offset.
                raf = new RandomAccessFile(targetFile, "rw");
                raf.seek(downloadSize);

                onProgress(downloadSize, totalSize);

                byte[] buf = new byte[4096];
                while (!cancelled) {
                    int len = in.read(buf, 0, buf.length);

                    // Reported before the chunk is counted, once per read including the final read
                    // that returns -1, so the last call carries the full count.
                    onProgress(downloadSize, totalSize);

                    if (len == -1) {
                        break;
                    }

                    downloadSize += len;
                    raf.write(buf, 0, len);
                }

                // Leaving the loop without a cancel means the stream ended, and that counts as
                // finished.
                if (!cancelled) {
                    onFinish();
                } else {
                    // A cancel made before the request existed could not abort it; aborted here,
                    // the rest of the body is not read when the stream closes.
                    request.abort();
                    onCancel();
                }
            } else {
                onFail("response code return error : " + status.getStatusCode());
            }
        } catch (Exception e) {
            // An abort from cancel arrives here as an exception; the flag tells it apart from a
            // real failure, so exactly one of onFail or onCancel fires.
            if (!cancelled) {
                onFail(e.getMessage());
            } else {
                onCancel();
            }
            e.printStackTrace();
        } finally {
            // The file and the stream are closed on every path, including the early return for a
            // null target file.
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
