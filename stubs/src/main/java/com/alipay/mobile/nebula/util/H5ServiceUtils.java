package com.alipay.mobile.nebula.util;

import com.alipay.mobile.h5container.service.H5Service;

/**
 * Stand-in for the H5 container's service lookup.
 */
public class H5ServiceUtils {
    public static H5Service getH5Service() {
        return H5Utils.findServiceByInterface(H5Service.class.getName());
    }
}
