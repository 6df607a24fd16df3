package com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.req;

/**
 * Stand-in for the open-auth request.
 */
public class WalletAuthCodeCreateReq {
    public String authSrcUrl;
}
