/*
 * Shows an upgrade prompt when an RPC answer says the running app needs an update, then drives the
 * update that the user confirms. run() logs the receipt and parses the response map. Unless the
 * shared H5AppRpcUpdate.hasShowDialog flag says a prompt is already up, it posts a notice dialog
 * on the UI thread. Confirming starts an update through the merge provider or the plain provider
 * behind a progress dialog. The inner listener then dismisses that dialog and, by the result,
 * blacklists the app and shows a limit dialog or a fallback URL, reopens the page, or prompts
 * again. Cancelling closes the top running app.
 */
package com.alipay.mobile.nebulaappproxy.api.rpc;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alipay.mobile.antui.dialog.AUImageDialog;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.antui.dialog.AUProgressDialog;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.rpcblacklist.H5RpcBlackList;
import com.alipay.mobile.nebula.appcenter.rpcblacklist.H5RpcUpdateResponse;
import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.startParam.H5AppStartParam;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.R;
import com.alipay.mobile.nebulaappproxy.api.H5AppProxyUtil;

import java.util.Map;

/**
 * 升级提示Dialog
 */
public class H5AppUpdateRunnable implements Runnable {
    public static final String TAG = "H5AppUpdateRunnable";
    private Activity activity;
    private H5Page h5Page;
    private Map<String, String> response;
    private String appId;
    private String appVersion;
    /**
     * Chosen by the caller; on confirm it selects H5MergeRpcUpdateProviderImpl when true and
     * H5AppUpdateProviderImpl otherwise.
     */
    private boolean mergeRpc;
    /**
     * Shared seed id for the receive, result and url log events, so one update attempt can be
     * followed under a single key.
     */
    private String logSeedId = "H5_APP_RPC_EXCEPTION";

    /**
     * h5Page must not be null, since its params are read right away to capture appVersion for
     * logging.
     */
    H5AppUpdateRunnable(Activity activity, String appId, H5Page h5Page, Map<String, String> response, boolean mergeRpc) {
        this.activity = activity;
        this.appId = appId;
        this.h5Page = h5Page;
        this.appVersion = H5Utils.getString(h5Page.getParams(), "appVersion");
        this.response = response;
        this.mergeRpc = mergeRpc;
    }

