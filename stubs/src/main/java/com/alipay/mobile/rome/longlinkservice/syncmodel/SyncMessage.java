package com.alipay.mobile.rome.longlinkservice.syncmodel;

/**
 * Stand-in for a sync message: the user, the business type, its id and its data.
 */
public class SyncMessage {
    public String userId;
    public String biz;
    public String id;
    public String msgData;
}
