package com.alipay.mobile.nebulaappproxy.plugin.auth;

import android.net.Uri;

import com.alipay.mobile.h5container.api.H5SsoFlagHolder;

/**
 * Stand-in for the H5 container's sign-on helper: the domain type of a url (zmxyDomains for the
 * hosts under .zhimaxy.net, .zmxy.com.cn and .alipaydev.com) and the sign-on flags.
 */
public class H5AuthHelper {
    private static final String[] ZMXY_DOMAINS = {".zhimaxy.net", ".zmxy.com.cn", ".alipaydev.com"};

    public static String parseDomainType(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            for (String domain : ZMXY_DOMAINS) {
                if (("." + host).endsWith(domain)) {
                    return "zmxyDomains";
                }
            }
        }
        return "";
    }

    public static void clearLoginFlag() {
        H5SsoFlagHolder.clear();
    }
}
