package com.alipay.mobile.common.rpc;

import android.content.Context;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework RPC client: each call of a proxy goes to the config's transport,
 * whose mPaaS gateway can't be had, so it fails with an RpcException that names the operation.
 */
public class RpcFactory {
    private final Config config;
    private final List<RpcHeaderListener> headerListeners = new ArrayList<>();
    private Context context;

    public RpcFactory(Config config) {
        this.config = config;
    }

    public void addRpcHeaderListener(RpcHeaderListener listener) {
        headerListeners.add(listener);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBgRpcProxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                OperationType op = method.getAnnotation(OperationType.class);
                String name = op == null ? method.getName() : op.value();
                try {
                    // This stub puts none of the call's arguments into the request it sends,
                    // unlike the framework client, which sends them to the gateway operation.
                    config.getTransport().execute(new com.alipay.mobile.common.transport.http.HttpUrlRequest()).get();
                } catch (Exception e) {
                    throw new RpcException(RpcService.GATEWAY_UNAVAILABLE, name + " at " + config.getUrl() + ": " + e.getMessage());
                }
                throw new RpcException(RpcService.GATEWAY_UNAVAILABLE, "no answer for " + name);
            }
        });
    }
}
