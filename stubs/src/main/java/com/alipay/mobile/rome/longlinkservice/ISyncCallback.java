package com.alipay.mobile.rome.longlinkservice;

import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

/**
 * Stand-in for the sync service's callback of a business type.
 */
public interface ISyncCallback {
    void onReceiveMessage(SyncMessage message);
}
