package com.alipay.mobile.nebulacore.util;

import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5ServiceUtils;

/**
 * Stand-in for the H5 container core's helpers.
 */
public class H5NebulaUtil {
    public static H5Service getH5Service() {
        return H5ServiceUtils.getH5Service();
    }
}
