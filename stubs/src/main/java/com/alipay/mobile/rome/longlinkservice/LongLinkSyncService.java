package com.alipay.mobile.rome.longlinkservice;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sync (long link) service: the sync server can't be had, so a message is handed
 * in through deliver, and reaches the callback registered for its business type.
 */
public class LongLinkSyncService {
    private static final LongLinkSyncService INSTANCE = new LongLinkSyncService();
    private final Map<String, ISyncCallback> callbacks = new HashMap<>();
    private final Set<String> received = new HashSet<>();
    private boolean initialized;
    private boolean foreground = true;
    private String userId;

    public static LongLinkSyncService getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        initialized = true;
    }

    public synchronized void registerBiz(String biz, ISyncCallback callback) {
        callbacks.put(biz, callback);
    }

    public synchronized void unregisterBiz(String biz) {
        callbacks.remove(biz);
    }

    public synchronized void appToForeground() {
        foreground = true;
    }

    public synchronized void appToBackground() {
        foreground = false;
    }

    public synchronized boolean isConnected() {
        return initialized && foreground;
    }

    public synchronized void updateUserInfo(String userId, String sessionId) {
        this.userId = userId;
    }

    /** Hands a message to the callback of its business type; returns whether one took it. */
    public boolean deliver(SyncMessage message) {
        ISyncCallback callback;
        synchronized (this) {
            callback = callbacks.get(message.biz);
            if (message.userId == null) {
                message.userId = userId;
            }
        }
        if (callback == null) {
            return false;
        }
        callback.onReceiveMessage(message);
        return true;
    }

    public synchronized void reportMsgReceived(SyncMessage message) {
        received.add(message.id);
        Log.i("LongLinkSyncService", "received " + message.biz + " " + message.id);
    }

    public synchronized boolean isReceived(String id) {
        return received.contains(id);
    }
}
