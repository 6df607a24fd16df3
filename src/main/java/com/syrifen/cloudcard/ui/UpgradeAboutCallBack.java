/*
 * Forwards upgrade-check events from the mPaaS check-version service to AboutActivity. Each
 * callback logs, takes the activity from a weak reference, and if it still exists posts UI work
 * with runOnUiThread. startCheck shows the check progress dialog, and every other callback first
 * cancels it. It then shows a toast (already updating, exception, invalid data, no new version,
 * check limit) or hands off to an install or download dialog. If the activity has been collected,
 * a callback only logs.
 */
package com.syrifen.cloudcard.ui;

import android.app.Activity;

import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.antui.basic.AUToast;
import com.alipay.mobile.antui.utils.PublicResources;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.lang.ref.WeakReference;

/**
 * 关于页面的升级检查回调
 */

public class UpgradeAboutCallBack implements MPaaSCheckVersionService.MPaaSCheckCallBack {

    private static final String TAG = "UpgradeCallBack";
    /**
     * A weak reference lets AboutActivity be garbage-collected while a check is still running.
     * Every callback has to handle get() returning null.
     */
    private WeakReference<AboutActivity> mContext;

    public UpgradeAboutCallBack(AboutActivity context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public void startCheck() {
        LoggerFactory.getTraceLogger().debug(TAG, "startCheck");
        // null means the activity is gone, so nothing is shown for this event.
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            // runOnUiThread runs at once when already on the main thread and otherwise posts, so
            // callbacks work from any thread.
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.showCheckUpgradeProgressDialog();
                }
            });
        }
    }

    @Override
    public void isUpdating() {
        LoggerFactory.getTraceLogger().debug(TAG, "isUpdating");
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    AUToast.makeToast(upgradeActivity, PublicResources.Toast_Warn, upgradeActivity.getString(R.string.warning_updating), 0).show();
                }
            });
        }
    }

    @Override
    public void onException(Throwable exception) {
        // The message may be null, which is then logged as the text "null".
        LoggerFactory.getTraceLogger().error(TAG, "onException: " + exception.getMessage());
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    AUToast.makeToast(upgradeActivity, PublicResources.Toast_False, upgradeActivity.getString(R.string.upgrade_exception), 0).show();
                }
            });
        }
    }

    @Override
    public void dealDataInValid(Activity activity, ClientUpgradeRes mClientUpgradeRes) {
        LoggerFactory.getTraceLogger().debug(TAG, "dealDataInValid");
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    AUToast.makeToast(upgradeActivity, PublicResources.Toast_False, upgradeActivity.getString(R.string.data_invalid), 0).show();
                }
            });
        }
    }

    @Override
    public void dealHasNoNewVersion(Activity activity, ClientUpgradeRes mClientUpgradeRes) {
        LoggerFactory.getTraceLogger().debug(TAG, "dealHasNoNewVersion");
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    AUToast.makeToast(upgradeActivity, PublicResources.Toast_OK, upgradeActivity.getString(R.string.has_no_new_version), 0).show();
                }
            });
        }
    }

    @Override
    public void alreadyDownloaded(Activity activity, final ClientUpgradeRes clientUpgradeRes, final boolean isForce) {
        LoggerFactory.getTraceLogger().debug(TAG, "alreadyDownloaded");
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    // The APK path is looked up from the response's upgradeVersion and passed with
                    // isForce to the install dialog.
                    String upgradeApkPath = UpdatePackageManager.getInstance().getUpgradeApkFilePath(clientUpgradeRes.upgradeVersion);
                    upgradeActivity.showInstallDialog(upgradeApkPath, isForce);
                }
            });
        }
    }

    @Override
    public void showUpgradeDialog(Activity activity, final ClientUpgradeRes clientUpgradeRes, final boolean isForce) {
        LoggerFactory.getTraceLogger().debug(TAG, "showUpgradeDialog");
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    upgradeActivity.showDownloadDialog(clientUpgradeRes);
                }
            });
        }
    }

    @Override
    public void onLimit(Activity activity, ClientUpgradeRes clientUpgradeRes, String toastMsg) {
        // toastMsg is only logged. The user sees the fixed upgrade_less_than_interval string.
        LoggerFactory.getTraceLogger().debug(TAG, "onLimit: " + toastMsg);
        final AboutActivity upgradeActivity = mContext.get();
        if (upgradeActivity != null) {
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeActivity.cancelCheckUpgradeProgressDialog();
                    AUToast.makeToast(upgradeActivity, PublicResources.Toast_Warn, upgradeActivity.getString(R.string.upgrade_less_than_interval), 0).show();
                }
            });
        }
    }

}
