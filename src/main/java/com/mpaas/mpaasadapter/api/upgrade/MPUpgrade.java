/*
 * Facade over two upgrade services that forwards each call unchanged. The MPaaS service handles
 * the check callback, the check interval, the version check, the download through update and APK
 * installation. A separate normal service backs the three fast methods. The force-exit callback
 * goes to a static setter on the implementation class, and the download path goes to the
 * UpdatePackageManager singleton, so neither is tied to one MPUpgrade instance. The
 * ClientUpgradeRes from fastGetClientUpgradeRes has the type that update and installApk take.
 */
package com.mpaas.mpaasadapter.api.upgrade;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeForceExitCallback;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobile.upgrade.service.mpaas.impl.MPaaSCheckVersionServiceImpl;
import com.alipay.mobile.upgrade.service.normal.CheckVersionService;
import com.alipay.mobile.upgrade.service.normal.impl.CheckVersionServiceImpl;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 检查新版本更新的api
 */
public class MPUpgrade {

    /**
     * Created once for each MPUpgrade, so the callback, interval, check, update and install calls
     * must go through the same instance to share one service object.
     */
    private MPaaSCheckVersionService mpaasCheckVersionService = new MPaaSCheckVersionServiceImpl();
    /**
     * A different object from the MPaaS service above, used only by the fast methods; this class
     * passes no callback or interval to it.
     */
    private CheckVersionService checkVersionService = new CheckVersionServiceImpl();

    /**
     * 检查更新回调设置
     *
     * @param workerCallback 回调对象
     */
    public void setUpgradeCallback(MPaaSCheckVersionService.MPaaSCheckCallBack workerCallback) {
        mpaasCheckVersionService.setMPaaSCheckCallBack(workerCallback);
    }

    /**
     * 设置强制退出时的回调
     *
     * @param forceExitCallback 回调对象
     */
    public void setForceExitCallback(UpgradeForceExitCallback forceExitCallback) {
        // Static call on the implementation class rather than on the field, so it is not tied to
        // this instance.
        MPaaSCheckVersionServiceImpl.setForceExitCallBack(forceExitCallback);
    }

    /**
     * 设置检测的间隔时间
     *
     * @param intervalTime 间隔时间
     */
    public void setIntervalTime(long intervalTime) {
        mpaasCheckVersionService.setIntervalTime(intervalTime);
    }

    /**
     * 检查更新
     *
     * @param activity Activity对象
     */
    public void checkNewVersion(Activity activity) {
        mpaasCheckVersionService.checkNewVersion(activity);
    }

    /**
     * 检查更新
     *
     * @param activity Activity对象
     * @param noteIcon 图标
     */
    public void fastCheckNewVersion(Activity activity, Drawable noteIcon) {
        // Uses the normal service, not the MPaaS one, and is the only check here that takes an
        // icon.
        checkVersionService.checkNewVersion(activity, noteIcon);
    }

    /**
     * 检查是否有可以更新的版本
     *
     * @return 检查结果
     */
    public int fastCheckHasNewVersion() {
        return checkVersionService.checkHasNewVersion();
    }

    /**
     * 获取检查更新的结果对象
     *
     * @return 更新的返回结果对象
     */
    public ClientUpgradeRes fastGetClientUpgradeRes() {
        return checkVersionService.getClientUpgradeRes();
    }

    /**
     * 更新
     *
     * @param res              更新的response对象
     * @param UpgradeCallback  下载更新包的回调
     */
    public void update(final ClientUpgradeRes res, final UpgradeDownloadCallback UpgradeCallback) {
        mpaasCheckVersionService.update(res, UpgradeCallback);
    }

    /**
     * 安装APK
     *
     * @param path 下载APK文件路径path
     */
    public void installApk(String path) {
        mpaasCheckVersionService.installApk(path);
    }

    /**
     * 安装APK
     *
     * @param res 更新的response对象
     */
    public void installApk(ClientUpgradeRes res) {
        mpaasCheckVersionService.installApk(res);
    }

    /**
     * 设置apk下载的路径
     * @param path apk下载路径
     */
    public void setDownloadPath(String path){
        // Stored in the singleton returned by getInstance, so getDownloadPath on any MPUpgrade
        // reads the same value.
        UpdatePackageManager.getInstance().setDownloadPath(path);
    }

    /**
     * 获取apk下载的路径
     * @return apk下载路径
     */
    public String getDownloadPath(){
       return UpdatePackageManager.getInstance().getDownloadPath();
    }
}
