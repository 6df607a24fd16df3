package com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.res;

/**
 * Stand-in for the open-auth answer.
 */
public class WalletAuthCodeCreateRes {
    public boolean success;
    public String authDestUrl;
}