    @Override
    public void run() {
        // With no live activity there is nothing to attach a dialog to, so the response is dropped
        // without logging.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            logReceive();
            // The parsed response is carried into the listener, which uses it for the blacklist
            // entry and for an optional fallback url.
            H5RpcUpdateResponse rpcResponse = H5AppRpcUpdate.getH5RpcUpdateResponse(response);
            // The flag is static and shared, so a prompt already raised by this or another
            // instance suppresses a second one.
            if (H5AppRpcUpdate.hasShowDialog) {
                H5Log.e(TAG, "has add dialog not to add");
            } else {
                showUpdateDialog(activity, appId, h5Page, H5AppProxyUtil.getResources().getString(R.string.h5_error_app_msg), H5AppProxyUtil.getResources().getString(R.string.h5_app_update_data), rpcResponse);
            }
        } catch (Exception e) {
            H5Log.e(TAG, e);
        }
    }

    /**
     * Used both for the first prompt and, with failure text and a retry label, for the re-prompt
     * after a failed update; all dialog work is posted to the UI thread.
     */
    private void showUpdateDialog(final Activity activity, final String appId, final H5Page h5Page, final String text, final String positiveString, final H5RpcUpdateResponse h5RpcUpdateResponse) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AUNoticeDialog apNoticePopDialog = new AUNoticeDialog(activity, null, text, positiveString, H5AppProxyUtil.getResources().getString(R.string.cancel), false);
                    apNoticePopDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            // Cleared before dismissing so that a re-prompt raised from the update
                            // result is not blocked by a stale flag.
                            H5AppRpcUpdate.hasShowDialog = false;
                            apNoticePopDialog.dismiss();
                            H5AppUpdateProvider rpcUpdateProvider;
                            // The merge provider also tags the update as whole-network when the
                            // response carries that header.
                            if (mergeRpc) {
                                rpcUpdateProvider = new H5MergeRpcUpdateProviderImpl();
                            } else {
                                rpcUpdateProvider = new H5AppUpdateProviderImpl();
                            }
                            // 更新中弹窗
                            final AUProgressDialog progressDialog = new AUProgressDialog(activity);
                            progressDialog.setMessage(H5AppProxyUtil.getResources().getString(R.string.h5_update_loading));
                            progressDialog.setProgressVisiable(true);
                            // Touching outside cannot close it; only a cancel, such as the back
                            // key, reaches the listener below.
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            // Cancelling the wait closes the top running app rather than leaving
                            // the page open in an unknown state. Nothing is closed when h5Page is
                            // null.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    H5Log.d(TAG, "progressDialog onCancel");
                                    if (h5Page != null) {
                                        try {
                                            LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp().destroy(null);
                                        } catch (Throwable e) {
                                            H5Log.e(TAG, e);
                                        }
                                    }
                                }
                            });
                            // The listener receives the progress dialog so that it can dismiss it
                            // once the provider reports a result.
                            rpcUpdateProvider.setH5AppUpdate(activity, appId, response, new H5AppErrorRpcListenImpl(progressDialog, h5RpcUpdateResponse, appId));
                        }
                    });
                    apNoticePopDialog.setNegativeListener(new AUNoticeDialog.OnClickNegativeListener() {
                        @Override
                        public void onClick() {
                            // Declining the update ends the app instead of letting it continue on
                            // the old version.
                            H5AppRpcUpdate.hasShowDialog = false;
                            try {
                                LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp().destroy(null);
                            } catch (Throwable e) {
                                H5Log.e(TAG, e);
                            }
                        }
                    });
                    // Not cancelable, so the user must pick one of the two buttons.
                    apNoticePopDialog.setCancelable(false);
                    apNoticePopDialog.show();
                    // Covers every dismissal path, including the positive button, so the shared
                    // flag is always reset.
                    apNoticePopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            H5Log.d(TAG, "onDismiss");
                            H5AppRpcUpdate.hasShowDialog = false;
                        }
                    });
                    // Set only after show() has returned; both buttons and the dismiss listener
                    // reset it.
                    H5AppRpcUpdate.hasShowDialog = true;
                }
            });
        }
    }

    /**
     * Emits a "receive" event with the app id and version captured at construction; logResult and
     * logUrl use the same seed and differ only in the step label and extra fields.
     */
    private void logReceive() {
        H5LogUtil.logNebulaTech(H5LogData.seedId(logSeedId).param4()
                .add("step", "receive")
                .add("errcode", 2003)
                .add("appId", appId)
                .add("version", appVersion)
        );
    }

    /**
     * Called once per update callback, with the provider's success value.
     */
    private void logResult(boolean success) {
        H5LogUtil.logNebulaTech(H5LogData.seedId(logSeedId).param4()
                .add("step", success ? "success" : "fail")
                .add("appId", appId)
                .add("version", appVersion)
        );
    }

    /**
     * Logged only on the plain failure path with a url, not on the limit path.
     */
    private void logUrl(String url) {
        H5LogUtil.logNebulaTech(H5LogData.seedId(logSeedId).param4()
                .add("step", "url")
                .add("url", url)
                .add("appId", appId)
                .add("version", appVersion)
        );
    }

    /**
     * Non-static inner class, so it reads the outer activity and h5Page and can call
     * showUpdateDialog again for a retry.
     */
    private class H5AppErrorRpcListenImpl implements H5AppErrorRpcListen {
        AUProgressDialog progressDialog;
        H5RpcUpdateResponse rpcResponse;
        String appId;

        public H5AppErrorRpcListenImpl(AUProgressDialog progressDialog, H5RpcUpdateResponse h5RpcUpdateResponse, String appId) {
            this.progressDialog = progressDialog;
            this.rpcResponse = h5RpcUpdateResponse;
            this.appId = appId;
        }

        /**
         * RPC回调
         */
        @Override
        public void getResultCallback(final boolean isSuccess, final boolean isLimit) {
            // If the activity is finishing, the whole callback is skipped, including dismissing
            // the progress dialog.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Throwable e) {
                            H5Log.e(TAG, e);
                        }
                    }
                });
                logResult(isSuccess);
                // The limit check comes first, so isLimit=true wins even when isSuccess is true;
                // for example (true, true) blacklists the app and never reopens the page.
                if (isLimit) {
                    H5RpcBlackList.getInstance().add(appId, rpcResponse);
                    // A limited app with no fallback url gets the single-button limit dialog; with
                    // a url it is closed and the url opened.
                    if (TextUtils.isEmpty(rpcResponse.url)) {
                        showLimit();
                    } else {
                        openFailUrl(activity, rpcResponse.url);
                    }
                } else if (isSuccess) {
                    // A successful update clears any earlier blacklist entry and relaunches the
                    // page on the new package.
                    H5RpcBlackList.getInstance().remove(appId);
                    openPage(h5Page, activity);
                } else {
                    H5RpcBlackList.getInstance().add(appId, rpcResponse);
                    // Without a fallback url, the prompt is raised again, so the user can repeat
                    // confirm and update until it succeeds, hits the limit or is cancelled.
                    if (!TextUtils.isEmpty(rpcResponse.url)) {
                        logUrl(rpcResponse.url);
                        openFailUrl(activity, rpcResponse.url);
                    } else {
                        // 升级失败，请重试
                        showUpdateDialog(activity, appId, h5Page, H5AppProxyUtil.getResources().getString(R.string.h5_update_fail), H5AppProxyUtil.getResources().getString(R.string.h5_update_again), rpcResponse);
                    }
                }
            }
        }
    }

    /**
     * Shows a one-button notice whose confirm closes the top running app, ending the session for a
     * limited app.
     */
    public void showLimit() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final AUImageDialog dialog = AUImageDialog.getInstance(activity);
                        dialog.setTitle(H5AppProxyUtil.getResources().getString(R.string.rpc_exception));
                        dialog.setConfirmBtnText(H5AppProxyUtil.getResources().getString(R.string.ok));
                        dialog.setOnConfirmBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                H5Log.d(TAG, "rpc exception dialog click");
                                // The dialog is dismissed before the app is destroyed, and a
                                // failing destroy is only logged.
                                dialog.dismissWithoutAnim();
                                try {
                                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp().destroy(null);
                                } catch (Throwable e) {
                                    H5Log.e(TAG, e);
                                }
                            }
                        });
                        dialog.showWithoutAnim();
                    } catch (Exception e) {
                        H5Log.e(TAG, " " + e);
                    }
                }
            });
        }
    }

    /**
     * Restarts the current app so that it loads the updated package. It looks up the start bundle
     * stored for the page's sessionId and removes the two loading keys from it. It then exits the
     * current session and starts the app by appId with that bundle, which may be null.
     */
    public static void openPage(final H5Page h5Page, final Activity activity) {
        try {
            if (h5Page != null && activity != null && !activity.isFinishing() && h5Page.getParams() != null && !activity.isFinishing()) {
                String sessionId = H5Utils.getString(h5Page.getParams(), "sessionId");
                Bundle bundle = H5AppStartParam.getInstance().get(sessionId);
                if (bundle != null) {
                    bundle.remove("nebula_loading_version");
                    bundle.remove("nebulaStartflag");
                }
                H5Log.d(TAG, "bundle " + bundle);
                try {
                    String appId = H5Utils.getString(h5Page.getParams(), "appId");
                    // The session is exited before startApp; a failure in either step is logged
                    // and ends the relaunch.
                    h5Page.getSession().exitSession();
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, bundle);
                } catch (Throwable e) {
                    H5Log.e(TAG, e);
                }
            }
        } catch (Throwable e) {
            H5Log.e(TAG, e);
        }
    }

    /**
     * The top app is destroyed first; the url is opened even if that destroy throws, but nothing
     * happens when the activity is null or finishing.
     */
    public static void openFailUrl(Activity activity, String url) {
        if (activity != null && !activity.isFinishing()) {
            try {
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp().destroy(null);
            } catch (Throwable e) {
                H5Log.e(TAG, e);
            }
            H5Utils.openUrl(url);
        }
    }
}
