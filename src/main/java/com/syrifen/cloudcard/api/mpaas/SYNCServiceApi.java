/*
 * A thin front for the LongLinkSyncService singleton. initialize() hands it the application
 * context, and registerBiz and unregisterBiz manage per-business callbacks. The other methods pass
 * foreground and background changes, user info, connection checks and receipt reports straight
 * through. Instances keep no state, so every instance from create() drives the same singleton.
 */
package com.syrifen.cloudcard.api.mpaas;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.rome.longlinkservice.ISyncCallback;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

public class SYNCServiceApi {

    public static final String TAG = "SYNCServiceApi";


    /**
     * Only this method catches exceptions: here they are logged, while the other methods let them
     * reach the caller.
     */
    public void initialize() {
        try {
            Context mContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext();
            LongLinkSyncService.getInstance().initialize(mContext);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    public void unregisterBiz( String syncBizType) {
        LongLinkSyncService.getInstance().unregisterBiz(syncBizType);
    }

    public void appToForeground() {
        LongLinkSyncService.getInstance().appToForeground();
    }

    public void appToBackground() {
        LongLinkSyncService.getInstance().appToBackground();
    }

    public boolean isConnected() {
        return LongLinkSyncService.getInstance().isConnected();
    }

    public void updateUserInfo( String userId, String deviceId) {
        LongLinkSyncService.getInstance().updateUserInfo(userId, deviceId);
    }

    public static SYNCServiceApi create() {
        return new SYNCServiceApi();
    }

    public void registerBiz(String syncBizType, ISyncCallback callback) {
        Log.d(TAG, "registerBiz" + syncBizType);
        LongLinkSyncService.getInstance().registerBiz(syncBizType, callback);
    }

    public void reportMsgReceived(SyncMessage msg) {
        Log.v(TAG, "reportMsgReceived");
        LongLinkSyncService.getInstance().reportMsgReceived(msg);
    }
}
