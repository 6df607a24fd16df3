package com.alipay.mobile.upgrade.service.mpaas.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeForceExitCallback;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Stand-in for the upgrade check service: the upgrade server can't be had, so the app's version
 * is compared with a version file (version, memo, url, force) fetched from the address in the
 * manifest meta-data mpaas.upgrade.url, and a newer version downloads from its url (an answer
 * other than 200 is a failed download).
 */
public class MPaaSCheckVersionServiceImpl implements MPaaSCheckVersionService {
    private static UpgradeForceExitCallback forceExitCallBack;
    private static long lastCheck;
    private MPaaSCheckCallBack callBack;
    private long intervalTime;
    private volatile boolean updating;

    public static void setForceExitCallBack(UpgradeForceExitCallback callback) {
        forceExitCallBack = callback;
    }

    @Override
    public void setMPaaSCheckCallBack(MPaaSCheckCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /** -1, 0 or 1 as version a is older, the same or newer than b, by dotted numbers. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void checkNewVersion(final Activity activity) {
        long now = System.currentTimeMillis();
        if (updating) {
            callBack.isUpdating();
            return;
        }
        if (now - lastCheck < intervalTime) {
            callBack.onLimit(activity, null, "checked less than " + intervalTime + " ms ago");
            return;
        }
        lastCheck = now;
        callBack.startCheck();
        new Thread(new Runnable() {
            @Override
            public void run() {
                check(activity);
            }
        }).start();
    }

    private void check(Activity activity) {
        ClientUpgradeRes res = new ClientUpgradeRes();
        String url = MpaasPropertiesUtil.getKeyFromManifest(activity, "mpaas.upgrade.url");
        try (InputStream in = new URL(url).openStream()) {
            JSONObject file = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            res.upgradeVersion = file.getString("version");
            res.guideMemo = file.getString("memo");
            res.downloadURL = file.getString("url");
            if (res.upgradeVersion == null || compareVersions(res.upgradeVersion, current) <= 0) {
                res.resultStatus = 201;
                callBack.dealHasNoNewVersion(activity, res);
                return;
            }
            boolean force = file.getBooleanValue("force");
            res.resultStatus = force ? 203 : 202;
            if (UpdatePackageManager.getInstance().getDownloadPath() == null) {
                UpdatePackageManager.getInstance().setDownloadPath(activity.getExternalFilesDir(null) + "/upgrade");
            }
            if (new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion)).isFile()) {
                callBack.alreadyDownloaded(activity, res, force);
            } else {
                callBack.showUpgradeDialog(activity, res, force);
            }
        } catch (NumberFormatException | com.alibaba.fastjson.JSONException e) {
            callBack.dealDataInValid(activity, res);
        } catch (java.io.IOException | PackageManager.NameNotFoundException e) {
            callBack.onException(e);
        }
    }

    @Override
    public void update(final ClientUpgradeRes res, final UpgradeDownloadCallback callback) {
        updating = true;
        callback.onPrepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion));
                File part = new File(apk.getPath() + ".part");
                try {
                    apk.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(res.downloadURL).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("download answered " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                callback.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    if (!part.renameTo(apk)) {
                        throw new java.io.IOException("can't keep " + apk);
                    }
                    callback.onFinish(apk.getPath());
                } catch (Exception e) {
                    part.delete();
                    callback.onFailed(e.getMessage());
                } finally {
                    updating = false;
                }
            }
        }).start();
    }

    @Override
    public void installApk(String path) {
        UpdateUtils.installApk(path);
    }

    @Override
    public void installApk(ClientUpgradeRes res) {
        installApk(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion));
    }
}
