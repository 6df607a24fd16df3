package com.alipay.mobile.nebula.wallet;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the H5 container's wallet wrapper: config from the framework's config service.
 */
public class H5WalletWrapper {
    public static String getConfig(String key) {
        ConfigService service = H5Utils.findServiceByInterface(ConfigService.class.getName());
        return service == null ? null : service.getConfig(key);
    }
}
