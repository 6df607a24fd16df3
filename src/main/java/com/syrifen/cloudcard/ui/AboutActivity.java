/*
 * Shows the app's name, icon and version, and runs an upgrade flow built on MPUpgrade. Tapping the
 * version text registers an UpgradeAboutCallBack bound to this activity and starts a version
 * check. The public show, update and cancel methods below expose each stage's dialog: checking,
 * the upgrade offer, download progress and install. The check dialog and the download progress
 * dialog with its bar are built once in onCreate and reused. The upgrade and install dialogs are
 * rebuilt on every call, so onCreate must run before any of these methods is used.
 */
package com.syrifen.cloudcard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.antui.basic.AUTitleBar;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.antui.dialog.AUProgressDialog;
import com.alipay.mobile.antui.load.AULineProgressBar;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.AppUtils;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {
    private String TAG = "AboutActivity";
    private AUTitleBar mTitle;
    private TextView tvAppName;
    private AUProgressDialog mCheckUpgradeProgressDialog;
    private AUNoticeDialog mDownloadDialog;
    /**
     * One MPUpgrade instance serves both the version check started from the version text and the
     * update started from the upgrade dialog's positive button.
     */
    private MPUpgrade mMPUpgrade = new MPUpgrade();
    private AULineProgressBar mDownloadProgressBar;
    private AUNoticeDialog mDownloadProgressDialog;
    private AUNoticeDialog mInstallDialog;
    private ImageView ivAppIcon;
    /**
     * Drawable resource id looked up by name at runtime in onCreate; getIdentifier yields 0 when
     * no drawable of that name exists in the package.
     */
    private int ic_launcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        View mBackView = findViewById(R.id.go_back);
        if (mBackView != null) {
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        TextView versionTextView = (TextView) findViewById(R.id.tv_version);
        // Empty suffix appended after versionName, so the label is "V" plus versionName, e.g.
        // versionName 1.2.0 shows V1.2.0.
        String version = "";
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        tvAppName.setText(AppUtils.getAppName(this));
        versionTextView.setText("V" + getPackageInfo(this).versionName + version);
        // Resolves the launcher drawable through the package name from getPackageInfo instead of a
        // compiled R reference; the id is applied to ivAppIcon at the end of onCreate.
        ic_launcher = getResources().getIdentifier("ic_launcher", "drawable", getPackageInfo(this).packageName);

        versionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback and interval are set again on every tap, right before
                // checkNewVersion; any exception from these calls is only printed.
                try {
                    mMPUpgrade.setUpgradeCallback(new UpgradeAboutCallBack(AboutActivity.this));
                    mMPUpgrade.setIntervalTime(1000);
                    mMPUpgrade.checkNewVersion(AboutActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 检查升级对话框
        mCheckUpgradeProgressDialog = new AUProgressDialog(this);
        mCheckUpgradeProgressDialog.setMessage(getString(R.string.checking_upgrade));
        mCheckUpgradeProgressDialog.setCanceledOnTouchOutside(false);

        // 下载进度对话框
        mDownloadProgressBar = new AULineProgressBar(this);
        // The progress bar is passed as the dialog's custom view list, so the same bar that
        // updateDownloadProgressDialog moves is the one shown inside mDownloadProgressDialog.
        List<View> uis = new ArrayList<View>();
        uis.add(mDownloadProgressBar);
        mDownloadProgressDialog = new AUNoticeDialog(this, "", getString(R.string.downloading), "", "", false, uis);
        // Not cancelable, so this dialog closes only through cancelDownloadProgressDialog.
        mDownloadProgressDialog.setCancelable(false);
        ivAppIcon = (ImageView) findViewById(R.id.iv_app_ico);
        ivAppIcon.setImageResource(ic_launcher);
    }

    /**
     * 获取当前程序的包信息
     */
    @SuppressLint("WrongConstant")
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        // Returns null if getPackageManager or getPackageInfo throws; the exception is only
        // printed, not rethrown.
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 16448);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }


    /**
     * 展示检查更新提示
     */
    public void showCheckUpgradeProgressDialog() {
        mCheckUpgradeProgressDialog.show();
    }

    /**
     * 关闭检查更新提示
     */
    public void cancelCheckUpgradeProgressDialog() {
        mCheckUpgradeProgressDialog.cancel();
    }

    /**
     * 展示升级对话框
     *
     * @param clientUpgradeRes 当前升级类
     */
    public void showDownloadDialog(final ClientUpgradeRes clientUpgradeRes) {
        String title = getString(R.string.upgrade);
        boolean forceUpgrade = false;
        // Statuses 202 and 204 pick different titles, 203 and 206 both force the upgrade, and any
        // other status shows the unknown-state text with the raw code appended, e.g. 205 gives
        // that text followed by 205.
        switch (clientUpgradeRes.resultStatus) {
            case 202:
                title = getString(R.string.single_upgrade);
                break;
            case 203:
            case 206:
                forceUpgrade = true;
                title = getString(R.string.force_upgrade);
                break;
            case 204:
                title = getString(R.string.multi_upgrade);
                break;
            default:
                title = getString(R.string.unknown_upgrade_state) + clientUpgradeRes.resultStatus;
                break;
        }

        // For a forced upgrade the cancel label is empty and, together with setCancelable below,
        // the dialog cannot be dismissed, which leaves only the upgrade button.
        mDownloadDialog = new AUNoticeDialog(this,
                title, clientUpgradeRes.guideMemo,
                getString(R.string.upgrade),
                forceUpgrade ? "" : getString(R.string.cancel),
                !forceUpgrade);
        mDownloadDialog.setCancelable(!forceUpgrade);
        mDownloadDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
            @Override
            public void onClick() {
                // Starts the download with the same ClientUpgradeRes that was shown, passing a
                // DownloadAboutCallback bound to this activity.
                mMPUpgrade.update(clientUpgradeRes, new DownloadAboutCallback(AboutActivity.this));
            }
        });
        mDownloadDialog.show();
    }

    /**
     * 展示下载进度框
     */
    public void showDownloadProgressDialog() {
        // The bar is reset to 0 before showing, so a new download does not start at the previous
        // percentage.
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressDialog.show();
    }

    /**
     * 更新下载进度框
     */
    public void updateDownloadProgressDialog(int percent) {
        // percent goes straight to the bar; no clamping happens here.
        mDownloadProgressBar.setProgress(percent);
    }

    /**
     * 取消下载进度框
     */
    public void cancelDownloadProgressDialog() {
        // Reset before cancelling, so the next show starts from an empty bar.
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressDialog.cancel();
    }

    /**
     * 弹出APK安装提示
     *
     * @param apkPath 安装路径
     */
    public void showInstallDialog(final String apkPath, boolean forceUpgrade) {
        // Same forced rule as the upgrade dialog: with forceUpgrade the cancel label is empty and
        // the dialog cannot be dismissed with back.
        mInstallDialog = new AUNoticeDialog(this, getString(R.string.install_new), getString(R.string.apk_path) + apkPath, getString(R.string.install), forceUpgrade ? "" : getString(R.string.cancel), !forceUpgrade);
        mInstallDialog.setCancelable(!forceUpgrade);
        mInstallDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
            @Override
            public void onClick() {
                // 调用installApk安装升级包
                UpdateUtils.installApk(apkPath);
            }
        });
        mInstallDialog.show();
    }
}
