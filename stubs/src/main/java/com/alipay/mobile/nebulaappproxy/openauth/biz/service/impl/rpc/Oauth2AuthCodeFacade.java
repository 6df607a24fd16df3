package com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.req.WalletAuthCodeCreateReq;
import com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.res.WalletAuthCodeCreateRes;

/**
 * Stand-in for the open-auth RPC facade: it turns an authorize url into the page to open.
 */
public interface Oauth2AuthCodeFacade {
    @OperationType("alipay.openauth.createAuthCodeUrl")
    WalletAuthCodeCreateRes createAuthCodeUrl(WalletAuthCodeCreateReq req);
}
