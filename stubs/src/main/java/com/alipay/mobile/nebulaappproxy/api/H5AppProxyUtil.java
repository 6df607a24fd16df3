package com.alipay.mobile.nebulaappproxy.api;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.framework.service.common.SchemeService;
import com.alipay.mobile.framework.service.ext.security.AuthService;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the H5 container's app helpers: the signed-in account, the container's resources, the
 * local ids of files handed to pages, and the scheme service.
 */
public class H5AppProxyUtil {
    private static final Map<String, String> localIds = new HashMap<>();

    private static AuthService authService() {
        return H5Utils.findServiceByInterface(AuthService.class.getName());
    }

    public static boolean login() {
        return authService() != null && authService().isLogin();
    }

    public static String getLoginToken() {
        return login() ? authService().getUserInfo().getLoginToken() : null;
    }

    public static Resources getResources() {
        return H5Utils.getContext().getResources();
    }

    public static synchronized String encodeToLocalId(String path) {
        String id = "ap" + Integer.toHexString(path.hashCode());
        localIds.put(id, path);
        return id;
    }

    public static synchronized String decodeToPath(String localId) {
        return localIds.get(localId);
    }

    public static String getVideoPath(String id) {
        return decodeToPath(id);
    }

    public static String getAudioPath(String id) {
        return decodeToPath(id);
    }

    public static int goToSchemeService(Uri uri) {
        return goToSchemeService(uri, null);
    }

    public static int goToSchemeService(Uri uri, Bundle params) {
        SchemeService service = H5Utils.findServiceByInterface(SchemeService.class.getName());
        return service == null ? -1 : service.process(uri, params);
    }
}
