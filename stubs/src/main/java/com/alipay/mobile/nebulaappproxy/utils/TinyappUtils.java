package com.alipay.mobile.nebulaappproxy.utils;

import com.alipay.mobile.framework.service.ext.security.AuthService;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the H5 container's tiny-app helpers: the signed-in user and an app's name.
 */
public class TinyappUtils {
    public static String getUserId() {
        AuthService service = H5Utils.findServiceByInterface(AuthService.class.getName());
        return service == null || service.getUserInfo() == null ? null : service.getUserInfo().getUserId();
    }

    public static String getAppName(String appId, H5Page page) {
        String name = page == null ? "" : H5Utils.getString(page.getParams(), "appName");
        return name.isEmpty() ? appId : name;
    }
}
