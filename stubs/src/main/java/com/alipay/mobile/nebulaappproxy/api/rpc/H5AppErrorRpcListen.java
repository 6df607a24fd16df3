package com.alipay.mobile.nebulaappproxy.api.rpc;

/**
 * Stand-in for the H5 container's app update result listener.
 */
public interface H5AppErrorRpcListen {
    void getResultCallback(boolean isSuccess, boolean isLimit);
}
