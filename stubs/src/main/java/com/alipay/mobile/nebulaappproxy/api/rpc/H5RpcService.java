package com.alipay.mobile.nebulaappproxy.api.rpc;

import com.alipay.mobile.framework.service.common.RpcService;

/**
 * Stand-in for the H5 container's RPC client, over the framework's RPC service.
 */
public class H5RpcService {
    private final RpcService rpcService;

    H5RpcService(RpcService rpcService) {
        this.rpcService = rpcService;
    }

    public <T> T getRpcProxy(Class<T> type) {
        return rpcService.getRpcProxy(type);
    }
}
