package com.alipay.mobile.framework.service.ext.download;

/**
 * Stand-in for the framework's download request.
 */
public class DownloadRequest {
    private String downloadUrl;
    private String fileName;
    private String title;
    private String description;
    private boolean showRunningNotification;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShowRunningNotification(boolean show) {
        this.showRunningNotification = show;
    }
}
