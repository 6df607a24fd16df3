/*
 * Upgrade download events from a background source reach the about screen on its UI thread.
 * onPrepare opens the progress dialog, onProgress updates it, and onFinish closes it and opens the
 * install dialog. onFailed only closes the dialog. The screen is held weakly, so a closed screen
 * just drops the events.
 */
package com.syrifen.cloudcard.ui;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;

import java.lang.ref.WeakReference;

/**
 * Drives the about screen's download dialogs: progress while the upgrade downloads, then the
 * install dialog.
 */
public class DownloadAboutCallback implements UpgradeDownloadCallback {
    /**
     * A weak reference, so a download that runs on after the screen closes does not keep the
     * screen from being collected.
     */
    private final WeakReference<AboutActivity> mContext;

    public DownloadAboutCallback(AboutActivity context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Nothing is posted once the screen is gone.
     */
    private void onUi(Runnable task) {
        AboutActivity activity = mContext.get();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void onPrepare() {
        onUi(new Runnable() {
            public void run() {
                // The screen is looked up again here because it can be collected between posting
                // the task and running it.
                AboutActivity activity = mContext.get();
                if (activity != null) {
                    activity.showDownloadProgressDialog();
                }
            }
        });
    }

    @Override
    public void onProgress(final int percent) {
        onUi(new Runnable() {
            public void run() {
                AboutActivity activity = mContext.get();
                if (activity != null) {
                    activity.updateDownloadProgressDialog(percent);
                }
            }
        });
    }

    @Override
    public void onFinish(final String apkPath) {
        onUi(new Runnable() {
            public void run() {
                AboutActivity activity = mContext.get();
                if (activity != null) {
                    activity.cancelDownloadProgressDialog();
                    // The progress dialog is closed first so the install dialog does not open on
                    // top of it.
                    activity.showInstallDialog(apkPath, false);
                }
            }
        });
    }

    @Override
    public void onFailed(String message) {
        onUi(new Runnable() {
            public void run() {
                AboutActivity activity = mContext.get();
                if (activity != null) {
                    activity.cancelDownloadProgressDialog();
                }
            }
        });
    }
}
