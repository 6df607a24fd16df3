/*
 * Turns share-service results into UI feedback. Each result is handled on the UI thread of the
 * Activity given to the constructor. There it sends a local broadcast with action
 * com.syrifen.SHARE, carrying shareType, isSuccess and statusCode, and shows a toast. The Activity
 * is held weakly, so once it has been collected both callbacks do nothing: no broadcast and no
 * toast. Receivers must be registered with the same LocalBroadcastManager to see the result.
 */
package com.syrifen.cloudcard.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.service.ShareService;
import com.syrifen.cloudcard.ui.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 分享监听处理.
 */
public class ShareListener implements ShareService.ShareActionListener {
    private static final String TAG = "ShareListener";

    /**
     * Weak so that a pending share does not keep the Activity alive; it is read once per callback
     * and checked for null before use.
     */
    private WeakReference<Context> mContext;

    /**
     * The context must be an Activity, because both callbacks cast it to one to reach
     * runOnUiThread; any other Context fails with ClassCastException when a result arrives.
     */
    public ShareListener(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void onComplete(final int shareType) {
        LoggerFactory.getTraceLogger().debug(TAG, "onComplete: " + shareType);
        final Context context = mContext.get();
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent("com.syrifen.SHARE");
                    intent.putExtra("shareType", shareType);
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("statusCode", 0);
                    // sendBroadcastSync runs every matching receiver before it returns, so
                    // receivers have handled the success, with statusCode 0, before the toast
                    // appears.
                    bm.sendBroadcastSync(intent);
                    ToastUtil.getInstance(context,"分享成功").showToast();
                }
            });
        }
    }

    @Override
    public void onException(final int shareType, final ShareException e) {
        LoggerFactory.getTraceLogger().debug(TAG, "onException: " + e.getStatusCode() + ", " + e.getMessage());
        final Context context = mContext.get();
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both branches broadcast isSuccess false with the service's status code; they
                    // differ only in the toast text and in the error log written by the non-cancel
                    // branch.
                    final int errorCode = e.getStatusCode();
                    // 1001: the user cancelled the share
                    if (1001 == errorCode) {
                        ToastUtil.getInstance(context,"用户主动取消分享！").showToast();
                        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent("com.syrifen.SHARE");
                        intent.putExtra("shareType", shareType);
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("statusCode", errorCode);
                        bm.sendBroadcastSync(intent);
                    } else {
                        ToastUtil.getInstance(context, "分享出现其他异常！").showToast();
                        LoggerFactory.getTraceLogger().error(TAG, e);
                        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent("com.syrifen.SHARE");
                        intent.putExtra("shareType", shareType);
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("statusCode", errorCode);
                        bm.sendBroadcastSync(intent);
                    }
                }
            });
        }
    }
}
