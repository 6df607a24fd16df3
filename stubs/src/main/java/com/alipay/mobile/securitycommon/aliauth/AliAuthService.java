package com.alipay.mobile.securitycommon.aliauth;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the sign-in to partner sites: it takes http and https urls, and its sign-in server
 * can't be had, so each sign-in is refused.
 */
public class AliAuthService {
    private static final AliAuthService service = new AliAuthService();

    public static AliAuthService getService() {
        return service;
    }

    public boolean canAutoLogin(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public AliAuthResult autoLogin(Bundle params) {
        AliAuthResult result = new AliAuthResult();
        result.success = false;
        result.resultStatus = "1001";
        result.memo = "no sign-in server for " + params.getString("targetUrl");
        Log.w("AliAuthService", result.memo);
        return result;
    }
}
