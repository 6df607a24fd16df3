package com.alipay.mobile.nebulaappproxy.api.config;

import com.alipay.mobile.nebula.wallet.H5WalletWrapper;

/**
 * Stand-in for the H5 container's config lookup, over the framework's config service.
 */
public class H5ConfigServiceWrap {
    public static String getConfig(String key) {
        return H5WalletWrapper.getConfig(key);
    }
}
