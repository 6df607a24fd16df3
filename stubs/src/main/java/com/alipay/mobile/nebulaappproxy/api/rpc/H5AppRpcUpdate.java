package com.alipay.mobile.nebulaappproxy.api.rpc;

import com.alipay.mobile.nebula.appcenter.rpcblacklist.H5RpcUpdateResponse;

import java.util.Map;

/**
 * Stand-in for the H5 container's forced update of an app: whether its prompt shows, and the page
 * that the RPC answer (key url) names in place of the app.
 */
public class H5AppRpcUpdate {
    public static boolean hasShowDialog;

    public static H5RpcUpdateResponse getH5RpcUpdateResponse(Map<String, String> response) {
        H5RpcUpdateResponse updateResponse = new H5RpcUpdateResponse();
        updateResponse.url = response == null ? null : response.get("url");
        return updateResponse;
    }
}
