package com.alipay.mobile.nebulacore.util;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the H5 container core's tiny-app param helpers.
 */
public class TinyAppParamUtils {
    public static String getAppId(H5Page page) {
        return page == null ? "" : H5Utils.getString(page.getParams(), "appId");
    }
}
