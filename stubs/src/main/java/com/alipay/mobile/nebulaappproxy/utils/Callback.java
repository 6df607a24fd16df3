package com.alipay.mobile.nebulaappproxy.utils;

/**
 * Stand-in for the H5 container's result callback.
 */
public interface Callback<T> {
    void callback(T result);
}
