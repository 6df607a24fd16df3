package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.transport.http.HttpUrlHeader;

/**
 * Stand-in for the framework RPC client's response headers.
 */
public class RpcHeader {
    public HttpUrlHeader httpUrlHeader;
}
