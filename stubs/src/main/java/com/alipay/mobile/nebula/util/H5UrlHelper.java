package com.alipay.mobile.nebula.util;

import android.net.Uri;

/**
 * Stand-in for the H5 container's url helpers.
 */
public class H5UrlHelper {
    /** The parsed url, or null when there is none. */
    public static Uri parseUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** Scheme, host and path, without query and fragment. */
    public static String getOnlineHost(String url) {
        Uri uri = parseUrl(url);
        return uri == null ? "" : uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
    }
}
