package com.alipay.mobile.framework.service.ext.download;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Stand-in for the framework's download manager.
 */
public abstract class ExternalDownloadManager extends ExternalService {
    public abstract void addDownload(DownloadRequest request, DownloadCallback callback);

    public abstract boolean isDownloading(String url);
}
