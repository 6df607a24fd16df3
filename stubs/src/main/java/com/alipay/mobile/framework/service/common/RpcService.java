package com.alipay.mobile.framework.service.common;

import android.os.Bundle;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the framework's RPC gateway client: the gateway can't be had, so each operation
 * of a proxy fails with an RpcException that names it.
 */
public class RpcService extends ExternalService {
    public static final int GATEWAY_UNAVAILABLE = 6;

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                OperationType op = method.getAnnotation(OperationType.class);
                throw new RpcException(GATEWAY_UNAVAILABLE, "no RPC gateway for " + (op == null ? method.getName() : op.value()));
            }
        });
    }
}
