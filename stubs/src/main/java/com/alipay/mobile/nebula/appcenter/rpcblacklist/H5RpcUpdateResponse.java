package com.alipay.mobile.nebula.appcenter.rpcblacklist;

/**
 * Stand-in for the H5 container's forced-update answer: the page to open in place of the app.
 */
public class H5RpcUpdateResponse {
    public String url;
}
