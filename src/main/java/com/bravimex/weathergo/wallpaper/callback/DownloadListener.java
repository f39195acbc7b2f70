/*
 * Download event callbacks: start, progress as current and total size, success with a file path,
 * cancel, error, pause and complete.
 */
package com.bravimex.weathergo.wallpaper.callback;

public interface DownloadListener {

    void onStart();

    void onProgress(long curSize, long totalSize);

    void onSuccess(String downloadFile);

    void onCancel();

    void onError(String error);

    void onPause();

    void onComplete();
}
