package com.alipay.mobile.nebulaappproxy.api.rpc;

import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the H5 container's RPC client lookup; null when the framework has no RPC service.
 */
public class H5RpcServiceUtils {
    public static H5RpcService getRpcService(String gateway) {
        RpcService service = H5Utils.findServiceByInterface(RpcService.class.getName());
        return service == null ? null : new H5RpcService(service);
    }
}
