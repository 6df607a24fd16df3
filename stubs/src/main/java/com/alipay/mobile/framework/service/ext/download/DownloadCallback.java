package com.alipay.mobile.framework.service.ext.download;

/**
 * Stand-in for the framework's download callback.
 */
public interface DownloadCallback {
    void onPrepare(DownloadRequest request);

    void onProgress(DownloadRequest request, int percent);

    void onFinish(DownloadRequest request, String filePath);

    void onCancel(DownloadRequest request);

    void onFailed(DownloadRequest request, int code, String msg);
}
