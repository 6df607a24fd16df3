package com.alipay.mobile.nebula.provider;

/**
 * Stand-in for the H5 container's user agent provider.
 */
public interface H5UaProvider {
    String getUa(String defaultUa);
}
