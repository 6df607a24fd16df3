/*
 * Sends RPC requests for NebulaRpcConfig by handing each one to the config's shared HttpManager
 * and returning its Future, so nothing here waits or retries.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.nebula;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.Transport;

import java.util.concurrent.Future;

final class NebulaTransport implements Transport {
    final NebulaRpcConfig config;
    NebulaTransport(NebulaRpcConfig config){
        this.config = config;
    }

    @Override
    public final Future<Response> execute(Request request) {
        return config.httpManager.execute(request);
    }
}
