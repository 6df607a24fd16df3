package com.alipay.mobile.android.security.upgrade.service;

import java.io.File;

/**
 * Stand-in for the upgrade's package store: where apks are downloaded, one file a version.
 */
public class UpdatePackageManager {
    private static final UpdatePackageManager INSTANCE = new UpdatePackageManager();
    private String downloadPath;

    public static UpdatePackageManager getInstance() {
        return INSTANCE;
    }

    public void setDownloadPath(String path) {
        downloadPath = path;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getUpgradeApkFilePath(String version) {
        return new File(downloadPath, "upgrade-" + version + ".apk").getPath();
    }
}
