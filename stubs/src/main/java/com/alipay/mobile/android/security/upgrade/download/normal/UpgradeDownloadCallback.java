package com.alipay.mobile.android.security.upgrade.download.normal;

/**
 * Stand-in for the upgrade download's progress callback.
 */
public interface UpgradeDownloadCallback {
    void onPrepare();

    void onProgress(int percent);

    void onFinish(String apkPath);

    void onFailed(String message);
}
