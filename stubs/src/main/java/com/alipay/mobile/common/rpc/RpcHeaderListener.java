package com.alipay.mobile.common.rpc;

/**
 * Stand-in for the framework RPC client's listener of response headers.
 */
public interface RpcHeaderListener {
    void onRpcHeaderUpdateEvent(RpcHeader header);
}
